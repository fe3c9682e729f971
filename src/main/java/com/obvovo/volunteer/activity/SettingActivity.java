package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.model.Version;
import com.obvovo.volunteer.util.VersionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends Activity {

    ImageView imgBack;
    LinearLayout layoutUpdatePassword;
    LinearLayout layoutQuestionFeedback;
    LinearLayout layoutCheckVersion;
    LinearLayout layoutClearCache;
    LinearLayout layoutAboutUs;
    LinearLayout layoutUserQuit;

    /**
     * Message codes shared by checkVersion and versionHandler; any other value is ignored by the
     * handler.
     */
    private static final int UPDATE_CLIENT = 1;
    private static final int NEWEST_VERSION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // 初始化控件
        findViewById();
        // 设置监听
        setListener();
    }

    private void findViewById(){
        imgBack = (ImageView) findViewById(R.id.img_back);
        layoutUpdatePassword = (LinearLayout) findViewById(R.id.layout_pwd_manage);
        layoutQuestionFeedback = (LinearLayout) findViewById(R.id.layout_question_feedback);
        layoutCheckVersion = (LinearLayout) findViewById(R.id.layout_check_update);
        layoutClearCache = (LinearLayout) findViewById(R.id.layout_clear_cache);
        layoutAboutUs = (LinearLayout) findViewById(R.id.layout_about_us);
        layoutUserQuit = (LinearLayout) findViewById(R.id.layout_user_quit);
    }

    private void setListener(){
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layoutUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, UpdatePasswordActivity.class);
                startActivity(intent);
            }
        });
        layoutQuestionFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, QuestionFeedbackActivity.class);
                startActivity(intent);
            }
        });
        layoutCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVersion();
            }
        });
        layoutClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is shown before the caches are cleared, and both clears run on the
                // main thread during the click.
                Toast.makeText(SettingActivity.this, "缓存清除成功!", Toast.LENGTH_SHORT).show();
                ImageLoader.getInstance().clearDiscCache();
                ImageLoader.getInstance().clearMemoryCache();
            }
        });
        layoutAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        layoutUserQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only these four keys are removed and other values in the store are kept;
                // StartActivity reads tel and password from this store to log in automatically, so
                // removing them sends the next launch to the login screen.
                SharedPreferences sharedPreferences = getSharedPreferences(Constants.USER_SHAREPREFERENCE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("tel");
                editor.remove("password");
                editor.remove("volunteerId");
                editor.remove("token");
                editor.apply();

                Intent loginIntent = new Intent(SettingActivity.this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
                // Back from the login screen cannot return to settings or the main screen.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
            }
        });
    }

    /**
     * When offline nothing happens and no message is shown.
     */
    private void checkVersion() {
        if (MainApplication.getNetworkConnectionCheck().isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Version version = VersionUtil.getVersion();
                    Message msg = new Message();
                    // An update is offered only when the server code is strictly greater: server 5
                    // against installed 4 opens the dialog, while 4 against 4 shows the no-update
                    // toast.
                    if (version.getVersionCode() > VersionUtil.getVersionCode(SettingActivity.this)) {
                        msg.what = UPDATE_CLIENT;
                        // The Version travels in msg.obj so the handler can pass it to the update
                        // dialog.
                        msg.obj = version;
                    } else {
                        msg.what = NEWEST_VERSION;
                    }
                    versionHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * 检测回调
     */
    private Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, which showing a dialog or a toast requires.
            switch (msg.what) {
                case UPDATE_CLIENT:
                    VersionUtil.showUpdateDialog(SettingActivity.this, (Version) msg.obj);
                    break;
                case NEWEST_VERSION:
                    MainApplication.getApp().showToast(getResources().getString(R.string.no_need_update));
                    break;
                default:
                    break;
            }
        }
    };
}
