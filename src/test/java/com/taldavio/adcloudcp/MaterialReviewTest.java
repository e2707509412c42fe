/*
 * Tests the material review screens against the test backend. Helpers reach a screen as a user
 * would, by logging in and tapping through the personal centre or messages. Each started activity
 * is built through open, so it is destroyed after the test. Other helpers find a list by its
 * fragment's status (0 pending, 1 passed, 2 rejected, as the tests name them), read material ids
 * from the adapter, and scroll to a row. They also simulate finger drags that trigger
 * pull-to-refresh. Audits and deletes run through the real dialogs and result intents, and the
 * tests then wait for the lists to reflect the change.
 */
package com.taldavio.adcloudcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.activity.MaterialAuditActivity;
import com.taldavio.adcloudcp.activity.MaterialReviewActivity;
import com.taldavio.adcloudcp.activity.MaterialReviewActivity2;
import com.taldavio.adcloudcp.activity.MessageActivity;
import com.taldavio.adcloudcp.fragment.MaterialReviewFragment;
import com.taldavio.adcloudcp.model.Material;
import com.taldavio.adcloudcp.model.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Material lists by status, auditing one material, the pending list. */
public class MaterialReviewTest extends AppTestBase {
    /**
     * The toast texts for the end of paging and for a format the app refuses; tests compare
     * toast() against them.
     */
    private static final String ALL_LOADED = "数据全部加载完成!";
    private static final String FORMAT = "暂无法处理此格式的素材";
    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Destroyed screens stop listening for MaterialChangedEvent. */
    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Reverse order closes the latest screen first, as a back stack would. Each screen
            // goes through pause and stop before destroy.
            opened.get(i).pause().stop().destroy();
        }
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Builds the screen the app started last (explicit, or resolved through the manifest). */
    private <T extends Activity> T open(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Explicit intents name their component, while implicit ones are resolved through the
        // manifest.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(expected.getName(), name);
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        // The controller is kept so that closeScreens can destroy the activity after the test.
        opened.add(controller);
        return controller.get();
    }

    /** Logs in through the login screen and switches home to the personal-centre tab. */
    private MainActivity2 personalCentre(String phone, String password) throws Exception {
        logInAs(phone, password);
        MainActivity2 home = open(MainActivity2.class);
        // A non-empty company name means the company reply has arrived, and only then is the tab
        // switched.
        waitUntil(() -> ((TextView) home.findViewById(R.id.main_company_name_tv)).length() > 0);
        click(home, R.id.gerenzhongxin_lay);
        return home;
    }

    /** Personal centre item 0, "素材审核". */
    private MaterialReviewActivity review(MainActivity2 home) {
        ListView items = home.findViewById(R.id.other_person_center_lv);
        // getChildAt(0) needs the list already laid out; the row view is passed on to the item
        // click.
        items.performItemClick(items.getChildAt(0), 0, 0);
        return open(MaterialReviewActivity.class);
    }

    /** Message icon, then the message list's item 0. */
    private MaterialReviewActivity2 pendingList(MainActivity2 home) {
        click(home, R.id.img_msg);
        ListView items = open(MessageActivity.class).findViewById(R.id.listView);
        items.performItemClick(items.getChildAt(0), 0, 0);
        return open(MaterialReviewActivity2.class);
    }

    private static PullToRefreshListView list(FragmentActivity activity, int status) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // status is the fragment's public field. The recreate test relies on restored
            // fragments keeping it.
            if (f instanceof MaterialReviewFragment && ((MaterialReviewFragment) f).status == status) {
                return f.getView().findViewById(R.id.list_materialreview);
            }
        }
        // Reaching here means no fragment on the screen has the requested status.
        throw new AssertionError("no list of status " + status);
    }

    private static List<Integer> ids(PullToRefreshListView list) {
        // The ListView wraps the data adapter because of the pull-to-refresh header.
        // getWrappedAdapter leaves out header rows, so ids holds only materials.
        Adapter adapter = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((Material) adapter.getItem(i)).id);
        }
        return ids;
    }

    /** Scrolls the list to the material's row and returns it. */
    private static View row(PullToRefreshListView list, int materialId) {
        waitUntil(() -> ids(list).contains(materialId));
        ListView lv = list.getRefreshableView();
        // Example: with one header and the material at index 3, position is 4. If the first
        // visible position is then 2, the row is child 2.
        int position = lv.getHeaderViewsCount() + ids(list).indexOf(materialId);
        lv.setSelection(position);
        // The idle lets the list lay out at the new selection before its children are read.
        idle(100);
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static void clickRow(PullToRefreshListView list, int materialId, int viewId) {
        // The reset makes the toast read after this click come from it alone. toast() returns null
        // if the click shows none.
        ShadowToast.reset();
        assertTrue(row(list, materialId).findViewById(viewId).performClick());
        idle(10);
    }

    /** A finger drag: down, moves in small steps, up; then the list settles. */
    private static void drag(View view, int dx, int dy) {
        // A short idle first lets anything already posted finish before the gesture starts.
        idle(10);
        long t = SystemClock.uptimeMillis();
        // One move per 10 px along the longer axis, with moves 20 ms apart. A 1500 px pull sends
        // 150 moves over 3 s of event time.
        int steps = Math.max(Math.abs(dx), Math.abs(dy)) / 10;
        // The drag starts 20 px from the side it moves away from, so the whole stroke stays inside
        // the view. An axis with no movement starts at the centre.
        float x = dx < 0 ? view.getWidth() - 20 : dx > 0 ? 20 : view.getWidth() / 2f;
        float y = dy < 0 ? view.getHeight() - 20 : dy > 0 ? 20 : view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            // dx * i / steps uses integer division. For dx = -200 and steps = 20, each move goes a
            // further -10.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x + dx * i / steps, y + dy * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 20 + 100, MotionEvent.ACTION_UP,
                x + dx, y + dy, 0));
        // Idling a second lets the scroll, the refresh header and any request it starts settle.
        idle(1000);
    }

    /** Scrolls to the end and pulls up, or to the top and pulls down. */
    private static void pull(View list, boolean up) {
        // The long drag brings the list to its edge, and the short second one pulls past that edge
        // to start loading.
        drag(list, 0, up ? -1500 : 1500);
        drag(list, 0, up ? -400 : 400);
    }

    /** True once the view shows a loaded picture, not the grey placeholder. */
    private static boolean showsPicture(ImageView view) {
        // A null drawable counts as not loaded. Drawables are compared by constant state because
        // each getDrawable call returns a new object.
        return view.getDrawable() != null && !view.getDrawable().getConstantState().equals(
                app().getResources().getDrawable(R.mipmap.sucaishenhe_gray, null).getConstantState());
    }

    /** "审核" on the row, an action on the audit screen, "确定"; the result goes back to the list. */
    private void audit(FragmentActivity lists, PullToRefreshListView list, int materialId, int action) {
        clickRow(list, materialId, R.id.tv_audit);
        MaterialAuditActivity audit = open(MaterialAuditActivity.class);
        ImageView image = audit.findViewById(R.id.material_audit_img);
        waitUntil(() -> showsPicture(image));
        // action is one of the three action images on the audit screen. The positive button then
        // confirms the dialog that follows.
        click(audit, action);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(audit::isFinishing);
        // The audit screen must finish with RESULT_OK for the lists to react.
        assertEquals(Activity.RESULT_OK, shadowOf(audit).getResultCode());
        // Robolectric does not deliver the result by itself. receiveResult hands the audit's
        // result intent to the lists screen, matched by the intent that started the audit.
        shadowOf(lists).receiveResult(audit.getIntent(), Activity.RESULT_OK, shadowOf(audit).getResultIntent());
    }

    /** "删除" on the row, then the DeleteConfirmDialog's confirm. */
    private static void delete(FragmentActivity activity, PullToRefreshListView list, int materialId) {
        clickRow(list, materialId, R.id.tv_del);
        // The confirm dialog is looked up by its tag, "materialDelDialog".
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("materialDelDialog");
        // tv_sure is the dialog's confirm view, and a true result means it had a click listener.
        assertTrue(dialog.getDialog().findViewById(R.id.tv_sure).performClick());
    }

    @Test
    public void reviewMaterialsByStatus() throws Exception {
        MaterialReviewActivity review = review(personalCentre(PHONE, PASSWORD));
        // Each variable is tied to the fragment whose status field matches.
        PullToRefreshListView pending = list(review, 0), rejected = list(review, 2), passed = list(review, 1);
        // First pages are expected to hold 10 pending, 5 rejected and 8 passed materials.
        waitUntil(() -> ids(pending).size() == 10 && ids(rejected).size() == 5 && ids(passed).size() == 8);
        // Material 12 is expected to be the first pending row.
        View first = row(pending, 12);
        assertEquals("招聘启事.png", ((TextView) first.findViewById(R.id.material_name_tv)).getText().toString());
        assertEquals(" 审核 ", ((TextView) first.findViewById(R.id.tv_audit)).getText().toString());
        waitUntil(() -> showsPicture(first.findViewById(R.id.material_img)));

        ViewPager pager = review.findViewById(R.id.viewPager);
        // A 200 px leftward drag moves the pager to page 1, and its radio button follows. Tapping
        // btn3 then moves the pager to page 2.
        drag(pager, -200, 0);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) review.findViewById(R.id.btn2)).isChecked());
        review.findViewById(R.id.btn3).performClick();
        assertEquals(2, pager.getCurrentItem());

        // Paging the pending list still works while another page of the pager is showing.
        pagesThrough(pending);

        // A second delete dialog opens before the first is confirmed, and delete then confirms the
        // newer dialog, for material 24. dialog25 must still delete 25 afterwards. [25, 24, 23,
        // 22, 21] becomes [25, 23, 22, 21] and then [23, 22, 21].
        clickRow(rejected, 25, R.id.tv_del); // a second dialog before the first is confirmed
        DialogFragment dialog25 = (DialogFragment) review.getSupportFragmentManager().findFragmentByTag("materialDelDialog");
        delete(review, rejected, 24);
        waitUntil(() -> "素材删除成功".equals(toast()));
        waitUntil(() -> ids(rejected).equals(List.of(25, 23, 22, 21)));
        assertTrue(dialog25.getDialog().findViewById(R.id.tv_sure).performClick());
        waitUntil(() -> ids(rejected).equals(List.of(23, 22, 21)));
    }

    /** The lists rebuilt by the system keep their statuses. */
    @Test
    public void recreatedReviewScreenKeepsEachList() throws Exception {
        review(personalCentre(PHONE, PASSWORD));
        // recreate destroys and rebuilds the activity as on a configuration change. The restored
        // fragments must still map to their statuses.
        FragmentActivity again = (FragmentActivity) opened.get(opened.size() - 1).recreate().get();
        PullToRefreshListView rejected = list(again, 2);
        waitUntil(() -> ids(rejected).equals(List.of(25, 24, 23, 22, 21)));
    }

    /** A refresh empties the list; laid out before the reply comes, it shows no stale rows. */
    private static void layOutWhileRefreshing(PullToRefreshListView list, PullToRefreshBase.OnRefreshListener2 listener) {
        waitUntil(() -> ids(list).size() == 10);
        // The listener is called directly instead of through a drag, so the layout below happens
        // while the reply is still outstanding.
        listener.onPullDownToRefresh(list);
        // layoutChildren is protected on ListView, hence reflection. It lays the rows out against
        // the emptied adapter.
        ReflectionHelpers.callInstanceMethod(list.getRefreshableView(), "layoutChildren");
        // The reply then refills the first page with 10 rows.
        waitUntil(() -> ids(list).size() == 10);
    }

    @Test
    public void listsLaidOutDuringARefresh() throws Exception {
        MainActivity2 home = personalCentre(PHONE, PASSWORD);
        MaterialReviewActivity2 screen = pendingList(home);
        // The standalone screen exposes its listener as the public field onRefreshListener, and
        // the fragment exposes its own as refreshListener.
        layOutWhileRefreshing(screen.findViewById(R.id.pull_to_refresh), screen.onRefreshListener);
        MaterialReviewActivity review = review(home);
        // The first fragment is taken to be the pending list.
        MaterialReviewFragment pending = (MaterialReviewFragment) review.getSupportFragmentManager().getFragments().get(0);
        layOutWhileRefreshing(pending.getView().findViewById(R.id.list_materialreview), pending.refreshListener);
    }

    @Test
    public void auditOneMaterial() throws Exception {
        MaterialReviewActivity review = review(personalCentre(PHONE, PASSWORD));
        PullToRefreshListView pending = list(review, 0), rejected = list(review, 2), passed = list(review, 1);
        // The pending list holds 12 in all: 10 on page 1 and 2 on page 2. Passing 12 leaves 11,
        // and the reload still shows 10. Rejecting 11 leaves 10. Deleting 10 from the audit screen
        // leaves 9, so the list finally shrinks.
        waitUntil(() -> ids(pending).size() == 10 && ids(passed).size() == 8);
        audit(review, pending, 12, R.id.material_audit_passed_img);
        waitUntil(() -> ids(passed).contains(12) && !ids(pending).contains(12) && ids(pending).size() == 10);
        audit(review, pending, 11, R.id.material_audit_unpassed_img);
        waitUntil(() -> ids(rejected).contains(11) && !ids(pending).contains(11));
        audit(review, pending, 10, R.id.material_audit_delet_img);
        waitUntil(() -> !ids(pending).contains(10) && ids(pending).size() == 9);
        // The toast left by the last action is the success message.
        assertEquals("素材操作成功", toast());
    }

    @Test
    public void pendingListPagesAndReloadsAfterAnAudit() throws Exception {
        MaterialReviewActivity2 screen = pendingList(personalCentre(PHONE, PASSWORD));
        PullToRefreshListView pending = screen.findViewById(R.id.pull_to_refresh);
        waitUntil(() -> ids(pending).size() == 10);
        // pagesThrough leaves the list back on page 1 before the audit.
        pagesThrough(pending);
        audit(screen, pending, 12, R.id.material_audit_passed_img);
        // After the audit the list reloads to a full first page of 10, without material 12.
        waitUntil(() -> !ids(pending).contains(12) && ids(pending).size() == 10);
    }

    /** Pull-up loads page 2, then "all loaded"; pull-down reloads page 1. */
    private static void pagesThrough(PullToRefreshListView list) {
        // Example: the first pull adds page 2's two rows, making 12. The second pull finds no page
        // 3 and only shows a toast. The pull down reloads page 1, back to 10.
        pull(list, true);
        waitUntil(() -> ids(list).size() == 12);
        pull(list, true);
        assertEquals(ALL_LOADED, toast());
        pull(list, false);
        waitUntil(() -> ids(list).size() == 10);
    }

    /** Page counts come per status from each reply; an empty list is hidden. */
    @Test
    public void pagingFollowsEachStatusPageCount() throws Exception {
        MainActivity2 home = personalCentre(PHONE, PASSWORD);
        MaterialReviewActivity review = review(home);
        PullToRefreshListView pending = list(review, 0), rejected = list(review, 2), passed = list(review, 1);
        waitUntil(() -> ids(pending).size() == 10 && ids(rejected).size() == 5 && ids(passed).size() == 8);
        UserInfo user = AdCloudApplication.getInstance().getUserInfo();
        // The page counts are stored per status on the shared UserInfo: 2 for status 0, and 1 each
        // for statuses 1 and 2.
        assertEquals(List.of(2, 1, 1), List.of(user.statusZeroPageCount, user.statusOnePageCount, user.statusTwoPageCount));
        // Shows the rejected page so its list can be dragged.
        review.findViewById(R.id.btn2).performClick();
        // With a single page, the pull shows the all-loaded toast at once and the list keeps its 5
        // rows.
        pull(rejected, true);
        assertEquals(ALL_LOADED, toast());
        assertEquals(5, ids(rejected).size());

        // Setting cropId directly makes the next list request use a company that has no materials.
        user.cropId = 2; // 星辰科技, a company without materials
        MaterialReviewActivity2 empty = pendingList(home);
        // The reply sets the page count to 0, and the empty list is then hidden.
        waitUntil(() -> user.statusZeroPageCount == 0);
        assertEquals(View.GONE, empty.findViewById(R.id.pull_to_refresh).getVisibility());
    }

    /** approveFlag / delFlag 1 from the list reply refuse auditing and deleting. */
    @Test
    public void userWithoutRightsIsRefused() throws Exception {
        // A second account, whose lists hold one pending material (26) and one passed material
        // (27).
        MainActivity2 home = personalCentre("13800000002", "654321");
        MaterialReviewActivity review = review(home);
        PullToRefreshListView pending = list(review, 0), passed = list(review, 1);
        waitUntil(() -> ids(pending).equals(List.of(26)) && ids(passed).equals(List.of(27)));
        clickRow(pending, 26, R.id.tv_audit);
        assertEquals("无审核权限", toast());
        clickRow(pending, 26, R.id.tv_del);
        assertEquals("无删除权限", toast());
        // peek leaves the queue unchanged. null shows that the refused taps started no screen.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        clickRow(passed, 27, R.id.tv_audit);
        MaterialAuditActivity audit = open(MaterialAuditActivity.class);
        // For a material already passed, the audit screen opens but hides the pass layout.
        assertEquals(View.GONE, audit.findViewById(R.id.material_audit_passed_lay).getVisibility());
        click(audit, R.id.material_audit_delet_img);
        assertEquals("无删除权限", toast());

        // The standalone pending list applies the same refusal.
        PullToRefreshListView other = pendingList(home).findViewById(R.id.pull_to_refresh);
        waitUntil(() -> ids(other).equals(List.of(26)));
        clickRow(other, 26, R.id.tv_audit);
        assertEquals("无审核权限", toast());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    /** MP4 and txt are refused before any request; a material in use is kept ("-4"). */
    @Test
    public void formatsAndMaterialsInUseAreRefused() throws Exception {
        MainActivity2 home = personalCentre(PHONE, PASSWORD);
        MaterialReviewActivity review = review(home);
        PullToRefreshListView pending = list(review, 0), passed = list(review, 1);
        waitUntil(() -> ids(pending).size() == 10 && ids(passed).size() == 8);
        // Material 5 is refused for auditing and material 9 for deleting. Both are refused on the
        // spot with the format toast.
        clickRow(pending, 5, R.id.tv_audit);
        assertEquals(FORMAT, toast());
        clickRow(pending, 9, R.id.tv_del);
        assertEquals(FORMAT, toast());

        // Deleting material 13 from the passed list reaches the server, which refuses because the
        // material is in use.
        delete(review, passed, 13);
        waitUntil(() -> "素材正在使用中，不能删除".equals(toast()));
        // The list reloads and still holds 8 rows, including 13.
        waitUntil(() -> ids(passed).size() == 8 && ids(passed).contains(13));

        PullToRefreshListView other = pendingList(home).findViewById(R.id.pull_to_refresh);
        waitUntil(() -> ids(other).size() == 10);
        // The standalone list refuses the format too. The null peek confirms no audit screen was
        // started.
        clickRow(other, 9, R.id.tv_audit);
        assertEquals(FORMAT, toast());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }
}
