/*
 * These tests cover the photo preview screen, with FileImageDecoderShadow installed so that file
 * URIs decode. One test takes a photo on the container form, retakes it in the preview and draws
 * on it. The drawn file is handed back as the result, and the form then submits and uploads that
 * file. Another checks that a drag over the screen draws a line at canvas-relative points. A last
 * one checks that a missing file refuses draw mode with a toast. menu opens the title bar's popup
 * and returns one of its items.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.activity.Job12Support.answer;
import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static com.garlerel.zjjk.ScreenTests.camera;
import static com.garlerel.zjjk.activity.Job12Support.job;
import static com.garlerel.zjjk.activity.Job12Support.last;
import static com.garlerel.zjjk.activity.Job12Support.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class ImagePreviewTest {

    static View menu(Act_ImagePreview preview, int item) {
        // Each call opens the popup again and reads the latest one, so every menu item is looked
        // up in a fresh popup.
        preview.findViewById(R.id.right_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(item);
    }

    @Test
    public void aPhotoRetakenAndDrawnOnInThePreviewGoesBackToTheForm() throws Exception {
        Job12Support.signIn();
        Act_ConfirmContainerNo form = start(Act_ConfirmContainerNo.class, "job", job("J0052"));
        form.findViewById(R.id.frontContainerIV).performClick();
        camera(form, 0xff3366cc);
        // The first tap takes a photo into the empty slot. The second tap on the filled slot
        // starts the preview for a result, with the photo's file as photoFile.
        form.findViewById(R.id.frontContainerIV).performClick();
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        File taken = (File) started.getSerializableExtra("photoFile");
        Act_ImagePreview preview = Robolectric.buildActivity(Act_ImagePreview.class, started).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.zoomIV)).getDrawable());

        menu(preview, R.id.cameraLL).performClick();
        camera(preview, 0xffcc6633);
        // Retaking a photo in the preview deletes the file it replaced.
        assertFalse(taken.exists());
        menu(preview, R.id.drawLL).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.drawModeLL).getVisibility());
        View canvas = preview.findViewById(R.id.drawIV);
        long t = SystemClock.uptimeMillis();
        // The down, move and up events are dispatched straight to the drawing view in its own
        // coordinates, from (30,30) to (90,70).
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 90, 70, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 90, 70, 0));
        preview.findViewById(R.id.saveBtn).performClick();
        // Saving leaves draw mode and hides the drawing bar.
        assertEquals(View.GONE, preview.findViewById(R.id.drawModeLL).getVisibility());
        preview.findViewById(R.id.left_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The drawn photo comes back as newPhoto and must be a non-empty file.
        File drawn = (File) shadowOf(preview).getResultIntent().getSerializableExtra("newPhoto");
        assertTrue(drawn.length() > 0);
        // The preview's result reaches the form as an activity result, which the submit then uses.
        answer(form, started, preview);
        form.findViewById(R.id.submitLL).performClick();
        waitUntil("确认箱号", form::isFinishing);
        // The first file id of the last container submission belongs to the drawn file. So the
        // form uploads the drawn photo, not the retaken one.
        assertEquals(drawn.getName(), ZjjkServer.upload(last("submitContainerNo").fileIds.get(0)).fileName);
    }

    /** The line drawn on the photo lies under the finger, below the title bar. */
    @Test
    public void aLineIsDrawnWhereTheFingerMoves() throws Exception {
        File photo = ScreenTests.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpeg"), 0xff3366cc);
        Act_ImagePreview preview = Robolectric.buildActivity(Act_ImagePreview.class,
                new Intent().putExtra("photoFile", photo)).setup().get();
        menu(preview, R.id.drawLL).performClick();
        // The idle lets layout happen, so getLocationOnScreen below returns the canvas's real
        // offset.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView canvas = preview.findViewById(R.id.drawIV);
        int[] at = new int[2];
        canvas.getLocationOnScreen(at);
        View screen = preview.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Events go to the whole window in screen coordinates: canvas offset plus (20,40), then
        // plus (100,40). The expected line runs from 20,40 to 100,40, so the screen must take off
        // the canvas's offset, title bar included, before drawing.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 40, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + 40, 0));
        // The screen's private canvas field is read by reflection, and its shadow records the
        // first line drawn on it.
        Field drawing = Act_ImagePreview.class.getDeclaredField("canvas");
        drawing.setAccessible(true);
        ShadowCanvas.LinePaintHistoryEvent line = ((ShadowCanvas) Shadow.extract(drawing.get(preview))).getDrawnLine(0);
        assertEquals(Arrays.asList(20f, 40f, 100f, 40f), Arrays.asList(line.startX, line.startY, line.stopX, line.stopY));
    }

    /** A photo file that is gone shows nothing to draw on: the draw menu item leaves the preview as it is. */
    @Test
    public void aMissingPhotoIsNotDrawnOn() {
        // The file is never created, so the preview opens with nothing to draw on.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpeg");
        Act_ImagePreview preview = Robolectric.buildActivity(Act_ImagePreview.class,
                new Intent().putExtra("photoFile", gone)).setup().get();
        menu(preview, R.id.drawLL).performClick();
        assertEquals(View.GONE, preview.findViewById(R.id.drawModeLL).getVisibility());
        assertEquals("照片不存在", ShadowToast.getTextOfLatestToast());
    }
}
