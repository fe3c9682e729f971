/*
 * Immutable description of a released version: its numeric code, display name and download url.
 * VersionUtil builds code 0 with empty strings when its lookup fails.
 */
package com.obvovo.volunteer.model;

public class Version {
    private int versionCode;
    private String versionName;
    private String url;

    public Version(int versionCode, String versionName, String url) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }
}
