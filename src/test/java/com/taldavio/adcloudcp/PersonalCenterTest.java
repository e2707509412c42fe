/*
 * Tests the personal-centre tab of MainActivity2: user name, avatar, the four count fields with
 * pull-to-refresh, the message list and the authorization gate on review and messages. personalTab
 * logs in and waits for the server's counts; the static helpers for counts, the pull gesture, row
 * clicks, the opened screen and message rows are shared with PushTest. The gate test flips status
 * fields on the app-wide UserInfo between clicks, so the gate must read them at each click rather
 * than once at login.
 */
package com.taldavio.adcloudcp;

import static com.taldavio.adcloudcp.HomeTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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

/** Personal centre tab and messages; the authorization gate. */
public class PersonalCenterTest extends AppTestBase {

    static MainActivity2 personalTab() throws Exception {
        MainActivity2 home = login();
        click(home, R.id.gerenzhongxin_lay);
        // Counts come back in terminal, material, program, badge order, and the tab is returned
        // only once they equal the server's 6, 25, 2 and 12.
        waitUntil(() -> counts(home).equals("6 25 2 12"));
        return home;
    }

    /** Terminal, material, program counts and the pending badge. */
    static String counts(MainActivity2 h) {
        return text(h, R.id.terminal_num_tv) + " " + text(h, R.id.metarial_num_tv) + " "
                + text(h, R.id.program_num_tv) + " " + text(h, R.id.tv_msgnum);
    }

    /** A pull-down gesture: DOWN, small MOVEs, UP. */
    static void pullDown(View view) {
        // Idling first runs any pending posted work, so the view is settled before the touches
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
        int y = 50;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Moves go from y 50 to 650 in 10 px steps; the loop exits with y at 660, so UP lands 10
        // px below the last MOVE, a 610 px drag in all.
        for (; y <= 650; y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_UP, 100, y, 0));
        // Two seconds of looper time let tasks the gesture schedules with a delay run before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void clickRow(ListView list, int position) {
        // getChildAt counts only laid-out rows, so position must be a visible row; the position
        // also serves as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String opened() {
        // Resolving through the package manager gives the target class for explicit and
        // action-only intents alike.
        return app().getPackageManager().resolveActivity(shadowOf(app()).getNextStartedActivity(), 0)
                .activityInfo.name;
    }

    @Test
    public void personalCentreShowsUserCountsBadgeAndRefreshes() throws Exception {
        MainActivity2 home = personalTab();
        assertEquals("张经理", text(home, R.id.personname_tv));
        ImageView avatar = home.findViewById(R.id.personal_center_cv);
        // the 48 px avatar from the server's image URL, not the 128 px placeholder
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48);

        ((TextView) home.findViewById(R.id.terminal_num_tv)).setText("");
        ((TextView) home.findViewById(R.id.tv_msgnum)).setText("");
        pullDown(home.findViewById(R.id.pullToRefreshScrollView));
        waitUntil(() -> counts(home).equals("6 25 2 12"));

        clickRow(home.findViewById(R.id.other_person_center_lv), 1);
        assertEquals(PersonalCenterActivity.class.getName(), opened());
    }

    @Test
    public void messagesListTheThreeKindsAndOpenTheirScreens() throws Exception {
        MainActivity2 home = personalTab();
        // Program and abnormal counts are set straight on the app-wide message, while the material
        // count of 12 comes from the server.
        AdCloudApplication.getInstance().getMessage().programCount = 4; // as a push leaves them
        AdCloudApplication.getInstance().getMessage().abnormalCount = 1;
        click(home, R.id.img_msg);
        ListView list = next(MessageActivity.class).findViewById(R.id.listView);
        waitUntil(() -> rows(list).equals("素材审核 12 节目审核 4 异常审核 1 "));
        clickRow(list, 0);
        next(MaterialReviewActivity2.class);
        clickRow(list, 1);
        assertEquals("节目审核", text(next(BuildingActivity.class), R.id.titleTextView));
        clickRow(list, 2);
        assertEquals("异常审核", text(next(BuildingActivity.class), R.id.titleTextView));
    }

    static String rows(ListView list) {
        String rows = "";
        // laidOut is called on every pass of the loop, and each row adds its name and number, each
        // followed by a space, in list order.
        for (int i = 0; i < HomeTest.laidOut(list).getChildCount(); i++) {
            rows += ((TextView) list.getChildAt(i).findViewById(R.id.message_item_name_tv)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.message_item_num)).getText() + " ";
        }
        return rows;
    }

    /** Rule: review and messages open only while user and company status are both 0. */
    @Test
    public void reviewAndMessagesAreRefusedUnlessUserAndCompanyAreAuthorized() throws Exception {
        MainActivity2 home = personalTab();
        View badge = home.findViewById(R.id.tv_msgnum);
        ListView items = home.findViewById(R.id.other_person_center_lv);
        UserInfo user = AdCloudApplication.getInstance().getUserInfo();
        user.userStatus = 1;
        clickRow(items, 0);
        assertEquals("该公司未授权", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // While refused the badge must be GONE, and it must be VISIBLE again once both statuses
        // are 0.
        assertEquals(View.GONE, badge.getVisibility());

        user.userStatus = 0;
        user.cropStatus = 1;
        // Resetting the toasts means the next assertion sees a new toast, not the identical text
        // left by the first refusal.
        ShadowToast.reset();
        click(home, R.id.img_msg);
        assertEquals("该公司未授权", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        user.cropStatus = 0;
        clickRow(items, 0);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Here row 0 opens MaterialReviewActivity, while the messages list opens
        // MaterialReviewActivity2.
        assertEquals(MaterialReviewActivity.class.getName(), opened());
    }
}
