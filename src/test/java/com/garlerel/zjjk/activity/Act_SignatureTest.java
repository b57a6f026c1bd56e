/*
 * Drives the signature screen with one touch stroke, saves it, and checks three things: the image
 * path is posted on the EventBus tag SIGNATURE_PIC_PATH, the file at that path decodes as a
 * bitmap, and the screen finishes. The test instance itself is the subscriber. It registers at the
 * start of the test, and the @After hook unregisters it so the default bus holds no reference
 * between tests.
 */
package com.garlerel.zjjk.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Act_SignatureTest {

    private String postedPath;

    /**
     * Receives the String posted under this tag. postedPath stays null if nothing is posted, and
     * the assertNotNull below catches that.
     */
    @Subscriber(tag = "SIGNATURE_PIC_PATH")
    private void receivePath(String path) {
        postedPath = path;
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void savingASignaturePostsThePathOfItsImageAndCloses() {
        EventBus.getDefault().register(this);
        Act_Signature act = Robolectric.setupActivity(Act_Signature.class);
        View save = act.findViewById(R.id.save_button);
        // Save starts disabled while the pad is empty.
        assertTrue(!save.isEnabled());

        View pad = act.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP share the down time t and have event times 40 ms apart, so they form
        // one stroke from (20,20) through (80,60) to (140,90).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 140, 90, 0));
        save.performClick();
        // Idling the main looper runs the work the click posted, so the posted path and the
        // finishing state can be observed.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(postedPath);
        File image = new File(postedPath);
        assertTrue(image.length() > 0);
        assertNotNull(BitmapFactory.decodeFile(postedPath));
        assertTrue(act.isFinishing());
    }
}
