/*
 * Shows a paged list of articles of one type, fetched from the server; pulling the list down
 * refreshes it and pulling it up loads more. onCreate reads the "type" and "isTop" extras, binds
 * an adapter to the shared articleList and starts a header load. The header task resets page to 0
 * and replaces the list, while the footer task requests the current page and appends to it. Both
 * tasks parse the "datas" array with generateArticleList, advance page after a successful parse,
 * and set hasMore from whether a full page came back. Each returns a status code that
 * onPostExecute turns into a list update or a toast, then ends the refresh animation.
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
import com.obvovo.volunteer.adapter.ArticleAdapter;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.model.ArticleInfo;
import com.obvovo.volunteer.util.ContentUtil;
import com.obvovo.volunteer.util.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {

    ListView listArticle;
    ArticleAdapter articleAdapter;
    List<ArticleInfo> articleList;
    PullToRefreshView mPullToRefreshView;
    private String type;
    private String isTop;
    /**
     * Status codes passed from doInBackground to onPostExecute; NOTIPOFFS is returned only by the
     * header task and NOMORETIPOFFS only by the footer task.
     */
    private final int SUCCESS = 0;
    private final int NOTIPOFFS = 1;
    private final int NOMORETIPOFFS = 2;
    private final int LOADERROR = 3;
    private final int NONETWORK = -1;

    ImageView imgBack;
    public static final int SET_NEWSLIST = 0;
    /**
     * Page size sent with every request; a response with fewer items than this clears hasMore.
     */
    public static int perPage = 20;
    /**
     * Zero-based index of the next page to request, shared by both tasks; after the first load it
     * is 1, so the first pull-up asks for page "1".
     */
    public int page = 0;
    /**
     * Written in doInBackground from the latest response and handed to the refresh view when a
     * load completes.
     */
    boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        Bundle bundle = this.getIntent().getExtras();
        // The activity expects to be started with extras, since getExtras is dereferenced
        // directly.
        type = bundle.getString("type");
        // isTop falls back to an empty string when the extra is absent.
        isTop = bundle.getString("isTop", "");
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        listArticle = (ListView) findViewById(R.id.list_article);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter shows this same list object; the tasks change it only in onPostExecute on
        // the UI thread and then notify the adapter.
        articleList = new ArrayList<ArticleInfo>();
        articleAdapter = new ArticleAdapter(this, articleList);
        listArticle.setAdapter(articleAdapter);
        LoadNewsHeaderAsyncTask loadNewsAsyncTask = new LoadNewsHeaderAsyncTask();
        // The first load goes through the header task, so it starts at page 0 and replaces any
        // content.
        loadNewsAsyncTask.execute(1, SET_NEWSLIST, true);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        LoadNewsFooterAsyncTask loadNewsAsyncTask = new LoadNewsFooterAsyncTask();
        loadNewsAsyncTask.execute(1, articleList.size(), false);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        LoadNewsHeaderAsyncTask loadNewsAsyncTask = new LoadNewsHeaderAsyncTask();
        loadNewsAsyncTask.execute(1, SET_NEWSLIST, true);
    }

    /**
     * 内部类,用于上拉加载更多时候的操作
     */
    private class LoadNewsFooterAsyncTask extends AsyncTask<Object, Integer, Integer> {
        List<ArticleInfo> list = null;

        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Object... arg0) {
            int result;
            if (MainApplication.getNetworkConnectionCheck().isConnected()) {
                // page and perPage are sent as strings, e.g. page 2 with perPage 20 becomes "2"
                // and "20".
                String response = ContentUtil.getList(MainApplication.getVolunteerId(), MainApplication.getToken(), type, isTop, page + "", perPage + "");
                if(response != null && !"".equals(response)){
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing "datas" key throws JSONException and returns LOADERROR before
                        // page is incremented, so the next pull-up asks for the same page again.
                        list = generateArticleList(json.getString("datas"));
                        // Incremented after any successful parse, including one that yields an
                        // empty list.
                        page++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return LOADERROR;
                    }
                    if (list != null && list.size() > 0) {
                        // A full page, e.g. 20 of 20, keeps hasMore true so another pull-up is
                        // offered; 19 items ends paging.
                        if (list.size() < perPage)
                            hasMore = false;
                        else
                            hasMore = true;
                        result = SUCCESS;
                    } else {
                        hasMore = false;
                        // An empty follow-up page marks the end of the data.
                        result = NOMORETIPOFFS;
                    }
                }else{
                    result = LOADERROR;
                }
            } else {
                result = NONETWORK;
            }
            return result;
        }

        protected void onPostExecute(Integer result) {
            switch (result) {
                case NONETWORK:
                    MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
                    break;
                case SUCCESS:
                    // Appends the new page after the items already shown.
                    articleList.addAll(list);
                    articleAdapter.notifyDataSetChanged();
                    break;
                case NOTIPOFFS:
                    Toast.makeText(ArticleListActivity.this,"暂无数据", Toast.LENGTH_LONG).show();
                    break;
                case NOMORETIPOFFS:
                    Toast.makeText(ArticleListActivity.this,"没有更多数据啦", Toast.LENGTH_LONG).show();
                    break;
                case LOADERROR:
                    Toast.makeText(ArticleListActivity.this,"加载异常", Toast.LENGTH_LONG).show();
                    break;
            }
            // Runs for every result so the footer always stops; on NONETWORK hasMore keeps its
            // previous value.
            mPullToRefreshView.onFooterRefreshComplete(hasMore);
        }
    }

    /**
     * 内部类,用于下拉刷新时候的操作
     */
    private class LoadNewsHeaderAsyncTask extends AsyncTask<Object, Integer, Integer> {
        List<ArticleInfo> list = null;

        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Object... arg0) {
            int result;
            if (MainApplication.getNetworkConnectionCheck().isConnected()) {
                // Reset before the request so a refresh always starts from the first page.
                page = 0;
                String response = ContentUtil.getList(MainApplication.getVolunteerId(), MainApplication.getToken(), type, isTop, page + "", perPage + "");
                if(response != null && !"".equals(response)){
                    try {
                        JSONObject json = new JSONObject(response);
                        list = generateArticleList(json.getString("datas"));
                        page++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return LOADERROR;
                    }
                    if (list != null && list.size() > 0) {
                        if (list.size() < perPage)
                            hasMore = false;
                        else
                            hasMore = true;
                        result = SUCCESS;
                    } else {
                        hasMore = false;
                        // Nothing on the first page means there is no data at all.
                        result = NOTIPOFFS;
                    }
                }else{
                    result = LOADERROR;
                }
            } else {
                result = NONETWORK;
            }
            return result;
        }

        protected void onPostExecute(Integer result) {
            switch (result) {
                case NONETWORK:
                    MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
                    break;
                case SUCCESS:
                    // The list is cleared and refilled so a refresh replaces earlier pages instead
                    // of adding to them.
                    articleList.clear();
                    articleList.addAll(list);
                    listArticle.setAdapter(articleAdapter);
                    articleAdapter.notifyDataSetChanged();
                    break;
                case NOTIPOFFS:
                    // An empty refresh also clears the old items so they are not left on screen.
                    articleList.clear();
                    articleAdapter.notifyDataSetChanged();
                    Toast.makeText(ArticleListActivity.this,"暂无数据", Toast.LENGTH_LONG).show();
                    break;
                case NOMORETIPOFFS:
                    Toast.makeText(ArticleListActivity.this,"没有更多数据啦", Toast.LENGTH_LONG).show();
                    break;
                case LOADERROR:
                    Toast.makeText(ArticleListActivity.this,"加载异常", Toast.LENGTH_LONG).show();
                    break;
            }
            // The header label shows the time as HH:mm:ss, e.g. "最后一次更新:14:05:09".
            mPullToRefreshView.onHeaderRefreshComplete("最后一次更新:" + new SimpleDateFormat("HH:mm:ss").format(new Date()), hasMore);
        }
    }

    /**
     * Turns a JSON array string into ArticleInfo objects, passing topic, text, picture, id and url
     * of each element to the constructor in that order. An empty string returns an empty list. A
     * JSONException stops the loop and returns the elements added before the failing one.
     */
    private List<ArticleInfo> generateArticleList(String str){
        List<ArticleInfo> list = new ArrayList<ArticleInfo>();
        if (!"".equals(str)) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    list.add(new ArticleInfo(obj.getString("topic"), obj.getString("text"),obj.getString("picture"),obj.getString("id"),obj.getString("url")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;

    }

}
