/*
 * Lets a user reset a password by phone number: one button asks the server to text a verification
 * code, and the confirm button sends the number, code and new password. Each request runs on its
 * own thread, parses the JSON reply and posts a message to a main-thread handler: what 1 when
 * "code" is "1", otherwise what 0 with the server's "result" text. The handlers dismiss the shared
 * progress dialog and show a toast. A successful code send starts a one-second countdown on
 * timeHandler that blocks resending until it ends, and onDestroy cancels any pending tick.
 */
package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends Activity {

    ImageView imgBack;

    EditText edtAccount;
    Button btnGetCheckCode;
    EditText edtCheckCode;
    EditText edtNewPassword;
    EditText edtConfirmPassword;
    Button btnConfirm;
    Button btnCancel;

    /**
     * Seconds left before another code may be requested; reset to 60 on each successful send and
     * decremented before display, so the first value shown is 59.
     */
    int time = 60;

    /**
     * Static and shared by both requests: each request assigns a new dialog here, and both
     * handlers dismiss whichever dialog was assigned last.
     */
    private static ProgressDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        // 初始化控件
        findViewById();
        // 设置监听
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending countdown tick so timeRunnable does not keep rescheduling itself after
        // the activity is gone.
        timeHandler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }

    /**
     * A private no-argument overload; each call inside goes to Activity.findViewById(int), so it
     * must run after setContentView or the lookups find nothing.
     */
    private void findViewById(){
        imgBack = (ImageView) findViewById(R.id.img_back);
        edtAccount = (EditText) findViewById(R.id.account);
        btnGetCheckCode = (Button) findViewById(R.id.btn_get_check_code);
        edtCheckCode = (EditText) findViewById(R.id.check_code);
        edtNewPassword = (EditText) findViewById(R.id.new_password);
        edtConfirmPassword = (EditText) findViewById(R.id.confirm_password);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
    }

    private void getCheckCode(){
        // The number is trimmed and only its length is checked, so an entry of 11 characters
        // passes, while 10 digits show the phone-number toast and send nothing.
        final String tel = edtAccount.getText().toString().trim();
        // 验证手机号码
        if (!"".equals(tel) && tel.length() == 11) {
            // 判断网络
            if (MainApplication.getNetworkConnectionCheck().isConnected()) {

                dialog = new ProgressDialog(RetrievePasswordActivity.this);
                dialog.setMessage("验证码发送中");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // The network call runs off the main thread; its outcome reaches the UI only
                // through sendHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = UserUtil.sendCheckCode(tel);
                        System.out.println(result);
                        try {
                            // A reply that is not valid JSON or has no "code" or "result" key
                            // throws JSONException and is reported as what 0 with the generic
                            // failure text.
                            JSONObject json = new JSONObject(result);
                            Message message = new Message();
                            if ("1".equals(json.getString("code"))) {
                                message.what = 1;
                            } else {
                                message.what = 0;
                                message.obj = json.getString("result") == null ? "请求异常" : json.getString("result");
                            }
                            // Handled on the main thread, where the dialog is dismissed and, on
                            // success, the countdown starts.
                            sendHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendHandler.obtainMessage(0, "请求异常").sendToTarget();
                        }
                    }
                }).start();

            } else {
                MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
            }
        } else {
            MainApplication.getApp().showToast("请输入正确的手机号码！");
        }
    }

    private void setListener(){
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This listener is replaced by timeRunnable on every tick of the countdown and reinstated
        // when the countdown ends.
        btnGetCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCheckCode();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order and the first failure shows its toast and stops:
                // 11-character number, exactly 4-character code, non-empty new password, matching
                // confirmation, then network. For example, a valid number with code "123" only
                // shows the 4-digit-code toast.
                final String tel = edtAccount.getText().toString().trim();
                // 验证手机号码
                if (!"".equals(tel) && tel.length() == 11) {
                    final String checkCode = edtCheckCode.getText().toString().trim();
                    // 验证验证码
                    if (!"".equals(checkCode) && checkCode.length() == 4) {
                        final String newPassword = edtNewPassword.getText().toString().trim();
                        String confirmPassword = edtConfirmPassword.getText().toString().trim();
                        // 验证密码
                        if ("".equals(newPassword)) {
                            MainApplication.getApp().showToast("请输入新密码");
                        } else if (!newPassword.equals(confirmPassword)) {
                            MainApplication.getApp().showToast("两次密码不一致");
                        } else {
                            if (MainApplication.getNetworkConnectionCheck().isConnected()) {

                                dialog = new ProgressDialog(RetrievePasswordActivity.this);
                                dialog.setMessage("密码找回中");
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The password is trimmed before sending, so leading or
                                        // trailing spaces typed in either password field are
                                        // dropped.
                                        String result = UserUtil.retrievePassword(tel, checkCode, newPassword);
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            Message message = new Message();
                                            if ("1".equals(json.getString("code"))) {
                                                message.what = 1;
                                            } else {
                                                message.what = 0;
                                                message.obj = json.getString("result") == null ? "请求异常" : json.getString("result");
                                            }
                                            // retrieveHandler dismisses the dialog on the main
                                            // thread whether the reply succeeds or fails.
                                            retrieveHandler.sendMessage(message);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            retrieveHandler.obtainMessage(0, "请求异常").sendToTarget();
                                        }
                                    }
                                }).start();

                            } else {
                                MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
                            }
                        }
                    } else {
                        MainApplication.getApp().showToast("请输入4位手机验证码");
                    }
                } else {
                    MainApplication.getApp().showToast("请输入正确的手机号码！");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, the main
     * thread, and may touch views.
     */
    Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog.dismiss();
                    MainApplication.getApp().showToast("验证码发送成功");
                    time = 60;
                    // Removing any pending tick before posting a new one keeps a second send from
                    // starting a second countdown that would decrement time twice per second.
                    timeHandler.removeCallbacks(timeRunnable);
                    timeHandler.postDelayed(timeRunnable, 1000);
                    break;
                case 0:
                    dialog.dismiss();
                    MainApplication.getApp().showToast(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On success the activity finishes; on failure the form stays filled so the user can correct
     * and retry.
     */
    Handler retrieveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog.dismiss();
                    MainApplication.getApp().showToast("密码找回成功");
                    finish();
                    break;
                case 0:
                    dialog.dismiss();
                    MainApplication.getApp().showToast(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    Handler timeHandler = new Handler();
    /**
     * Each run decrements time and either re-posts itself after one second or ends the countdown.
     * Traced: after a send time is 60, the first tick shows 59 in grey, and the sixtieth tick,
     * about 60 seconds later, reaches 0 and restores the label, green color and real listener.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            time--;
            if (time > 0) {
                btnGetCheckCode.setText(String.valueOf(time));
                btnGetCheckCode.setBackgroundColor(Color.GRAY);
                // Disable the button while the countdown runs
                btnGetCheckCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                // Rescheduling only while time is above 0 is what stops the loop.
                timeHandler.postDelayed(this, 1000);
            } else {
                btnGetCheckCode.setText(getResources().getString(R.string.get_check_code));
                btnGetCheckCode.setBackgroundColor(Color.GREEN);
                btnGetCheckCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getCheckCode();
                    }
                });
            }
        }
    };

}
