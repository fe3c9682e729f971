/*
 * Shows the home screen: a rotating banner, two short task lists, and shortcut areas that open
 * settings, an article list, the volunteer record and the full task lists. On every onStart the
 * fragment first fills each section from JSON cached in SharedPreferences. It then starts three
 * background threads that fetch fresh data, store the server's datas string under the same
 * preference key, and post a message to initViewHandler. The handler rebuilds only the section
 * named by that message, reading from the updated cache, so the fetch threads never touch views.
 */
package com.obvovo.volunteer.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.activity.ArticleListActivity;
import com.obvovo.volunteer.activity.SettingActivity;
import com.obvovo.volunteer.activity.TaskListActivity;
import com.obvovo.volunteer.activity.VolunteerRecordActivity;
import com.obvovo.volunteer.adapter.BannerAdapter;
import com.obvovo.volunteer.adapter.TaskAdapter;
import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.model.BannerInfo;
import com.obvovo.volunteer.model.TaskInfo;
import com.obvovo.volunteer.util.ContentUtil;
import com.obvovo.volunteer.util.TaskUtil;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * These are the message codes sent by the fetch threads; each one selects the section that
     * initViewHandler rebuilds from the cache.
     */
    private static final int INIT_BANNER_VIEW = 1;
    private static final int INIT_COMMITTEETASK_VIEW = 2;
    private static final int INIT_GROUPTASK_VIEW = 3;
    ImageView imgSetting;
    LinearLayout layoutVolunteerPoints;
    LinearLayout layoutVolunteerRecord;
    LinearLayout layoutCommitteeTask;
    LinearLayout layoutGroupTask;
    private RollPagerView mRollPagerView;
    private BannerAdapter mBannerAdapter;
    private ListView listCommitteeTask;
    private TaskAdapter committeeTaskAdapter;
    private ListView listGroupTask;
    private TaskAdapter groupTaskAdapter;
    TextView txtNoMoreCommittee;
    TextView txtNoMoreGroup;
    /**
     * Each list is replaced by a new ArrayList whenever its section is rebuilt, and a new adapter
     * is built around it, so an earlier adapter keeps its earlier list.
     */
    private List<BannerInfo> bannerList = new ArrayList<>();
    private List<TaskInfo> committeeTaskList = new ArrayList<>();
    private List<TaskInfo> groupTaskList = new ArrayList<>();
    private SharedPreferences contentSharedPreferences;
    private SharedPreferences taskSharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container's layout parameters are not
        // applied to the root view.
        View view = inflater.inflate(R.layout.fragment_home, null,false);
        // Views must be looked up before listeners are attached and before the pager is configured
        // below, because all of these use the fields that findViewById fills.
        findViewById(view);
        setListener();

        //设置播放时间间隔
        mRollPagerView.setPlayDelay(3000);
        //设置动画时长
        mRollPagerView.setAnimationDurtion(500);
        //设置圆点指示器颜色
        mRollPagerView.setHintView(new ColorPointHintView(getActivity(), Color.RED, Color.GRAY));
        return view;
    }

    @Override
    public void onStart() {
        // initView runs on every start, so returning to this screen redraws from the cache and
        // starts another round of network requests.
        initView();
        super.onStart();
    }

    /**
     * Besides the views, this also opens the content and task preference files. The view builders
     * read both files, so this must run before onStart.
     */
    private void findViewById(View view) {
        imgSetting = (ImageView) view.findViewById(R.id.img_setting);
        layoutVolunteerPoints = (LinearLayout) view.findViewById(R.id.layout_volunteer_points);
        layoutVolunteerRecord = (LinearLayout) view.findViewById(R.id.layout_volunteer_record);
        layoutCommitteeTask = (LinearLayout) view.findViewById(R.id.layout_committee_task);
        layoutGroupTask = (LinearLayout) view.findViewById(R.id.layout_group_task);
        mRollPagerView = (RollPagerView) view.findViewById(R.id.roll_view_pager);
        listCommitteeTask = (ListView) view.findViewById(R.id.list_committee_task);
        listGroupTask = (ListView) view.findViewById(R.id.list_group_task);
        txtNoMoreCommittee = (TextView) view.findViewById(R.id.txt_no_more_committee);
        txtNoMoreGroup= (TextView) view.findViewById(R.id.txt_no_more_group);
        contentSharedPreferences = getActivity().getSharedPreferences(Constants.CONTENT_SHAREPREFERENCE, Context.MODE_PRIVATE);
        taskSharedPreferences = getActivity().getSharedPreferences(Constants.TASK_SHAREPREFERENCE, Context.MODE_PRIVATE);
    }

    private void setListener() {
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        layoutVolunteerPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ArticleListActivity.class);
                Bundle bundle = new Bundle();
                // Extras are strings. ArticleListActivity gets type "2" here, and TaskListActivity
                // gets "1" for the committee area and "2" for the group area. These are the same
                // values passed as the first argument of TaskUtil.getList for each list below.
                bundle.putString("type", "2");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        layoutVolunteerRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VolunteerRecordActivity.class);
                startActivity(intent);
            }
        });

        layoutCommitteeTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TaskListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        layoutGroupTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TaskListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "2");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Drawing from the cache first shows the last saved data at once. The three fetches that
     * follow run in parallel and may finish in any order, and each one updates only its own
     * section.
     */
    private void initView() {
        //初始化视图
        initBannerView();
        initCommitteeTaskView();
        initGroupTaskView();

        //联网获取banner内容
        initBanner();

        //联网获取委员会任务
        initCommitteeTask();

        //联网获取团体活动
        initGroupTask();
    }

    /**
     * Parses the cached banner_info JSON array into BannerInfo objects, using each element's id,
     * topic, picture and url. An empty cache gives an empty list and still installs an adapter. If
     * an element lacks one of those keys, getString throws, the catch skips the adapter step, and
     * the pager keeps the adapter it had before.
     */
    private void initBannerView() {
        bannerList = new ArrayList<>();
        String bannerInfoStr = contentSharedPreferences.getString("banner_info", "");
        try {
            if (!"".equals(bannerInfoStr)) {
                JSONArray bannerInfo = new JSONArray(bannerInfoStr);
                for (int i = 0; i < bannerInfo.length(); i++) {
                    JSONObject obj = bannerInfo.getJSONObject(i);
                    bannerList.add(new BannerInfo(obj.getString("id"),
                            obj.getString("topic"), obj.getString("picture"), obj.getString("url")));
                }
            }
            mBannerAdapter = new BannerAdapter(getActivity(), bannerList);
            mRollPagerView.setAdapter(mBannerAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses group_info, taking taskName and id from each element. The no-more text is shown
     * exactly when the parsed list is empty; for example, a cached "[]" gives size 0, so
     * txtNoMoreGroup becomes visible and the list gets an empty adapter.
     */
    private void initGroupTaskView() {
        groupTaskList = new ArrayList<>();
        String groupInfoStr = taskSharedPreferences.getString("group_info", "");
        try {
            if (!"".equals(groupInfoStr)) {
                JSONArray groupTaskArray = new JSONArray(groupInfoStr);
                for (int i = 0; i < groupTaskArray.length(); i++) {
                    groupTaskList.add(new TaskInfo(groupTaskArray.getJSONObject(i).getString("taskName"), groupTaskArray.getJSONObject(i).getString("id")));
                }
            }
            if (groupTaskList.size() > 0) {
                txtNoMoreGroup.setVisibility(View.GONE);
            } else {
                txtNoMoreGroup.setVisibility(View.VISIBLE);
            }
            groupTaskAdapter = new TaskAdapter(getActivity(), groupTaskList);
            listGroupTask.setAdapter(groupTaskAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as initGroupTaskView for the committee_info key, toggling txtNoMoreCommittee.
     */
    private void initCommitteeTaskView() {
        committeeTaskList = new ArrayList<>();
        String committeeInfoStr = taskSharedPreferences.getString("committee_info", "");
        try {
            if (!"".equals(committeeInfoStr)) {

                JSONArray committeeTaskArray = new JSONArray(committeeInfoStr);
                for (int i = 0; i < committeeTaskArray.length(); i++) {
                    committeeTaskList.add(new TaskInfo(committeeTaskArray.getJSONObject(i).getString("taskName"), committeeTaskArray.getJSONObject(i).getString("id")));
                }
            }
            if (committeeTaskList.size() > 0) {
                txtNoMoreCommittee.setVisibility(View.GONE);
            } else {
                txtNoMoreCommittee.setVisibility(View.VISIBLE);
            }
            committeeTaskAdapter = new TaskAdapter(getActivity(), committeeTaskList);
            listCommitteeTask.setAdapter(committeeTaskAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the banner request on a new thread. A reply is cached only when it is non-empty, is not
     * the text "null", and has a code field equal to "1". Any other reply, or a JSONException such
     * as a missing code, leaves the old cache and the current banner unchanged.
     */
    private void initBanner() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String bannerResult = ContentUtil.getList(MainApplication.getVolunteerId(), MainApplication.getToken(),
                        "1", "1", "0", "5");
                Log.i("bannerResult==========", bannerResult);
                try {
                    // The string checks run before parsing, so an empty or literal "null" body is
                    // dropped without a JSONException.
                    if (!"".equals(bannerResult) && !"null".equals(bannerResult) && bannerResult != null) {
                        JSONObject json = new JSONObject(bannerResult);
                        if ("1".equals(json.getString("code"))) {
                            SharedPreferences.Editor editor = contentSharedPreferences.edit();
                            editor.putString("banner_info", json.getString("datas"));
                            // apply updates the in-memory preferences at once and writes to disk
                            // later. The message is sent only after this, because the handler
                            // re-reads the cache rather than taking data from the message.
                            editor.apply();
                            Message message = new Message();
                            message.what = INIT_BANNER_VIEW;
                            initViewHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches the group list with the same success rules as initBanner and caches the datas string
     * under group_info.
     */
    private void initGroupTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String groupTaskResult = TaskUtil.getList(MainApplication.getVolunteerId(), MainApplication.getToken(),
                        "2", "0", "4");
                Log.i("groupTaskResult========", groupTaskResult);
                try {
                    if (!"".equals(groupTaskResult) && !"null".equals(groupTaskResult) && groupTaskResult != null) {
                        JSONObject json = new JSONObject(groupTaskResult);
                        if ("1".equals(json.getString("code"))) {
                            SharedPreferences.Editor editor = taskSharedPreferences.edit();
                            editor.putString("group_info", json.getString("datas"));
                            editor.apply();
                            Message message = new Message();
                            message.what = INIT_GROUPTASK_VIEW;
                            initViewHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches the committee list with the type "1", using the same rules as initGroupTask, and
     * caches it under committee_info.
     */
    private void initCommitteeTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String committeeTaskResult = TaskUtil.getList(MainApplication.getVolunteerId(), MainApplication.getToken(),
                        "1", "0", "4");
                Log.i("committeeTaskResult====", committeeTaskResult);
                try {
                    if (!"".equals(committeeTaskResult) && !"null".equals(committeeTaskResult) && committeeTaskResult != null) {
                        JSONObject json = new JSONObject(committeeTaskResult);
                        if ("1".equals(json.getString("code"))) {
                            SharedPreferences.Editor editor = taskSharedPreferences.edit();
                            editor.putString("committee_info", json.getString("datas"));
                            editor.apply();
                            Message message = new Message();
                            message.what = INIT_COMMITTEETASK_VIEW;
                            initViewHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built the fragment, where touching views is allowed. Codes other than the three
     * constants are ignored.
     */
    Handler initViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_BANNER_VIEW:
                    initBannerView();
                    break;
                case INIT_COMMITTEETASK_VIEW:
                    initCommitteeTaskView();
                    break;
                case INIT_GROUPTASK_VIEW:
                    initGroupTaskView();
                    break;
                default:
                    break;
            }
        }
    };
}
