/*
 * Version checking in three parts. getVersion fetches the newest release from the server,
 * getVersionCode reads the installed code, and showUpdateDialog offers the download. getVersion
 * does network I/O synchronously, so Android requires it to run off the main thread.
 * showUpdateDialog needs a context that can show a dialog and must run on the main thread.
 */
package com.obvovo.volunteer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.model.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUtil {
    private static final String VERSION_URL = Constants.HOST + "/api/version/latest";

    /**
     * The newest version on the server. A failed request gives version code 0, so no update is offered.
     */
    public static Version getVersion() {
        // An empty body from a failed request makes the JSONObject constructor throw, which ends
        // at the fallback. A code other than "1" also falls through to it.
        String result = HttpClientUtil.get(VERSION_URL);
        try {
            JSONObject json = new JSONObject(result);
            if ("1".equals(json.getString("code"))) {
                JSONObject obj = json.getJSONObject("datas");
                // A missing field throws JSONException, which also leads to the fallback.
                return new Version(obj.getInt("versionCode"), obj.getString("versionName"), obj.getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Version(0, "", "");
    }

    /**
     * The installed version code.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package is not found, 0 is returned, the same value as the failed-lookup
            // Version.
            return 0;
        }
    }

    /**
     * Offers the new version; confirming opens its download url.
     */
    public static void showUpdateDialog(final Context context, final Version version) {
        // The cancel button's null listener means it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本：" + version.getVersionName() + "，是否下载更新？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The url is opened as given by whatever app handles ACTION_VIEW for it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
