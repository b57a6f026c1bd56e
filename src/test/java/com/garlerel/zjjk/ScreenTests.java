/*
 * Helpers shared by the Robolectric screen tests. waitUntil drains the main looper in a loop so
 * that replies posted from request threads get handled. loginDriver1 starts ZjjkServer and stores
 * a session. fromMore walks from the main screen to an entry of the all-apps screen. camera and
 * photo play the camera app, and MediaScanner answers calls made to the media store's authority.
 */
package com.garlerel.zjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.activity.Act_AllApply;
import com.garlerel.zjjk.activity.FragmentAct_Main;
import com.garlerel.zjjk.network.Replies;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.SPUserUtil;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** What the screen tests share: waiting for the app's requests, a driver logged in, and the camera app. */
public final class ScreenTests {

    private ScreenTests() {
    }

    /** Runs the main looper until the condition holds (requests answer on their own threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after 15 s of wall time; the condition is checked after each drain, so one that
        // already holds returns without sleeping.
        long giveUp = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > giveUp) {
                // fail throws, so the loop ends here on timeout.
                fail("timed out waiting for " + what);
            }
            try {
                // A 20 ms pause lets request threads make progress between drains without busy
                // spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs driver1 in as the login screen does: the session, enterprise and user name are stored. */
    public static void loginDriver1() {
        ZjjkServer.start();
        Replies r = new Replies();
        // The first reply's arg2 must be 1; the enterprise id and user name are then stored by
        // hand, as the login screen would store them.
        RequestHttp.loginWithBindUmengToken(r, "driver1", "123456", "1", "1001", null, "0");
        assertEquals(1, r.next().arg2);
        SPUserUtil.setEnterpriseId("1001");
        SPUserUtil.setUserName("driver1");
    }

    /** Opens an entry of 全部应用 as the driver does: the main screen (which locates), home, 更多, the entry. */
    public static <T extends Activity> T fromMore(int entry, Class<T> screen) {
        // setup takes the main screen through its lifecycle, and the idle lets posted work finish
        // before its home fragment's view is used.
        FragmentAct_Main main = Robolectric.buildActivity(FragmentAct_Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment tagged home must be added and its view created by now, or this throws a
        // NullPointerException.
        main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.txt_more).performClick();
        // Each hop builds the next activity from the intent the previous screen started, so extras
        // travel as they would on a device.
        Activity all = Robolectric.buildActivity(Act_AllApply.class, shadowOf(main).getNextStartedActivity()).setup().get();
        all.findViewById(entry).performClick();
        return Robolectric.buildActivity(screen, shadowOf(all).getNextStartedActivity()).setup().get();
    }

    /** Plays the camera app: writes a photo where the capture intent's EXTRA_OUTPUT asks and answers RESULT_OK. */
    public static File camera(Activity caller, int color) {
        // Requires that the caller started an activity for result and that it is an image capture;
        // otherwise this throws or the assert fails.
        Intent shot = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The photo is written to the path of the EXTRA_OUTPUT uri, so that uri must carry a file
        // path.
        File file = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo(file, color);
        // Answers RESULT_OK with no data intent, and the idle then runs whatever the caller posts
        // while handling the result.
        shadowOf(caller).receiveResult(shot, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    /** A small JPEG of one colour. */
    public static File photo(File file, int color) {
        // 64 by 48 pixels in one colour, compressed as JPEG at quality 90.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * The device's media scanner: Android hands a camera intent's file uri to it (for apps that
     * target SDK 29 or lower) and keeps the file uri it answers with.
     */
    public static void mediaScanner() {
        // Registers MediaScanner under the media store authority for this test's application.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations are not used and answer null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
