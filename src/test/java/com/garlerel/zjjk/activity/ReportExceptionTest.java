/*
 * Drives Act_ReportException for job J0051 against ZjjkServer after a Job12Support sign-in,
 * covering the form's checks, its attachments and its failure paths. A report needs a stage, type,
 * reason, delay and at least one photo; a voice note from the record dialog and a video from
 * Act_Video can join it, and the sent params and uploads are checked in order. Other tests run
 * without a location fix, without a video folder, after a failed report that is retried with a new
 * photo, and after a report kept for later and replayed. The location fix is controlled through a
 * system property, which the @After step clears.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.activity.Job12Support.answer;
import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static com.garlerel.zjjk.ScreenTests.camera;
import static com.garlerel.zjjk.activity.Job12Support.job;
import static com.garlerel.zjjk.activity.Job12Support.keepForLater;
import static com.garlerel.zjjk.activity.Job12Support.last;
import static com.garlerel.zjjk.activity.Job12Support.replay;
import static com.garlerel.zjjk.activity.Job12Support.pick;
import static com.garlerel.zjjk.activity.Job12Support.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.video.Act_Video;
import com.garlerel.zjjk.view.QueRenDialog;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class ReportExceptionTest {

    @Before
    public void setUp() throws Exception {
        Job12Support.signIn();
    }

    @After
    public void clearFix() throws Exception {
        // The property is process-wide, so clearing it keeps one test's no-fix setting from
        // reaching the next test.
        System.clearProperty(LocationClient.FIX_PROPERTY);
    }

    @Test
    public void reportsAnExceptionWithPhotoVoiceNoteAndVideo() throws Exception {
        Act_ReportException act = start(Act_ReportException.class, "job", job("J0051"));
        // The screen opens with a stage dialog, and the first stage is picked.
        pick(0);
        act.findViewById(R.id.submitLL).performClick(); // no type yet
        act.findViewById(R.id.exceptionTypeLL).performClick();
        pick(0);
        act.findViewById(R.id.submitLL).performClick(); // no reason yet
        act.findViewById(R.id.exceptionReasonLL).performClick();
        pick(3);
        act.findViewById(R.id.submitLL).performClick(); // no delay yet
        ((EditText) act.findViewById(R.id.delayET)).setText("30");
        act.findViewById(R.id.submitLL).performClick();
        // Once type, reason and delay are set, a missing photo is the last refusal, and nothing
        // has been uploaded yet.
        assertEquals("请至少拍摄一张照片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ZjjkServer.uploads().size());
        ((EditText) act.findViewById(R.id.inputDescriptionET)).setText("发动机故障，等待救援");
        ((CheckBox) act.findViewById(R.id.workingCB)).setChecked(true);

        // voice note: recording starts with the dialog, ok stops it, the note plays back, ok keeps it
        act.findViewById(R.id.recordBtn).performClick();
        // Opening the record dialog starts recording; its ok button stops it and leaves one file,
        // named with the record_ prefix, in the recorder folder.
        Dialog record = ShadowDialog.getLatestDialog();
        record.findViewById(R.id.ok).performClick();
        File[] notes = FilePathUtil.getRecorderPath().listFiles((dir, name) -> name.startsWith("record_"));
        assertEquals(1, notes.length);
        // The shadow player is told this file lasts 1000 ms, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(notes[0].getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        record.findViewById(R.id.playLl).performClick();
        // During playback the tip text changes to the stop prompt; the next tap stops playback and
        // ok keeps the note.
        assertEquals("点击停止", ((TextView) record.findViewById(R.id.tipTv)).getText().toString());
        record.findViewById(R.id.playLl).performClick();
        record.findViewById(R.id.ok).performClick();

        // video: Act_Video through the video camera
        act.findViewById(R.id.videoBtn).performClick();
        // The video button starts Act_Video, which in turn starts VideoCaptureActivity for a
        // result.
        Act_Video video = Robolectric.buildActivity(Act_Video.class, shadowOf(act).getNextStartedActivity()).setup().get();
        video.findViewById(R.id.btn_capturevideo).performClick();
        Intent capture = shadowOf(video).getNextStartedActivityForResult().intent;
        VideoCaptureActivity camera = Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().get();
        // No id is used for the capture button, so it is found as the second child of the content
        // root.
        ViewGroup root = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        Button captureBtn = (Button) root.getChildAt(1);
        // The first click starts recording and the second stops it; answer then returns the
        // camera's result to Act_Video.
        captureBtn.performClick();
        captureBtn.performClick();
        answer(video, capture, camera);
        // The output file name is read from the capture intent, and the file must hold data.
        String videoFile = capture.getStringExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME);
        assertTrue(new File(videoFile).length() > 0);
        assertEquals("视频录制成功：" + videoFile, ((TextView) video.findViewById(R.id.tv_status)).getText().toString());
        video.findViewById(R.id.iv_thumbnail).performClick(); // played as a file uri
        assertEquals(Uri.fromFile(new File(videoFile)), shadowOf(video).getNextStartedActivity().getData());

        ((GridView) act.findViewById(R.id.picGV)).performItemClick(null, 0, 0);
        camera(act, 0xff3366cc);
        act.findViewById(R.id.submitLL).performClick();
        waitUntil("异常上报", act::isFinishing);

        assertEquals("异常上报成功！", ShadowToast.getTextOfLatestToast());
        ZjjkServer.Record sent = last("reportException");
        // Type index 0 and reason index 3 are sent by their labels, and the checked working box is
        // sent as "1".
        assertEquals("提柜异常", sent.params.get("exceptionType"));
        assertEquals("车辆故障", sent.params.get("exceptionReason"));
        assertEquals("30", sent.params.get("delayTime"));
        assertEquals("发动机故障，等待救援", sent.params.get("inputDescription"));
        assertEquals("1", sent.params.get("isWorking"));
        assertEquals(2, sent.fileIds.size()); // the photo, then the voice note sent with the report
        assertEquals("reportException", ZjjkServer.upload(sent.fileIds.get(0)).actionKey);
        // The voice note is uploaded as an .mp3 file.
        assertTrue(ZjjkServer.upload(sent.fileIds.get(1)).fileName.endsWith(".mp3"));
    }

    @Test
    public void withoutAFixTheReportCanStillBeSent() throws Exception {
        // With the property set to "none" before the screen starts, no fix arrives: the location
        // field shows the failure text and submit stays enabled.
        System.setProperty(LocationClient.FIX_PROPERTY, "none");
        Act_ReportException act = start(Act_ReportException.class, "job", job("J0051"));
        assertEquals("定位失败", ((EditText) act.findViewById(R.id.locationET)).getText().toString());
        assertTrue(act.findViewById(R.id.submitLL).isEnabled());
    }

    /** Nowhere to record to (a file where the video folder goes): the video camera is not opened. */
    @Test
    public void withoutAVideoFolderNoRecordingStarts() throws Exception {
        Act_ReportException act = start(Act_ReportException.class, "job", job("J0051"));
        act.findViewById(R.id.videoBtn).performClick();
        Act_Video video = Robolectric.buildActivity(Act_Video.class, shadowOf(act).getNextStartedActivity()).setup().get();
        // A plain file is put where the video folder goes, so the folder cannot be created; the
        // file is removed after the click.
        File folder = new File(video.getExternalFilesDir(null), "video");
        folder.delete();
        folder.createNewFile();
        video.findViewById(R.id.btn_capturevideo).performClick();
        folder.delete();
        // Capture is refused with a toast, and no activity is started.
        assertEquals("未检测到SD卡，无法录制视频", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(video).getNextStartedActivity());
    }

    /** The report of J0051 filled in: the first stage, the given type and the first reason, the delay. */
    private static Act_ReportException filledIn(int type, String delay) {
        // The stage dialog opens with the screen, so the first pick is the stage.
        Act_ReportException act = start(Act_ReportException.class, "job", job("J0051"));
        pick(0);
        act.findViewById(R.id.exceptionTypeLL).performClick();
        pick(type);
        act.findViewById(R.id.exceptionReasonLL).performClick();
        pick(0);
        ((EditText) act.findViewById(R.id.delayET)).setText(delay);
        return act;
    }

    /** A report that failed after its photo went up, not kept: a photo taken then is uploaded, the first not again. */
    @Test
    public void aPhotoTakenAfterAFailedReportIsUploadedWithIt() throws Exception {
        Act_ReportException act = filledIn(0, "10");
        GridView pics = act.findViewById(R.id.picGV);
        pics.performItemClick(null, 0, 0);
        camera(act, 0xff3366cc);
        ZjjkServer.failNext("reportException", -5, "服务器繁忙");
        act.findViewById(R.id.submitLL).performClick();
        waitUntil("失败提示", () -> ShadowDialog.getLatestDialog() instanceof QueRenDialog
                && ShadowDialog.getLatestDialog().isShowing() && act.findViewById(R.id.submitLL).isEnabled());
        // dialog_btn2 declines keeping the report, so the screen stays open for a retry.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();

        // Position 1 is now the add cell, giving a second photo in another colour.
        pics.performItemClick(null, 1, 1);
        camera(act, 0xffcc6633);
        act.findViewById(R.id.submitLL).performClick();
        waitUntil("异常上报", act::isFinishing);
        ZjjkServer.Record sent = last("reportException");
        // Both photos are sent and their bytes differ, so the retry uploads the new photo rather
        // than the first one twice.
        assertEquals(2, sent.fileIds.size());
        assertFalse(Arrays.equals(ZjjkServer.upload(sent.fileIds.get(0)).bytes, ZjjkServer.upload(sent.fileIds.get(1)).bytes));
    }

    /** Kept for later when the report fails: replayed by the banner's sync with its photo and voice note. */
    @Test
    public void aFailedReportKeptForLaterIsReplayedWithItsFiles() throws Exception {
        Act_ReportException act = filledIn(2, "15");
        act.findViewById(R.id.recordBtn).performClick();
        // The first ok stops recording, and the second keeps the note.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ((GridView) act.findViewById(R.id.picGV)).performItemClick(null, 0, 0);
        camera(act, 0xff3366cc);
        ZjjkServer.failNext("reportException", -5, "服务器繁忙");
        act.findViewById(R.id.submitLL).performClick();
        keepForLater();
        // Once the report is kept, the screen finishes.
        assertTrue(act.isFinishing());
        // The kept request is the first of the job request caches.
        assertEquals(21, RequestCacheTable.getJobRequestCaches().get(0).requestId);

        replay();
        ZjjkServer.Record sent = last("reportException");
        // Type index 2 is sent as its label; the photo and the voice note are both uploaded, with
        // the note second.
        assertEquals("车辆异常", sent.params.get("exceptionType"));
        assertEquals("15", sent.params.get("delayTime"));
        assertEquals(2, sent.fileIds.size());
        assertTrue(ZjjkServer.upload(sent.fileIds.get(1)).fileName.endsWith(".mp3"));
    }
}
