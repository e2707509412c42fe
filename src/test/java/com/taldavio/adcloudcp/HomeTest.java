/*
 * Drives the home screens after a real login against the test backend. Helpers open the company
 * dialog, lay out its rows, and read which row is marked. Other helpers read the tab icons'
 * resource ids and the personal tab's text colour. The tests check the first company's labels and
 * stored id, the push service start, and tab switching between the two fragments. They also check
 * that choosing a company updates the labels and stored id, in both MainActivity2 and
 * MainActivity.
 */
package com.taldavio.adcloudcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavio.adcloudcp.activity.MainActivity;
import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.fragment.CompanySelectDialog;
import com.taldavio.adcloudcp.mqtt.MqttService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home tab, tabs, company switch (and MainActivity's copy of them). */
public class HomeTest extends AppTestBase {

    /** Logs in through LoginActivity, shows the home screen it opens. */
    static MainActivity2 login() throws Exception {
        logInAs(PHONE, PASSWORD);
        // next consumes the start intent that LoginActivity issued when it finished.
        return next(MainActivity2.class);
    }

    static ListView companies(FragmentActivity a) {
        // The dialog is found through its fragment tag. Its list fills from a network reply, so
        // the wait holds until all three companies are in the adapter.
        click(a, R.id.select_company_tv);
        ListView list = ((CompanySelectDialog) a.getSupportFragmentManager()
                .findFragmentByTag("CompanySelectDialog")).getDialog().findViewById(R.id.company_list);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    /** Lays a list's rows out as on screen, and returns them. */
    static ListView laidOut(ListView list) {
        // Rows exist as child views only after measure and layout. A width of 480 with up to 800
        // of height leaves room for all three rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /** "+" for the marked company, "-" for the others. */
    static String marks(ListView list) {
        String marks = "";
        for (int i = 0; i < laidOut(list).getChildCount(); i++) {
            // For example, "+--" means the first of three rows shows its select image and the
            // others hide it.
            marks += list.getChildAt(i).findViewById(R.id.select_image).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return marks;
    }

    static int icon(Activity a, int id) {
        // getCreatedFromResId returns the resource the drawable was loaded from, so icons are
        // compared as resource ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Both tab icons and the personal tab's text colour. */
    static String tabs(Activity a) {
        // Produces "backIcon personalIcon colour", which the tests compare against strings built
        // the same way.
        return icon(a, R.id.zhuchezhongduan_iv) + " " + icon(a, R.id.gerenzhongxin_iv) + " "
                + ((TextView) a.findViewById(R.id.gerenzhongxin_tv)).getCurrentTextColor();
    }

    @Test
    public void homeShowsFirstCompanyTabsSwitchAndPushStarts() throws Exception {
        MainActivity2 home = login();
        // The company name appears only after the company reply arrives, hence the wait.
        waitUntil(() -> text(home, R.id.main_company_name_tv).equals("华夏广告传媒"));
        assertEquals("可注册终端：5台", text(home, R.id.terminal_terAmount_tv));
        assertEquals(1, AdCloudApplication.getInstance().getUserInfo().cropId);
        // The service start is only read from Robolectric's queue of started services; the service
        // itself does not run.
        assertEquals(MqttService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        FragmentManager fm = home.getSupportFragmentManager();
        Fragment main = fm.findFragmentByTag("terminalRegisterFragment");
        Fragment personal = fm.findFragmentByTag("personalCenterFragment");
        // Expected state while the home tab is selected: green home icon, grey personal icon, and
        // the normal text colour.
        String homeTabs = R.mipmap.zhucezhongduan_green + " " + R.mipmap.gerenzhongxin_gray + " "
                + home.getColor(R.color.main_tab_color_normal);
        assertTrue(main.isVisible() && personal.isHidden());
        assertEquals(homeTabs, tabs(home));
        click(home, R.id.gerenzhongxin_lay);
        assertTrue(personal.isVisible() && main.isHidden());
        assertEquals(R.mipmap.zhucezhongduan + " " + R.mipmap.gerenzhongxin + " "
                + home.getColor(R.color.main_tab_color_check), tabs(home));
        click(home, R.id.zhuchezhongduan_lay);
        assertTrue(main.isVisible() && personal.isHidden());
        assertEquals(homeTabs, tabs(home));
    }

    @Test
    public void switchingCompanyMovesHomeLabelsAndPersonalCentreFigures() throws Exception {
        MainActivity2 home = login();
        // The terminal count showing means home's requests have answered before the dialog is
        // opened.
        waitUntil(() -> text(home, R.id.terminal_num_tv).equals("6"));
        ListView list = companies(home);
        assertEquals("+--", marks(list));
        // Tapping the third row (index 2) selects that company, and the dialog is expected to
        // dismiss itself.
        assertTrue(list.getChildAt(2).performClick()); // 云端视界: 1 terminal left, 3 materials, 1 pending
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("CompanySelectDialog") == null);
        assertEquals("云端视界", text(home, R.id.main_company_name_tv));
        assertEquals("剩余可注册终端：1台", text(home, R.id.terminal_terAmount_tv));
        // The stored id follows the selection, from 1 to 3.
        assertEquals(3, AdCloudApplication.getInstance().getUserInfo().cropId);
        waitUntil(() -> PersonalCenterTest.counts(home).equals("1 3 1 1"));
    }

    /** MainActivity's copy; rule: the dialog marks the stored company, and a tap marks at once. */
    @Test
    public void mainActivityHomeAndDialogMarkTheStoredCompany() throws Exception {
        // The MainActivity2 that login starts is not built. MainActivity is built from its own
        // explicit intent instead.
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class)).setup().get();
        waitUntil(() -> text(main, R.id.main_company_name_tv).equals("华夏广告传媒"));
        assertEquals("可注册终端：5台", text(main, R.id.terminal_terAmount_tv));

        // Setting cropId directly, with no server call, checks that the dialog marks the stored
        // company rather than the first one, giving "-+-".
        AdCloudApplication.getInstance().getUserInfo().cropId = 2;
        ListView list = companies(main);
        assertEquals("-+-", marks(list));
        assertTrue(list.getChildAt(2).performClick());
        // The marks are checked right after the tap with no wait, so the mark must move before any
        // reply arrives.
        assertEquals("--+", marks(list));
        waitUntil(() -> text(main, R.id.main_company_name_tv).equals("云端视界"));
        assertEquals("剩余可注册终端：1台", text(main, R.id.terminal_terAmount_tv));
    }
}
