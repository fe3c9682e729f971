/*
 * Shows a paged list of tasks, filtered by type or, when no type is given, by status, with
 * pull-to-refresh at both ends. onCreate and a header pull reset page to 0 and replace taskList. A
 * footer pull requests the current page and appends the results. Both background tasks turn
 * "datas" into TaskInfo entries through generateTaskList and advance page after a successful
 * parse. They set hasMore when a full page of perPage items arrives and pass it to the refresh
 * view when they finish.
 */
package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.adapter.TaskAdapter;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.model.TaskInfo;
import com.obvovo.volunteer.util.PullToRefreshView;
import com.obvovo.volunteer.util.TaskUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

    private String type;
    ListView listTask;
    ImageView imgBack;
    TaskAdapter taskAdapter;
    PullToRefreshView mPullToRefreshView;
    List<TaskInfo> taskList;
    /**
     * Result codes passed from doInBackground to onPostExecute. NOTIPOFFS comes only from the
     * header task and NOMORETIPOFFS only from the footer task.
     */
    private final int SUCCESS = 0;
    private final int NOTIPOFFS = 1;
    private final int NOMORETIPOFFS = 2;
    private final int LOADERROR = 3;
    private final int NONETWORK = -1;
    /**
     * Index of the next page to request. For example, a header load requests page 0 and leaves
     * page at 1, so the next footer pull requests page 1.
     */
    public int page = 0;
    public static int perPage = 20;
    private String status;
    /**
     * Set to true only when the last parsed page held at least perPage items. With perPage 20, a
     * reply of 20 gives true and a reply of 13 gives false.
     */
    boolean hasMore=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        Bundle bundle=getIntent().getExtras();
        type=bundle.getString("type");
        status=bundle.getString("status");
        mPullToRefreshView=(PullToRefreshView)findViewById(R.id.refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        listTask=(ListView)findViewById(R.id.list_task);
        imgBack=(ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskListActivity.this.finish();
            }
        });
        taskList=new ArrayList<TaskInfo>();
        taskAdapter=new TaskAdapter(this,taskList);
        listTask.setAdapter(taskAdapter);
        LoadTaskHeaderAsyncTask loadTaskAsyncTask = new LoadTaskHeaderAsyncTask();
        // The execute arguments are not read by doInBackground; only page and the type or status
        // fields shape the request.
        loadTaskAsyncTask.execute(1, 0,true);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        LoadTaskFooterAsyncTask loadTaskAsyncTask = new LoadTaskFooterAsyncTask();
        // taskList.size() is passed but not used, because the footer request is keyed by page.
        loadTaskAsyncTask.execute(1, taskList.size(),false);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        LoadTaskHeaderAsyncTask loadTaskAsyncTask = new LoadTaskHeaderAsyncTask();
        loadTaskAsyncTask.execute(1, 0, true);
    }

    /**
     * 生成列表
     */
    private List<TaskInfo> generateTaskList(String taskStr){

        // Returns an empty list for an empty string or for text that is not a JSON array, since
        // the exception is only printed. A list that fails partway through keeps the entries added
        // before the failure.
        List<TaskInfo> list=new ArrayList<TaskInfo>();
        if(!"".equals(taskStr)){
            try {
                    JSONArray taskArray = new JSONArray(taskStr);
                    for(int i=0;i<taskArray.length();i++){
                        list.add(new TaskInfo(taskArray.getJSONObject(i).getString("taskName"), taskArray.getJSONObject(i).getString("id")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }
        return list;
    }

    /**
     * 下拉刷新
     */
    private class LoadTaskHeaderAsyncTask extends AsyncTask<Object, Integer, Integer> {
        List<TaskInfo> list=null;

        @Override
        protected void onPreExecute() {

        }

        // 后台执行
        @Override
        protected Integer doInBackground(Object... params) {
            String result;
            if (MainApplication.getNetworkConnectionCheck().isConnected()) {
                // Reset on the background thread before the request, so a header load always
                // fetches the first page again.
                page = 0;

                // A non-empty type takes precedence, and status is used only when type is null or
                // empty.
                if(type != null && !"".equals(type)){
                    result=TaskUtil.getList(MainApplication.getVolunteerId(),MainApplication.getToken(),type,String.valueOf(page),String.valueOf(perPage));
                }else{
                    result=TaskUtil.listByStatus(MainApplication.getVolunteerId(),MainApplication.getToken(),status,String.valueOf(page),String.valueOf(perPage));
                }
                System.out.println(result);
                if(result!=null && !"".equals(result)){
                    try {
                        // If the reply is not JSON or has no "datas", the result is LOADERROR and
                        // page does not advance.
                        list=generateTaskList(new JSONObject(result).getString("datas"));
                        page++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return LOADERROR;
                    }
                    // An empty first page gives NOTIPOFFS, which clears whatever was shown before.
                    if(list != null && list.size() > 0){
                        if(list.size()<perPage){
                            hasMore=false;
                        }else{
                            hasMore=true;
                        }

                        return SUCCESS;
                    }else{
                        hasMore=false;
                        return NOTIPOFFS;
                    }

                }else{
                    return LOADERROR;
                }

            } else {
                return NONETWORK;
            }
        }

        // 执行结果
        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case NONETWORK:
                    MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
                    break;
                case SUCCESS:
                    taskList.clear();
                    taskList.addAll(list);
                    // The adapter is attached again before notifying, which redraws the list from
                    // its start after a refresh.
                    listTask.setAdapter(taskAdapter);
                    taskAdapter.notifyDataSetChanged();

                    break;
                case NOMORETIPOFFS:
                    Toast.makeText(TaskListActivity.this, "没有更多数据啦", Toast.LENGTH_LONG).show();
                    break;
                case LOADERROR:
                    Toast.makeText(TaskListActivity.this, "加载异常", Toast.LENGTH_LONG).show();
                    break;

                case NOTIPOFFS:
                    taskList.clear();
                    taskAdapter.notifyDataSetChanged();
                    Toast.makeText(TaskListActivity.this, "暂无数据", Toast.LENGTH_LONG).show();

                default:
                    break;
            }

            // The header label shows the completion time as HH:mm:ss, together with the current
            // hasMore.
            mPullToRefreshView.onHeaderRefreshComplete("最后一次更新:"+ new SimpleDateFormat("HH:mm:ss").format(new Date()),hasMore);
        }

    }

    private class LoadTaskFooterAsyncTask extends AsyncTask<Object, Integer, Integer> {
        List<TaskInfo> list=null;

        @Override
        protected void onPreExecute() {

        }

        // 后台执行
        @Override
        protected Integer doInBackground(Object... params) {

            String result;
            if (MainApplication.getNetworkConnectionCheck().isConnected()) {
                // page is not reset here, so the footer requests the page after the last one that
                // parsed.
                if(type != null && !"".equals(type)){
                    result=TaskUtil.getList(MainApplication.getVolunteerId(),MainApplication.getToken(),type,String.valueOf(page),String.valueOf(perPage));
                }else{
                    result=TaskUtil.listByStatus(MainApplication.getVolunteerId(),MainApplication.getToken(),status,String.valueOf(page),String.valueOf(perPage));
                }

                if(result!=null && !"".equals(result)){
                    try {
                        list=generateTaskList(new JSONObject(result).getString("datas"));
                        page++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return LOADERROR;
                    }
                    if(list != null && list.size()>0){
                        if(list.size()<perPage){
                            hasMore=false;
                        }else{
                            hasMore=true;
                        }

                        return SUCCESS;
                    }else{
                        hasMore=false;
                        // An empty page keeps the current list and only shows the "no more data"
                        // toast.
                        return NOMORETIPOFFS;
                    }

                }else{
                    return LOADERROR;
                }

            } else {
                return NONETWORK;
            }
        }

        // 执行结果
        @Override
        protected void onPostExecute(Integer result) {

            switch (result) {
                case NONETWORK:
                    MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
                    break;
                case SUCCESS:

                    // Appended without clearing, so the list grows by one page for each successful
                    // footer load.
                    taskList.addAll(list);
                    taskAdapter.notifyDataSetChanged();
                    break;
                case NOMORETIPOFFS:
                    Toast.makeText(TaskListActivity.this, "没有更多数据啦", Toast.LENGTH_LONG).show();
                    break;
                case LOADERROR:
                    Toast.makeText(TaskListActivity.this, "加载异常", Toast.LENGTH_LONG).show();
                    break;
                case NOTIPOFFS:
                    Toast.makeText(TaskListActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
                default:
                    break;
            }
            // On NONETWORK or LOADERROR, hasMore keeps the value from the previous load.
            mPullToRefreshView.onFooterRefreshComplete(hasMore);
        }


    }
}
