/*
 * Robolectric tests for the task-detail screen (FragmentAct_TaskDetail) and the screens it opens,
 * run against ZjjkServer through helpers inherited from JobScreens. The main button's label names
 * the next step. Each click sends that step, sometimes after an address pick or a result from
 * another screen, and the label moves on to the next step. Steps that fail can be kept through the
 * QueRenDialog. The kept steps are counted on FragmentAct_MyTask's banner and sent in their
 * original order when it is tapped. STEPS drives a table test of button labels with no server
 * involved. The remaining tests cover the estimate-time screen, route planning, and the barcode
 * screen, whose images are read back with ZXing.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.db.TruckOrderTable;
import com.garlerel.zjjk.view.QueRenDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Every test that talks to ZjjkServer calls takeCar() first.
 */
public class TaskDetailTest extends JobScreens {

    private static String text(Activity a, int id) {
        // Buttons are TextViews too, so this also reads button labels.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The button "稍候再提交" offers after a failed step: yes, keep it. */
    private static void keepForLater() {
        // The failure dialog appears asynchronously. The check needs both a QueRenDialog and
        // isShowing, so an older dialog cannot satisfy the wait.
        waitUntil("the failure dialog", () -> ShadowDialog.getLatestDialog() instanceof QueRenDialog && ShadowDialog.getLatestDialog().isShowing());
        // dialog_btn1 is the keep-it answer.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1));
    }

    @Test
    public void aPickPersonJobWalksItsLocatedStepsAndTheDoneOrderMovesToTheFinishedList() throws Exception {
        takeCar();
        FragmentAct_MyTask myTask = start(FragmentAct_MyTask.class);
        click(myTask.findViewById(R.id.page_2_rbtn));
        // Index 1 is the finished list. Waiting for its six starting rows first means the later
        // contains check sees a real change.
        ListView finished = MyTaskTest.list(myTask, 1);
        waitUntil("the finished rows", () -> MyTaskTest.rows(finished).size() == 6);

        TruckOrder o = order("PD004");
        FragmentAct_TaskDetail d = start(FragmentAct_TaskDetail.class, detail(o, job(o, "J0041")));
        assertEquals("任务单号：RW0041", text(d, R.id.jobCode));
        assertEquals("接送人", text(d, R.id.jobType));
        assertEquals("人员数量：3 (人)", text(d, R.id.goodsCount));
        assertEquals("执行车辆：浙A12345", text(d, R.id.plateNum));
        // A job without a partner hides the navigation row; the paired test below expects it
        // visible.
        assertEquals(View.GONE, d.findViewById(R.id.navigationLL).getVisibility());
        Button submit = d.findViewById(R.id.submitBtn);
        assertEquals("接人", submit.getText().toString());
        click(submit);
        // Each step of this job needs an address, so the first choice is picked.
        pickFirstAddress();
        awaitToast("接人成功！");
        assertEquals("送达", submit.getText().toString());
        click(submit);
        pickFirstAddress();
        awaitToast("送达成功！");

        assertEquals(Arrays.asList("pickPerson", "deliveryPerson"), ZjjkServer.steps("J0041"));
        // The address sent with delivery is the one picked in the dialog.
        assertEquals("上海市浦东新区港城路88号", ZjjkServer.records("deliveryPerson").get(0).params.get("address"));
        // After the last step the button row is hidden. The order also leaves TruckOrderTable and
        // moves from list 0 to list 1 under the row text PD20240004.
        assertEquals(View.GONE, d.findViewById(R.id.btnContainerLL).getVisibility());
        assertFalse(TruckOrderTable.isExist("PD004"));
        waitUntil("PD20240004", () -> MyTaskTest.rows(finished).contains("PD20240004"));
        assertFalse(MyTaskTest.rows(MyTaskTest.list(myTask, 0)).contains("PD20240004"));
    }

    @Test
    public void aPairedJobShowsItsPartnerAndTheContainerStepTakesItsScreensResult() throws Exception {
        takeCar();
        TruckOrder o = order("PD005");
        FragmentAct_TaskDetail d = start(FragmentAct_TaskDetail.class, detail(o, job(o, "J0051")));
        assertEquals(View.VISIBLE, d.findViewById(R.id.navigationLL).getVisibility());
        // Page 1 holds the partner job, identified by its RW0052 code.
        List<Fragment> pages = d.getSupportFragmentManager().getFragments();
        assertEquals("任务单号：RW0052", ((TextView) pages.get(1).getView().findViewById(R.id.jobCode)).getText().toString());

        // The button lives on page 0's fragment view, not on the activity's own layout.
        Button submit = pages.get(0).getView().findViewById(R.id.submitBtn);
        assertEquals("报箱号", submit.getText().toString());
        click(submit);
        // This step starts Act_SubmitContainerNo for result and passes the job under "job".
        ShadowActivity.IntentForResult report = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(Act_SubmitContainerNo.class.getName(), report.intent.getComponent().getClassName());
        assertEquals("J0051", ((Job) report.intent.getSerializableExtra("job")).jobId);
        shadowOf(d).receiveResult(report.intent, Activity.RESULT_OK, new Intent());
        // idle() lets the work queued by the result finish before the label and status are read.
        idle();
        assertEquals("到达", submit.getText().toString());
        // The stored job status becomes 3 after the container screen returns RESULT_OK.
        assertEquals(3, job(TruckOrderTable.getById("PD005"), "J0051").status);
    }

    @Test
    public void aFailedStepKeptForLaterIsCountedOnTheBannerAndATapReplaysTheKeptOnesInOrder() throws Exception {
        takeCar();
        TruckOrder o = order("PD003");
        FragmentAct_TaskDetail d = start(FragmentAct_TaskDetail.class, detail(o, job(o, "J0031")));
        Button submit = d.findViewById(R.id.submitBtn);
        // The arrival fails. It is kept, yet the label still advances to the next step.
        ZjjkServer.failNext("submitArrive", -5, "服务器繁忙");
        click(submit); // 到达
        pickFirstAddress();
        keepForLater();
        assertEquals("加挂", submit.getText().toString());
        ZjjkServer.failNext("addTrailer", -5, "服务器繁忙");
        click(submit); // the kept arrival goes first, then the trailer fails and is kept
        keepForLater();
        assertEquals("返场", submit.getText().toString());
        // Only the arrival reached the server. The kept arrival was sent first, and the trailer
        // step then failed and was kept.
        assertEquals(Arrays.asList("submitArrive"), ZjjkServer.steps("J0031"));

        TruckOrder two = order("PD002");
        Act_JobList list = start(Act_JobList.class,
                new Intent(RuntimeEnvironment.getApplication(), Act_JobList.class).putExtra("TruckOrder", two));
        // The job list's dispatch fails and is kept too, so two kept steps remain: the trailer and
        // the dispatch.
        ZjjkServer.failNext("dispatchCar", -5, "服务器繁忙");
        click(list.findViewById(R.id.submitBtn)); // 发车
        keepForLater();

        FragmentAct_MyTask myTask = start(FragmentAct_MyTask.class);
        assertEquals("您有2条任务操作未提交，点击提交", text(myTask, R.id.warningTV));
        click(myTask.findViewById(R.id.warningLL));
        awaitToast("缓存任务操作提交成功！");
        List<String> sent = new ArrayList<String>();
        for (ZjjkServer.Record r : ZjjkServer.records()) sent.add(r.action);
        // The last two records show the tap replayed the kept steps in the order they were kept.
        assertEquals(Arrays.asList("addTrailer", "dispatchCar"), sent.subList(sent.size() - 2, sent.size()));
        ZjjkServer.Record trailer = ZjjkServer.records("addTrailer").get(0);
        assertEquals("TR0031", trailer.params.get("trailerId"));
        assertEquals(8, ZjjkServer.jobStatus("J0031"));
        assertEquals(3, ZjjkServer.orderStatus("PD002"));
        // Once the replay succeeds, the banner is hidden.
        assertEquals(View.GONE, myTask.findViewById(R.id.warningLL).getVisibility());

        click(submit); // 返场
        awaitToast("任务已成功完成！");
        // The return step finishes the job with server status 6.
        assertEquals(6, ZjjkServer.jobStatus("J0031"));
    }

    @Test
    public void aTwoWayPickUpArrivesLoadsAndThrowsItsTrailerThenTheTrailerPointsOpen() throws Exception {
        takeCar();
        Act_JobList list = start(Act_JobList.class,
                new Intent(RuntimeEnvironment.getApplication(), Act_JobList.class).putExtra("TruckOrder", order("PD002")));
        click(list.findViewById(R.id.submitBtn)); // 发车
        awaitToast("发车成功！");
        // After dispatch, the job list starts the detail screen for its first job.
        Intent first = shadowOf(list).getNextStartedActivity();
        ((Job) first.getSerializableExtra("Job")).trailerAllowed = 1; // a job that may leave its trailer
        FragmentAct_TaskDetail d = start(FragmentAct_TaskDetail.class, first);
        Button submit = d.findViewById(R.id.submitBtn);
        assertEquals("到达", submit.getText().toString());
        click(submit);
        pickFirstAddress();
        awaitToast("到达成功！");
        assertEquals("完成装货", submit.getText().toString());
        click(submit);
        awaitToast("完成装货成功！");
        assertEquals("甩挂", submit.getText().toString());
        click(submit);
        pickFirstAddress();
        awaitToast("甩挂成功！");

        // Three steps are sent in order. The order then reaches status 10, leaves TruckOrderTable,
        // and both screens close.
        assertEquals(Arrays.asList("submitArrive", "loadedGoods", "throwTrailer"), ZjjkServer.steps("J0021"));
        assertEquals(10, ZjjkServer.orderStatus("PD002"));
        assertFalse(TruckOrderTable.isExist("PD002"));
        assertTrue(d.isFinishing());
        assertTrue(list.isFinishing());
        // follow() checks that Act_DotList was opened next.
        follow(d, Act_DotList.class);
    }

    /** {job type, job status, work type, tallying, trailer allowed, label, estimate button} */
    private static final Object[][] STEPS = {
            {2, 2, 3, 0, 0, "确认箱号", null},
            {1, 2, 1, 0, 0, "到达", null},
            {1, 4, 3, 1, 0, "理货", "预计装货时间"},
            {2, 4, 3, 0, 0, "签收", "预计卸货时间"},
            {1, 25, 3, 1, 0, "完成装货", null},
            {5, 4, 3, 0, 0, "完成", null},
            {2, 5, 3, 0, 1, "甩挂", null},
            {1, 23, 3, 0, 0, "返场", null},
    };

    @Test
    public void theMainButtonFollowsTheStepTableByJobTypeStatusAndTurn() {
        // Each row builds a one-job order. Column 2 goes into the TruckOrder argument the table
        // header calls work type.
        for (Object[] s : STEPS) {
            Job job = new Job();
            job.jobId = "J1";
            job.jobCode = "RW1";
            job.jobType = (Integer) s[0];
            job.status = (Integer) s[1];
            job.isTallying = (Integer) s[3];
            job.trailerAllowed = (Integer) s[4];
            TruckOrder o = new TruckOrder("P1", "PD1", 0, "1001", "", 3, "", 0, 0, "", "浙A12345", (Integer) s[2],
                    new ArrayList<Job>(Arrays.asList(job)));
            FragmentAct_TaskDetail d = start(FragmentAct_TaskDetail.class, detail(o, job));
            // The row's text is the assertion message, so a failure names the table row that
            // broke.
            String row = Arrays.toString(s);
            assertEquals(row, s[5], text(d, R.id.submitBtn));
            Button estimate = d.findViewById(R.id.estimateTimeBtn);
            // The estimate button is visible only when column 6 is set, and then it carries that
            // text.
            assertEquals(row, s[6] == null ? View.GONE : View.VISIBLE, estimate.getVisibility());
            if (s[6] != null) assertEquals(row, s[6], estimate.getText().toString());
        }

        // Both jobs have status 2, but only the job with sequence 1 has its turn.
        Job first = new Job(), second = new Job();
        first.jobId = "J1";
        first.jobSequence = 1;
        first.status = 2;
        second.jobId = "J2";
        second.jobSequence = 2;
        second.status = 2;
        TruckOrder o = new TruckOrder("P1", "PD1", 0, "1001", "", 3, "", 0, 0, "", "", 3,
                new ArrayList<Job>(Arrays.asList(first, second)));
        assertEquals(View.GONE, start(FragmentAct_TaskDetail.class, detail(o, second))
                .findViewById(R.id.btnContainerLL).getVisibility()); // not its turn yet
        // The same order with status 2 hides the button row even for the first job.
        o.status = 2;
        assertEquals(View.GONE, start(FragmentAct_TaskDetail.class, detail(o, first))
                .findViewById(R.id.btnContainerLL).getVisibility()); // order not dispatched
    }

    @Test
    public void theEstimatedLoadingTimeIsPickedAndSentAndAnEmptyDurationIsRefused() throws Exception {
        takeCar();
        TruckOrder o = order("PD001");
        Act_SubmitEstimateTime a = start(Act_SubmitEstimateTime.class, new Intent(RuntimeEnvironment.getApplication(),
                Act_SubmitEstimateTime.class).putExtra("job", job(o, "J0011")));
        assertEquals("预计装货时间", text(a, R.id.title_tv));
        // Submitting with nothing filled sends no estimateTime request.
        click(a.findViewById(R.id.subEstimateLL));
        assertTrue(ZjjkServer.records("estimateTime").isEmpty());

        click(a.findViewById(R.id.estimateStartTimeET));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        int[][] set = {{R.id.year, 2030}, {R.id.month, 1}, {R.id.day, 5}, {R.id.hour, 7}, {R.id.mins, 5}};
        // The picker's month value 1 means January. The sent time below is Calendar.JANUARY (0),
        // and the field shows "01".
        for (int[] p : set) ((NumberPicker) picker.findViewById(p[0])).setValue(p[1]);
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        // The shown text pads the month and day but not the hour or minute: 7 and 5 appear as
        // "7:5".
        assertEquals("2030-01-05 7:5", text(a, R.id.estimateStartTimeET));
        ((EditText) a.findViewById(R.id.estimateTimeET)).setText("2.5");
        click(a.findViewById(R.id.subEstimateLL));
        awaitToast("提交成功！");
        assertTrue(a.isFinishing());
        ZjjkServer.Record sent = ZjjkServer.records("estimateTime").get(0);
        // The start time is sent as epoch milliseconds for 2030-01-05 07:05 in the default time
        // zone, written as a decimal string.
        assertEquals(new GregorianCalendar(2030, Calendar.JANUARY, 5, 7, 5).getTimeInMillis() + "",
                sent.params.get("estimateStartTime"));
        assertEquals("2.5", sent.params.get("estimateTime"));
    }

    @Test
    public void routePlanningOpensFromAnUnfinishedJob() throws Exception {
        takeCar();
        TruckOrder o = order("PD003");
        FragmentAct_TaskDetail d = start(FragmentAct_TaskDetail.class, detail(o, job(o, "J0031")));
        click(d.findViewById(R.id.right_btn));
        // The route plan receives the job under the extra name "Job".
        Act_RoutePlan plan = follow(d, Act_RoutePlan.class);
        assertEquals("J0031", ((Job) plan.getIntent().getSerializableExtra("Job")).jobId);
    }

    private static String decode(ImageView v) throws Exception {
        // The picture must be a BitmapDrawable, or the cast fails.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // The pixels are copied row by row as ARGB ints. RGBLuminanceSource turns them into the
        // grey levels ZXing scans.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // MultiFormatReader tries each supported format, so the same call reads both the QR code
        // and the barcode. It throws when neither is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void theJobCodeIsShownAsQrCodeAndBarcode() throws Exception {
        takeCar();
        TruckOrder o = order("PD003");
        FragmentAct_TaskDetail d = start(FragmentAct_TaskDetail.class, detail(o, job(o, "J0031")));
        click(d.findViewById(R.id.generateBarcodeRL));
        Act_GenerateBarcode codes = follow(d, Act_GenerateBarcode.class);
        assertEquals("任务单号", text(codes, R.id.title_tv));
        assertEquals("RW0031", text(codes, R.id.jobCodeTv));
        assertEquals("RW0031", decode(codes.findViewById(R.id.eachBarcodeIV)));
        // Both images must decode to the job code shown as text.
        assertEquals("RW0031", decode(codes.findViewById(R.id.barcodeIV)));
    }
}
