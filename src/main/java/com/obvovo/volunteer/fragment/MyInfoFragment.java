/*
 * Shows the volunteer's profile summary (photo, name, college, service time, ranking and three
 * task counts) and opens detail screens from tappable entries. onCreateView binds the views,
 * configures the shared image loader, attaches click listeners and renders the cached
 * "volunteerInfo" JSON. onStart then fetches a fresh profile on a worker thread every time the
 * fragment starts. On code "1" it stores the profile back under the same key and posts the code to
 * a Handler, which re-renders from the cache. Because onStart follows onCreateView, cached values
 * appear first and are replaced once the response arrives.
 */
package com.obvovo.volunteer.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.activity.TaskListActivity;
import com.obvovo.volunteer.activity.VolunteerInfoActivity;
import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.model.VolunteerInfo;
import com.obvovo.volunteer.util.UserUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment extends Fragment
{
    /**
     * 加载图片资源
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 图片加载配置
     */
    DisplayImageOptions options;

    /**
     * 个人信息入口
     */
    LinearLayout layoutMyInfo;

    /**
     * 任务列表入口
     */
    TextView txtMyTask;

    /**
     * 未开始任务入口
     */
    LinearLayout layoutMyTaskNotStarted;

    /**
     * 进行中任务入口
     */
    LinearLayout layoutMyTaskOnGoing;

    /**
     * 完成任务入口
     */
    LinearLayout layoutMyTaskFinished;

    /**
     * 个人头像
     */
    ImageView imgHead;

    TextView txtName;
    TextView txtCollege;
    TextView txtServiceTime;
    TextView txtRanking;
    /**
     * txtNotStart, txtUnderGoing and txtFinished show the counts behind the "0", "1" and "2"
     * status entries wired up in setListener.
     */
    TextView txtNotStart;
    TextView txtUnderGoing;
    TextView txtFinished;

    /**
     * 用户信息保存
     */
    SharedPreferences userSharedPreferences;
    /**
     * findViewById must run first because setListener and initPage dereference the fields and
     * preferences it assigns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // With a null root the layout is inflated unattached; the fragment manager adds it to the
        // container.
        View view = inflater.inflate(R.layout.fragment_my_info, null, false);
        findViewById(view);
        setListener();
        initPage();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * onStart runs again when the user returns from an activity opened by the listeners, so the
     * counts are refreshed from the network after viewing tasks; the worker touches the UI only
     * through the handler.
     */
    @Override
    public void onStart()
    {
        initView();
        super.onStart();
    }

    /**
     * 初始化控件和图片加载器
     */
    private void findViewById(View view)
    {
        layoutMyInfo = (LinearLayout) view.findViewById(R.id.layout_my_info);
        txtMyTask = (TextView) view.findViewById(R.id.txt_my_task);
        layoutMyTaskNotStarted = (LinearLayout) view.findViewById(R.id.layout_my_task_not_started);
        layoutMyTaskOnGoing = (LinearLayout) view.findViewById(R.id.layout_my_task_on_going);
        layoutMyTaskFinished = (LinearLayout) view.findViewById(R.id.layout_my_task_finished);
        imgHead = (ImageView) view.findViewById(R.id.my_head);
        txtName = (TextView) view.findViewById(R.id.my_name);
        txtCollege = (TextView) view.findViewById(R.id.my_university);
        txtServiceTime = (TextView) view.findViewById(R.id.my_service_time);
        txtRanking = (TextView) view.findViewById(R.id.my_ranking);
        txtNotStart = (TextView) view.findViewById(R.id.my_task_not_stared_num);
        txtUnderGoing = (TextView) view.findViewById(R.id.my_task_on_going_num);
        txtFinished = (TextView) view.findViewById(R.id.my_task_finished_num);
        // The preferences and the image loader are set up here because initPage, which runs right
        // after, uses both.
        userSharedPreferences = getActivity().getSharedPreferences(Constants.USER_SHAREPREFERENCE, Context.MODE_PRIVATE);
        // Images are cached in memory and the view is cleared before loading; img_loading shows
        // while loading or on failure, and img_empty shows for an empty photo URI.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(true).showImageOnLoading(R.mipmap.img_loading)
                .showImageOnFail(R.mipmap.img_loading).showImageForEmptyUri(R.mipmap.img_empty).build();

        // Loader threads run at priority 5 - 2 = 3, only one size per image is cached in memory,
        // disk files are named by MD5, loading is LIFO, and the memory cache is capped at
        // 2,097,152 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options).memoryCacheSize(2 * 1024 * 1024).build();
        // This configures the process-wide singleton returned by ImageLoader.getInstance(), so it
        // affects every screen that uses it.
        imageLoader.init(config);
    }

    /**
     * 设置点击事件
     */
    private void setListener()
    {
        // Opens the profile screen with no extras.
        layoutMyInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), VolunteerInfoActivity.class);
                startActivity(intent);
            }
        });
        txtMyTask.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty bundle: neither type nor status, so the list shows all of my tasks.
                Intent intent = new Intent(getActivity(), TaskListActivity.class);
                intent.putExtras(new Bundle());
                startActivity(intent);
            }
        });
        // Status "0" opens the not-started tasks, whose count txtNotStart shows from
        // getUnSignedTaskNum.
        layoutMyTaskNotStarted.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), TaskListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("status", "0");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Status "1" opens the ongoing tasks, matching the getCheckedInTaskNum count in
        // txtUnderGoing.
        layoutMyTaskOnGoing.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), TaskListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("status", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Status "2" opens the finished tasks, matching the getCheckedOutTaskNum count in
        // txtFinished.
        layoutMyTaskFinished.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), TaskListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("status", "2");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 填充用户数据
     */
    private void initPage()
    {
        // The profile is read from the cache only; the network refresh in initView writes this
        // same key, and the handler calls this method again to show it.
        VolunteerInfo volunteerInfo = UserUtil
                .generateVolunteerInfo(userSharedPreferences.getString("volunteerInfo", ""));
        txtServiceTime.setText(volunteerInfo.getTaskTime());
        // Appending "" turns the value into a String before display, for example a placing of 5
        // becomes "5"; the same is done for the three counts below.
        txtRanking.setText(volunteerInfo.getPlacing() + "");
        txtName.setText(volunteerInfo.getName());
        txtCollege.setText(volunteerInfo.getCollege());
        txtNotStart.setText(volunteerInfo.getUnSignedTaskNum() + "");
        txtUnderGoing.setText(volunteerInfo.getCheckedInTaskNum() + "");
        txtFinished.setText(volunteerInfo.getCheckedOutTaskNum() + "");
        // An empty photo URI shows img_empty, as configured in findViewById.
        imageLoader.displayImage(volunteerInfo.getIdPhoto(), imgHead, options);
    }

    /**
     * 连接网络更新个人信息
     */
    private void initView()
    {
        // When offline, a toast is shown and the cached values stay; this repeats on every start
        // while the device is offline.
        if (MainApplication.getNetworkConnectionCheck().isConnected())
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // This is a blocking network call, so it runs off the main thread.
                    String result = UserUtil.detail(MainApplication.getVolunteerId(), MainApplication.getToken());
                    try
                    {
                        JSONObject json = new JSONObject(result);
                        // Only code "1" overwrites the cache; apply() updates the in-memory
                        // preferences immediately, so initPage, run from the handler, sees the new
                        // profile.
                        if ("1".equals(json.getString("code")))
                        {
                            SharedPreferences.Editor editor = userSharedPreferences.edit();
                            editor.putString("volunteerInfo", json.getString("datas"));
                            editor.apply();
                        }
                        Message message = new Message();
                        // The server code becomes the message's what value, for example "0"
                        // becomes 0, and its "msg" text becomes obj for the toast.
                        message.what = Integer.parseInt(json.getString("code"));
                        message.obj = json.getString("msg");
                        handler.sendMessage(message);
                    }
                    catch (JSONException e)
                    {
                        // If the response cannot be parsed, no message is sent and the cached
                        // profile stays on screen.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        else
        {
            MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
        }
    }

    Handler handler = new Handler()
    {
        // The Handler is bound to the Looper of the thread that created the fragment; code 0 shows
        // the server message, code 1 re-renders from the fresh cache, and any other code is
        // ignored.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    MainApplication.getApp().showToast(msg.obj.toString());
                    break;
                case 1:
                    initPage();
                    break;
            }
        }
    };
}
