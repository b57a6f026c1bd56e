/*
 * Drives the job-list screen of one synced order through accepting, dispatching and rejecting, and
 * checks how its rows are recycled, asserting on both the widgets and what the stub server
 * recorded. Each test holds car C001 through takeCar and builds the order from a real getMyJob
 * sync through order(), so the screen receives the same serialized TruckOrder that the order list
 * would pass it. After each button press the test waits for the toast, then compares the server's
 * status for the order.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.db.TruckOrderTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class JobListTest extends JobScreens {

    /**
     * The order goes under the "TruckOrder" extra key, and start registers the activity so that
     * closeScreens destroys it after the test.
     */
    private Act_JobList open(String mainJobId) {
        return start(Act_JobList.class, new Intent(RuntimeEnvironment.getApplication(), Act_JobList.class)
                .putExtra("TruckOrder", order(mainJobId)));
    }

    @Test
    public void anOrderIsAcceptedThenDispatchedWithItsDeliveryMessageAndItsFirstJobOpens() throws Exception {
        // The car is held before the order is fetched, which is the state the take-car screen
        // leaves behind.
        takeCar();
        Act_JobList list = open("PD001");
        Button submit = list.findViewById(R.id.submitBtn);
        // One button serves both steps: it shows the accept label first and the dispatch label
        // after acceptance, so the test presses the same view twice and checks that the server
        // status goes to 2 and then to 3.
        assertEquals("接单", submit.getText().toString());
        click(submit);
        awaitToast("接受成功！");
        assertEquals(2, ZjjkServer.orderStatus("PD001"));
        assertEquals("发车", submit.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.rejectBtn).getVisibility());

        click(submit);
        awaitToast("发车成功！");
        // The delivery message request can reach the server after the toast, so the test waits
        // until the server has recorded it rather than asserting at once.
        waitUntil("the delivery message", () -> !ZjjkServer.records("sendDeliveryMessage").isEmpty());
        assertEquals("PD001", ZjjkServer.records("sendDeliveryMessage").get(0).params.get("jobid"));
        assertEquals(3, ZjjkServer.orderStatus("PD001"));
        // order() syncs from the server again, so this checks the status as it is listed after a
        // fresh sync.
        assertEquals(3, order("PD001").status);
        // After dispatch the screen starts the task detail for the order's first job; follow
        // checks the class of the started activity and starts it.
        FragmentAct_TaskDetail detail = follow(list, FragmentAct_TaskDetail.class);
        assertEquals("J0011", ((Job) detail.getIntent().getSerializableExtra("Job")).jobId);
        assertEquals(View.GONE, list.findViewById(R.id.btnContainerLL).getVisibility());

        ListView jobs = list.findViewById(R.id.job_lv);
        // Robolectric's ListView lays out no rows until populateItems, so getChildAt(0) would be
        // null without this call.
        shadowOf(jobs).populateItems();
        click(jobs.getChildAt(0).findViewById(R.id.contactphone));
        // Tapping the row's contact phone asks for the dialer with a tel: URI; it does not place a
        // call.
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    /** A row that showed a finished job, recycled by the list for an unfinished one, hides its re-report button. */
    @Test
    public void aRowRecycledFromAFinishedJobShowsNoReportButton() throws Exception {
        takeCar();
        TruckOrder order = order("PD003");
        order.jobList.get(0).status = 6; // 已完成
        Act_JobList list = start(Act_JobList.class, new Intent(RuntimeEnvironment.getApplication(), Act_JobList.class)
                .putExtra("TruckOrder", order));
        ListView jobs = list.findViewById(R.id.job_lv);
        // Calling getView with a null convertView builds a fresh row for the finished first job.
        // Passing that row back for position 1 reuses it, which reaches the adapter's recycling
        // path without any scrolling.
        View row = jobs.getAdapter().getView(0, null, jobs);
        assertEquals(View.VISIBLE, row.findViewById(R.id.reReportingExceptionRL).getVisibility());
        row = jobs.getAdapter().getView(1, row, jobs);
        assertEquals(View.GONE, row.findViewById(R.id.reReportingExceptionRL).getVisibility());
    }

    @Test
    public void rejectingAnOrderNeedsAReasonAndTakesItOffTheList() throws Exception {
        takeCar();
        Act_JobList list = open("PD007");
        click(list.findViewById(R.id.rejectBtn));
        // The reject button opens an input dialog, and pressing OK while the reason is empty
        // leaves the dialog showing.
        Dialog reason = ShadowDialog.getLatestDialog();
        click(reason.findViewById(R.id.ok));
        assertTrue(reason.isShowing());

        ((EditText) reason.findViewById(R.id.dialog_input_et)).setText("车辆故障");
        click(reason.findViewById(R.id.ok));
        awaitToast("拒绝成功！");
        // The rejection reaches the server as status 12, with the typed reason in returnReason,
        // and the order is deleted from TruckOrderTable.
        assertEquals(12, ZjjkServer.orderStatus("PD007"));
        assertEquals("车辆故障", ZjjkServer.records("reject").get(0).params.get("returnReason"));
        assertFalse(TruckOrderTable.isExist("PD007"));
        assertEquals(View.GONE, list.findViewById(R.id.btnContainerLL).getVisibility());
    }
}
