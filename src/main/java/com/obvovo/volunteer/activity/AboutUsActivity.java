/*
 * Shows the app's version screen. Its back button closes it, and its version label is filled at
 * creation with the installed version name, which it reads from the package manager.
 */
package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovo.volunteer.R;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtVersion = (TextView) findViewById(R.id.txt_version);
        // If the lookup throws NameNotFoundException, the stack trace is printed and the label
        // keeps whatever text the layout gave it.
        try {
            txtVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
