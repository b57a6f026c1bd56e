package com.garlerel.zjjk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.util.SPUserUtil;

import java.util.LinkedList;
import java.util.function.BooleanSupplier;

/** Keeps the outcomes (phases 500, 600, 700) a request hands its UiHandler; next() waits for one. */
public class Replies extends UiHandler {
    private final LinkedList<Message> messages = new LinkedList<Message>();

    @Override
    public void receiverMessage(Message msg) {
        if (msg.arg1 != 100) messages.add(Message.obtain(msg));
    }

    public Message next() {
        await(() -> !messages.isEmpty());
        return messages.removeFirst();
    }

    /** Runs the main looper until cond holds; requests run on threads of their own. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs driver1 in as the login screen does (its database is then the current one). */
    public static void login() {
        Replies r = new Replies();
        RequestHttp.loginWithBindUmengToken(r, "driver1", "123456", "1", "1001", null, "0");
        assertEquals(1, r.next().arg2);
        SPUserUtil.setEnterpriseId("1001");
        SPUserUtil.setUserName("driver1");
    }
}
