/*
 * Lets a logged-in volunteer send written feedback. The submit button rejects blank text and shows
 * a progress dialog. If online, it posts the trimmed text with the saved volunteerId and token
 * through FeedBackUtil.addFeedback on a background thread. The server code and message go to
 * handler, which dismisses the dialog and either shows the message or confirms success and closes
 * the screen.
 */
package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.util.FeedBackUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFeedbackActivity extends Activity{

    EditText edtFeedbackContent;
    Button btnSubmit;
    ImageView imgBack;

    SharedPreferences userSharedPreferences;//帐号密码

    private static ProgressDialog dialog;

    /**
     * The dialog is dismissed first for every message; code 0 shows the server message, 1 confirms
     * and finishes, and other codes only dismiss.
     */
    Handler handler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            switch (msg.what){
                case 0:
                    MainApplication.getApp().showToast(msg.obj.toString());
                    break;
                case 1:
                    MainApplication.getApp().showToast("问题反馈成功");
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_feedback);
        findViewById();
        setListener();
    }

    private void findViewById(){
        btnSubmit = (Button)findViewById(R.id.btn_submit);
        edtFeedbackContent = (EditText)findViewById(R.id.feedback_content);
        imgBack = (ImageView)findViewById(R.id.img_back);
        // The same preferences file that LoginActivity writes the volunteerId and token into.
        userSharedPreferences = getSharedPreferences(Constants.USER_SHAREPREFERENCE, MODE_PRIVATE);
    }

    private void setListener(){

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("".equals(edtFeedbackContent.getText().toString().trim()))
                    MainApplication.getApp().showToast("请输入反馈内容");
                else{
                    // The dialog is shown before the connectivity check, so the offline branch
                    // below has to dismiss it itself.
                    dialog = new ProgressDialog(QuestionFeedbackActivity.this);
                    dialog.setMessage("提交中");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    if(MainApplication.getNetworkConnectionCheck().isConnected()){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // volunteerId and token default to empty strings if login never
                                // stored them.
                                String result = FeedBackUtil.addFeedback(userSharedPreferences.getString("volunteerId",""),
                                        userSharedPreferences.getString("token",""),edtFeedbackContent.getText().toString().trim());
                                try {
                                    JSONObject json = new JSONObject(result);
                                    Message message = new Message();
                                    // The server code becomes msg.what, matching the handler's
                                    // cases 0 and 1.
                                    message.what = Integer.parseInt(json.getString("code"));
                                    message.obj = json.getString("msg");
                                    handler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A response that is not valid JSON is reported as code 0 with
                                    // this text.
                                    handler.obtainMessage(0, "请求异常").sendToTarget();
                                }
                            }
                        }).start();
                    }else{
                        dialog.dismiss();
                        MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
                    }
                }
            }
        });
    }

}
