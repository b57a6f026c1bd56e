/*
 * Tests the tag-based event bus through EventBus.getDefault(). Objects register, posts carry a
 * value and a tag, and each test drains the Robolectric main looper before checking what the
 * subscribers recorded. The tests expect private subscriber methods to be found, including ones
 * inherited from a superclass. They also expect primitive parameters to take boxed values, a
 * double register to deliver once, and the receivers to be fixed at post time. Each test
 * unregisters what it registered so later tests on the same default bus do not see these objects.
 */
package com.garlerel.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Records every value its FINISH_SELF subscriber gets and whether each call ran on the main
     * looper's thread; Screen adds a second tag, so one object carries subscribers from two class
     * levels.
     */
    static class Base {
        final List<Object> received = new ArrayList<Object>();
        /**
         * Starts true and is ANDed with each call's thread check, so a single call off the main
         * thread leaves it false for good.
         */
        boolean onMainThread = true;

        @Subscriber(tag = "FINISH_SELF")
        private void finishSelf(boolean finish) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            received.add(finish);
        }
    }

    static class Screen extends Base {
        @Subscriber(tag = "UPDATE_MESSAGE_DETAIL")
        private void update(int type) {
            received.add(type);
        }
    }

    /**
     * Runs every message queued on the paused main looper; the tests call this before asserting so
     * queued deliveries have run.
     */
    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void privateSuperclassAndPrimitiveSubscribersGetBoxedPostsOnceOnTheMainThread() throws Exception {
        Screen screen = new Screen();
        // Registered twice on purpose: the size check of 2 below expects the FINISH_SELF post to
        // arrive once, not twice.
        EventBus.getDefault().register(screen);
        EventBus.getDefault().register(screen);

        // Posts from a background thread so onMainThread checks that delivery is moved to the main
        // thread; join makes sure the post has happened before the looper is idled.
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(true, "FINISH_SELF");
            }
        });
        poster.start();
        poster.join();
        EventBus.getDefault().post(7, "UPDATE_MESSAGE_DETAIL");
        // No subscriber has this tag, so it must add nothing: received must end up holding exactly
        // true and 7.
        EventBus.getDefault().post(8, "OTHER_TAG");
        idleMain();

        assertEquals(2, screen.received.size());
        assertTrue(screen.received.contains(Boolean.TRUE));
        assertTrue(screen.received.contains(7));
        assertTrue(screen.onMainThread);
        EventBus.getDefault().unregister(screen);
    }

    @Test
    public void unregisterIsHarmlessAndStopsDelivery() {
        Base neverRegistered = new Base();
        // Unregistering an object that was never registered must not throw.
        EventBus.getDefault().unregister(neverRegistered);

        Base screen = new Base();
        EventBus.getDefault().register(screen);
        EventBus.getDefault().post(true, "FINISH_SELF");
        // unregistered before the queued event reaches it (like onDestroy after the post)
        EventBus.getDefault().unregister(screen);
        // A second unregister is also harmless, and the post after it must not reach the object
        // either.
        EventBus.getDefault().unregister(screen);
        EventBus.getDefault().post(true, "FINISH_SELF");
        idleMain();

        assertTrue(screen.received.isEmpty());
        assertTrue(neverRegistered.received.isEmpty());
    }

    @Test
    public void subscribersAreTakenWhenTheEventIsPosted() {
        // logout: FINISH_SELF is posted, then the login screen starts and registers
        Base oldScreen = new Base();
        EventBus.getDefault().register(oldScreen);
        EventBus.getDefault().post(true, "FINISH_SELF");
        // login registers after the post but before the looper runs, and still gets nothing, so
        // the receivers are taken when post is called, not when the event is delivered.
        Base login = new Base();
        EventBus.getDefault().register(login);
        idleMain();

        assertEquals(1, oldScreen.received.size());
        assertTrue(login.received.isEmpty());
        EventBus.getDefault().unregister(oldScreen);
        EventBus.getDefault().unregister(login);
    }
}
