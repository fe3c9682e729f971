package com.obvovo.volunteer;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvovo.volunteer.activity.MainActivity;
import com.obvovo.volunteer.activity.TaskDetailActivity;
import com.obvovo.volunteer.activity.VolunteerRecordActivity;
import com.obvovo.volunteer.model.HourInfo;
import com.obvovo.volunteer.model.RankInfo;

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
public class RecordTest {

    /** Logs in and opens the record screen from the home tab's record row. */
    private static VolunteerRecordActivity openRecord(String tel) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Backend.logIn(tel, Backend.PASSWORD))
                .setup().get();
        main.findViewById(R.id.layout_volunteer_record).performClick();
        return Robolectric.buildActivity(VolunteerRecordActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    /** The page of the given tab: 0 my hours, 1 the ranking. */
    private static View page(VolunteerRecordActivity record, int tab) {
        Fragment fragment = record.getSupportFragmentManager().getFragments().get(tab);
        return fragment.getView();
    }

    @Test
    public void recordShowsMyHoursAndTheRankingAndKeepsThem() {
        VolunteerRecordActivity record = openRecord(Backend.TEL);
        TabLayout tabs = record.findViewById(R.id.tab);
        assertEquals("我的志愿时", tabs.getTabAt(0).getText());
        assertEquals("志愿排行", tabs.getTabAt(1).getText());
        View hourView = page(record, 0);
        View rankView = page(record, 1);
        ListView hourList = hourView.findViewById(R.id.list_hour);
        ListView rankList = rankView.findViewById(R.id.list_rank);
        ImageView head = hourView.findViewById(R.id.my_head);
        Backend.waitFor(() -> hourList.getCount() == 3 && rankList.getCount() == 6
                && "第2名".equals(Backend.text(rankView, R.id.my_rank)) && head.getDrawable() instanceof BitmapDrawable);

        assertEquals("张伟", Backend.text(hourView, R.id.my_name));
        assertEquals("9.5", Backend.text(hourView, R.id.my_hour));
        assertEquals("4.0", ((HourInfo) hourList.getItemAtPosition(0)).getHours());
        assertTrue(((HourInfo) hourList.getItemAtPosition(0)).getTime().matches("\\d{4}-\\d\\d-\\d\\d"));
        assertEquals("9.5", Backend.text(rankView, R.id.my_hour));
        for (int i = 0; i < rankList.getCount(); i++) {
            assertEquals(i + 1, ((RankInfo) rankList.getItemAtPosition(i)).getRank());
        }
        RankInfo first = (RankInfo) rankList.getItemAtPosition(0);
        assertEquals("李娜", first.getUserName());
        assertTrue(first.getUserHead().endsWith("/img/avatar2.png"));
        assertEquals("张伟", ((RankInfo) rankList.getItemAtPosition(1)).getUserName());
        assertEquals("12.5", first.getUserHour());

        // offline, a new record screen shows what the last replies stored
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        VolunteerRecordActivity again = Robolectric.buildActivity(VolunteerRecordActivity.class).setup().get();
        assertEquals(record.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((ListView) page(again, 0).findViewById(R.id.list_hour)).getCount());
        assertEquals("9.5", Backend.text(page(again, 0), R.id.my_hour));
        assertEquals(6, ((ListView) page(again, 1).findViewById(R.id.list_rank)).getCount());
        assertEquals("第2名", Backend.text(page(again, 1), R.id.my_rank));
    }

    @Test
    public void signingOutAddsMyHoursAndMovesMeUp() {
        VolunteerRecordActivity record = openRecord("13800000006");
        Backend.waitFor(() -> "第4名".equals(Backend.text(page(record, 1), R.id.my_rank))
                && ((ListView) page(record, 0).findViewById(R.id.list_hour)).getCount() == 1);
        assertEquals("6.0", Backend.text(page(record, 1), R.id.my_hour));

        // checked in an hour ago
        TaskDetailActivity detail = TaskTest.openTask("3");
        detail.findViewById(R.id.img_sign_in).performClick();
        Backend.withFix(121.4737, 31.2304, () -> "签退成功".equals(ShadowToast.getTextOfLatestToast()));

        VolunteerRecordActivity after = Robolectric.buildActivity(VolunteerRecordActivity.class).setup().get();
        ListView hourList = page(after, 0).findViewById(R.id.list_hour);
        ListView rankList = page(after, 1).findViewById(R.id.list_rank);
        Backend.waitFor(() -> "第3名".equals(Backend.text(page(after, 1), R.id.my_rank)) && hourList.getCount() == 2);
        assertEquals("7.0", Backend.text(page(after, 0), R.id.my_hour));
        assertEquals("1.0", ((HourInfo) hourList.getItemAtPosition(0)).getHours());
        RankInfo third = (RankInfo) rankList.getItemAtPosition(2);
        assertEquals("刘洋", third.getUserName());
        assertEquals("7.0", third.getUserHour());
        assertEquals("王芳", ((RankInfo) rankList.getItemAtPosition(3)).getUserName());
    }
}
