/*
 * Shows one task's details and its volunteer roster, and lets the volunteer sign in and later sign
 * out using the device location. onCreate reads the task id, binds views, requests a first
 * location fix, wires the clicks and then loads the detail and the roster on a worker thread.
 * Results return to the main thread through handler: code 1 calls initPage and code 200 fills the
 * roster. initPage sets locationAction to 1 when the task has coordinates, so later fixes show the
 * distance; a sign-in click with no stored fix sets it to 2, so the next fix calls signTask.
 * signTask replies go to signInHandler, which advances the shared taskInfo status from unsigned to
 * "1" and then to "2".
 */
package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.obvovo.volunteer.R;
import com.obvovo.volunteer.adapter.TaskVolunteerAdapter;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.model.TaskInfo;
import com.obvovo.volunteer.model.TaskVolunteerInfo;
import com.obvovo.volunteer.util.TaskUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情
 */
public class TaskDetailActivity extends Activity {
    ImageView imgBack;
    TextView txtTaskTitle;
    TextView txtTaskDistance;
    TextView txtBeginTime;
    TextView txtEndTime;
    ImageView imgNavigation;
    ImageView imgSignIn;
    TextView txtTaskContent;
    TextView txtSignStatus;
    ListView listVolunteer;
    LinearLayout layoutTaskVolunteer;
    TaskVolunteerAdapter taskVolunteerAdapter;
    /**
     * Replaced by a new list on the worker thread in initView before message 200 is posted, so
     * handler reads the list that matches the latest roster reply.
     */
    List<TaskVolunteerInfo> list;
    private String taskId;
    /**
     * Assigned on the worker thread only when the detail code is "1". Until then it is null, which
     * is why the sign-in click checks it.
     */
    private TaskInfo taskInfo;
    /**
     * Location mode read by the listener: 0 only stores the coordinates, 1 also shows the distance
     * to the task point, and 2 signs on the next fix.
     */
    int locationAction = 0;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
    /**
     * Last fix, 0.0 until one arrives. The sign-in click treats non-positive values as no fix, and
     * navigation only passes start coordinates when they are positive.
     */
    private double longitude;
    private double latitude;
    /**
     * Runs on the main thread. The message code is the server "code" parsed as an int: 1 means the
     * detail is loaded, 0 toasts the server message (or "加载异常", posted locally when a reply can't
     * be read), and 200 is posted locally once the roster is parsed. Any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MainApplication.getApp().showToast(msg.obj.toString());
                    break;
                case 1:
                    initPage();
                    break;
                case 200:
                    // An empty roster hides the whole section and leaves txtSignStatus as it was.
                    if(list.size()>0){
                        layoutTaskVolunteer.setVisibility(LinearLayout.VISIBLE);
                        taskVolunteerAdapter=new TaskVolunteerAdapter(TaskDetailActivity.this,list);
                        listVolunteer.setAdapter(taskVolunteerAdapter);
                        txtSignStatus.setText(generateSignStatusStr(list));
                    }else{
                        layoutTaskVolunteer.setVisibility(LinearLayout.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles sign-in and sign-out replies on the main thread. Code 1 moves the status one step
     * forward and swaps the icon, so the next click takes the other branch in signTask. Code 0
     * toasts the server message or "请求异常".
     */
    Handler signInHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MainApplication.getApp().showToast(msg.obj.toString());
                    break;
                case 1:
                    // A null status, "0" or the text "null" all mean not yet signed in. initPage
                    // and signTask use the same test.
                    if (taskInfo.getStatus() == null || "0".equals(taskInfo.getStatus()) || "null".equals(taskInfo.getStatus())) {
                        MainApplication.getApp().showToast("签到成功");
                        imgSignIn.setImageResource(R.mipmap.checkout);
                        taskInfo.setStatus("1");
                    } else if ("1".equals(taskInfo.getStatus())) {
                        MainApplication.getApp().showToast("签退成功");
                        imgSignIn.setImageResource(R.mipmap.done);
                        taskInfo.setStatus("2");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null fix is ignored, which leaves the coordinates and the mode unchanged.
            if (loc != null) {
                longitude = loc.getLongitude();
                latitude = loc.getLatitude();
                if (locationAction == 1) {
                    // Distance is in metres and shown unrounded. locationAction is 1 only after
                    // initPage found a non-empty task longitude.
                    float distance = AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(Double.parseDouble(taskInfo.getLatitude()), Double.parseDouble(taskInfo.getLongitude())));
                    txtTaskDistance.setText("距离签到点还有" + distance + "米");
                } else if (locationAction == 2) {
                    // locationAction is not reset here, so each later fix also calls signTask.
                    signTask();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        // The launching intent must carry extras, and the taskId read here is passed to both
        // requests in initView.
        taskId = getIntent().getExtras().getString("taskId");
        findViewById();
        // The location client is created before the listeners are set and before initView, because
        // both a click and initPage can call startLocation.
        initLocation();
        setListener();
        initView();
    }

    @Override
    protected void onDestroy() {
        locationClient.onDestroy();
        super.onDestroy();
    }


    private void findViewById() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        txtTaskTitle = (TextView) findViewById(R.id.txt_task_title);
        txtTaskDistance = (TextView) findViewById(R.id.task_distance);
        txtBeginTime = (TextView) findViewById(R.id.txt_begin_time);
        txtEndTime = (TextView) findViewById(R.id.txt_end_time);
        imgNavigation = (ImageView) findViewById(R.id.img_navigation);
        imgSignIn = (ImageView) findViewById(R.id.img_sign_in);
        txtTaskContent = (TextView) findViewById(R.id.txt_task_content);
        txtSignStatus= (TextView) findViewById(R.id.sign_status);
        listVolunteer = (ListView) findViewById(R.id.list_volunteer);
        layoutTaskVolunteer=(LinearLayout)findViewById(R.id.layout_task_volunteer);
    }


    private void setListener() {

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskDetailActivity.this.finish();
            }
        });

        imgNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Active only while locationAction is 1, that is, the task has coordinates and no
                // sign-in click has switched the mode to 2.
                if(locationAction == 1){
                    Intent intent = new Intent(TaskDetailActivity.this, NavigateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putDouble("longitude",Double.parseDouble(taskInfo.getLongitude()));
                    bundle.putDouble("latitude",Double.parseDouble(taskInfo.getLatitude()));
                    // Start coordinates are added only once a positive fix is stored; otherwise
                    // NavigateActivity receives only the destination.
                    if(longitude >0.0){
                        bundle.putDouble("startLongitude",longitude);
                    }
                    if(latitude >0.0){
                        bundle.putDouble("startLatitude",latitude);
                    }
                    intent.putExtras(bundle);
                    TaskDetailActivity.this.startActivity(intent);
                }
            }
        });

        imgSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing before the detail has loaded or once the status is "2".
                if (taskInfo != null && !"2".equals(taskInfo.getStatus())) {
                    // A stored fix is reused right away. Otherwise a new fix is requested, and
                    // signTask then runs from the listener.
                    if(longitude>0 && latitude>0){
                        signTask();
                    }else {
                        locationAction = 2;
                        startLocation();
                    }
                }
            }
        });
    }

    private void initView() {
        if (MainApplication.getNetworkConnectionCheck().isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The two requests run one after the other on the same worker thread. The
                    // roster request uses the fixed arguments "0" and "1000".
                    String result = TaskUtil.detail(MainApplication.getVolunteerId(), MainApplication.getToken(), taskId);
                    String taskVolunteerResult=TaskUtil.taskTeamList(MainApplication.getVolunteerId(),MainApplication.getToken(),taskId,"0","1000");
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.getString("code");
                        if ("1".equals(code)) {
                            JSONObject obj = json.getJSONObject("datas");
                            taskInfo = new TaskInfo(obj.getString("taskName"), obj.getString("id"), "", obj.getString("beginTime"), obj.getString("endTime"), obj.getString("status"), obj.getString("longitude"), obj.getString("latitude"), obj.getString("taskDesc"));

                        }
                        // The detail message is sent before the roster is parsed, so initPage may
                        // run while the roster is still being read. A detail code other than 0 or
                        // 1 is ignored by handler.
                        Message m = new Message();
                        m.what = Integer.parseInt(code);
                        m.obj = json.getString("msg");
                        handler.sendMessage(m);
                        JSONObject jsonTaskVolunteer = new JSONObject(taskVolunteerResult);
                        String rosterCode = jsonTaskVolunteer.getString("code");
                        // A new list is created even when the roster code is not "1". Message 200
                        // then carries an empty list, and the section is hidden.
                        list = new ArrayList<TaskVolunteerInfo>();
                        if("1".equals(rosterCode)){
                            JSONArray rosterArray=jsonTaskVolunteer.getJSONArray("datas");

                            if(rosterArray.length()>0){
                                JSONObject obj;
                                for(int i=0;i<rosterArray.length();i++){
                                    obj=rosterArray.getJSONObject(i);
                                    // Each roster entry must have all four keys. A missing key
                                    // throws, skips message 200 and shows "加载异常" instead.
                                    list.add(new TaskVolunteerInfo(obj.getString("volunteerName"),obj.getString("checkInTime"),obj.getString("checkOutTime"), obj.getString("volunteerTel")));
                                }
                            }
                        }
                        Message rosterMessage = new Message();
                        rosterMessage.what = 200;
                        handler.sendMessage(rosterMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(0, "加载异常").sendToTarget();
                    }
                }
            }).start();
        } else {
            MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
        }
    }

    /**
     * Called only for code 1, after taskInfo was set. The task description is rendered as HTML.
     */
    private void initPage() {
        txtTaskTitle.setText(taskInfo.getTaskName());
        txtBeginTime.setText(taskInfo.getBeginTime());
        txtEndTime.setText(taskInfo.getEndTime());
        txtTaskDistance.setText("");
        txtTaskContent.setText(Html.fromHtml(taskInfo.getContent()));

        // Only the longitude string is checked for null, empty and "null". The latitude is parsed
        // without a check in the listener and in navigation.
        if(taskInfo.getLongitude() !=null && !"".equals(taskInfo.getLongitude()) && !"null".equals(taskInfo.getLongitude())){
            imgNavigation.setImageDrawable(getResources().getDrawable(R.mipmap.nav_active));
            // The mode is set before startLocation so that the fix it triggers shows the distance.
            locationAction = 1;
            startLocation();
        }else{
            imgNavigation.setImageDrawable(getResources().getDrawable(R.mipmap.nav_default));
        }

        // Status "2" shows the done icon. Any other status value leaves the icon as it is in the
        // layout.
        if (taskInfo.getStatus() == null || "0".equals(taskInfo.getStatus()) || "null".equals(taskInfo.getStatus())) {
            imgSignIn.setImageResource(R.mipmap.checkin);
        } else if ("1".equals(taskInfo.getStatus())) {
            imgSignIn.setImageResource(R.mipmap.checkout);
        }else if("2".equals(taskInfo.getStatus())){
            imgSignIn.setImageResource(R.mipmap.done);
        }
    }


    /**
     * Counts entries whose sign-in time is the literal text "null". For example, five entries with
     * two "null" times give "总人数：5，未签到人数：2".
     */
    private String generateSignStatusStr(List<TaskVolunteerInfo> list){
        int notCheckInNum=0;
        for(int i=0;i<list.size();i++){
            if("null".equals(list.get(i).getSignInTime())){
                notCheckInNum++;
            }
        }
        return "总人数："+list.size()+"，未签到人数："+notCheckInNum;
    }

    /**
     * Starts a fix right away while locationAction is still 0, so the first fix only stores the
     * coordinates.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(locationListener);
        startLocation();
    }

    /**
     * 签到、签退
     */
    private void signTask() {
        if (MainApplication.getNetworkConnectionCheck().isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result;
                    // The status is read again on the worker thread. Status "2" returns without
                    // sending a request or posting a message.
                    if (taskInfo.getStatus() == null || "0".equals(taskInfo.getStatus()) || "null".equals(taskInfo.getStatus())) {
                        result = TaskUtil.signIn(MainApplication.getVolunteerId(), MainApplication.getToken(), taskInfo.getTaskId(), String.valueOf(longitude), String.valueOf(latitude));
                    } else if ("1".equals(taskInfo.getStatus())) {
                        result = TaskUtil.signOut(MainApplication.getVolunteerId(), MainApplication.getToken(), taskInfo.getTaskId(), String.valueOf(longitude), String.valueOf(latitude));
                    } else {
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.getString("code");
                        Message m = new Message();
                        // signInHandler acts only on codes 0 and 1; any other code from the server
                        // is dropped.
                        m.what = Integer.parseInt(code);
                        m.obj = json.getString("msg");
                        signInHandler.sendMessage(m);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        signInHandler.obtainMessage(0, "请求异常").sendToTarget();
                    }
                }
            }).start();
        } else {
            MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
        }
    }

    /**
     * get location
     */
    private void startLocation() {
        // The same option object is applied again on every call, so each fix uses the same
        // settings whichever mode requested it.
        locationClientOption.setGpsFirst(false);
        locationClientOption.setOnceLocationLatest(true);
        locationClient.setLocationOption(locationClientOption);

        // Each locationAction mode depends on this call to produce the next onLocationChanged
        // callback.
        locationClient.startLocation();
    }
}
