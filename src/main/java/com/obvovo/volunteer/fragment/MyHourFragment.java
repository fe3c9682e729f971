/*
 * Shows the volunteer's name, hours and photo above a list of dated hour entries, first from two
 * SharedPreferences caches and then from the network. onCreateView binds the views, configures the
 * shared image loader and renders both caches. It then starts two worker threads, one for the
 * profile and one for the hour list. Each worker stores the response's "datas" in its cache when
 * the code is "1" and posts the code to its own Handler. That Handler re-renders from the cache on
 * 1 or shows the server message on 0, so the cache is the hand-off point between worker threads
 * and the UI.
 */
package com.obvovo.volunteer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.adapter.HourAdapter;
import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.model.HourInfo;
import com.obvovo.volunteer.model.VolunteerInfo;
import com.obvovo.volunteer.util.TaskUtil;
import com.obvovo.volunteer.util.UserUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHourFragment extends Fragment
{
    /**
     * 加载图片资源
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 图片加载配置
     */
    DisplayImageOptions options;
    ListView listHour;
    ImageView myHead;
    TextView myName;
    TextView myHour;

    /**
     * 用户信息保存
     */
    SharedPreferences userSharedPreferences;

    /**
     * 志愿时信息保存
     */
    SharedPreferences hourSharedPreferences;

    /**
     * 志愿时信息适配器
     */
    HourAdapter hourAdapter;

    /**
     * 志愿时信息列表
     */
    List<HourInfo> hourList;
    /**
     * The order matters: the views and the image loader must exist before initMyInfo calls
     * displayImage, and the network threads start last so their results replace the cached render
     * rather than race it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null root and attachToRoot false, the layout is returned unattached and the
        // fragment manager adds it to the container.
        View view = inflater.inflate(R.layout.fragment_my_hour, null, false);
        listHour = (ListView) view.findViewById(R.id.list_hour);
        myHead = (ImageView) view.findViewById(R.id.my_head);
        myName = (TextView) view.findViewById(R.id.my_name);
        myHour = (TextView) view.findViewById(R.id.my_hour);
        // The profile cache uses key "volunteerInfo", which the other fragments also read; the
        // hour cache file is the same one VolunteerRankFragment uses, under a different key.
        userSharedPreferences = getActivity().getSharedPreferences(Constants.USER_SHAREPREFERENCE, Context.MODE_PRIVATE);
        hourSharedPreferences = getActivity().getSharedPreferences(Constants.TASK_SHAREPREFERENCE, Context.MODE_PRIVATE);
        // Images are cached in memory and the view is cleared before each load; img_loading shows
        // while loading and on failure, and img_empty shows when the photo URI is empty.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(true).showImageOnLoading(R.mipmap.img_loading)
                .showImageOnFail(R.mipmap.img_loading).showImageForEmptyUri(R.mipmap.img_empty).build();

        // Loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3) so decoding yields to UI work, only
        // one size per image is kept in memory, disk files are named by MD5 of the URL, LIFO loads
        // the newest request first, and the memory cache is capped at 2 * 1024 * 1024 = 2,097,152
        // bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options).memoryCacheSize(2 * 1024 * 1024).build();
        // ImageLoader.getInstance() is a process-wide singleton, so this configuration is shared
        // with every other user of the loader.
        imageLoader.init(config);
        initMyInfo();
        initHourInfo();
        initMyView();
        initHourView();
        return view;
    }

    /**
     * 显示用户信息
     */
    private void initMyInfo()
    {
        // When nothing has been cached yet, generateVolunteerInfo receives an empty string.
        VolunteerInfo volunteerInfo = UserUtil
                .generateVolunteerInfo(userSharedPreferences.getString("volunteerInfo", ""));
        myName.setText(volunteerInfo.getName());
        myHour.setText(volunteerInfo.getTaskTime());
        imageLoader.displayImage(volunteerInfo.getIdPhoto(), myHead, options);
    }

    /**
     * 显示志愿时信息
     */
    private void initHourInfo()
    {
        // A new list is built on every call, so re-rendering after a refresh replaces the rows
        // instead of appending to them.
        hourList = new ArrayList<HourInfo>();
        String hourStr = hourSharedPreferences.getString("hourInfo", "");
        try
        {
            // An empty cache skips parsing, but the empty list is still attached, so the ListView
            // shows no rows.
            if (!"".equals(hourStr))
            {
                JSONArray hourArray = new JSONArray(hourStr);
                for (int i = 0; i < hourArray.length(); i++)
                {
                    JSONObject obj = hourArray.getJSONObject(i);
                    // Every element needs both "taskDay" and "taskLongTime"; if either is missing,
                    // getString throws, setAdapter is skipped and the ListView keeps its previous
                    // adapter.
                    hourList.add(new HourInfo(obj.getString("taskDay"), obj.getString("taskLongTime")));
                }
            }
            hourAdapter = new HourAdapter(getActivity(), hourList);
            listHour.setAdapter(hourAdapter);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 连接网络更新个人信息
     */
    private void initMyView()
    {
        // When offline, only a toast is shown and the cached values stay on screen.
        if (MainApplication.getNetworkConnectionCheck().isConnected())
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // This is a blocking network call, which is why it runs on a worker thread.
                    String myInfoStr = UserUtil.detail(MainApplication.getVolunteerId(), MainApplication.getToken());
                    try
                    {
                        JSONObject myJson = new JSONObject(myInfoStr);
                        // Only code "1" updates the cache; apply() changes the in-memory
                        // preferences at once and writes to disk later, so the initMyInfo
                        // triggered by the message below already reads the new value.
                        if ("1".equals(myJson.getString("code")))
                        {
                            SharedPreferences.Editor editor = userSharedPreferences.edit();
                            editor.putString("volunteerInfo", myJson.getString("datas"));
                            editor.apply();
                        }
                        Message myMessage = new Message();
                        // The numeric code selects the Handler branch, for example "1" becomes 1;
                        // obj carries the server's "msg" text for the toast.
                        myMessage.what = Integer.parseInt(myJson.getString("code"));
                        myMessage.obj = myJson.getString("msg");
                        myHandler.sendMessage(myMessage);
                    }
                    catch (JSONException e)
                    {
                        // If parsing fails, no message is sent and the screen keeps the cached
                        // profile.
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

    /**
     * 获取个人信息显示主线程
     */
    Handler myHandler = new Handler()
    {
        // This no-argument Handler is bound to the Looper of the thread that constructed the
        // fragment, so handleMessage runs there; codes other than 0 and 1 are ignored.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    MainApplication.getApp().showToast(msg.obj.toString());
                    break;
                case 1:
                    initMyInfo();
                    break;
            }
        }
    };

    /**
     * 连接网络更新志愿时信息
     */
    private void initHourView()
    {
        // Same flow as initMyView, but for the hour list.
        if (MainApplication.getNetworkConnectionCheck().isConnected())
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    String hourStr = TaskUtil.hourDetail(MainApplication.getVolunteerId(), MainApplication.getToken());
                    try
                    {
                        JSONObject hourJson = new JSONObject(hourStr);
                        // Code "1" replaces the whole cached "hourInfo" array with "datas";
                        // apply() makes it visible to initHourInfo before the message is handled.
                        if ("1".equals(hourJson.getString("code")))
                        {
                            SharedPreferences.Editor editor = hourSharedPreferences.edit();
                            editor.putString("hourInfo", hourJson.getString("datas"));
                            editor.apply();
                        }
                        Message hourMessage = new Message();
                        hourMessage.what = Integer.parseInt(hourJson.getString("code"));
                        hourMessage.obj = hourJson.getString("msg");
                        hourHandler.sendMessage(hourMessage);
                    }
                    catch (JSONException e)
                    {
                        // On a parse failure no message is posted, so the list stays as rendered
                        // from the cache.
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

    /**
     * 获取志愿时信息主线程
     */
    Handler hourHandler = new Handler()
    {
        // On code 1, initHourInfo rebuilds the list and adapter from the cache just written.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    MainApplication.getApp().showToast(msg.obj.toString());
                    break;
                case 1:
                    initHourInfo();
                    break;
            }
        }
    };
}
