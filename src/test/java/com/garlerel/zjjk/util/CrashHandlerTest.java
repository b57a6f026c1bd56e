/*
 * Checks CrashHandler across two starts. On the first, an uncaught exception on a thread is passed
 * on to the earlier default handler and marks the exit abnormal. On the next init after a login,
 * the saved crash log goes to ZjjkServer as an error log that contains the exception.
 */
package com.garlerel.zjjk.util;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void aCrashMarksTheNextStartAbnormalAndItsLogGoesOutOnceLoggedIn() throws Exception {
        ZjjkServer.start();
        ZjjkServer.reset();
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        // the handler the platform had before (Android's kills the process)
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        // init runs after the recording handler is installed, so that handler is the one
        // CrashHandler passes exceptions on to.
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // join makes sure the handler has run before the assertions read its results.
        crashing.join();
        assertEquals("boom", passedOn.get(0).getMessage());
        assertFalse(SPUserUtil.isNormalExit());

        // next start, once a session exists
        ScreenTests.loginDriver1();
        // The second init stands for the next start. With a session present, it uploads the log of
        // the earlier crash in the background.
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        waitUntil("the error log", () -> ZjjkServer.errorLogs().size() == 1);
        String fileId = ZjjkServer.errorLogs().get(0).fileIds.get(0);
        // The uploaded bytes are decoded as UTF-8 and must hold the exception's class and message.
        assertTrue(new String(ZjjkServer.upload(fileId).bytes, "utf-8").contains("IllegalStateException: boom"));
    }
}
