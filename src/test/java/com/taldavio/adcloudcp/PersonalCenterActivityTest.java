/*
 * Tests the personal centre screen: profile fields, the avatar load, the messages link, the update
 * check and logout. The update check reads a release JSON that publish puts in a system property,
 * and the After hook clears it so a release never leaks into another test. dialogWith returns the
 * latest dialog after checking its message text. The second test shows that update taps are
 * throttled to about one per second, that an equal versionCode counts as current and that the
 * negative button dismisses without starting anything.
 */
package com.taldavio.adcloudcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavio.adcloudcp.activity.LoginActivity;
import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.activity.MessageActivity;
import com.taldavio.adcloudcp.activity.PersonalCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Version info, the update check and logging out. */
public class PersonalCenterActivityTest extends AppTestBase {

    @After
    public void withdrawRelease() {
        System.clearProperty("pgyer.release");
    }

    private static void publish(int versionCode, String note, String url) {
        // The JSON is joined from raw strings, so note and url must hold no quotes or backslashes;
        // versionName is the same in every call, and the cases below vary only versionCode.
        System.setProperty("pgyer.release", "{\"versionCode\":" + versionCode + ",\"versionName\":\"3.1\","
                + "\"releaseNote\":\"" + note + "\",\"downloadURL\":\"" + url + "\"}");
    }

    private static AlertDialog dialogWith(String note) {
        // Only the most recent dialog is read, so the dialog must be opened just before this call.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(note, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void versionInfoUpdateAndLogout() throws Exception {
        MainActivity2 home = LoginSessionTest.logIn();
        click(home, R.id.gerenzhongxin_lay);
        // Row 1 of the tab's list is expected to start the personal centre screen.
        shadowOf((ListView) home.findViewById(R.id.other_person_center_lv)).performItemClick(1);
        PersonalCenterActivity centre = LoginSessionTest.nextByAction(PersonalCenterActivity.class);
        assertEquals(PHONE, text(centre, R.id.tv_mobile));
        assertEquals("角色：管理员", text(centre, R.id.tv_roleName));
        assertEquals("当前版本：V3.0.1.28695", text(centre, R.id.tv_versionName));
        ImageView head = centre.findViewById(R.id.user_head_image);
        // Width 48 tells the downloaded avatar apart from any other drawable, so the wait ends
        // only once the server image is set.
        waitUntil(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 48); // avatar_orange.png

        click(centre, R.id.message_lay);
        assertEquals(MessageActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        String download = server.baseUrl() + "download/manual.txt";
        publish(11, "修复扫码问题", download);
        click(centre, R.id.ll_update);
        dialogWith("修复扫码问题").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the button click run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(download, view.getDataString());

        // Cookies are copied into the WebView store first so the logout can be seen clearing them;
        // without this the null check below would pass with nothing removed.
        AdCloudApplication.syncCookies(server.baseUrl()); // the session in the WebView store, as login does
        assertTrue(CookieManager.getInstance().getCookie(server.baseUrl()).contains("JSESSIONID"));
        click(centre, R.id.tv_logout);
        assertTrue(centre.isFinishing());
        // Logout must empty the userInfo preferences completely and drop the session cookie before
        // the login screen opens.
        assertEquals(0, app().getSharedPreferences("userInfo", 0).getAll().size());
        assertNull(CookieManager.getInstance().getCookie(server.baseUrl()));
        next(LoginActivity.class);
    }

    @Test
    public void updateTapsAreThrottledAndAnsweredBothWays() throws Exception {
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class,
                new Intent("com.taldavio.adcloudcp.activity.PersonalCenterActivity")).setup().get();
        click(centre, R.id.ll_update); // nothing published
        assertEquals("已经是最新版本", toast());
        publish(11, "新版本", "http://127.0.0.1/a.apk");
        // The second tap comes right after the first, so it gets the too-frequent toast, the new
        // release is not checked and no dialog appears.
        click(centre, R.id.ll_update); // within a second: not checked
        assertEquals("操作过于频繁，请稍后重试", toast());
        assertNull(ShadowDialog.getLatestDialog());

        // Sleeping just over a second clears the throttle window; a shorter wait would hit the
        // frequency toast again.
        Thread.sleep(1100);
        // An equal code, 10, is reported as current; only the greater code, 11, opens the dialog
        // further down.
        publish(10, "同一版本", "http://127.0.0.1/a.apk"); // the installed versionCode
        click(centre, R.id.ll_update);
        assertEquals("已经是最新版本", toast());
        assertNull(ShadowDialog.getLatestDialog());

        Thread.sleep(1100);
        publish(11, "新版本", "http://127.0.0.1/a.apk");
        click(centre, R.id.ll_update);
        AlertDialog dialog = dialogWith("新版本");
        // The negative button must close the dialog and start no activity, even after the looper
        // runs posted work.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
