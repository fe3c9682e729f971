/*
 * Tests the account flows (logging in, the splash screen's automatic re-login, logging out, and
 * resetting a forgotten password) by driving Robolectric-built activities against the stub server.
 * The session the app stores lives in the "user_info" preferences, which the tests read to check
 * results and pre-fill to imitate a returning user. Requests run on worker threads, so most checks
 * go through Backend.waitFor, which keeps idling the main looper until a condition holds or ten
 * seconds pass. Failure cases run inside Backend.whileDown, which stops the server and then
 * restarts it on the same port.
 */
package com.obvovo.volunteer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.obvovo.volunteer.activity.LoginActivity;
import com.obvovo.volunteer.activity.MainActivity;
import com.obvovo.volunteer.activity.RetrievePasswordActivity;
import com.obvovo.volunteer.activity.SettingActivity;
import com.obvovo.volunteer.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The preferences where the app keeps tel, password, volunteerId and token; tests assert on
     * them after each flow and seed them to fake an earlier session.
     */
    private SharedPreferences userInfo;

    @Before
    public void setUp() {
        // start only serves on its first call, so every test shares one server; it must run before
        // any activity sends a request because it sets the volunteer.host property the app is
        // pointed at.
        Backend.start();
        userInfo = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    @Test
    public void logInSavesTheSessionAndOpensTheMainPage() {
        // Backend.logIn types the credentials, clicks confirm and waits until MainActivity is
        // started, so the toast and preferences below are already written.
        Backend.logIn();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Backend.TEL, userInfo.getString("tel", null));
        assertEquals(Backend.PASSWORD, userInfo.getString("password", null));
        assertEquals("1", userInfo.getString("volunteerId", null));
        // Only the length is checked because the token changes with each login, as the splash test
        // shows.
        assertEquals(32, userInfo.getString("token", "").length());
    }

    @Test
    public void logInIsRefusedWithoutPhoneAndWithAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty the toast is asserted right after the click with no waiting, so
        // this refusal happens before any request is sent.
        login.findViewById(R.id.btn_confirm).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_account)).setText(Backend.TEL);
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.btn_confirm).performClick();
        // Waiting until the toast is no longer the empty-phone message means the server's reply
        // has been handled; only then are its effects checked.
        Backend.waitFor(() -> !"手机号不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login must start nothing, keep the login screen open and store no token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(userInfo.getString("token", null));
    }

    @Test
    public void splashLogsInAgainWithTheSavedCredentials() {
        Backend.logIn();
        String oldToken = userInfo.getString("token", "");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Advancing the clock two seconds lets the splash screen's delayed work run; nextStarted
        // then keeps idling until the splash starts an activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = Backend.nextStarted(start);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A token different from the saved one proves the splash logged in again rather than
        // reusing the stored session.
        assertNotEquals(oldToken, userInfo.getString("token", ""));
    }

    @Test
    public void splashWithAWrongSavedPasswordOpensLogin() {
        // Seeds a session whose saved password no longer matches, so the splash's re-login is
        // refused.
        userInfo.edit().putString("tel", Backend.TEL).putString("password", "stale")
                .putString("volunteerId", "1").putString("token", "old").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = Backend.nextStarted(start);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logOutForgetsTheSessionAndOpensLogin() {
        Backend.logIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_user_quit).performClick();
        // contains checks whether each key is present, so every key must be removed, not just
        // cleared.
        for (String key : new String[]{"tel", "password", "volunteerId", "token"}) {
            assertFalse(key, userInfo.contains(key));
        }
        Intent next = shadowOf(setting).getNextStartedActivity();
        // The flags are compared exactly, so adding any other flag would fail this check.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Back from the login page does not lead into the app again
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void requestsThatFailCloseTheirDialogAndSaySo() {
        // A valid saved session is seeded so that the only reason the splash falls back to login
        // is the stopped server.
        userInfo.edit().putString("tel", Backend.TEL).putString("password", Backend.PASSWORD)
                .putString("volunteerId", "1").putString("token", "old").commit();
        // whileDown restarts the server in a finally block, so a failed assertion here still
        // leaves the server up for later tests.
        Backend.whileDown(() -> {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(LoginActivity.class.getName(), Backend.nextStarted(start).getComponent().getClassName());

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.login_account)).setText(Backend.TEL);
            ((EditText) login.findViewById(R.id.login_password)).setText(Backend.PASSWORD);
            login.findViewById(R.id.btn_confirm).performClick();
            // waitForFailure takes the latest dialog, waits for it to close and checks the failure
            // toast, so each request here must show a progress dialog.
            Backend.waitForFailure();

            RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
            ((EditText) retrieve.findViewById(R.id.account)).setText(Backend.TEL);
            retrieve.findViewById(R.id.btn_get_check_code).performClick();
            Backend.waitForFailure();
            ((EditText) retrieve.findViewById(R.id.check_code)).setText("1234");
            ((EditText) retrieve.findViewById(R.id.new_password)).setText("newpass");
            ((EditText) retrieve.findViewById(R.id.confirm_password)).setText("newpass");
            retrieve.findViewById(R.id.btn_confirm).performClick();
            Backend.waitForFailure();
        });
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The intent the login screen started is used to build the retrieve screen, so that screen
        // receives the same extras.
        login.findViewById(R.id.btn_retrieve_password).performClick();
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        EditText phone = retrieve.findViewById(R.id.account);
        Button getCode = retrieve.findViewById(R.id.btn_get_check_code);
        // Ten digits are refused at once with a toast; eleven digits below are accepted.
        phone.setText("1380000000");
        getCode.performClick();
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000005");
        getCode.performClick();
        Backend.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // the button counts the minute down and ignores presses meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second in, the label reads 59; after 57 more seconds (58 in total) it is a single
        // digit, and 3 more seconds (61 in total) restore the original label.
        assertEquals("59", getCode.getText().toString());
        assertEquals(Color.GRAY, ((ColorDrawable) getCode.getBackground()).getColor());
        Dialog sending = ShadowDialog.getLatestDialog();
        getCode.performClick();
        // The same dialog instance is still the latest, so the press during the countdown opened
        // no new request dialog.
        assertSame(sending, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        assertTrue(getCode.getText().toString().matches("\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(retrieve.getString(R.string.get_check_code), getCode.getText().toString());

        ((EditText) retrieve.findViewById(R.id.check_code)).setText("abcd");
        ((EditText) retrieve.findViewById(R.id.new_password)).setText("new pass&1");
        ((EditText) retrieve.findViewById(R.id.confirm_password)).setText("new pass&1");
        // A wrong code is refused and the screen stays open; the password contains a space and an
        // ampersand.
        retrieve.findViewById(R.id.btn_confirm).performClick();
        Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(retrieve.isFinishing());

        ((EditText) retrieve.findViewById(R.id.check_code)).setText(Backend.lastCaptcha("13800000005"));
        retrieve.findViewById(R.id.btn_confirm).performClick();
        Backend.waitFor(() -> "密码找回成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(retrieve.isFinishing());
        // logIn asserts that MainActivity opens, so this proves the new password, space and
        // ampersand included, now works.
        Backend.logIn("13800000005", "new pass&1");
    }
}
