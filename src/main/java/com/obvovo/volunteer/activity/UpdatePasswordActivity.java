/*
 * Lets the signed-in volunteer change their password. The confirm button checks the inputs and the
 * network, shows a progress dialog and calls UserUtil.updatePassword on a background thread. That
 * thread parses the JSON reply and, on code "1", saves the new password and the returned token to
 * the user preferences. It then posts a message to updateHandler, which on the main thread
 * dismisses the dialog and either shows an error or closes the page.
 */
package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页
 *
 */
public class UpdatePasswordActivity extends Activity{

	ImageView imgBack;
	EditText edtOldPassword;
	EditText edtNewPassword;
	EditText edtConfirmPassword;
	Button btnConfirm;          //确认按钮
	Button btnCancel;           //取消按钮

	/**
	 * Static, so it is shared by every instance of this page; it is set just before the request
	 * thread starts and is read by updateHandler to dismiss it.
	 */
	private static ProgressDialog dialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		findViewById();
		setListener();
	}

	private void findViewById() {
		imgBack = (ImageView)findViewById(R.id.img_back);
		edtOldPassword = (EditText)findViewById(R.id.old_password);
		edtNewPassword = (EditText)findViewById(R.id.new_password);
		edtConfirmPassword = (EditText)findViewById(R.id.confirm_password);
		btnConfirm = (Button)findViewById(R.id.btn_confirm);
		btnCancel = (Button)findViewById(R.id.btn_cancel);
	}

	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {  //返回按钮
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {   //取消
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {   //确认
			@Override
			public void onClick(View v) {
				//获取输入值并验证
				final String oldPassword = edtOldPassword.getText().toString().trim();
				if(oldPassword.equals("")){
					MainApplication.getApp().showToast("请输入旧密码");
				}else{
					final String newPassword = edtNewPassword.getText().toString().trim();
					String confirmPassword = edtConfirmPassword.getText().toString().trim();
					if(newPassword.equals("")){
						MainApplication.getApp().showToast("请输入新密码");
					}else if(!newPassword.equals(confirmPassword)){
						MainApplication.getApp().showToast("两次密码不一致");
					}else if(!MainApplication.getNetworkConnectionCheck().isConnected()){
						MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
					}else{
						// Created before the thread starts, so updateHandler always has a dialog
						// to dismiss; tapping outside it does not close it while the reply is
						// pending.
						dialog = new ProgressDialog(UpdatePasswordActivity.this);
						dialog.setMessage("密码修改中");
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Network work runs off the main thread; the inputs are final
								// locals so the anonymous Runnable can capture them.
								String result = UserUtil.updatePassword(MainApplication.getVolunteerId(), MainApplication.getToken(), oldPassword, newPassword);
								try {
									JSONObject json = new JSONObject(result);
									Message message = new Message();
									if("1".equals(json.getString("code"))){
										message.what = 1;
										//缓存储存密码以及token
										SharedPreferences.Editor editor = getSharedPreferences(Constants.USER_SHAREPREFERENCE, MODE_PRIVATE).edit();
										// The token from datas replaces the stored one so later
										// requests use it; apply writes to disk asynchronously.
										editor.putString("password", newPassword);
										editor.putString("token",json.getJSONObject("datas").getString("token"));
										editor.apply();
									}else{
										message.what = 0;
										message.obj = json.getString("result")==null?"请求异常":json.getString("result");
									}
									// Any code other than "1" becomes what 0, so the handler shows
									// the reply's result text.
									updateHandler.sendMessage(message);
								} catch (JSONException e) {
									e.printStackTrace();
									// A malformed reply or missing field still sends what 0, so
									// the dialog is dismissed and the user sees an error.
									updateHandler.obtainMessage(0, "请求异常").sendToTarget();
								}
							}
						}).start();
					}
				}
			}
		});
	}

	//用Handler通知UI变更
	Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created on the main thread with the activity, so dismissing the
			// dialog and finishing happen there rather than on the worker thread.
			switch(msg.what){
				case 0:
					dialog.dismiss();
					MainApplication.getApp().showToast(msg.obj.toString());
					break;
				case 1:
					dialog.dismiss();
					MainApplication.getApp().showToast("密码修改成功");
					finish();
					break;
				default:
					break;
			}
		}
	};
}
