/*
 * Robolectric tests that drive the tallying screen (Act_SubmitTallying) and its cargo-line screen
 * (Act_TallyingDetail) against ZjjkServer, then check what the server recorded. ready() builds the
 * shared starting state: a signed-in driver, arrived job J0061, a TallyingTable draft, before and
 * after photos, and one saved cargo line. Every cargo line follows the same round trip. A button
 * on the tallying screen starts the detail screen for result, the test takes that intent from
 * getNextStartedActivityForResult, detail() opens the screen from it, and answer() returns the
 * detail's result to the same intent. The other tests cover a storage loss during the camera shot,
 * a refused weight, and a failed submit that is kept and replayed.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.activity.Job12Support.answer;
import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static com.garlerel.zjjk.ScreenTests.camera;
import static com.garlerel.zjjk.activity.Job12Support.keepForLater;
import static com.garlerel.zjjk.activity.Job12Support.last;
import static com.garlerel.zjjk.activity.Job12Support.replay;
import static com.garlerel.zjjk.activity.Job12Support.pick;
import static com.garlerel.zjjk.activity.Job12Support.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.bean.Tallying;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.db.TallyingTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Every test runs under Robolectric with FileImageDecoderShadow installed for the whole class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class TallyingTest {

    /**
     * The order matches the values passed to detail(): value i goes into FIELDS[i]. A call with
     * four values therefore leaves the weight field as the screen showed it.
     */
    private static final int[] FIELDS = {R.id.trayNoEt, R.id.cargoNameEt, R.id.cargoNumbersEt, R.id.cargoVolumsEt,
            R.id.cargoWeightEt};

    /** The detail screen the tallying screen opened, with these fields typed (null: left as shown). */
    private static Act_TallyingDetail detail(Intent started, String... values) {
        // setup() takes the screen through create, start and resume with the started intent, so it
        // reads the extras the tallying screen put in.
        Act_TallyingDetail screen = Robolectric.buildActivity(Act_TallyingDetail.class, started).setup().get();
        for (int i = 0; i < values.length; i++) {
            // A null value skips its field, which keeps what the screen filled in from an edited
            // line. For example, detail(started, null, null, "12") changes only the piece count.
            if (values[i] != null) ((EditText) screen.findViewById(FIELDS[i])).setText(values[i]);
        }
        return screen;
    }

    /** The tallying screen of an arrived job, from the container report's draft, with both photos and one line. */
    private static Act_SubmitTallying ready() throws Exception {
        // Sign-in and arrival come before the draft is inserted and the screen starts, so the
        // screen opens on an arrived job.
        Job12Support.signIn();
        Job12Support.arrive("J0061");
        // The draft row must exist before start(). The two asserts after pick(0) expect its
        // container and first seal numbers in the fields.
        TallyingTable.insert(new Tallying("J0061", null, null, "TGHU1234560", "SL001", "SL002", "港城路88号",
                31.35, 121.59, null, null));
        Act_SubmitTallying act = start(Act_SubmitTallying.class, "jobId", "J0061");
        pick(0);
        assertEquals("TGHU1234560", ((EditText) act.findViewById(R.id.containerNoEt)).getText().toString());
        assertEquals("SL001", ((EditText) act.findViewById(R.id.sealNo1Et)).getText().toString());
        // Each photo view starts the camera, and camera() answers it with a picture of the given
        // colour.
        act.findViewById(R.id.beforeTallyIV).performClick();
        camera(act, 0xff3366cc);
        act.findViewById(R.id.afterTallyIV).performClick();
        camera(act, 0xffcc6633);
        // a cargo line: all five fields are needed; one cargo photo
        act.findViewById(R.id.addTallyingDetailBtn).performClick();
        // The intent is kept because answer() must return the detail's result against this same
        // request.
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        // Only four values are given, so the weight stays empty and the first save below is
        // refused; the screen still being open proves it.
        Act_TallyingDetail line = detail(started, "T1", "棉纱", "10", "2.5");
        ((GridView) line.findViewById(R.id.picGV)).performItemClick(null, 0, 0);
        // This is the single cargo photo for the line, added through item 0 of the line's picture
        // grid.
        camera(line, 0xff22aa55);
        line.findViewById(R.id.saveBtn).performClick();
        assertFalse(line.isFinishing());
        ((EditText) line.findViewById(R.id.cargoWeightEt)).setText("800");
        line.findViewById(R.id.saveBtn).performClick();
        answer(act, started, line);
        return act;
    }

    @Test
    public void talliesTheContainerWithItsCargoLinesAndPhotos() throws Exception {
        // The draft already holds one line, T1, with its photo. This test edits it, adds and
        // deletes a second line, swaps an extra photo, then submits.
        Act_SubmitTallying act = ready();
        // the line edited through the detail screen
        ListView lines = act.findViewById(R.id.tallying_detail_listview);
        // Tapping row 0 reopens T1 in the detail screen. Only the count changes, to 12, which
        // comes back later as cargoNumbers.
        lines.performItemClick(null, 0, 0);
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        Act_TallyingDetail line = detail(started, null, null, "12");
        line.findViewById(R.id.saveBtn).performClick();
        answer(act, started, line);
        // a second line, deleted by a long press
        act.findViewById(R.id.addTallyingDetailBtn).performClick();
        started = shadowOf(act).getNextStartedActivityForResult().intent;
        // The second line has all five fields and no photo.
        line = detail(started, "T2", "钢卷", "1", "1", "1");
        line.findViewById(R.id.saveBtn).performClick();
        answer(act, started, line);
        assertEquals(2, lines.getAdapter().getCount());
        // The long press opens a confirm dialog, and dialog_btn1 accepts the delete. The only line
        // sent later is T1, so the deleted row 0 is the newer T2 line.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
        assertEquals(1, lines.getAdapter().getCount());

        // an extra photo, retaken in the preview after the before photo was looked at
        GridView extras = act.findViewById(R.id.picGV);
        // Item 0 of the extra-photo grid takes a new photo through the camera.
        extras.performItemClick(null, 0, 0);
        camera(act, 0xff999999);
        // The before-photo path is read back from the stored draft. Checking it again at the end
        // shows that cancelling its preview left it unchanged.
        String before = TallyingTable.query("J0061").beforeTallyPic;
        act.findViewById(R.id.beforeTallyIV).performClick();
        // Cancelling the preview of the before photo must not touch the draft.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Tapping the extra photo now opens its preview. RESULT_OK with a newPhoto file replaces
        // the stored extra path with that file.
        extras.performItemClick(null, 0, 0);
        // The retaken picture is written into the same folder as the before photo.
        File retaken = ScreenTests.photo(new File(before).getParentFile().toPath().resolve("retaken.jpeg").toFile(), 0xff000000);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("newPhoto", retaken));
        Tallying draft = TallyingTable.query("J0061");
        assertEquals(before, draft.beforeTallyPic);
        assertEquals(retaken.getAbsolutePath(), draft.extraPicPaths.get(0));
        // The bytes are read now so they can be compared with what the server received.
        byte[] extra = Files.readAllBytes(retaken.toPath());

        act.findViewById(R.id.submitBtn).performClick();
        // Submitting works in the background, so the test polls until the screen finishes.
        waitUntil("理货", act::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        ZjjkServer.Record sentLine = last("addTallyingDetail");
        // Only one line goes out, because the second was deleted before submit.
        assertEquals(1, ZjjkServer.records("addTallyingDetail").size());
        assertEquals("T1", sentLine.params.get("trayNo"));
        assertEquals("12", sentLine.params.get("cargoNumbers"));
        // The typed weight "800" arrives as "800.0", so it passes through a floating-point value
        // on the way out.
        assertEquals("800.0", sentLine.params.get("cargoWeight"));
        // The cargo photo is uploaded under the line's own action key.
        assertEquals("addTallyingDetail", ZjjkServer.upload(sentLine.fileIds.get(0)).actionKey);
        ZjjkServer.Record sent = last("addTallying");
        assertEquals("TGHU1234560", sent.params.get("containerNo"));
        assertEquals("SL002", sent.params.get("sealsNumber2"));
        // The record's associateFlagList is a JSON array of each sent line's associateFlag. This
        // is what ties the record to its lines.
        assertEquals("[\"" + sentLine.params.get("associateFlag") + "\"]", sent.params.get("associateFlagList"));
        assertEquals(3, sent.fileIds.size()); // after, extra, then the before photo sent with the record
        // Index 1 is the extra photo by the order noted above, and it must carry the retaken
        // file's bytes.
        assertArrayEquals(extra, ZjjkServer.upload(sent.fileIds.get(1)).bytes);
        assertEquals(25, ZjjkServer.jobStatus("J0061"));
        // A successful submit moves the job to status 25 and removes the local draft.
        assertNull(TallyingTable.query("J0061"));
    }

    /** The storage is gone when the camera comes back: no photo is added, the screen tells of it and closes. */
    @Test
    public void aShotWhoseStorageIsGoneAddsNoCargoPhoto() {
        // The detail screen is opened from a bare intent, without a tallying screen behind it.
        ScreenTests.mediaScanner();
        Act_TallyingDetail line = detail(new Intent(RuntimeEnvironment.getApplication(), Act_TallyingDetail.class));
        GridView pics = line.findViewById(R.id.picGV);
        pics.performItemClick(null, 0, 0);
        // Storage is lost between starting the camera and its answer, so the result arrives with
        // nothing to read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        shadowOf(line).receiveResult(shadowOf(line).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The grid still holds only the one item it had before the shot.
        assertEquals(1, pics.getAdapter().getCount());
        assertTrue(line.isFinishing());
    }

    /** A lone dot for the weight is refused like an empty field: the line stays open, unsaved. */
    @Test
    public void aCargoLineWithALoneDotForItsWeightIsNotSaved() {
        Act_TallyingDetail line = detail(new Intent(RuntimeEnvironment.getApplication(), Act_TallyingDetail.class),
                "T1", "棉纱", "10", "2.5", ".");
        // The save is refused, so the screen stays open.
        line.findViewById(R.id.saveBtn).performClick();
        assertFalse(line.isFinishing());
    }

    /** Kept for later when the record fails: its lines are queued before it and replayed in that order. */
    @Test
    public void aFailedTallyKeptForLaterIsReplayedLinesFirst() throws Exception {
        Act_SubmitTallying act = ready();
        // The next addTallying call fails with code -5. keepForLater() then answers the failure
        // dialog by keeping the submit.
        ZjjkServer.failNext("addTallying", -5, "服务器繁忙");
        act.findViewById(R.id.submitBtn).performClick();
        keepForLater();
        // A kept submit still ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // Two requests are cached: the cargo line and the tally record.
        assertEquals(2, RequestCacheTable.getJobRequestCaches().size());

        // replay() sends the cache in queue order: the line first, then the record.
        replay();
        ZjjkServer.Record sent = last("addTallying");
        // The replayed record still names the replayed line's flag, so the pairing survives
        // caching.
        assertEquals("[\"" + last("addTallyingDetail").params.get("associateFlag") + "\"]", sent.params.get("associateFlagList"));
        // This draft has no extra photo, so only two files go out, after and before.
        assertEquals(2, sent.fileIds.size());
        assertEquals(25, ZjjkServer.jobStatus("J0061"));
    }
}
