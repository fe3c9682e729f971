package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The same store that logout in the settings screen clears, so an explicit logout makes
        // the tel and password checks fail.
        sharedPreferences = getSharedPreferences(Constants.USER_SHAREPREFERENCE, Context.MODE_PRIVATE);

        // The Runnable runs on the main thread after 2000 ms, so only the login request itself
        // needs a separate thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The conditions short-circuit left to right: a null or empty id decides without
                // asking about the network.
                if (MainApplication.getVolunteerId() == null || "".equals(MainApplication.getVolunteerId()) || !MainApplication.getNetworkConnectionCheck().isConnected()) {
                    toLoginPage();
                } else {
                    final String tel = sharedPreferences.getString("tel", "");
                    final String password = sharedPreferences.getString("password", "");
                    if ("".equals(tel) || "".equals(password)) {
                        toLoginPage();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String result = UserUtil.login(tel, password);
                                try {
                                    JSONObject json = new JSONObject(result);
                                    Message message = new Message();
                                    if ("1".equals(json.getString("code"))) {
                                        // The saved values come from the reply's "datas" object;
                                        // if it or either key is missing, JSONException is thrown
                                        // before any message is sent and the catch sends 0.
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("token", json.getJSONObject("datas").getString("token"));
                                        editor.putString("volunteerId", json.getJSONObject("datas").getString("volunteerId"));
                                        editor.apply();
                                        message.what = 1;
                                    } else {
                                        message.what = 0;
                                    }
                                    handler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // An empty message with what 0 reaches the default branch and
                                    // opens the login screen.
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }).start();
                    }
                }
            }
        }, 2000);
    }

    private void toLoginPage(){
        Intent loginIntent = new Intent(StartActivity.this, LoginActivity.class);
        startActivity(loginIntent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void toMainPage(){
        Intent mainIntent = new Intent(StartActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 leads to the main screen; 0 and any other value go to login.
            switch (msg.what) {
                case 1:
                    toMainPage();
                    break;
                default:
                    toLoginPage();
                    break;
            }
        }
    };

}
