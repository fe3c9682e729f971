/*
 * Shows the volunteer's profile in two passes. onCreate first fills the text views from the JSON
 * cached under volunteerInfo in the user preferences. If the network is up, it then fetches fresh
 * details with UserUtil.detail on a background thread. A code "1" reply overwrites that cache and
 * posts what 1, so handler reruns initPage to redraw from the cache; code 0 shows the reply's msg.
 * findViewById opens the preferences, so it must run before initPage and initView.
 */
package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.model.VolunteerInfo;
import com.obvovo.volunteer.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 志愿者信息
 *
 */

public class VolunteerInfoActivity extends Activity {

	ImageView imgBack;
	TextView txtVolunteerName;
	TextView txtVolunteerIdCard;
	TextView txtVolunteerNation;
	TextView txtVolunteerCollege;
	TextView txtVolunteerMajor;
	TextView txtVolunteerGrade;
	TextView txtVolunteerHeight;
	TextView txtVolunteerWeight;
	TextView txtVolunteerSize;
	TextView txtVolunteerWaist;
	TextView txtVolunteerChest;
	TextView txtVolunteerSkill;
	TextView txtVolunteerEmergencyContactName;
	TextView txtVolunteerEmergencyContactTel;
	TextView txtVolunteerExperience;
	/**
	 * Opened once in findViewById; the worker thread writes through it and initPage reads through
	 * it, and this shared cache is the only way fresh data reaches the views.
	 */
	SharedPreferences userSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volunteer_info);
		// findViewById must come first because setListener, initPage and initView dereference the
		// views and preferences it assigns.
		findViewById();
		setListener();
		//设置信息
		initPage();

		// Cached data is shown before the request so the page is not blank while it runs; the
		// request's result is applied later by rerunning initPage.
		initView();
	}

	private void findViewById() {
		imgBack = (ImageView)findViewById(R.id.img_back);
		txtVolunteerName = (TextView)findViewById(R.id.volunteer_name);
		txtVolunteerIdCard = (TextView)findViewById(R.id.volunteer_idCard);
		txtVolunteerNation = (TextView)findViewById(R.id.volunteer_nation);
		txtVolunteerCollege = (TextView)findViewById(R.id.volunteer_college);
		txtVolunteerMajor = (TextView)findViewById(R.id.volunteer_major);
		txtVolunteerGrade = (TextView)findViewById(R.id.volunteer_grade);
		txtVolunteerHeight = (TextView)findViewById(R.id.volunteer_height);
		txtVolunteerWeight = (TextView)findViewById(R.id.volunteer_weight);
		txtVolunteerSize = (TextView)findViewById(R.id.volunteer_size);
		txtVolunteerWaist = (TextView)findViewById(R.id.volunteer_waist);
		txtVolunteerChest = (TextView)findViewById(R.id.volunteer_chest);
		txtVolunteerSkill = (TextView)findViewById(R.id.volunteer_skill);
		txtVolunteerEmergencyContactName = (TextView)findViewById(R.id.volunteer_emergencyContactName);
		txtVolunteerEmergencyContactTel = (TextView)findViewById(R.id.volunteer_emergencyContactTel);
		txtVolunteerExperience = (TextView)findViewById(R.id.volunteer_experience);
		userSharedPreferences = getSharedPreferences(Constants.USER_SHAREPREFERENCE, MODE_PRIVATE);

	}

	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {  //返回按钮
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initPage() {
		// An empty string is passed when nothing is cached yet; what generateVolunteerInfo builds
		// from it decides what appears.
		String volunteerInfoStr = userSharedPreferences.getString("volunteerInfo","");
		VolunteerInfo volunteerInfo = UserUtil.generateVolunteerInfo(volunteerInfoStr);

		// A field whose value is the text "null" is skipped, so its view keeps the layout's text
		// or the value set by an earlier pass; for example a "null" college on refresh leaves the
		// previous college shown.
		if(!"null".equals(volunteerInfo.getName())){
			txtVolunteerName.setText(volunteerInfo.getName());
		}
		if(!"null".equals(volunteerInfo.getIdcard())){
			txtVolunteerIdCard.setText(volunteerInfo.getIdcard());
		}
		if(!"null".equals(volunteerInfo.getNation())){
			txtVolunteerNation.setText(volunteerInfo.getNation());
		}
		if(!"null".equals(volunteerInfo.getCollege())){
			txtVolunteerCollege.setText(volunteerInfo.getCollege());
		}
		if(!"null".equals(volunteerInfo.getMajor())){
			txtVolunteerMajor.setText(volunteerInfo.getMajor());
		}
		if(!"null".equals(volunteerInfo.getGrade())){
			txtVolunteerGrade.setText(volunteerInfo.getGrade());
		}
		if(!"null".equals(volunteerInfo.getHeight())){
			txtVolunteerHeight.setText(volunteerInfo.getHeight());
		}
		if(!"null".equals(volunteerInfo.getWeight())){
			txtVolunteerWeight.setText(volunteerInfo.getWeight());
		}
		if(!"null".equals(volunteerInfo.getSize())){
			txtVolunteerSize.setText(volunteerInfo.getSize());
		}
		if(!"null".equals(volunteerInfo.getWaistline())){
			txtVolunteerWaist.setText(volunteerInfo.getWaistline());
		}
		if(!"null".equals(volunteerInfo.getChest())){
			txtVolunteerChest.setText(volunteerInfo.getChest());
		}
		if(!"null".equals(volunteerInfo.getSkill())){
			txtVolunteerSkill.setText(volunteerInfo.getSkill());
		}
		if(!"null".equals(volunteerInfo.getEmergencyContactName())){
			txtVolunteerEmergencyContactName.setText(volunteerInfo.getEmergencyContactName());
		}
		if(!"null".equals(volunteerInfo.getEmergencyContactTel())){
			txtVolunteerEmergencyContactTel.setText(volunteerInfo.getEmergencyContactTel());
		}
		if(!"null".equals(volunteerInfo.getExperience())){
			txtVolunteerExperience.setText(volunteerInfo.getExperience());
		}
	}

	//初始化页面
	private void initView(){
		// When offline only a toast is shown, and the cached values already set by initPage stay
		// on screen.
		if(MainApplication.getNetworkConnectionCheck().isConnected()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = UserUtil.detail(MainApplication.getVolunteerId(), MainApplication.getToken());
					try {
						JSONObject json = new JSONObject(result);
						if("1".equals(json.getString("code"))){
							//更新志愿者信息
							SharedPreferences.Editor editor = userSharedPreferences.edit();
							// Saved before the message is sent, so by the time handler calls
							// initPage the cache already holds the new datas string.
							editor.putString("volunteerInfo", json.getString("datas"));
							editor.apply();
						}
						Message message = new Message();
						// The server code becomes message.what, e.g. code "1" gives 1 and triggers
						// a refresh; codes other than 0 and 1 reach the default branch and change
						// nothing.
						message.what = Integer.parseInt(json.getString("code"));
						message.obj = json.getString("msg");
						handler.sendMessage(message);
					} catch (JSONException e) {
						// On a parse failure no message is sent, so the page keeps showing the
						// cached data with no notice.
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
		}
	}

	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, which initPage needs because it touches views; what 0 shows
			// the server's msg text.
			switch (msg.what){
				case 0:
					MainApplication.getApp().showToast(msg.obj.toString());
					break;
				case 1:
					initPage();
					break;
				default:
					break;
			}
		}
	};

}
