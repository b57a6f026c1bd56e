/*
 * Drives the receipt-signing screen Act_SubmitReceipt for job J0052 against ZjjkServer, using
 * Job12Support to sign in, mark the job arrived and start the screen with its job extra. A sign
 * needs a receipt number fetched by the screen, a receipt type, a code checked by the server, a
 * signature from Act_Signature and at least one photo; the sent request is compared field by
 * field, with its uploads in order. Photos come from ScreenTests.camera, which answers each
 * capture request with a solid colour. Other tests cover keeping a failed sign for later replay,
 * retaking photos after a failed sign, and opening the screen without its job.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static com.garlerel.zjjk.ScreenTests.camera;
import static com.garlerel.zjjk.activity.Job12Support.answer;
import static com.garlerel.zjjk.activity.Job12Support.job;
import static com.garlerel.zjjk.activity.Job12Support.keepForLater;
import static com.garlerel.zjjk.activity.Job12Support.last;
import static com.garlerel.zjjk.activity.Job12Support.replay;
import static com.garlerel.zjjk.activity.Job12Support.pick;
import static com.garlerel.zjjk.activity.Job12Support.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.view.QueRenDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class ReceiptTest {

    @Test
    public void signsTheReceiptWithTheFetchedNumberACheckedCodeTheSignatureAndPhotos() throws Exception {
        Job12Support.signIn();
        Job12Support.arrive("J0052");
        Act_SubmitReceipt act = start(Act_SubmitReceipt.class, "job", job("J0052"));
        EditText receiptNo = act.findViewById(R.id.receiptNoET);
        // The receipt number is fetched from the server after the screen opens, so the test waits
        // for the field to fill.
        waitUntil("回单号", () -> receiptNo.length() > 0);
        assertEquals("HD20240052", receiptNo.getText().toString());
        act.findViewById(R.id.receiptTypeLL).performClick();
        // Picks the first receipt type; it is sent later as the receiptType param.
        pick(0);
        EditText code = act.findViewById(R.id.verificationCodeET);
        // The server rejects a wrong code with a failure toast; the same field then takes 5252,
        // which the server accepts for this job.
        code.setText("1234");
        act.findViewById(R.id.validateSignCodeTV).performClick();
        waitUntil("验证码错误", () -> "请求失败，验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("5252");
        act.findViewById(R.id.validateSignCodeTV).performClick();
        waitUntil("校验正确", () -> "校验正确！".equals(ShadowToast.getTextOfLatestToast()));
        act.findViewById(R.id.submitLL).performClick();
        // Without a photo, the submit is refused before any request is sent.
        assertEquals("请至少拍摄一张照片", ShadowToast.getTextOfLatestToast());

        GridView photos = act.findViewById(R.id.picGV);
        // With no photos yet, position 0 is the add cell, which opens the camera.
        photos.performItemClick(null, 0, 0);
        camera(act, 0xff3366cc);
        // The photo's bytes are kept so they can be compared with the upload later.
        byte[] photo = Files.readAllBytes(((File) photos.getAdapter().getItem(0)).toPath());
        act.findViewById(R.id.signatrueLL).performClick();
        sign(shadowOf(act).getNextStartedActivity());
        assertEquals(3, photos.getAdapter().getCount()); // signature, photo, add cell
        act.findViewById(R.id.submitLL).performClick();
        waitUntil("签收", act::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("签收成功！", ShadowToast.getTextOfLatestToast());
        ZjjkServer.Record sent = last("submitSign");
        assertEquals("HD20240052", sent.params.get("receiptNumber"));
        assertEquals("客户回单", sent.params.get("receiptType"));
        assertEquals("5252", sent.params.get("verifyCode"));
        // There are two uploads: the signature at index 0, tagged with the submitSign action, and
        // the photo at index 1, byte for byte the one taken.
        assertEquals(2, sent.fileIds.size());
        assertEquals("submitSign", ZjjkServer.upload(sent.fileIds.get(0)).actionKey);
        assertArrayEquals(photo, ZjjkServer.upload(sent.fileIds.get(1)).bytes); // the signature goes first
        assertEquals(5, ZjjkServer.jobStatus("J0052"));
    }

    /** The driver signs on Act_Signature and saves. */
    private static void sign(Intent started) {
        // The started intent must target Act_Signature; the signature screen is then built from
        // that same intent.
        assertEquals(Act_Signature.class.getName(), started.getComponent().getClassName());
        Act_Signature screen = Robolectric.buildActivity(Act_Signature.class, started).setup().get();
        View pad = screen.findViewById(R.id.signature_pad);
        // One stroke made of a down, two moves and an up, all sharing one down time, so the pad
        // has ink to save.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 80, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 140, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 160, 100, 0));
        screen.findViewById(R.id.save_button).performClick();
        // Idling the main looper lets posted work from the save run before the photo grid is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Kept for later when the sign request fails: replayed by the banner's sync with its photo. */
    @Test
    public void aFailedSignKeptForLaterIsReplayedWithItsPhotos() throws Exception {
        Job12Support.signIn();
        Job12Support.arrive("J0052");
        Act_SubmitReceipt act = start(Act_SubmitReceipt.class, "job", job("J0052"));
        waitUntil("回单号", () -> ((EditText) act.findViewById(R.id.receiptNoET)).length() > 0);
        ((GridView) act.findViewById(R.id.picGV)).performItemClick(null, 0, 0);
        camera(act, 0xff3366cc);
        // Only the next submitSign call fails.
        ZjjkServer.failNext("submitSign", -5, "服务器繁忙");
        act.findViewById(R.id.submitLL).performClick();
        // keepForLater chooses to keep the failed request, and the screen still reports RESULT_OK.
        keepForLater();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The kept request is the first of the job request caches.
        assertEquals(12, RequestCacheTable.getJobRequestCaches().get(0).requestId);

        // replay sends it. No receipt type was picked in this test, so the screen's default type
        // goes out with the single photo.
        replay();
        ZjjkServer.Record sent = last("submitSign");
        assertEquals("物流回单", sent.params.get("receiptType"));
        assertEquals(1, sent.fileIds.size());
        assertEquals(5, ZjjkServer.jobStatus("J0052"));
    }

    /** Opened without its job, the screen closes at once, and closing it goes through. */
    @Test
    public void withoutItsJobTheScreenCloses() {
        // Built with no intent extras: the screen finishes during setup and shows an error toast.
        ActivityController<Act_SubmitReceipt> screen = Robolectric.buildActivity(Act_SubmitReceipt.class).setup();
        assertTrue(screen.get().isFinishing());
        assertEquals("数据出错", ShadowToast.getTextOfLatestToast());
        // Pausing, stopping and destroying must still complete on a screen that never loaded its
        // job.
        screen.pause().stop().destroy();
    }

    /** After a failed sign, one more photo and a retake of the sent one: the photos shown are the ones sent. */
    @Test
    public void photosTakenOrRetakenAfterAFailedSignAreTheOnesSent() throws Exception {
        Job12Support.signIn();
        Job12Support.arrive("J0052");
        Act_SubmitReceipt act = start(Act_SubmitReceipt.class, "job", job("J0052"));
        waitUntil("回单号", () -> ((EditText) act.findViewById(R.id.receiptNoET)).length() > 0);
        GridView photos = act.findViewById(R.id.picGV);
        photos.performItemClick(null, 0, 0);
        camera(act, 0xff3366cc);
        // The first photo's file is remembered so it can be found again after the grid changes.
        File first = (File) photos.getAdapter().getItem(0);
        ZjjkServer.failNext("submitSign", -5, "服务器繁忙");
        act.findViewById(R.id.submitLL).performClick();
        waitUntil("失败提示", () -> ShadowDialog.getLatestDialog() instanceof QueRenDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick(); // not kept for later

        // With one photo in the grid, position 1 is the add cell, so this takes a second photo.
        photos.performItemClick(null, 1, 1);
        camera(act, 0xff33cc66);
        // The first photo's position is searched for rather than assumed, because adding the new
        // photo can move it.
        int at = 0;
        while (!first.equals(photos.getAdapter().getItem(at))) at++;
        photos.performItemClick(null, at, at);
        // Tapping an existing photo opens Act_ImagePreview for a result: its camera menu item
        // retakes the photo, left_btn goes back, and answer hands the preview's result to the
        // receipt screen.
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        Act_ImagePreview preview = Robolectric.buildActivity(Act_ImagePreview.class, started).setup().get();
        ImagePreviewTest.menu(preview, R.id.cameraLL).performClick();
        camera(preview, 0xffcc6633);
        preview.findViewById(R.id.left_btn).performClick();
        answer(act, started, preview);
        act.findViewById(R.id.submitLL).performClick();
        waitUntil("签收", act::isFinishing);

        // The first two grid cells are the photos. Their file names must equal, in order, the
        // names of the files uploaded with the final sign, so the retake replaced the old file in
        // what was sent.
        List<String> shown = new ArrayList<String>();
        List<String> sent = new ArrayList<String>();
        for (int i = 0; i < 2; i++) shown.add(((File) photos.getAdapter().getItem(i)).getName());
        for (String id : last("submitSign").fileIds) sent.add(ZjjkServer.upload(id).fileName);
        assertEquals(shown, sent);
    }
}
