/*
 * Tests the article list and detail screens after a normal login, which also starts the stub
 * server. The list is opened with a "type" extra (and an optional "isTop" extra) and filled by
 * server requests, so each check first waits for rows to appear. Clicking a row starts the detail
 * screen, which is rebuilt from that intent to check what it shows.
 */
package com.obvovo.volunteer;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvovo.volunteer.activity.ArticleDetailActivity;
import com.obvovo.volunteer.activity.ArticleListActivity;
import com.obvovo.volunteer.util.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * Builds the list with the category in the "type" extra; the tests use "1" for a category with
     * two full pages and "3" for an empty one.
     */
    private static ArticleListActivity openList(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsArticlesPageByPageAndOpensOne() {
        Backend.logIn();
        ArticleListActivity articles = openList("1");
        ListView list = articles.findViewById(R.id.list_article);
        PullToRefreshView refresh = articles.findViewById(R.id.refresh_view);
        // A count of 20 means the first page has arrived; the child count must also be above zero
        // because rows are laid out after the adapter is filled.
        Backend.waitFor(() -> list.getCount() == 20 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("新学期志愿者招募启事", Backend.text(row, R.id.txt_article_title));
        assertEquals("欢迎热爱公益的同学加入我们！报名请联系各学院团委。", Backend.text(row, R.id.txt_article_content));
        // the picture comes from the server in place of the loading image
        ImageView picture = row.findViewById(R.id.article_img);
        // Waits for a bitmap that was not created from the img_loading resource.
        Backend.waitForPicture(picture);

        // pageThrough refreshes, then pulls up twice at the bottom: 20 rows become 40, then no
        // more arrive; it ends scrolled to the top, so child 0 is the first article again.
        Backend.pageThrough(refresh, list);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(articles).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The title reaches the detail screen in the "articleTitle" extra.
        assertEquals("新学期志愿者招募启事", intent.getStringExtra("articleTitle"));
    }

    @Test
    public void aTopFilterHoldsFromTheFirstPage() {
        Backend.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("isTop", "1");
        ListView list = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get()
                .findViewById(R.id.list_article);
        Backend.waitFor(() -> list.getCount() > 0);
        // With isTop set, the very first page already holds only 3 rows.
        assertEquals(3, list.getCount());
    }

    @Test
    public void anEmptyTypeSaysThereIsNothing() {
        Backend.logIn();
        ArticleListActivity articles = openList("3");
        Backend.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        // The empty category shows the no-data toast and leaves the list with zero rows.
        assertEquals(0, ((ListView) articles.findViewById(R.id.list_article)).getCount());
    }

    @Test
    public void detailShowsTheTextOrThePageAndGoesBack() {
        Backend.logIn();
        ArticleListActivity articles = openList("1");
        ListView list = articles.findViewById(R.id.list_article);
        // Two rows must be laid out because both the first and second articles are clicked.
        Backend.waitFor(() -> list.getChildCount() > 1);

        list.getChildAt(0).performClick();
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                shadowOf(articles).getNextStartedActivity()).setup().get();
        assertEquals("新学期志愿者招募启事", Backend.text(detail.getWindow().getDecorView(), R.id.txt_title));
        WebView web = detail.findViewById(R.id.web_view);
        // The body arrives by request and is loaded with loadDataWithBaseURL, which the WebView
        // shadow records.
        Backend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("欢迎热爱公益的同学加入我们！报名请联系各学院团委。", shadowOf(web).getLastLoadDataWithBaseURL().data);
        detail.findViewById(R.id.img_back).performClick();
        // The back image finishes the detail screen.
        assertTrue(detail.isFinishing());

        // an article with its own page shows that page
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(articles).getNextStartedActivity();
        ArticleDetailActivity page = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The second article carries a "url" extra, and the detail screen loads that URL into the
        // WebView instead of text.
        assertTrue(intent.getStringExtra("url").endsWith("/volunteer/page/2"));
    }
}
