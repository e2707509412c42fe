/*
 * Base class for the app's Robolectric tests. Before each test it starts a BackendServer, points
 * ServerConfig.BASE_URL at it, and stops it after the test. The static helpers drive the UI the
 * way a user would. launch runs the splash screen and builds whichever screen it opens, logInAs
 * types credentials into that screen, and next builds the activity started after that. Replies
 * arrive off the main thread, so tests wait with waitUntil, which keeps idling the main looper.
 */
package com.taldavio.adcloudcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the server replacement (stubs/backend), fresh each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed and the real address is read back from baseUrl(). BASE_URL must
        // therefore be set before any screen makes a request.
        server = BackendServer.start(0);
        ServerConfig.BASE_URL = server.baseUrl();
        // The scan screen's beep (R.raw.beep): Robolectric's MediaPlayer plays what it is told of.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds: OkHttp answers on its own thread. */
    public static void waitUntil(BooleanSupplier condition) {
        // Polls at most 1000 times with a 10 ms sleep each, giving a condition roughly ten seconds
        // of real time. A condition that already holds returns at once, without sleeping or
        // idling.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling after each sleep runs the callbacks the HTTP thread has posted in the
            // meantime. Without it, a condition that depends on the UI could never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so running out of the 1000 tries
        // fails the test here.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Creates and shows the activity that the app started last, checking its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // screen can be taken only once. The class name must match exactly, not through a
        // subclass.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() creates, starts, resumes and shows the activity before it is returned.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the app from its launcher intent, lets the splash run out, shows where it lands. */
    public static Activity launch() throws ClassNotFoundException {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The splash class is whatever the manifest resolves for the launcher intent, so the test
        // does not name it.
        ResolveInfo splash = app().getPackageManager().resolveActivity(launcher, 0);
        @SuppressWarnings("unchecked")
        Class<Activity> splashClass = (Class<Activity>) Class.forName(splash.activityInfo.name);
        Activity splashActivity = Robolectric.buildActivity(splashClass, launcher).setup().get();
        // 1500 ms of simulated main-looper time must cover the splash screen's delay, or the
        // isFinishing assertion fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue("splash finished", splashActivity.isFinishing());
        Intent intent = shadowOf(app()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> landing = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(landing, intent).setup().get();
    }

    /** Logs in through the login screen that the launcher opens; returns once it has finished. */
    public static void logInAs(String phone, String password) throws Exception {
        Activity login = launch();
        type(login, R.id.edit_user_number, phone);
        type(login, R.id.edit_user_pwd, password);
        click(login, R.id.submit_btn);
        // The login screen finishing is the sign of a successful login. logInAs requires launch to
        // land on the login screen, which means no session is stored yet.
        waitUntil(login::isFinishing);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A true result means the view had a click listener attached. The idle then runs whatever
        // the click posted to the main looper.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
