/*
 * Robolectric tests for the volunteer-record screen, which has one tab for the user's own hours
 * and one for the ranking. openRecord logs in, starts the home screen with the intent the login
 * returns and follows the click on its record row. page fetches each tab's fragment view by index,
 * so the assertions can read that tab's lists and labels. The first test then cuts the network and
 * opens a second record screen to check that the values shown earlier come back from storage. The
 * second test signs out of a task between two record screens and compares the hours and placing
 * before and after.
 */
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
        // performClick runs the row's listener at once; Robolectric only records the startActivity
        // it causes, and getNextStartedActivity hands that intent back.
        main.findViewById(R.id.layout_volunteer_record).performClick();
        // The record screen is built from the intent the home screen actually started, so it gets
        // the same extras the app itself passes.
        return Robolectric.buildActivity(VolunteerRecordActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    /** The page of the given tab: 0 my hours, 1 the ranking. */
    private static View page(VolunteerRecordActivity record, int tab) {
        // Indexing the fragment list assumes both tab fragments are attached and were added in tab
        // order; getView is null for a fragment whose view has not been created yet.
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
        // getCount is the adapter's size, while getChildCount counts only the rows laid out. So
        // the ranking must hold six entries and also have at least two rows on screen before its
        // second row is read below. The avatar condition holds only once the header image is a
        // BitmapDrawable.
        Backend.waitFor(() -> hourList.getChildCount() == 3 && rankList.getCount() == 6 && rankList.getChildCount() > 1
                && "第2名".equals(Backend.text(rankView, R.id.my_rank)) && head.getDrawable() instanceof BitmapDrawable
                && "9.5".equals(Backend.text(hourView, R.id.my_hour)));

        assertEquals("张伟", Backend.text(hourView, R.id.my_name));
        assertEquals("4.0", Backend.text(hourList.getChildAt(0), R.id.item_hour));
        // Only the yyyy-MM-dd shape of the entry's date is checked, not a particular day.
        assertTrue(Backend.text(hourList.getChildAt(0), R.id.item_time).matches("\\d{4}-\\d\\d-\\d\\d"));
        assertEquals("9.5", Backend.text(rankView, R.id.my_hour));
        // Runs over the laid-out rows only, so it proves ranks 1, 2, … for what is on screen, not
        // for all six entries.
        for (int i = 0; i < rankList.getChildCount(); i++) {
            assertEquals(String.valueOf(i + 1), Backend.text(rankList.getChildAt(i), R.id.item_rank));
        }
        View first = rankList.getChildAt(0);
        assertEquals("李娜", Backend.text(first, R.id.item_name));
        ImageView firstHead = first.findViewById(R.id.item_head);
        Backend.waitForPicture(firstHead);
        assertEquals("张伟", Backend.text(rankList.getChildAt(1), R.id.item_name));
        assertEquals("12.5", Backend.text(first, R.id.item_hour));

        // offline, a new record screen shows what the last replies stored
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the Wi-Fi and the mobile entries in the shadow ConnectivityManager is what
        // makes the app treat itself as offline for the screen built next.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Built without an intent, unlike openRecord. With no network it shows the network-error
        // toast, yet both tabs still get the counts and labels the online screen showed.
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
        // Baseline before the sign-out: fourth place, one hour entry and 6.0 hours.
        Backend.waitFor(() -> "第4名".equals(Backend.text(page(record, 1), R.id.my_rank))
                && ((ListView) page(record, 0).findViewById(R.id.list_hour)).getCount() == 1);
        assertEquals("6.0", Backend.text(page(record, 1), R.id.my_hour));

        // checked in an hour ago
        TaskDetailActivity detail = TaskTest.openTask("3");
        // On a task the user has already checked in to, the same button signs out. The sign-out
        // needs a location fix, which withFix supplies while the confirming toast is awaited.
        detail.findViewById(R.id.img_sign_in).performClick();
        Backend.withFix(121.4737, 31.2304, () -> "签退成功".equals(ShadowToast.getTextOfLatestToast()));

        VolunteerRecordActivity after = Robolectric.buildActivity(VolunteerRecordActivity.class).setup().get();
        ListView hourList = page(after, 0).findViewById(R.id.list_hour);
        ListView rankList = page(after, 1).findViewById(R.id.list_rank);
        // placing, hours and each list come in their own replies, after the stored ones show
        Backend.waitFor(() -> "第3名".equals(Backend.text(page(after, 1), R.id.my_rank))
                && "7.0".equals(Backend.text(page(after, 0), R.id.my_hour)) && hourList.getChildCount() == 2
                && rankList.getChildCount() > 3 && "刘洋".equals(Backend.text(rankList.getChildAt(2), R.id.item_name)));
        // Worked numbers: the one-hour sign-out adds 1.0 to the earlier 6.0, giving 7.0 hours, a
        // second hour entry and third place. The new entry is listed first, this volunteer now
        // fills the third ranking row, and another name follows in the fourth.
        assertEquals("1.0", Backend.text(hourList.getChildAt(0), R.id.item_hour));
        assertEquals("7.0", Backend.text(rankList.getChildAt(2), R.id.item_hour));
        assertEquals("王芳", Backend.text(rankList.getChildAt(3), R.id.item_name));
    }
}
