package com.taldavio.adcloudcp;

import static com.taldavio.adcloudcp.HomeTest.login;
import static com.taldavio.adcloudcp.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavio.adcloudcp.activity.BuildingActivity;
import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.activity.MaterialReviewActivity;
import com.taldavio.adcloudcp.activity.MaterialReviewActivity2;
import com.taldavio.adcloudcp.activity.MessageActivity;
import com.taldavio.adcloudcp.activity.PersonalCenterActivity;
import com.taldavio.adcloudcp.model.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 11 and 12: personal centre tab and messages; the authorization gate. */
public class PersonalCenterTest extends AppTestBase {

    static MainActivity2 personalTab() throws Exception {
        MainActivity2 home = login();
        click(home, R.id.gerenzhongxin_lay);
        waitUntil(() -> text(home, R.id.terminal_num_tv).equals("6")
                && text(home, R.id.tv_msgnum).equals("12"));
        return home;
    }

    /** A pull-down gesture: DOWN, small MOVEs, UP on the pull-to-refresh view. */
    static void pullDown(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        int y = 50;
        for (; y <= 650; y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void personalCentreShowsUserCountsBadgeAndRefreshes() throws Exception {
        MainActivity2 home = personalTab();
        assertEquals("张经理", text(home, R.id.personname_tv));
        assertEquals("25", text(home, R.id.metarial_num_tv));
        assertEquals("2", text(home, R.id.program_num_tv));
        ImageView avatar = home.findViewById(R.id.personal_center_cv);
        // the 48 px avatar from the server's image URL, not the 128 px placeholder
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48);

        for (int id : new int[] {R.id.terminal_num_tv, R.id.metarial_num_tv, R.id.program_num_tv, R.id.tv_msgnum}) {
            ((TextView) home.findViewById(id)).setText("");
        }
        pullDown(home.findViewById(R.id.pullToRefreshScrollView));
        waitUntil(() -> text(home, R.id.terminal_num_tv).equals("6")
                && text(home, R.id.metarial_num_tv).equals("25")
                && text(home, R.id.program_num_tv).equals("2")
                && text(home, R.id.tv_msgnum).equals("12"));

        ListView items = home.findViewById(R.id.other_person_center_lv);
        clickRow(items, 0);
        Intent review = shadowOf(app()).getNextStartedActivity();
        assertEquals(MaterialReviewActivity.class.getName(), app().getPackageManager()
                .resolveActivity(review, 0).activityInfo.name);
        clickRow(items, 1);
        Intent version = shadowOf(app()).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), app().getPackageManager()
                .resolveActivity(version, 0).activityInfo.name);
    }

    @Test
    public void messagesListTheThreeKindsAndOpenTheirScreens() throws Exception {
        MainActivity2 home = personalTab();
        AdCloudApplication.getInstance().getMessage().extra = 4; // as a push leaves them
        AdCloudApplication.getInstance().getMessage().type = 1;
        click(home, R.id.img_msg);
        MessageActivity messages = next(MessageActivity.class);
        ListView list = messages.findViewById(R.id.listView);
        waitUntil(() -> "12".equals(rowText(list, 0, R.id.message_item_num)));
        assertEquals("素材审核", rowText(list, 0, R.id.message_item_name_tv));
        assertEquals("节目审核", rowText(list, 1, R.id.message_item_name_tv));
        assertEquals("4", rowText(list, 1, R.id.message_item_num));
        assertEquals("异常审核", rowText(list, 2, R.id.message_item_name_tv));
        assertEquals("1", rowText(list, 2, R.id.message_item_num));

        clickRow(list, 0);
        next(MaterialReviewActivity2.class);
        clickRow(list, 1);
        assertEquals("节目审核", text(next(BuildingActivity.class), R.id.titleTextView));
        clickRow(list, 2);
        assertEquals("异常审核", text(next(BuildingActivity.class), R.id.titleTextView));
    }

    static String rowText(ListView list, int row, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Rule: review and messages open only while user and company status are 0. */
    @Test
    public void reviewAndMessagesAreRefusedUnlessUserAndCompanyAreAuthorized() throws Exception {
        MainActivity2 home = personalTab();
        ListView items = home.findViewById(R.id.other_person_center_lv);
        View badge = home.findViewById(R.id.tv_msgnum);
        UserInfo user = AdCloudApplication.getInstance().getUserInfo();

        user.userStatus = 1;
        clickRow(items, 0);
        assertEquals("该公司未授权", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(View.GONE, badge.getVisibility());

        user.userStatus = 0;
        user.cropStatus = 1;
        ShadowToast.reset();
        click(home, R.id.img_msg);
        assertEquals("该公司未授权", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        user.cropStatus = 0;
        click(home, R.id.img_msg);
        assertEquals(View.VISIBLE, badge.getVisibility());
        next(MessageActivity.class);
    }
}
