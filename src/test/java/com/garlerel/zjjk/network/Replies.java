/*
 * A test UiHandler that queues every reply except progress replies, so a test thread can wait for
 * the replies and take them in the order they arrived.
 */
package com.garlerel.zjjk.network;

import android.os.Message;

import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.ScreenTests;

import java.util.LinkedList;

/** Keeps the outcomes (phases 500, 600, 700) a request hands its UiHandler; next() waits for one. */
public class Replies extends UiHandler {
    private final LinkedList<Message> messages = new LinkedList<Message>();

    @Override
    public void receiverMessage(Message msg) {
        // Messages with arg1 100 are dropped. The rest are kept as copies, because a dispatched
        // Message may be recycled once handling returns.
        if (msg.arg1 != 100) messages.add(Message.obtain(msg));
    }

    public Message next() {
        ScreenTests.waitUntil("a reply", () -> !messages.isEmpty());
        // Replies come out first in, first out, so a test reads them in the order the requests
        // answered.
        return messages.removeFirst();
    }
}
