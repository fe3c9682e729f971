/*
 * Displays one article in a WebView, with the title taken from the intent extras. When the extras
 * carry a usable url, the WebView loads that page directly. Otherwise a background thread fetches
 * the article through ContentUtil and posts the outcome to a main-thread Handler. The Handler then
 * either renders the returned HTML text or toasts the server's message, and it is the only path
 * from that thread to the views.
 */
package com.obvovo.volunteer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.util.ContentUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情: the page at the article's url where it has one, otherwise its text from the server.
 */
public class ArticleDetailActivity extends Activity {

    ImageView imgBack;
    TextView txtTitle;
    WebView webView;
    private String articleId;

    /**
     * Built while the activity is constructed on the main thread, so it handles messages there. A
     * message with what 1 carries HTML to render, what 0 carries a text to toast, and any other
     * value is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MainApplication.getApp().showToast(msg.obj.toString());
                    break;
                case 1:
                    webView.loadDataWithBaseURL(null, msg.obj.toString(), "text/html", "UTF-8", null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        Bundle bundle = getIntent().getExtras();
        articleId = bundle.getString("articleId");
        String url = bundle.getString("url");
        imgBack = (ImageView) findViewById(R.id.img_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps links that are tapped inside this WebView instead of handing
        // them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        txtTitle.setText(bundle.getString("articleTitle"));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing url, an empty string and the literal text "null" all count as no url. For
        // example, "null" goes to initView rather than to loadUrl.
        if (url != null && !"".equals(url) && !"null".equals(url)) {
            webView.loadUrl(url);
        } else {
            initView();
        }
    }

    private void initView() {
        // When offline, only a toast is shown and the web view stays empty.
        if (MainApplication.getNetworkConnectionCheck().isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = ContentUtil.getDetail(MainApplication.getVolunteerId(), MainApplication.getToken(), articleId);
                    try {
                        JSONObject json = new JSONObject(result);
                        Message message = new Message();
                        // The response is read as {code, msg, datas:{text}}, where code "1" means
                        // success. A body that is not JSON, such as the empty string from a failed
                        // request, throws JSONException. That exception is only printed, so no
                        // message is sent and nothing is shown.
                        if ("1".equals(json.getString("code"))) {
                            message.what = 1;
                            message.obj = json.getJSONObject("datas").getString("text");
                        } else {
                            message.what = 0;
                            message.obj = json.getString("msg");
                        }
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            MainApplication.getApp().showToast(getResources().getString(R.string.network_error));
        }
    }
}
