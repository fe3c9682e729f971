/*
 * Checks the splash screen with nothing saved: it starts the login screen only after a delay and
 * then finishes itself, and that login screen has its account field and confirm button.
 */
package com.obvovo.volunteer;

import android.content.Intent;
import android.os.Looper;

import com.obvovo.volunteer.activity.LoginActivity;
import com.obvovo.volunteer.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNothingSavedTheSplashOpensLoginAfterItsDelay() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        // Idling for 1900 ms and then 200 more brackets the splash delay. Nothing has started at
        // 1900 ms and the login intent is there by 2100 ms, so the delay is above 1900 and at most
        // 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.login_account));
        assertNotNull(login.findViewById(R.id.btn_confirm));
    }
}
