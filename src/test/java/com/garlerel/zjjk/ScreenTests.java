package com.garlerel.zjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.network.RequestHttp;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

/** What the screen tests share: waiting for the app's requests, and a driver logged in. */
public final class ScreenTests {

    private ScreenTests() {
    }

    /** Runs the main looper until the condition holds (requests answer on their own threads). */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long giveUp = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > giveUp) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Logs driver1 in as the login screen does, so the session is stored. */
    public static void loginDriver1() throws Exception {
        ZjjkServer.start();
        final int[] result = new int[1];
        RequestHttp.loginWithBindUmengToken(new UiHandler() {
            @Override
            public void receiverMessage(Message msg) {
                if (msg.arg1 == 500) {
                    result[0] = msg.arg2;
                }
            }
        }, "driver1", "123456", "1", "1001", null, "0");
        waitUntil("login", () -> result[0] != 0);
        assertEquals(1, result[0]);
    }

    /**
     * The device's media scanner: Android hands a camera intent's file uri to it (for apps that
     * target SDK 29 or lower) and keeps the file uri it answers with.
     */
    public static void mediaScanner() {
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
