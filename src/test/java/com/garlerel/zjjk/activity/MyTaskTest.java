/*
 * Tests the my-orders screen: the current orders on page 0 and the finished orders on page 1 of a
 * fragment pager, pull-to-refresh, loading more by scrolling, taking an order by number or by
 * scan, and rebuilding a page. The helpers reach into the pager's child fragments to find each
 * page's list, and read the rows as TaskPinLVItem, which are either date titles or orders. Server
 * data is fixed by the stub server that JobScreens resets. A row is matched by its mainJobCode,
 * while the order opened from it carries mainJobId.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.TaskPinLVItem;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.util.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyTaskTest extends JobScreens {

    /** The list of page 0 (current orders) or 1 (finished orders). */
    static ListView list(FragmentAct_MyTask act, int page) {
        // The pager fragment is found by its tag; its child fragments are kept in page order, so
        // the page index selects that tab's list.
        Fragment vp = act.getSupportFragmentManager().findFragmentByTag("tag_my_task_vp");
        return vp.getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.cur_task_lv);
    }

    /** The rows shown: an order's code, or "#" and the date for a title. */
    static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<String>();
        // Footer views come after the data rows and are left out of the count, so only data items
        // are cast to TaskPinLVItem.
        for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            TaskPinLVItem item = (TaskPinLVItem) lv.getItemAtPosition(i);
            // itemType 1 marks a date title row.
            rows.add(item.itemType == 1 ? "#" + item.titleContent : item.mainJobCode);
        }
        return rows;
    }

    private static void pull(View swipe) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // on it directly triggers a refresh without a touch gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        idle();
    }

    private static TruckOrder shownOrder(ListView lv, String code) {
        for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            TaskPinLVItem item = (TaskPinLVItem) lv.getItemAtPosition(i);
            // The row item itself is returned, since TaskPinLVItem is a TruckOrder.
            if (code.equals(item.mainJobCode)) return item;
        }
        return null;
    }

    @Test
    public void myOrdersShowTheHeldTrucksOpenOrdersUnderDateTitlesRefreshAndOpenOne() throws Exception {
        // With no car held, the list has no adapter, its swipe parent is disabled and no getMyJob
        // request is sent.
        FragmentAct_MyTask noCar = start(FragmentAct_MyTask.class);
        ListView none = list(noCar, 0);
        assertNull(none.getAdapter());
        assertFalse(((View) none.getParent()).isEnabled());
        assertTrue(ZjjkServer.records("getMyJob").isEmpty());

        takeCar();
        FragmentAct_MyTask act = start(FragmentAct_MyTask.class);
        assertEquals("张师傅·浙A12345", ((TextView) act.findViewById(R.id.title_tv)).getText().toString());
        ListView lv = list(act, 0);
        // The orders load asynchronously, so the test waits on the row count before reading the
        // rows.
        waitUntil("the orders", () -> lv.getCount() == 9 || lv.getCount() == 8);
        List<String> rows = rows(lv);
        TruckOrder newest = shownOrder(lv, "PD20240007");
        // The newest order comes first, under a title built from its assignTime by
        // DateUtil.getToCompareDate.
        assertEquals(Arrays.asList("#" + DateUtil.getToCompareDate(newest.assignTime), "PD20240007"), rows.subList(0, 2));
        assertTrue(rows.containsAll(Arrays.asList("PD20240001", "PD20240002", "PD20240003", "PD20240004",
                "PD20240005", "PD20240006")));

        ZjjkServer.setOrderStatus("PD001", 2); // the dispatcher moves an order on
        // The swipe layout is the list's parent. After the refresh, the row with code PD20240001
        // shows the status set for mainJobId PD001.
        pull((View) lv.getParent());
        waitUntil("the order started", () -> shownOrder(lv, "PD20240001").status == 2);

        int row = rows(lv).indexOf("PD20240001");
        // Positions in rows include the title rows, so an index into rows is also the list
        // position.
        lv.performItemClick(lv.getChildAt(row), row, row);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(Act_JobList.class.getName(), open.getComponent().getClassName());
        assertEquals("PD001", ((TruckOrder) open.getSerializableExtra("TruckOrder")).mainJobId);
    }

    @Test
    public void finishedOrdersLoadOnTheSecondTabThenMoreUntilNoneAreLeft() throws Exception {
        takeCar();
        FragmentAct_MyTask act = start(FragmentAct_MyTask.class);
        click(act.findViewById(R.id.page_2_rbtn));
        ListView lv = list(act, 1);
        // Titles alternate with orders, so the three finished orders sit at the odd positions of
        // the six rows.
        waitUntil("the rows", () -> rows(lv).size() == 6);
        List<String> rows = rows(lv);
        assertEquals(Arrays.asList("PD20230101", "PD20230102", "PD20230103"),
                Arrays.asList(rows.get(1), rows.get(3), rows.get(5)));

        lv.setSelection(lv.getCount() - 1); // to the bottom, and let go
        idle();
        // The idle scroll state is delivered to the list's scroll listener by hand. It asks for
        // the next page, which comes back empty: the no-more toast is shown and the row count
        // stays at 6.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        awaitToast("已无更多历史派车单");
        assertEquals(6, rows(lv).size());
    }

    @Test
    public void anOrderIsTakenByItsNumberOrByScanningOthersShowTheServersMessage() throws Exception {
        takeCar();
        FragmentAct_MyTask act = start(FragmentAct_MyTask.class);
        // The right button opens the take-order dialog; pressing OK with an empty number shows a
        // toast and leaves the dialog open.
        click(act.findViewById(R.id.right_btn));
        Dialog take = ShadowDialog.getLatestDialog();
        EditText number = take.findViewById(R.id.dialog_input_et);
        click(take.findViewById(R.id.ok));
        assertEquals("请输入单号", ShadowToast.getTextOfLatestToast());
        assertTrue(take.isShowing());

        number.setText("PD20240201");
        click(take.findViewById(R.id.ok));
        awaitToast("接单成功");
        ListView lv = list(act, 0);
        waitUntil("PD20240201", () -> rows(lv).contains("PD20240201"));

        // The dialog is opened again and the test reuses the views it found on the first opening.
        click(act.findViewById(R.id.right_btn));
        number.setText("PD404");
        click(take.findViewById(R.id.ok));
        awaitToast("单号不存在");

        click(act.findViewById(R.id.right_btn));
        click(take.findViewById(R.id.img_scan));
        // The scan icon starts the capture activity for a result; sending back the code of the
        // order just taken brings the server's already-taken message.
        ShadowActivity.IntentForResult scan = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("com.zxing.activity.CaptureActivity", scan.intent.getComponent().getClassName());
        shadowOf(act).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "PD20240201"));
        awaitToast("您已接过此单");
    }

    /** The pager destroys the finished page's view off-screen and builds it again: shown again, it has one footer. */
    @Test
    public void finishedOrdersShownAgainAfterThePagerRebuiltThePage() throws Exception {
        takeCar();
        FragmentAct_MyTask act = start(FragmentAct_MyTask.class);
        click(act.findViewById(R.id.page_2_rbtn));
        waitUntil("the rows", () -> rows(list(act, 1)).size() == 6);
        click(act.findViewById(R.id.page_1_rbtn));
        Fragment vp = act.getSupportFragmentManager().findFragmentByTag("tag_my_task_vp");
        ViewPager pager = vp.getView().findViewById(R.id.viewpage);
        PagerAdapter pages = pager.getAdapter();
        // Does what the pager does for an off-screen page: page 1's fragment is destroyed in one
        // update and instantiated again in another.
        pages.startUpdate(pager);
        pages.destroyItem(pager, 1, vp.getChildFragmentManager().getFragments().get(1));
        pages.finishUpdate(pager);
        pages.startUpdate(pager);
        pages.instantiateItem(pager, 1);
        pages.finishUpdate(pager);

        click(act.findViewById(R.id.page_2_rbtn));
        ListView lv = list(act, 1);
        waitUntil("the rows", () -> rows(lv).size() == 6);
        // The rebuilt finished page must carry exactly one footer.
        assertEquals(1, lv.getFooterViewsCount());
    }
}
