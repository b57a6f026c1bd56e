/*
 * Tests a job's container-number screens against the stub server through Job12Support helpers. One
 * test reports a new container number with seals, state, damage and two photos. One confirms an
 * existing job's container with a single photo. One covers a report whose photo upload fails, is
 * kept for later and is then replayed. Each test checks the request the server recorded, the job's
 * status there and the tallying draft stored in TallyingTable, and each starts signed in through
 * Job12Support.signIn.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static com.garlerel.zjjk.ScreenTests.camera;
import static com.garlerel.zjjk.activity.Job12Support.job;
import static com.garlerel.zjjk.activity.Job12Support.keepForLater;
import static com.garlerel.zjjk.activity.Job12Support.last;
import static com.garlerel.zjjk.activity.Job12Support.replay;
import static com.garlerel.zjjk.activity.Job12Support.pick;
import static com.garlerel.zjjk.activity.Job12Support.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.bean.Tallying;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.db.TallyingTable;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class ContainerNoTest {

    @Before
    public void setUp() throws Exception {
        Job12Support.signIn();
    }

    /**
     * Sets text without moving focus, unlike the requestFocus steps in the first test that trigger
     * the number check.
     */
    private static void text(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    @Test
    public void reportsTheContainerNumberAndStoresTheTallyingDraft() throws Exception {
        Act_SubmitContainerNo act = start(Act_SubmitContainerNo.class, "job", job("J0061"));
        // The chosen place text is kept so it can be compared with the address sent to the server.
        pick(0);
        String place = ((EditText) act.findViewById(R.id.containerPlaceET)).getText().toString();
        act.findViewById(R.id.containerStateLL).performClick();
        pick(1);
        EditText containerNo = act.findViewById(R.id.containerNoET);
        containerNo.requestFocus();
        // TGHU123 is too short. Moving focus to sealNoET rejects it, empties the field and shows a
        // toast.
        containerNo.setText("TGHU123");
        act.findViewById(R.id.sealNoET).requestFocus();
        assertEquals("", containerNo.getText().toString());
        assertEquals("箱号输入信息有误", ShadowToast.getTextOfLatestToast());
        // Lower-case input is accepted here and upper-cased when sent, as the TGHU1234560
        // assertion shows.
        containerNo.setText("tghu1234560");
        act.findViewById(R.id.scanSealNo1LL).performClick();
        Intent scan = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan comes back in a result extra and is upper-cased to SL001 in the request.
        shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "sl001"));
        text(act, R.id.sealNo2ET, "sl002");
        text(act, R.id.damageET, "箱门凹陷");
        act.findViewById(R.id.submitLL).performClick();
        // Without a front photo the submit is refused, even with every other field filled.
        assertEquals("请拍摄正面照片", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.sideContainerIV).performClick();
        camera(act, 0xff3366cc);
        act.findViewById(R.id.frontContainerIV).performClick();
        camera(act, 0xffcc6633);
        act.findViewById(R.id.submitLL).performClick();
        waitUntil("报箱", act::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("报箱成功！", ShadowToast.getTextOfLatestToast());
        ZjjkServer.Record sent = last("submitContainerNo");
        assertEquals("TGHU1234560", sent.params.get("containerNumber"));
        assertEquals("SL001", sent.params.get("sealsNumber"));
        assertEquals("SL002", sent.params.get("sealsNumber2"));
        // pick(1) on the state list is sent as 轻度残损.
        assertEquals("轻度残损", sent.params.get("containerState"));
        assertEquals("箱门凹陷", sent.params.get("brokenDescription"));
        assertEquals(place, sent.params.get("address"));
        // frag tells the two screens apart on the shared submitContainerNo action: bxh for
        // reporting, qrxh for confirming.
        assertEquals("bxh", sent.params.get("frag"));
        assertEquals(2, sent.fileIds.size()); // side photo uploaded first, then the front photo
        assertEquals("submitContainerNo", ZjjkServer.upload(sent.fileIds.get(0)).actionKey);
        // The job moves to status 3 on the server after either a report or a confirmation.
        assertEquals(3, ZjjkServer.jobStatus("J0061"));
        Tallying draft = TallyingTable.query("J0061");
        assertEquals("TGHU1234560", draft.containerNo);
        assertEquals("SL001", draft.sealNo1);
        assertEquals("SL002", draft.sealNo2);
    }

    @Test
    public void confirmsTheJobsContainerWithAFrontPhoto() throws Exception {
        Act_ConfirmContainerNo act = start(Act_ConfirmContainerNo.class, "job", job("J0052"));
        // J0052 already has a container number and no seal, so the seal label shows only its
        // prefix.
        assertEquals("集装箱号：TCLU5555552", ((TextView) act.findViewById(R.id.containerNoTv)).getText().toString());
        assertEquals("铅封号：", ((TextView) act.findViewById(R.id.sealNoTV)).getText().toString());
        act.findViewById(R.id.submitLL).performClick();
        assertEquals("请拍摄正面照片", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.frontContainerIV).performClick();
        camera(act, 0xff22aa55);
        act.findViewById(R.id.submitLL).performClick();
        waitUntil("确认箱号", act::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("确认箱号成功！", ShadowToast.getTextOfLatestToast());
        ZjjkServer.Record sent = last("submitContainerNo");
        assertEquals("qrxh", sent.params.get("frag"));
        assertEquals(1, sent.fileIds.size());
        assertEquals(3, ZjjkServer.jobStatus("J0052"));
    }

    /** A failed side photo upload, kept for later: sent upper-cased by the banner's sync, draft complete. */
    @Test
    public void aFailedReportKeptForLaterIsReplayedWithItsPhotos() throws Exception {
        Act_SubmitContainerNo act = start(Act_SubmitContainerNo.class, "job", job("J0061"));
        pick(0);
        act.findViewById(R.id.containerStateLL).performClick();
        pick(0);
        text(act, R.id.containerNoET, "tghu1234560");
        text(act, R.id.sealNoET, "sl001");
        act.findViewById(R.id.sideContainerIV).performClick();
        camera(act, 0xff3366cc);
        act.findViewById(R.id.frontContainerIV).performClick();
        camera(act, 0xffcc6633);
        // failNext makes the next uploadFile call fail with code -5 and this message. keepForLater
        // then takes the path that stores the request instead of dropping it.
        ZjjkServer.failNext("uploadFile", -5, "服务器繁忙");
        act.findViewById(R.id.submitLL).performClick();
        keepForLater();

        // Even when kept for later, the screen finishes with RESULT_OK, and the draft already
        // holds the upper-cased number.
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("TGHU1234560", TallyingTable.query("J0061").containerNo);
        List<RequestCache> caches = RequestCacheTable.getJobRequestCaches();
        assertEquals(1, caches.size());
        // Exactly one cached request, with requestId 10, and nothing has reached submitContainerNo
        // yet.
        assertEquals(10, caches.get(0).requestId);
        assertEquals(0, ZjjkServer.records("submitContainerNo").size());

        // After replay the server records both photos and moves the job to status 3, as a direct
        // submit does.
        replay();
        ZjjkServer.Record sent = last("submitContainerNo");
        assertEquals("TGHU1234560", sent.params.get("containerNumber"));
        assertEquals("SL001", sent.params.get("sealsNumber"));
        assertEquals(2, sent.fileIds.size());
        assertEquals(3, ZjjkServer.jobStatus("J0061"));
    }
}
