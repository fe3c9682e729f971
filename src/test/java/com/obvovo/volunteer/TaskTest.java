/*
 * Robolectric tests for the task list and the task detail screen. openList starts the list with
 * one extra, type or status, and the tests page through it, pull it to refresh and open a row.
 * openTask grants location permission and opens a task's detail, returning once the begin time is
 * filled. Detail tests check the text shown, the sign-in and navigation icons through image(), the
 * roster and the distance to the task, with withFix supplying a location fix. Some tests call
 * TaskUtil directly, either to change server state behind an open screen or to read the roster and
 * hour detail after a sign-out.
 */
package com.obvovo.volunteer;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovo.volunteer.activity.NavigateActivity;
import com.obvovo.volunteer.activity.TaskDetailActivity;
import com.obvovo.volunteer.activity.TaskListActivity;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.util.PullToRefreshView;
import com.obvovo.volunteer.util.TaskUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /** Opens a task's detail with the location permission granted, once its times show. */
    static TaskDetailActivity openTask(String taskId) {
        // Permission is granted before the activity is built, so it already holds it when it
        // starts. The wait on the begin time lets callers read the task's fields at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class);
        intent.putExtra("taskId", taskId);
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        Backend.waitFor(() -> !text(detail, R.id.txt_begin_time).isEmpty());
        return detail;
    }

    private static String text(TaskDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static int image(TaskDetailActivity detail, int id) {
        // Robolectric records which resource a drawable was loaded from, so this returns the
        // mipmap id the icon shows and lets the tests tell the check-in, check-out and done states
        // apart.
        return shadowOf(((ImageView) detail.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static TaskListActivity openList(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskListActivity.class);
        intent.putExtra(key, value);
        return Robolectric.buildActivity(TaskListActivity.class, intent).setup().get();
    }

    @Test
    public void listPagesByTypeAndOpensDetail() {
        Backend.logIn();
        // The first load of type 1 holds 20 rows, the page that pageThrough then moves past.
        TaskListActivity tasks = openList("type", "1");
        ListView list = tasks.findViewById(R.id.list_task);
        PullToRefreshView refresh = tasks.findViewById(R.id.refresh_view);
        Backend.waitFor(() -> list.getCount() == 20);

        Backend.pageThrough(refresh, list);
        // Row 0 is the first task, so its click carries taskId 1 to the detail screen.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("taskId"));
    }

    @Test
    public void pullsThatAreShortOrPastTheLastPageLoadNothing() {
        Backend.logIn();
        TaskListActivity tasks = openList("type", "2");
        ListView list = tasks.findViewById(R.id.list_task);
        PullToRefreshView refresh = tasks.findViewById(R.id.refresh_view);
        // Child 0 of the refresh view is its header text and child 2 its footer. The header shows
        // a last-update time once a refresh ends and a refreshing text while one runs.
        TextView header = (TextView) refresh.getChildAt(0);
        Backend.waitFor(() -> list.getCount() == 3 && header.getText().toString().startsWith("最后一次更新:"));

        // A pull of 30 is too short to refresh, so the header keeps its last-update text. A pull
        // of -400 on a list of three rows finds no further page and leaves the footer gone. A pull
        // of 400 starts a refresh.
        Backend.pull(refresh, 30);
        assertTrue(header.getText().toString().startsWith("最后一次更新:"));
        Backend.pull(refresh, -400);
        assertEquals(View.GONE, refresh.getChildAt(2).getVisibility());
        Backend.pull(refresh, 400);
        assertEquals("正在刷新...", header.getText().toString());
    }

    @Test
    public void listByStatusShowsMyTasksOrSaysThereAreNone() {
        Backend.logIn();
        ListView list = openList("status", "0").findViewById(R.id.list_task);
        Backend.waitFor(() -> list.getCount() == 3);

        Backend.logIn("13800000004", "123456");
        TaskListActivity empty = openList("status", "1");
        Backend.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) empty.findViewById(R.id.list_task)).getCount());

        // a refresh that finds none left clears the list
        Backend.logIn("13800000003", "123456");
        TaskListActivity mine = openList("status", "0");
        ListView rows = mine.findViewById(R.id.list_task);
        PullToRefreshView refresh = mine.findViewById(R.id.refresh_view);
        Backend.waitFor(() -> rows.getCount() == 1);
        // The sign-in goes straight through TaskUtil, with its last two arguments empty, and
        // changes the task's state on the server behind the open list; only the refresh that
        // follows can show it.
        TaskUtil.signIn(MainApplication.getVolunteerId(), MainApplication.getToken(), "5", "", "");
        Backend.pull(refresh, 400);
        Backend.waitFor(() -> ((TextView) refresh.getChildAt(0)).getText().toString().startsWith("最后一次更新:"));
        assertEquals(0, rows.getCount());
    }

    @Test
    public void detailShowsTaskDistanceAndRoster() {
        Backend.logIn();
        TaskDetailActivity detail = openTask("4");
        assertEquals("城市马拉松赛道服务", text(detail, R.id.txt_task_title));
        // Only the date's shape is checked, with the fixed 07:00 and 13:00 times.
        assertTrue(text(detail, R.id.txt_begin_time).matches("\\d{4}-\\d\\d-\\d\\d 07:00"));
        assertTrue(text(detail, R.id.txt_end_time).matches("\\d{4}-\\d\\d-\\d\\d 13:00"));
        assertTrue(text(detail, R.id.txt_task_content).startsWith("在补给站发放饮用水"));
        // The content is shown with its HTML tags removed.
        assertFalse(text(detail, R.id.txt_task_content).contains("<p>"));
        assertEquals(R.mipmap.checkin, image(detail, R.id.img_sign_in));
        assertEquals(R.mipmap.nav_active, image(detail, R.id.img_navigation));
        // The roster is waited for on its own, since openTask waits only for the task's times.
        Backend.waitFor(() -> ((ListView) detail.findViewById(R.id.list_volunteer)).getCount() == 2);
        assertEquals("总人数：2，未签到人数：2", text(detail, R.id.sign_status));

        // the fix is a few hundred metres from the task's point
        Backend.withFix(120.2100, 30.2460, () -> !text(detail, R.id.task_distance).isEmpty());
        String distance = text(detail, R.id.task_distance);
        assertTrue(distance, distance.matches("距离签到点还有[\\d.]+米"));
        // replaceAll drops every character that is not a digit or a dot, so a text with 350.5
        // between its words leaves 350.5 to parse. The bound proves only that the distance is
        // under 2000, not an exact value.
        assertTrue(distance, Float.parseFloat(distance.replaceAll("[^\\d.]", "")) < 2000);
    }

    @Test
    public void taskWithoutCoordinatesShowsNoDistanceAndNoNavigation() {
        Backend.logIn();
        TaskDetailActivity detail = openTask("5");
        assertEquals(R.mipmap.nav_default, image(detail, R.id.img_navigation));
        TaskDetailActivity online = openTask("9");
        assertEquals(R.mipmap.nav_default, image(online, R.id.img_navigation));
        // a fix that reaches the app, as another task's distance shows, leaves this one empty
        TaskDetailActivity located = openTask("4");
        Backend.withFix(120.2100, 30.2460, () -> !text(located, R.id.task_distance).isEmpty());
        // Tasks 5 and 9 give no distance even with a fix present, and their navigation click
        // starts nothing.
        assertEquals("", text(detail, R.id.task_distance));
        assertEquals("", text(online, R.id.task_distance));
        detail.findViewById(R.id.img_navigation).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void signInThenOutWaitingForTheFix() throws Exception {
        Backend.logIn("13800000004", "123456");
        TaskDetailActivity detail = openTask("8");
        assertEquals(R.mipmap.checkin, image(detail, R.id.img_sign_in));

        // pressed before any fix: the sign-in waits for it
        detail.findViewById(R.id.img_sign_in).performClick();
        Backend.withFix(113.2644, 23.1291, () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.checkout, image(detail, R.id.img_sign_in));

        // No new fix is supplied for the sign-out; it goes through with the fix already received.
        detail.findViewById(R.id.img_sign_in).performClick();
        Backend.waitFor(() -> "签退成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.done, image(detail, R.id.img_sign_in));

        int toasts = ShadowToast.shownToastCount();
        // Once the task shows the done icon, a further press must show no toast. The 300 ms sleep
        // lets any background reply come back before the main looper is drained and the toast
        // count compared.
        detail.findViewById(R.id.img_sign_in).performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Read straight from the server: the first page of ten of task 8's roster, where row 1 is
        // this volunteer. org.json's getString gives the text null for a JSON null, so both times
        // must have been set.
        JSONObject me = new JSONObject(TaskUtil.taskTeamList(MainApplication.getVolunteerId(),
                MainApplication.getToken(), "8", "0", "10")).getJSONArray("datas").getJSONObject(1);
        assertEquals("陈磊", me.getString("volunteerName"));
        assertNotEquals("null", me.getString("checkInTime"));
        assertNotEquals("null", me.getString("checkOutTime"));
        // One hour entry shows the completed sign-out was counted toward this volunteer's hours.
        JSONArray hours = new JSONObject(TaskUtil.hourDetail(MainApplication.getVolunteerId(),
                MainApplication.getToken())).getJSONArray("datas");
        assertEquals(1, hours.length());
    }

    @Test
    public void signInRefusedByTheServerShowsItsMessage() {
        Backend.logIn();
        // pressed on a task that did not load: nothing happens
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class);
        intent.putExtra("taskId", "99");
        TaskDetailActivity missing = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        Backend.waitFor(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        missing.findViewById(R.id.img_sign_in).performClick();

        TaskDetailActivity detail = openTask("6");
        // The fix is given and awaited before the press, so the press goes straight to the server,
        // whose refusal message becomes the toast while the icon stays on check-in.
        Backend.withFix(114.0579, 22.5431, () -> !text(detail, R.id.task_distance).isEmpty());
        detail.findViewById(R.id.img_sign_in).performClick();
        Backend.waitFor(() -> "您未参加该任务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.checkin, image(detail, R.id.img_sign_in));
    }

    @Test
    public void navigationHandsTheRouteToTheMapApp() {
        Backend.logIn();
        TaskDetailActivity detail = openTask("4");
        Backend.withFix(120.2100, 30.2460, () -> !text(detail, R.id.task_distance).isEmpty());
        // With a fix known, navigation passes the task's point, plus the fix as the start, to
        // NavigateActivity.
        detail.findViewById(R.id.img_navigation).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(NavigateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(120.21, intent.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(30.246, intent.getDoubleExtra("latitude", 0), 1e-9);

        // NavigateActivity starts the map intent and finishes during setup, so both can be checked
        // right away.
        NavigateActivity navigate = Robolectric.buildActivity(NavigateActivity.class, intent).setup().get();
        Intent map = shadowOf(navigate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        String route = map.getDataString();
        // Coordinates reach the route through Double.toString, which drops trailing zeros, so a
        // point written 30.2460 appears as 30.246. The start values are concatenated the same way,
        // so they match the route's text.
        assertTrue(route, route.contains("dlat=30.246&dlon=120.21"));
        assertTrue(route, route.contains("slat=" + intent.getDoubleExtra("startLatitude", 0)));
        assertTrue(route, route.contains("slon=" + intent.getDoubleExtra("startLongitude", 0)));
        assertTrue(navigate.isFinishing());
    }
}
