/*
 * Robolectric tests for the settings screen and the screens it opens: update check, password
 * change, feedback, cache clearing and about. Tests whose screens talk to the server log in
 * through Backend first, then drive the screens with clicks and typed text. They check toasts,
 * dialogs, started intents and what was saved in the user_info preferences. Checks that depend on
 * the input alone are asserted right after the click, while server answers are awaited with
 * Backend.waitFor. One test sends the feedback and password requests while the server is down, to
 * check that each failure is reported.
 */
package com.obvovo.volunteer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovo.volunteer.activity.AboutUsActivity;
import com.obvovo.volunteer.activity.QuestionFeedbackActivity;
import com.obvovo.volunteer.activity.SettingActivity;
import com.obvovo.volunteer.activity.UpdatePasswordActivity;
import com.obvovo.volunteer.application.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Typing is simulated with setText, so the screen sees only the final text, not each
     * keystroke.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newerVersionIsOfferedForDownload() {
        Backend.logIn();
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.layout_check_update).performClick();
        // the login's progress dialog came first
        Backend.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The update dialog's positive button starts the download: an ACTION_VIEW intent on the
        // apk's URL, checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = Backend.nextStarted(setting);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/volunteer/download/volunteer-1.1.apk"));
    }

    @Test
    public void installedVersionAsNewAsTheServersNeedsNoUpdate() {
        Backend.logIn();
        Context app = RuntimeEnvironment.getApplication();
        // Setting the installed package's versionCode to 2 before the check is the only difference
        // from the test above, and it turns the offered update into the no-update toast. The
        // mutable package info is what the app reads back through its PackageManager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        openSettings().findViewById(R.id.layout_check_update).performClick();
        Backend.waitFor(() -> app.getString(R.string.no_need_update).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordChangeChecksTheOldOneAndKeepsTheNewSession() {
        Backend.logIn("13800000002", "123456");
        SettingActivity setting = openSettings();
        // The password screen is built from the intent the settings row started, so it is reached
        // the way a user would reach it.
        setting.findViewById(R.id.layout_pwd_manage).performClick();
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();

        // Order of checks: an empty old password and a mismatched confirmation are both refused at
        // once, since their toasts are asserted without waiting. Only a complete, matching form
        // reaches the server, whose wrong-password reply is awaited.
        update.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(update, R.id.old_password, "wrong");
        type(update, R.id.new_password, "654321");
        type(update, R.id.confirm_password, "654320");
        update.findViewById(R.id.btn_confirm).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(update, R.id.confirm_password, "654321");
        update.findViewById(R.id.btn_confirm).performClick();
        Backend.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change leaves the screen open so the form can be sent again.
        assertFalse(update.isFinishing());

        Context app = RuntimeEnvironment.getApplication();
        // The token is read before the change so it can be compared with the one stored after it.
        String oldToken = app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", "");
        type(update, R.id.old_password, "123456");
        update.findViewById(R.id.btn_confirm).performClick();
        Backend.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(update.isFinishing());
        // A successful change stores the new password in user_info and swaps the session token.
        // Logging in again with the new password shows the server accepted it.
        assertEquals("654321", app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("password", ""));
        assertNotEquals(oldToken, app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", ""));
        Backend.logIn("13800000002", "654321");
    }

    @Test
    public void feedbackIsSent() {
        Backend.logIn();
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.layout_question_feedback).performClick();
        QuestionFeedbackActivity feedback = Robolectric.buildActivity(QuestionFeedbackActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_content, "签到按钮希望再大一点");
        feedback.findViewById(R.id.btn_submit).performClick();
        Backend.waitFor(() -> "问题反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void requestsThatFailCloseTheirDialogAndSaySo() {
        Backend.logIn();
        Backend.whileDown(() -> {
            // Both screens are built inside whileDown, so their requests go out while the server
            // cannot be reached. waitForFailure follows each submit before the next screen opens,
            // so each failure seen belongs to one request.
            QuestionFeedbackActivity feedback = Robolectric.buildActivity(QuestionFeedbackActivity.class).setup().get();
            type(feedback, R.id.feedback_content, "签到按钮希望再大一点");
            feedback.findViewById(R.id.btn_submit).performClick();
            Backend.waitForFailure();

            UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
            type(update, R.id.old_password, Backend.PASSWORD);
            type(update, R.id.new_password, "654321");
            type(update, R.id.confirm_password, "654321");
            update.findViewById(R.id.btn_confirm).performClick();
            Backend.waitForFailure();
        });
    }

    @Test
    public void clearCacheEmptiesTheImageCachesAndAboutUsShowsTheApp() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        String uri = Constants.HOST + "/img/avatar1.png";
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Universal Image Loader keys memory-cache entries as the URI, then an underscore, then
        // the target width x height. So the 4x4 bitmap sits under the key the loader itself would
        // use, while the disk cache is keyed by the bare URI.
        loader.getMemoryCache().put(uri + "_4x4", bitmap);
        assertTrue(loader.getDiskCache().save(uri, bitmap));
        SettingActivity setting = openSettings();
        // The caches are cleared before the click returns, since the toast and both empty caches
        // are asserted without waiting.
        setting.findViewById(R.id.layout_clear_cache).performClick();
        assertEquals("缓存清除成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertNull(loader.getDiskCache().get(uri));

        setting.findViewById(R.id.layout_about_us).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        ArrayList<View> name = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT this collects text views whose text contains the given string,
        // ignoring case. A count of one means the app name appears in exactly one view on the
        // about screen.
        about.getWindow().getDecorView().findViewsWithText(name, about.getString(R.string.app_name),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, name.size());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        // The back image finishes the about screen.
        about.findViewById(R.id.img_back).performClick();
        assertTrue(about.isFinishing());
    }
}
