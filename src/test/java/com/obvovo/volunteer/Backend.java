package com.obvovo.volunteer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovo.volunteer.activity.LoginActivity;
import com.obvovo.volunteer.util.PullToRefreshView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stub server for the tests (started once, on a free port) and the steps every job begins with.
 */
public final class Backend {
    public static final String TEL = "13800000001";
    public static final String PASSWORD = "123456";

    private static Object server;

    private Backend() {
    }

    /** Starts the stub server once and points the app at it; call before the app makes a request. */
    public static synchronized void start() {
        if (server == null) {
            serve(0);
        }
    }

    /** Runs the steps while the server is down, then serves freshly seeded data on the same port. */
    public static synchronized void whileDown(Runnable steps) {
        try {
            int port = (Integer) server.getClass().getMethod("getPort").invoke(server);
            server.getClass().getMethod("stop").invoke(server);
            try {
                steps.run();
            } finally {
                serve(port);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(int port) {
        try {
            // The stub server lives in the unnamed package, which named packages can't import.
            server = Class.forName("VolunteerServer").getConstructor(int.class).newInstance(port);
            server.getClass().getMethod("start").invoke(server);
            System.setProperty("volunteer.host",
                    "http://127.0.0.1:" + server.getClass().getMethod("getPort").invoke(server) + "/volunteer");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code the server "sent" by SMS to that phone. */
    public static String lastCaptcha(String tel) {
        try {
            return (String) server.getClass().getMethod("lastCaptcha", String.class).invoke(server, tel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while worker threads talk to the server. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The text of the TextView with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the image view shows a picture from the server in place of the loading image. */
    public static void waitForPicture(ImageView view) {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && shadowOf(view.getDrawable()).getCreatedFromResId() != R.mipmap.img_loading);
    }

    /** Waits until the request's progress dialog closes, and checks the user was told it failed. */
    public static void waitForFailure() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
        assertEquals("请求异常", ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the activity starts another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Feeds a gps fix near the given point while the clock runs, until the condition holds. */
    public static void withFix(double longitude, double latitude, BooleanSupplier condition) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLongitude(longitude);
            location.setLatitude(latitude);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("no location fix", condition.getAsBoolean());
    }

    /** A finger pulling the list down (dy > 0) or up (dy < 0). */
    public static void pull(PullToRefreshView view, int dy) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10,
                    MotionEvent.ACTION_MOVE, x, y + dy * step / 4f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * Pulls a list of two full pages through: down reloads the first page and shows the update time,
     * up at the bottom appends the second, up again finds no more. Ends scrolled back to the top.
     */
    public static void pageThrough(PullToRefreshView refresh, ListView list) {
        pull(refresh, 400);
        waitFor(() -> ((TextView) refresh.getChildAt(0)).getText().toString().startsWith("最后一次更新:"));
        assertEquals(20, list.getCount());
        for (int i = 0; i < 2; i++) {
            list.setSelection(list.getCount() - 1);
            waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
            pull(refresh, -400);
            waitFor(() -> list.getCount() == 40);
        }
        waitFor(() -> "没有更多数据啦".equals(ShadowToast.getTextOfLatestToast()));
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
    }

    /** Logs in on the login screen, as a user does; returns the intent it opens the main page with. */
    public static Intent logIn(String tel, String password) {
        start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(tel);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_confirm).performClick();
        Intent intent = nextStarted(login);
        assertEquals("com.obvovo.volunteer.activity.MainActivity", intent.getComponent().getClassName());
        return intent;
    }

    public static Intent logIn() {
        return logIn(TEL, PASSWORD);
    }
}
