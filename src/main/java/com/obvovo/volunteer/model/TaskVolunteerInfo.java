/*
 * Immutable record of one volunteer on a task: the volunteer's name, phone, sign-in time and
 * sign-out time. TaskVolunteerAdapter shows a time of "null" as not yet signed.
 */
package com.obvovo.volunteer.model;

public class TaskVolunteerInfo {
    private String name;
    private String signInTime;
    private String signOutTime;
    private String tel;

    public TaskVolunteerInfo(String name, String signInTime, String signOutTime, String tel) {
        this.name = name;
        this.signInTime = signInTime;
        this.signOutTime = signOutTime;
        this.tel = tel;
    }

    public String getName() {
        return name;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public String getSignOutTime() {
        return signOutTime;
    }

    public String getTel() {
        return tel;
    }
}
