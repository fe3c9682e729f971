package com.obvovo.volunteer;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovo.volunteer.activity.VolunteerRecordActivity;
import com.obvovo.volunteer.fragment.MyHourFragment;
import com.obvovo.volunteer.fragment.VolunteerRankFragment;
import com.obvovo.volunteer.model.HourInfo;
import com.obvovo.volunteer.model.RankInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void recordShowsMyHoursAndTheRanking() {
        Backend.logIn();
        VolunteerRecordActivity record = Robolectric.buildActivity(VolunteerRecordActivity.class).setup().get();
        TabLayout tabs = record.findViewById(R.id.tab);
        assertEquals("我的志愿时", tabs.getTabAt(0).getText());
        assertEquals("志愿排行", tabs.getTabAt(1).getText());

        View hours = null;
        View rank = null;
        for (Fragment fragment : record.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyHourFragment) {
                hours = fragment.getView();
            } else if (fragment instanceof VolunteerRankFragment) {
                rank = fragment.getView();
            }
        }
        View hourView = hours;
        View rankView = rank;
        ListView hourList = hourView.findViewById(R.id.list_hour);
        ListView rankList = rankView.findViewById(R.id.list_rank);
        Backend.waitFor(() -> hourList.getCount() == 3 && rankList.getCount() == 5
                && "第2名".equals(text(rankView, R.id.my_rank)));

        assertEquals("张伟", text(hourView, R.id.my_name));
        assertEquals("9.5", text(hourView, R.id.my_hour));
        assertEquals("4.0", ((HourInfo) hourList.getItemAtPosition(0)).getHours());
        assertTrue(((HourInfo) hourList.getItemAtPosition(0)).getTime().matches("\\d{4}-\\d\\d-\\d\\d"));

        assertEquals("9.5", text(rankView, R.id.my_hour));
        RankInfo first = (RankInfo) rankList.getItemAtPosition(0);
        assertEquals(1, first.getRank());
        assertEquals("李娜", first.getUserName());
        assertEquals("12.5", first.getUserHour());
        assertEquals("张伟", ((RankInfo) rankList.getItemAtPosition(1)).getUserName());
    }
}
