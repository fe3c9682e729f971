/*
 * Builds an amapuri route-plan URI from the extras and fires an ACTION_VIEW intent for it. It then
 * closes itself at once, so it never shows a screen of its own.
 */
package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvovo.volunteer.application.MainApplication;

/**
 * Hands the route to the task to the phone's map app, starting from the current position when
 * it is known.
 */
public class NavigateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?");
        if (bundle.containsKey("startLongitude") && bundle.containsKey("startLatitude")) {
            uri.append("slat=").append(bundle.getDouble("startLatitude"))
                    .append("&slon=").append(bundle.getDouble("startLongitude")).append("&");
        }
        // Bundle.getDouble returns 0.0 for an absent key, so a missing destination becomes 0.0.
        uri.append("dlat=").append(bundle.getDouble("latitude"))
                .append("&dlon=").append(bundle.getDouble("longitude")).append("&dev=0&t=0");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
        } catch (ActivityNotFoundException e) {
            MainApplication.getApp().showToast("未找到地图应用");
        }
        // finish runs whether or not a map app was found.
        finish();
    }
}
