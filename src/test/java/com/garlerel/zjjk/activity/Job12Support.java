/*
 * Static helpers shared by the tests of the container, receipt, tallying, exception and preview
 * screens. signIn resets the stub server and the local tables, and job builds a Job from the same
 * seed resource the server loads. start and answer build screens and hand results back to callers.
 * arrive, keepForLater and replay drive a job and its cached requests the way the screens would,
 * polling the server or the tables until each step has landed. last returns the newest recorded
 * server call for an action.
 */
package com.garlerel.zjjk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.db.TallyingTable;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.network.SyncRequestCacheManager;
import com.garlerel.zjjk.view.QueRenDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/** What the tests of the container, receipt, tallying, exception and preview screens share. */
final class Job12Support {

    private Job12Support() {
    }

    /** Fresh server data, driver1 signed in, no drafts or cached requests left by other tests. */
    static void signIn() throws Exception {
        ZjjkServer.start();
        ZjjkServer.reset();
        ScreenTests.mediaScanner();
        ScreenTests.loginDriver1();
        for (RequestCache c : RequestCacheTable.getJobRequestCaches()) RequestCacheTable.deleteById(c._id);
        // The tallying drafts of the two jobs these tests work on are removed, along with any
        // cached job requests.
        for (String jobId : new String[] {"J0052", "J0061"}) TallyingTable.delete(jobId);
    }

    /** A job as the server seeded it, as the job detail screen passes it on. */
    static Job job(String jobId) {
        // The seed resource is read and parsed again on every call, so each returned Job is a
        // separate object.
        try (InputStream in = Job12Support.class.getResourceAsStream("/server-data.json")) {
            JSONObject data = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
            for (Object o : data.getJSONArray("orders")) {
                for (Object j : ((JSONObject) o).getJSONArray("jobList")) {
                    JSONObject job = (JSONObject) j;
                    // Removing through values() drops those entries from the job map itself,
                    // before it is matched and converted.
                    job.values().removeIf(v -> String.valueOf(v).startsWith("now")); // times the server writes out
                    if (jobId.equals(job.getString("jobId"))) return job.toJavaObject(Job.class);
                }
            }
        } catch (Exception e) {
            // Read or parse failures become an AssertionError, so callers need not declare them.
            throw new AssertionError(e);
        }
        // This is reached only when no order in the seed lists a job with that id.
        throw new AssertionError("no job " + jobId);
    }

    static <T extends Activity> T start(Class<T> screen, String key, java.io.Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
        T act = Robolectric.buildActivity(screen, intent).setup().get();
        // The idle runs the work posted while the screen was being created, before the test
        // touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /** Hands the result of a screen started for result back to its caller. */
    static void answer(Activity caller, Intent started, Activity screen) {
        // The screen must have set its result first. Its code and intent are delivered to the
        // caller as onActivityResult for the intent that started it.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the list dialog on top (location, state, type, reason). */
    static void pick(int position) {
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.simpleTextLV);
        // No row view is passed, and the position doubles as the item id.
        lv.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes a job to ARRIVED the way the job detail screen does (container confirmed, then arrived). */
    static void arrive(String jobId) throws Exception {
        File front = ScreenTests.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.jpeg"), 0xff808080);
        // The container is confirmed with one front photo, and the test waits for server status 3
        // before reporting arrival. The arrival moves the job to status 4, and each wait makes
        // sure the next request sees the earlier one applied.
        RequestHttp.submitContainerNo(null, jobId, null, null, null, null, null, null, null, null, "qrxh", front, null);
        ScreenTests.waitUntil("container", () -> ZjjkServer.jobStatus(jobId) == 3);
        RequestHttp.submitArrive(null, jobId, "121.59", "31.35", "港城路88号");
        ScreenTests.waitUntil("arrive", () -> ZjjkServer.jobStatus(jobId) == 4);
    }

    /** Answers the failure dialog: finish now, send later. */
    static void keepForLater() throws Exception {
        // The test polls until a QueRenDialog is the latest dialog and actually showing, since the
        // failure shows up only after the request fails.
        ScreenTests.waitUntil("失败提示", () -> ShadowDialog.getLatestDialog() instanceof QueRenDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
    }

    /** What the job banner does with the kept requests (issue 11). */
    static void replay() throws Exception {
        new SyncRequestCacheManager(RuntimeEnvironment.getApplication()).startUploadJobRequestCachesIfNeed();
        // The wait ends only once every cached job request has been sent and removed. A request
        // that stays cached keeps the poll going.
        ScreenTests.waitUntil("sync", () -> RequestCacheTable.getJobRequestCaches().isEmpty());
    }

    static ZjjkServer.Record last(String action) {
        List<ZjjkServer.Record> records = ZjjkServer.records(action);
        // This is the newest record for the action. With no records, the index is -1 and get
        // throws.
        return records.get(records.size() - 1);
    }
}
