/*
 * Tests the main screen after a real login: the two tabs, the double-back exit, the home tab's
 * banner and task lists and the screens they open, the "my" tab's profile figures, and the
 * volunteer info screen. Server data arrives asynchronously, so each test waits through
 * Backend.waitFor before asserting. The open helper clicks a view and takes the intent it started,
 * so each navigation check is one call followed by assertions on component and extras. The home
 * test also starts a second MainActivity without waiting, to check that it shows the task data
 * stored in the "task" preferences before any reply arrives.
 */
package com.obvovo.volunteer;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jude.rollviewpager.RollPagerView;
import com.obvovo.volunteer.activity.ArticleDetailActivity;
import com.obvovo.volunteer.activity.ArticleListActivity;
import com.obvovo.volunteer.activity.MainActivity;
import com.obvovo.volunteer.activity.SettingActivity;
import com.obvovo.volunteer.activity.TaskDetailActivity;
import com.obvovo.volunteer.activity.TaskListActivity;
import com.obvovo.volunteer.activity.VolunteerInfoActivity;
import com.obvovo.volunteer.activity.VolunteerRecordActivity;
import com.obvovo.volunteer.adapter.FragmentAdapter;
import com.obvovo.volunteer.fragment.HomeFragment;
import com.obvovo.volunteer.fragment.MyInfoFragment;
import com.obvovo.volunteer.model.TaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Starts MainActivity with the intent returned by Backend.logIn, as it would start after a
     * login.
     */
    private MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class, Backend.logIn()).setup().get();
    }

    /** Clicks on view and returns the intent the activity starts. */
    private static Intent open(MainActivity main, View view) {
        view.performClick();
        // getNextStartedActivity removes the intent it returns, so each later open call sees only
        // its own click; if the click started nothing, the result is null.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchFragmentsAndBackTwiceLeaves() {
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tab);
        ViewPager pager = main.findViewById(R.id.mViewPager);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", Backend.text(tabs.getTabAt(0).getCustomView(), R.id.tab_text));
        assertEquals("我的", Backend.text(tabs.getTabAt(1).getCustomView(), R.id.tab_text));
        ImageView homeIcon = tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_icon);
        // The home tab's icon must come from the tab_home drawable resource.
        assertEquals(R.drawable.tab_home, shadowOf(homeIcon.getDrawable()).getCreatedFromResId());
        FragmentAdapter adapter = (FragmentAdapter) pager.getAdapter();
        // Position 0 of the pager is the home fragment, and position 1 is the "my" fragment.
        assertTrue(adapter.getItem(pager.getCurrentItem()) instanceof HomeFragment);

        tabs.getTabAt(1).select();
        assertTrue(adapter.getItem(pager.getCurrentItem()) instanceof MyInfoFragment);
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());

        // The first back press only shows the confirm toast and keeps the activity; the second,
        // sent right after, finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.confirm_back), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsBannerAndTaskListsAndKeepsThem() {
        MainActivity main = openMain();
        ListView committee = main.findViewById(R.id.list_committee_task);
        ListView group = main.findViewById(R.id.list_group_task);
        // The RollPagerView's first child is used as its inner ViewPager to read the banner count
        // and page.
        ViewPager banner = (ViewPager) ((RollPagerView) main.findViewById(R.id.roll_view_pager)).getChildAt(0);
        // The expected data is 3 banner pages, 4 committee tasks and 3 group tasks.
        Backend.waitFor(() -> banner.getAdapter().getCount() == 3 && committee.getCount() == 4 && group.getCount() == 3);
        // The no-more labels stay hidden while their lists have items.
        assertEquals(View.GONE, main.findViewById(R.id.txt_no_more_committee).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txt_no_more_group).getVisibility());
        assertEquals("迎新志愿服务", ((TaskInfo) committee.getItemAtPosition(0)).getTaskName());

        // the banner turns its pages by itself
        int page = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // After 3000 ms of idle time the banner has moved exactly one page forward.
        assertEquals(page + 1, banner.getCurrentItem());

        // a second start shows what the first one stored before the server replies
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("task", Context.MODE_PRIVATE)
                .getString("committee_info", "").contains("迎新志愿服务"));
        // Built without the login intent and with no wait, so the counts asserted next can only
        // come from the stored data.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager againBanner = (ViewPager) ((RollPagerView) again.findViewById(R.id.roll_view_pager)).getChildAt(0);
        assertEquals(3, againBanner.getAdapter().getCount());
        assertEquals(4, ((ListView) again.findViewById(R.id.list_committee_task)).getCount());
        assertEquals(3, ((ListView) again.findViewById(R.id.list_group_task)).getCount());
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity main = openMain();
        ListView committee = main.findViewById(R.id.list_committee_task);
        ViewPager banner = (ViewPager) ((RollPagerView) main.findViewById(R.id.roll_view_pager)).getChildAt(0);
        Backend.waitFor(() -> banner.getAdapter().getCount() == 3 && committee.getCount() == 4);
        // An extra idle lets the list rows and banner pages lay out before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = open(main, committee.getChildAt(1));
        assertEquals(TaskDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The second committee row opens the task detail with taskId "2".
        assertEquals("2", intent.getStringExtra("taskId"));

        View page = banner.getChildAt(0);
        intent = open(main, page);
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        // A banner page opens the article detail, passing the text shown on that page as the
        // title.
        assertEquals(Backend.text(page, R.id.item_banner_text), intent.getStringExtra("articleTitle"));
        intent = open(main, page.findViewById(R.id.txt_more));
        assertEquals(ArticleListActivity.class.getName(), intent.getComponent().getClassName());
        // The banner's more link opens the article list for type "1".
        assertEquals("1", intent.getStringExtra("type"));

        intent = open(main, main.findViewById(R.id.layout_committee_task));
        assertEquals(TaskListActivity.class.getName(), intent.getComponent().getClassName());
        // The committee and group sections open the task list with types "1" and "2".
        assertEquals("1", intent.getStringExtra("type"));
        intent = open(main, main.findViewById(R.id.layout_group_task));
        assertEquals("2", intent.getStringExtra("type"));
        intent = open(main, main.findViewById(R.id.layout_volunteer_points));
        assertEquals(ArticleListActivity.class.getName(), intent.getComponent().getClassName());
        // The points entry opens the article list for type "2".
        assertEquals("2", intent.getStringExtra("type"));
        intent = open(main, main.findViewById(R.id.layout_volunteer_record));
        assertEquals(VolunteerRecordActivity.class.getName(), intent.getComponent().getClassName());
        intent = open(main, main.findViewById(R.id.img_setting));
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void myTabShowsTheComputedProfileAndOpensTaskLists() {
        MainActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        // Waits for the name because the profile is requested only after the tab is selected.
        Backend.waitFor(() -> "张伟".equals(Backend.text(main.getWindow().getDecorView(), R.id.my_name)));
        View root = main.getWindow().getDecorView();
        assertEquals("浙江大学", Backend.text(root, R.id.my_university));
        assertEquals("9.5", Backend.text(root, R.id.my_service_time));
        assertEquals("2", Backend.text(root, R.id.my_ranking));
        assertEquals("3", Backend.text(root, R.id.my_task_not_stared_num));
        assertEquals("1", Backend.text(root, R.id.my_task_on_going_num));
        // The not-started, on-going and finished counts, 3 + 1 + 3, add up to the 7 tasks the full
        // list shows below.
        assertEquals("3", Backend.text(root, R.id.my_task_finished_num));

        Intent intent = open(main, root.findViewById(R.id.layout_my_info));
        assertEquals(VolunteerInfoActivity.class.getName(), intent.getComponent().getClassName());
        intent = open(main, root.findViewById(R.id.txt_my_task));
        assertEquals(TaskListActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra("type"));
        // With neither a type nor a status extra, the task list shows all of the user's tasks.
        assertNull(intent.getStringExtra("status"));
        // the list of all my tasks opens
        TaskListActivity all = Robolectric.buildActivity(TaskListActivity.class, intent).setup().get();
        ListView list = all.findViewById(R.id.list_task);
        Backend.waitFor(() -> list.getCount() == 7);

        int[] rows = {R.id.layout_my_task_not_started, R.id.layout_my_task_on_going, R.id.layout_my_task_finished};
        for (int i = 0; i < rows.length; i++) {
            intent = open(main, root.findViewById(rows[i]));
            // The rows map in order to status "0" (not started), "1" (on going) and "2"
            // (finished).
            assertEquals(String.valueOf(i), intent.getStringExtra("status"));
        }
    }

    @Test
    public void volunteerInfoShowsEveryFieldAndLeavesNullsEmpty() {
        // Logs in as a second user whose last two fields are expected to show as empty text.
        Backend.logIn("13800000003", "123456");
        VolunteerInfoActivity info = Robolectric.buildActivity(VolunteerInfoActivity.class).setup().get();
        View root = info.getWindow().getDecorView();
        Backend.waitFor(() -> "王芳".equals(Backend.text(root, R.id.volunteer_name)));
        assertEquals("310101199912203456", Backend.text(root, R.id.volunteer_idCard));
        assertEquals("回族", Backend.text(root, R.id.volunteer_nation));
        assertEquals("复旦大学", Backend.text(root, R.id.volunteer_college));
        assertEquals("临床医学", Backend.text(root, R.id.volunteer_major));
        assertEquals("大四", Backend.text(root, R.id.volunteer_grade));
        assertEquals("160", Backend.text(root, R.id.volunteer_height));
        assertEquals("48", Backend.text(root, R.id.volunteer_weight));
        assertEquals("S", Backend.text(root, R.id.volunteer_size));
        assertEquals("62", Backend.text(root, R.id.volunteer_waist));
        assertEquals("80", Backend.text(root, R.id.volunteer_chest));
        assertEquals("王敏", Backend.text(root, R.id.volunteer_emergencyContactName));
        assertEquals("13900000003", Backend.text(root, R.id.volunteer_emergencyContactTel));
        assertEquals("", Backend.text(root, R.id.volunteer_skill));
        assertEquals("", Backend.text(root, R.id.volunteer_experience));
    }
}
