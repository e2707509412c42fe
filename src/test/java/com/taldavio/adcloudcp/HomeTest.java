package com.taldavio.adcloudcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavio.adcloudcp.activity.LoginActivity;
import com.taldavio.adcloudcp.activity.MainActivity;
import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.fragment.CompanySelectDialog;
import com.taldavio.adcloudcp.fragment.MainFragment;
import com.taldavio.adcloudcp.fragment.PersonalCenterFragment;
import com.taldavio.adcloudcp.mqtt.MqttService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 3 and 4 (and MainActivity's copy of them, row 20): home tab, tabs, company switch. */
public class HomeTest extends AppTestBase {

    /** Logs in through LoginActivity, as a person does, and shows the home screen it opens. */
    static MainActivity2 login() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.edit_user_number, PHONE);
        type(login, R.id.edit_user_pwd, PASSWORD);
        click(login, R.id.submit_btn);
        waitUntil(login::isFinishing);
        return next(MainActivity2.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows of the company dialog: its ListView laid out as on screen. */
    static ListView companyRows(FragmentActivity a) {
        CompanySelectDialog dialog = (CompanySelectDialog) a.getSupportFragmentManager()
                .findFragmentByTag("CompanySelectDialog");
        ListView list = dialog.getDialog().findViewById(R.id.company_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    static boolean marked(ListView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.getChildAt(row).findViewById(R.id.select_image).getVisibility() == View.VISIBLE;
    }

    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsFirstCompanyTabsSwitchAndPushStarts() throws Exception {
        MainActivity2 home = login();
        waitUntil(() -> text(home, R.id.main_company_name_tv).equals("华夏广告传媒"));
        assertEquals("可注册终端：5台", text(home, R.id.terminal_terAmount_tv));
        assertEquals(1, AdCloudApplication.getInstance().getUserInfo().cropId);

        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(MqttService.class.getName(), service.getComponent().getClassName());

        MainFragment main = (MainFragment) home.getSupportFragmentManager()
                .findFragmentByTag("terminalRegisterFragment");
        PersonalCenterFragment personal = (PersonalCenterFragment) home.getSupportFragmentManager()
                .findFragmentByTag("personalCenterFragment");
        int green = home.getColor(R.color.main_tab_color_check);
        int gray = home.getColor(R.color.main_tab_color_normal);
        assertTrue(main.isVisible() && personal.isHidden());
        assertEquals(R.mipmap.zhucezhongduan_green, icon(home, R.id.zhuchezhongduan_iv));

        click(home, R.id.gerenzhongxin_lay);
        assertTrue(personal.isVisible() && main.isHidden());
        assertEquals(R.mipmap.gerenzhongxin, icon(home, R.id.gerenzhongxin_iv));
        assertEquals(R.mipmap.zhucezhongduan, icon(home, R.id.zhuchezhongduan_iv));
        assertEquals(green, ((TextView) home.findViewById(R.id.gerenzhongxin_tv)).getCurrentTextColor());
        assertEquals(gray, ((TextView) home.findViewById(R.id.zhuchezhongduan_tv)).getCurrentTextColor());

        click(home, R.id.zhuchezhongduan_lay);
        assertTrue(main.isVisible() && personal.isHidden());
        assertEquals(R.mipmap.gerenzhongxin_gray, icon(home, R.id.gerenzhongxin_iv));
        assertEquals(green, ((TextView) home.findViewById(R.id.zhuchezhongduan_tv)).getCurrentTextColor());
    }

    @Test
    public void switchingCompanyMovesHomeLabelsAndPersonalCentreFigures() throws Exception {
        MainActivity2 home = login();
        waitUntil(() -> text(home, R.id.terminal_num_tv).equals("6"));
        click(home, R.id.select_company_tv);
        ListView rows = companyRows(home);
        assertTrue(marked(rows, 0) && !marked(rows, 1) && !marked(rows, 2));

        assertEquals(3, rows.getChildCount());
        assertTrue(rows.getChildAt(2).performClick()); // 云端视界: 1 terminal left, 1 pending
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("CompanySelectDialog") == null);
        assertEquals("云端视界", text(home, R.id.main_company_name_tv));
        assertEquals("剩余可注册终端：1台", text(home, R.id.terminal_terAmount_tv));
        assertEquals(3, AdCloudApplication.getInstance().getUserInfo().cropId);
        waitUntil(() -> text(home, R.id.metarial_num_tv).equals("3"));
        assertEquals("1", text(home, R.id.terminal_num_tv));
        assertEquals("1", text(home, R.id.program_num_tv));
        waitUntil(() -> text(home, R.id.tv_msgnum).equals("1"));
    }

    /** Rule: the dialog marks the stored company, not the first one of the list. */
    @Test
    public void mainActivityHomeAndDialogMarkTheStoredCompany() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class)).setup().get();
        waitUntil(() -> text(main, R.id.main_company_name_tv).equals("华夏广告传媒"));
        assertEquals("可注册终端：5台", text(main, R.id.terminal_terAmount_tv));

        AdCloudApplication.getInstance().getUserInfo().cropId = 2;
        click(main, R.id.select_company_tv);
        ListView rows = companyRows(main);
        assertTrue(!marked(rows, 0) && marked(rows, 1) && !marked(rows, 2));

        assertTrue(rows.getChildAt(2).performClick());
        assertTrue(!marked(rows, 1) && marked(rows, 2)); // marked at once, before the reply
        waitUntil(() -> text(main, R.id.main_company_name_tv).equals("云端视界"));
        assertEquals("剩余可注册终端：1台", text(main, R.id.terminal_terAmount_tv));
    }
}
