/*
 * Checks that SyncRequestCacheManager replays to the ZjjkServer stub the job requests cached while
 * offline. Before each test, two rows for job J0031 are cached: an exception report with a photo
 * (request id 21), then an estimated time (id 30). A callback records each event as a string.
 * sync() starts the job upload and waits for exactly two events, the start and the outcome. The
 * tests cover replay order, file upload and clean-up, and how a failing row or an expired session
 * stops the run and keeps what is left.
 */
package com.garlerel.zjjk.network;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.db.RequestCacheTable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncRequestCacheManagerTest {

    /**
     * The events, in order: "start", then either "ok", "failed " plus the message, or "session".
     */
    private final List<String> events = new ArrayList<String>();
    private SyncRequestCacheManager manager;
    private File photo;

    @BeforeClass
    public static void startServer() {
        ZjjkServer.start();
    }

    @Before
    public void cacheTwoJobRequests() throws Exception {
        // The reset comes before the login so the session is created on a fresh server.
        ZjjkServer.reset();
        ScreenTests.loginDriver1();
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exception.jpg");
        Files.write(photo.toPath(), new byte[] {7, 7});
        // as Act_ReportException and Frag_TaskDetail cache them when the network fails
        RequestCacheTable.add(new RequestCache(21, RequestHttp.getReportExceptionParams("J0031", "港城路",
                31.3, 121.5, "交通拥堵", "延误", 600, "堵车", 1, null), null, new String[] {photo.getPath()}));
        // The second row carries its params as ready JSON with no files. Rows are added in this
        // order, which the replay must keep.
        RequestCacheTable.add(new RequestCache(30,
                "{\"jobId\":\"J0031\",\"estimateStartTime\":\"1700000000000\",\"estimateTime\":\"2小时\"}", null, null));
        manager = new SyncRequestCacheManager(RuntimeEnvironment.getApplication());
        manager.setSyncCallback(new SyncRequestCacheManager.SyncRequestCallback() {
            public void onStart(String msg) {
                events.add("start");
            }

            public void onFinish(boolean success, String msg) {
                events.add(success ? "ok" : "failed " + msg);
            }

            public void onSessionError() {
                events.add("session");
            }
        });
    }

    private void sync() {
        // A true return means a run was started. The outcome arrives later through the callback,
        // which the wait covers.
        assertTrue(manager.startUploadJobRequestCachesIfNeed());
        waitUntil("both events", () -> events.size() == 2);
    }

    @Test
    public void replaysTheRowsInOrderWithTheirFilesAndDeletesThem() {
        // Only job rows are cached, so the oil upload has nothing to do. It returns false and adds
        // no event, as the exact event list below confirms.
        assertFalse(manager.startUploadOilRequestCachesIfNeed());
        sync();
        assertEquals(Arrays.asList("start", "ok"), events);
        // The server's steps for J0031 show that the rows were sent in the order they were added.
        assertEquals(Arrays.asList("reportException", "estimateTime"), ZjjkServer.steps("J0031"));
        String fileId = ZjjkServer.records("reportException").get(0).fileIds.get(0);
        // The photo went up as a file tagged with the action of its row, and its id was sent with
        // the report.
        assertEquals("reportException", ZjjkServer.upload(fileId).actionKey);
        assertEquals(0, RequestCacheTable.getJobRequestCachesCount());
        // After a full success both rows are deleted, and so is the photo file the first row
        // referred to.
        assertFalse(photo.exists());
    }

    @Test
    public void stopsAtTheFailingRowAndKeepsIt() {
        // The server refuses the next estimateTime with -1. The failure message is the server's
        // text after a fixed prefix.
        ZjjkServer.failNext("estimateTime", -1, "任务已取消");
        sync();
        assertEquals("failed 缓存提交失败，任务已取消", events.get(1));
        // Row 21 succeeded and was deleted. The run stopped at row 30 and kept it.
        assertEquals(1, RequestCacheTable.getJobRequestCaches().size());
        assertEquals(30, RequestCacheTable.getJobRequestCaches().get(0).requestId);

        // A second run with an unknown session reports onSessionError instead of onFinish and
        // still keeps the row.
        ZjjkServer.expireSessions();
        events.clear();
        sync();
        assertEquals(Arrays.asList("start", "session"), events);
        assertEquals(1, RequestCacheTable.getJobRequestCachesCount());
    }
}
