/*
 * Logs a volunteer in with a mobile number and password and opens the main screen on success. The
 * confirm button checks both fields and connectivity, shows a progress dialog, and runs
 * UserUtil.login on a background thread. When the server code is "1", that thread saves tel,
 * password, volunteerId and token to the user preferences. It then posts the code and message to
 * loginHandler, which dismisses the dialog and either shows the message or starts MainActivity and
 * finishes. A second link opens RetrievePasswordActivity.
 */
package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    Button btnConfirm;
    TextView btnRetrievePassword;
    EditText edtMobile;
    EditText edtPassword;

    SharedPreferences userSharedPreferences;//帐号密码

    /**
     * Created and shown in the click handler before the worker thread starts, and dismissed by
     * loginHandler when the result arrives.
     */
    private static ProgressDialog dialog;

    /**
     * Runs on the main thread with the server code as msg.what: 0 shows the message carried in
     * obj, 1 moves on to MainActivity, any other code falls to default.
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dialog.dismiss();
                    MainApplication.getApp().showToast(msg.obj.toString());
                    break;
                case 1:
                    dialog.dismiss();
                    MainApplication.getApp().showToast("登录成功");
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById();
        setListener();
    }

    /**
     * Also opens the preferences file named by Constants.USER_SHAREPREFERENCE; it must run before
     * setListener, whose handlers use these fields.
     */
    private void findViewById() {
        edtMobile = (EditText) findViewById(R.id.login_account);
        edtPassword = (EditText) findViewById(R.id.login_password);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnRetrievePassword = (TextView) findViewById(R.id.btn_retrieve_password);
        userSharedPreferences = getSharedPreferences(Constants.USER_SHAREPREFERENCE, MODE_PRIVATE);
    }

    private void setListener() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tel = edtMobile.getText().toString();
                final String password = edtPassword.getText().toString();
                // Empty or whitespace-only input is rejected with a toast before any network call.
                if (tel == null || "".equals(tel.trim())) {
                    MainApplication.getApp().showToast("手机号不能为空");
                } else if (password == null || "".equals(password.trim())) {
                    MainApplication.getApp().showToast("密码不能为空");
                } else {
                    if (MainApplication.getNetworkConnectionCheck().isConnected()) {
                        dialog = new ProgressDialog(LoginActivity.this);
                        dialog.setMessage("登录中");
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The trimmed values are sent, while the untrimmed field text is
                                // what gets saved below.
                                String result = UserUtil.login(tel.trim(), password.trim());
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String code = json.getString("code");
                                    // Credentials are saved only for code "1"; apply writes
                                    // asynchronously and the message below is sent without waiting
                                    // for it.
                                    if ("1".equals(code)) {
                                        SharedPreferences.Editor editor = userSharedPreferences.edit();
                                        editor.putString("tel", tel);
                                        editor.putString("password", password);
                                        // volunteerId and token come from the nested "datas"
                                        // object; if it is missing, the JSONException branch
                                        // reports "请求异常".
                                        editor.putString("volunteerId", json.getJSONObject("datas").getString("volunteerId"));
                                        editor.putString("token", json.getJSONObject("datas").getString("token"));
                                        editor.apply();
                                    }
                                    Message message = new Message();
                                    // The server code becomes msg.what, so "0" and "1" map
                                    // straight onto the handler cases.
                                    message.what = Integer.parseInt(code);
                                    message.obj = json.getString("msg");
                                    loginHandler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Parse failures reuse code 0 so the handler dismisses the
                                    // dialog and shows this text.
                                    loginHandler.obtainMessage(0, "请求异常").sendToTarget();
                                }
                            }
                        }).start();
                    } else {
                        MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
                    }
                }
            }
        });

        btnRetrievePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
                startActivity(intent);
            }
        });
    }

}
