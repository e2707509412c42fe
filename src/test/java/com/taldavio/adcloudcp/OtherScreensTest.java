/*
 * Drives the in-app web page and several secondary screens through Robolectric, checking what each
 * shows and which intents it starts. The web-page test feeds the shadow WebView's clients start
 * and progress callbacks, then follows the page's first link and fires the download listener
 * twice: once with no activity able to take a view intent, then after a browser-like activity is
 * registered. The second test logs in, opens the beacon, building and location screens, and posts
 * a CloseEvent to see which open screens finish. Activity checking is switched on partway through
 * a test and reset after every test.
 */
package com.taldavio.adcloudcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldavio.adcloudcp.activity.BeaconSearchActivity;
import com.taldavio.adcloudcp.activity.BuildingActivity;
import com.taldavio.adcloudcp.activity.CaptureActivity;
import com.taldavio.adcloudcp.activity.LocationActivity;
import com.taldavio.adcloudcp.activity.LocationNearActivity;
import com.taldavio.adcloudcp.activity.MainActivity;
import com.taldavio.adcloudcp.activity.SelectTerminalTypeActivity;
import com.taldavio.adcloudcp.activity.WebViewActivity;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.listener.OnTitleListener;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web page and the other screens. */
public class OtherScreensTest extends AppTestBase {

    @After
    public void uncheckActivities() {
        // Robolectric's checkActivities(true) makes a start with no resolvable activity throw;
        // turning it off here keeps that setting from carrying into later tests.
        shadowOf(app()).checkActivities(false);
    }

    @Test
    public void webPageShowsTitleProgressAndHandsDownloadsOn() throws Exception {
        String url = server.baseUrl() + "page.html";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("title", "使用帮助").putExtra("url", url)).setup().get();
        assertEquals("使用帮助", text(page, R.id.titleTextView));
        ProgressBar bar = page.findViewById(R.id.progressBar);
        // Index 1 assumes the WebView is the root layout's second child, so reordering that layout
        // breaks this cast.
        WebView web = (WebView) ((LinearLayout) page.findViewById(R.id.root_layout)).getChildAt(1);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // onPageFinished is never called, so hiding the bar must come from the progress callback
        // alone: 40 shows it at that value, and 100 sets it to GONE.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // The page's download link: tapped, it loads in the same view and comes back as a download.
        String html;
        // The page is read straight from the test server so the link under test is whatever its
        // first href holds; resolving it against the page URL turns a relative href into an
        // absolute one in the same directory.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(href.find());
        String link = URI.create(url).resolve(href.group(1)).toString();
        // Returning true means the app takes the link itself, and the next assertion shows it
        // reloads the link in the same WebView rather than handing it off.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        DownloadListener downloads = shadow.getDownloadListener();

        // With checking on and no ACTION_VIEW handler, a blind start would throw; the expected
        // toast shows the listener reports the missing viewer instead of crashing.
        shadowOf(app()).checkActivities(true); // no browser installed
        downloads.onDownloadStart(link, "", "attachment; filename=\"manual.txt\"", "text/plain", 40);
        assertEquals(page.getString(R.string.text_no_browser_tips), toast());

        // The fake activity's filter needs CATEGORY_DEFAULT because implicit startActivity only
        // matches filters carrying that category, and the http scheme matches the server link.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
        downloads.onDownloadStart(link, "", "attachment; filename=\"manual.txt\"", "text/plain", 40);
        // The download leaves the app as a plain ACTION_VIEW on the link URL, not as an in-app
        // transfer.
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    @Test
    public void theOtherScreensOpenFromAnIntent() throws Exception {
        LoginSessionTest.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The amount text appears only after the server answers, and the 5 shown here is the same
        // value the add button must pass on.
        waitUntil(() -> "可注册终端：5台".equals(text(main, R.id.terminal_terAmount_tv)));
        assertEquals("华夏广告传媒", text(main, R.id.main_company_name_tv));
        click(main, R.id.add_user_image);
        Intent add = shadowOf(app()).getNextStartedActivity();
        assertEquals(SelectTerminalTypeActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(5, add.getIntExtra("amount", 0));
        click(main, R.id.change_user_image);
        Intent scan = shadowOf(app()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(4, scan.getIntExtra("type", 0));

        BeaconSearchActivity beacons = Robolectric.buildActivity(BeaconSearchActivity.class).setup().get();
        assertEquals("搜索附近", text(beacons, R.id.titleTextView));
        ListView list = beacons.findViewById(R.id.beacon_lv);
        // The row is built directly through the adapter's getView, so the check needs no layout
        // pass; the third of three rows must be named ibeacon.
        assertEquals(3, list.getAdapter().getCount());
        View item = list.getAdapter().getView(2, null, list);
        assertEquals("ibeacon", ((TextView) item.findViewById(R.id.tm_name_tv)).getText().toString());

        BuildingActivity building = Robolectric.buildActivity(BuildingActivity.class,
                new Intent().putExtra("title", "异常审核")).setup().get();
        assertEquals("异常审核", text(building, R.id.titleTextView));
        // Each screen's first content child must implement OnTitleListener; the loop only checks
        // that showing and then hiding the bottom layout does not throw on either title-bar kind.
        for (Activity screen : List.of(beacons, building)) { // the white and the black title bar
            OnTitleListener bar = (OnTitleListener) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            bar.showBottomLayout();
            bar.hideBottomLayout();
        }
        // Both location screens are built with no extras and must still be open after setup.
        assertFalse(Robolectric.buildActivity(LocationActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(LocationNearActivity.class).setup().get().isFinishing());

        // Main and beacon screens must finish on CloseEvent while the building screen stays open,
        // so only some screens react to it; a screen that should close on logout has to react the
        // same way.
        EventBus.getDefault().post(new CloseEvent()); // as logout and session expiry do
        assertTrue(main.isFinishing());
        assertTrue(beacons.isFinishing());
        assertFalse(building.isFinishing());
    }
}
