/*
 * Shows the volunteer's own rank, hours and photo above a ranked list of volunteers, drawing both
 * from SharedPreferences caches and refreshing them from the network. onCreateView binds the
 * views, configures the shared image loader, renders the cached profile and ranking, then starts
 * one worker thread per data set. Each worker saves the response's "datas" on code "1" and posts
 * the code to its own Handler. That Handler re-renders from the cache on 1 or shows the server
 * message on 0. Rank numbers come from each entry's position in the cached array, not from a field
 * in the entry.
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
import com.obvovo.volunteer.adapter.RankAdapter;
import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.model.RankInfo;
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

public class VolunteerRankFragment extends Fragment
{
    /**
     * 加载图片资源
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 图片加载配置
     */
    DisplayImageOptions options;
    ListView listRank;
    ImageView myHead;
    TextView myName;
    TextView myHour;
    TextView myRank;
    /**
     * 用户信息保存
     */
    SharedPreferences userSharedPreferences;

    /**
     * 排行榜信息保存
     */
    SharedPreferences rankSharedPreferences;

    /**
     * 排行榜适配器
     */
    RankAdapter rankAdapter;

    /**
     * 排行榜信息
     */
    List<RankInfo> rankList;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * The cached profile and ranking are rendered before the network threads start, so their
     * results replace the cached view instead of racing it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null root the layout is returned unattached for the fragment manager to add.
        View view = inflater.inflate(R.layout.fragment_volunteer_rank, null, false);
        listRank = (ListView) view.findViewById(R.id.list_rank);
        myHead = (ImageView) view.findViewById(R.id.my_head);
        myName = (TextView) view.findViewById(R.id.my_name);
        myHour = (TextView) view.findViewById(R.id.my_hour);
        myRank = (TextView) view.findViewById(R.id.my_rank);
        userSharedPreferences = getActivity().getSharedPreferences(Constants.USER_SHAREPREFERENCE, Context.MODE_PRIVATE);
        // This is the same preferences file MyHourFragment uses for hours; the two are kept apart
        // by the keys "rankInfo" and "hourInfo".
        rankSharedPreferences = getActivity().getSharedPreferences(Constants.TASK_SHAREPREFERENCE, Context.MODE_PRIVATE);
        // Memory caching and a reset view before each load; img_loading shows while loading or on
        // failure, and img_empty shows for an empty URI.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(true).showImageOnLoading(R.mipmap.img_loading)
                .showImageOnFail(R.mipmap.img_loading).showImageForEmptyUri(R.mipmap.img_empty).build();

        // Loader threads run at priority 3, one size per image is cached in memory, disk files are
        // named by MD5, loading is LIFO, and the memory cache is capped at 2,097,152 bytes; this
        // configures the shared singleton.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options).memoryCacheSize(2 * 1024 * 1024).build();
        imageLoader.init(config);
        initMyInfo();
        initRankInfo();
        initMyView();
        initRankView();
        return view;
    }

    /**
     * 显示用户信息
     */
    private void initMyInfo()
    {
        // If the profile was never cached, generateVolunteerInfo receives an empty string.
        VolunteerInfo volunteerInfo = UserUtil
                .generateVolunteerInfo(userSharedPreferences.getString("volunteerInfo", ""));
        myName.setText(volunteerInfo.getName());
        // The placing is wrapped in the rank label, for example a placing of 3 gives "第3名".
        myRank.setText("第" + volunteerInfo.getPlacing() + "名");
        myHour.setText(volunteerInfo.getTaskTime());
        imageLoader.displayImage(volunteerInfo.getIdPhoto(), myHead, options);
    }

    /**
     * 显示排行榜
     */
    private void initRankInfo()
    {
        // A new list on every call, so a refresh replaces rows rather than adding to them.
        rankList = new ArrayList<RankInfo>();
        String rankStr = rankSharedPreferences.getString("rankInfo", "");
        try
        {
            // With nothing cached, parsing is skipped and an empty adapter is attached.
            if (!"".equals(rankStr))
            {
                JSONArray rankArray = new JSONArray(rankStr);
                for (int i = 0; i < rankArray.length(); i++)
                {
                    JSONObject obj = rankArray.getJSONObject(i);
                    // The rank is the array position plus one, so the first element is ranked 1
                    // and the fourth 4; a missing "avatarWithFullPath", "name" or "taskTime"
                    // throws, and the old adapter is kept.
                    rankList.add(new RankInfo(i + 1, obj.getString("avatarWithFullPath"), obj.getString("name"),
                            obj.getString("taskTime")));
                }
            }
            rankAdapter = new RankAdapter(getActivity(), rankList);
            listRank.setAdapter(rankAdapter);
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
        // When offline, a toast is shown and the cached profile stays on screen.
        if (MainApplication.getNetworkConnectionCheck().isConnected())
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    String myInfoStr = UserUtil.detail(MainApplication.getVolunteerId(), MainApplication.getToken());
                    try
                    {
                        JSONObject myJson = new JSONObject(myInfoStr);
                        // Only code "1" writes "volunteerInfo"; apply() makes the value readable
                        // in memory at once, before initMyInfo runs from the handler.
                        if ("1".equals(myJson.getString("code")))
                        {
                            SharedPreferences.Editor editor = userSharedPreferences.edit();
                            editor.putString("volunteerInfo", myJson.getString("datas"));
                            editor.apply();
                        }
                        Message myMessage = new Message();
                        myMessage.what = Integer.parseInt(myJson.getString("code"));
                        myMessage.obj = myJson.getString("msg");
                        myHandler.sendMessage(myMessage);
                    }
                    catch (JSONException e)
                    {
                        // On a parse failure no message is posted and the screen keeps the cached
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
        // This Handler runs on the Looper of the thread that created the fragment; codes other
        // than 0 and 1 are ignored.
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
     * 连接网络更新排行榜信息
     */
    private void initRankView()
    {
        // Same flow as initMyView, but for the ranking.
        if (MainApplication.getNetworkConnectionCheck().isConnected())
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The returned list is stored without a size check, so the ListView shows
                    // however many entries "datas" holds.
                    String rankStr = TaskUtil.rankTopTen(MainApplication.getVolunteerId(), MainApplication.getToken());
                    try
                    {
                        JSONObject rankJson = new JSONObject(rankStr);
                        // Code "1" replaces the cached "rankInfo" array, and apply() makes it
                        // visible to initRankInfo before the message is handled.
                        if ("1".equals(rankJson.getString("code")))
                        {
                            SharedPreferences.Editor editor = rankSharedPreferences.edit();
                            editor.putString("rankInfo", rankJson.getString("datas"));
                            editor.apply();
                        }
                        Message rankMessage = new Message();
                        rankMessage.what = Integer.parseInt(rankJson.getString("code"));
                        rankMessage.obj = rankJson.getString("msg");
                        rankHandler.sendMessage(rankMessage);
                    }
                    catch (JSONException e)
                    {
                        // If parsing fails, no message is sent and the cached ranking remains.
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
     * 获取排行榜信息主线程
     */
    Handler rankHandler = new Handler()
    {
        // On code 1, initRankInfo rebuilds the ranks from the array just cached; code 0 shows the
        // server message.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    MainApplication.getApp().showToast(msg.obj.toString());
                    break;
                case 1:
                    initRankInfo();
                    break;
            }
        }
    };
}
