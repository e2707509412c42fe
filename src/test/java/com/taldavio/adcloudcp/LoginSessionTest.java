/*
 * Covers the login life cycle against the test backend. The first test walks the form's checks in
 * order: empty phone, empty password, then wrong password. It then logs in successfully, which
 * stores the user id and a session cookie. Finally it simulates a new process with restart, so
 * launch lands on home with the same cookie. Another test serves a data file whose password
 * contains query delimiters. The last test expires the server's sessions and checks that one
 * screen only shows a toast, while another sends the user back to login.
 */
package com.taldavio.adcloudcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Dispatcher;
import com.taldavio.adcloudcp.activity.LoginActivity;
import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.activity.MaterialReviewActivity2;
import com.taldavio.adcloudcp.activity.MessageActivity;
import com.taldavio.adcloudcp.activity.PersonalCenterActivity;
import com.taldavio.adcloudcp.net.PersistentCookieStore;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpCookie;
import java.nio.file.Files;
import java.nio.file.Path;

/** Logging in, keeping the session across a restart, and losing it. */
public class LoginSessionTest extends AppTestBase {

    @Test
    public void logInKeepsTheSessionAcrossARestart() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        // With both fields empty, the phone check comes first, so its toast shows.
        click(login, R.id.submit_btn);
        assertEquals("手机号不能为空", toast());
        type(login, R.id.edit_user_number, PHONE);
        click(login, R.id.submit_btn);
        assertEquals("密码不能为空", toast());
        type(login, R.id.edit_user_pwd, "000000");
        click(login, R.id.submit_btn);
        // The server replies asynchronously, so the wait is for the toast. A failed login must
        // store no cookie.
        waitUntil(() -> "手机号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertTrue(new PersistentCookieStore(app()).getCookies().isEmpty());

        type(login, R.id.edit_user_pwd, PASSWORD);
        click(login, R.id.submit_btn);
        waitUntil(login::isFinishing);
        assertEquals("登录成功", toast());
        // The id is read from the "userInfo" preferences, where the default of 0 would mean it was
        // never written.
        assertEquals(101, app().getSharedPreferences("userInfo", 0).getInt("userId", 0));
        // The first stored cookie must be the session cookie. Its value is compared again after
        // the restart.
        HttpCookie session = new PersistentCookieStore(app()).getCookies().get(0);
        assertEquals("JSESSIONID", session.getName());
        MainActivity2 home = next(MainActivity2.class);
        waitUntil(() -> "华夏广告传媒".equals(text(home, R.id.main_company_name_tv)));

        // After restart, launch must skip login entirely, because the rebuilt Application finds
        // the stored session.
        restart();
        Activity again = launch();
        assertTrue(again instanceof MainActivity2);
        waitUntil(() -> "华夏广告传媒".equals(text(again, R.id.main_company_name_tv)));
        assertEquals(session.getValue(), new PersistentCookieStore(app()).getCookies().get(0).getValue());
    }

    /** The password goes in the form body, so '&', '=' and '+' in it reach the server as typed. */
    @Test
    public void aPasswordWithQueryDelimitersLogsIn() throws Exception {
        // The server started in @Before is stopped first. Because server is reassigned, @After
        // stops this new one.
        server.stop();
        Path data = Files.createTempFile("data", ".json");
        // Only the quoted password in the copied data file changes, so the account is otherwise
        // identical.
        Files.writeString(data, Files.readString(Path.of("stubs/backend/data.json")).replace("\"123456\"", "\"1&2=3+4\""));
        server = BackendServer.start(0, data.toFile());
        ServerConfig.BASE_URL = server.baseUrl();
        logInAs(PHONE, "1&2=3+4");
        assertEquals("登录成功", toast());
    }

    @Test
    public void anExpiredSessionSendsTheUserBackToLogin() throws Exception {
        MainActivity2 home = logIn();
        click(home, R.id.gerenzhongxin_lay);
        // Item 1 of the personal centre list opens its screen through an implicit intent, hence
        // nextByAction.
        shadowOf((ListView) home.findViewById(R.id.other_person_center_lv)).performItemClick(1);
        PersonalCenterActivity centre = nextByAction(PersonalCenterActivity.class);
        // Sessions expire only after the centre is open, so only requests from here on get the
        // timeout.
        server.expireSessions();

        click(centre, R.id.message_lay);
        MessageActivity messages = next(MessageActivity.class);
        // settle lets the message screen's request fail and its reply reach the screen before the
        // toast is checked.
        settle();
        assertEquals("用户超时", toast()); // materialCheck: a toast, no more
        // A null result means the failure started no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(centre.isFinishing());

        shadowOf((ListView) messages.findViewById(R.id.listView)).performItemClick(0);
        next(MaterialReviewActivity2.class);
        // This time the expired reply closes the centre and leads to the login screen.
        waitUntil(centre::isFinishing); // CloseEvent
        assertEquals("登录超时，请重新登录", toast());
        next(LoginActivity.class);
    }

    /** Logs in as PHONE through the login screen and waits for the home screen's first calls. */
    static MainActivity2 logIn() throws Exception {
        logInAs(PHONE, PASSWORD);
        MainActivity2 home = next(MainActivity2.class);
        settle();
        return home;
    }

    /** Waits until no call is in flight and the replies have reached the screens. */
    static void settle() {
        // Both counts must be zero, because a queued call has not started running yet.
        Dispatcher dispatcher = AdCloudApplication.getInstance().getHttpClient().getDispatcher();
        waitUntil(() -> dispatcher.getRunningCallCount() + dispatcher.getQueuedCallCount() == 0);
        // The final idle runs callbacks posted by the last reply. The wait skips idling entirely
        // when its condition already holds at the first check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the activity the app started last by an implicit action. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T nextByAction(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Implicit intents carry no component, so the manifest resolves the target activity.
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(expected.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * What a new process re-creates: the Application's state, cookie manager (with a fresh
     * PersistentCookieStore that reads the preferences) and HTTP client.
     */
    private static void restart() throws Exception {
        // The instance is captured before the loop, because the loop nulls static fields as well.
        AdCloudApplication application = AdCloudApplication.getInstance();
        for (Field field : AdCloudApplication.class.getDeclaredFields()) {
            // Primitive fields keep their values, since they cannot be set to null.
            if (!field.getType().isPrimitive()) {
                field.setAccessible(true);
                // Static fields are set with a null receiver, and instance fields on the captured
                // application.
                field.set(Modifier.isStatic(field.getModifiers()) ? null : application, null);
            }
        }
        // onCreate rebuilds the nulled state as a new process would, while the preferences written
        // earlier stay in place.
        application.onCreate();
    }
}
