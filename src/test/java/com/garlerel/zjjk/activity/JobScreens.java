/*
 * Shared base for the job-screen tests. The stub server starts once per class. Before each test
 * the server is reset, DBHelper's static helper map is emptied by reflection and driver1 is logged
 * in. The static helpers make real RequestHttp calls and read their Replies, so tests build state
 * the way the app does. start records each activity controller so that closeScreens can take every
 * screen down once the test ends.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.db.DBHelper;
import com.garlerel.zjjk.db.TruckOrderTable;
import com.garlerel.zjjk.network.Replies;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.SPTransitionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The job screens' tests: driver1 signed in over a fresh server and database; screens closed after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobScreens {
    /**
     * Holds the controller of each activity opened through start, in the order it was opened;
     * closeScreens walks the list from last to first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startServer() {
        ZjjkServer.start();
    }

    @Before
    public void signIn() throws Exception {
        ZjjkServer.reset();
        // dbHelperMap is a private static field. Clearing it means the test begins with no helper
        // left in the map from the previous test's application.
        Field helpers = DBHelper.class.getDeclaredField("dbHelperMap");
        helpers.setAccessible(true);
        ((Map<?, ?>) helpers.get(null)).clear();
        ScreenTests.loginDriver1();
    }

    @After
    public void closeScreens() {
        // Screens opened later are closed first, as on a back stack, and each one goes through
        // pause, stop and destroy so its lifecycle callbacks run.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    /** As the take-car screen leaves it: car C001 held (its transition id stored by the reply). */
    static void takeCar() throws Exception {
        // A one-byte file is written to the cache directory so that acceptCar has an existing file
        // to send.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mileage.jpg");
        Files.write(photo.toPath(), new byte[] {1});
        Replies r = new Replies();
        RequestHttp.acceptCar(r, "C001", "杭州市", "12345", photo);
        // Replies collects the request's handler messages; the first one must carry arg2 == 1,
        // which these helpers take as success.
        assertEquals(1, r.next().arg2);
        // The current truck and plate are written straight into preferences, as the take-car
        // screen stores them after a successful take.
        SPTransitionUtil.setCurTruckId("C001");
        SPTransitionUtil.setCurPlateNum("浙A12345");
    }

    /** An open order as the order list keeps it after a sync. */
    static TruckOrder order(String mainJobId) {
        Replies r = new Replies();
        // Syncs page 0 of the driver's orders into TruckOrderTable and then reads them back, so
        // the returned object is the stored copy. An unknown id fails the test instead of
        // returning null.
        RequestHttp.getMyJob(r, 0);
        assertEquals(1, r.next().arg2);
        for (TruckOrder o : TruckOrderTable.getMyTruckOrders()) if (o.mainJobId.equals(mainJobId)) return o;
        throw new AssertionError("no order " + mainJobId);
    }

    static Job job(TruckOrder order, String jobId) {
        // Linear search through the order's jobs; an unknown id fails the test instead of
        // returning null.
        for (Job j : order.jobList) if (j.jobId.equals(jobId)) return j;
        throw new AssertionError("no job " + jobId);
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, resume and the first layout; idle then runs main-looper tasks
        // posted during setup, so the activity is returned in a settled state.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        screens.add(c);
        c.setup();
        idle();
        return c.get();
    }

    <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the screen the given one asked for, as Android would. */
    <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Takes the next started-activity intent off the shadow's queue, so each intent can be
        // followed only once, and asserts that it names cls.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /**
     * The extra keys are the simple class names, "TruckOrder" and "Job".
     */
    static Intent detail(TruckOrder order, Job job) {
        return new Intent(RuntimeEnvironment.getApplication(), FragmentAct_TaskDetail.class)
                .putExtra(TruckOrder.class.getSimpleName(), order).putExtra(Job.class.getSimpleName(), job);
    }

    static void click(View v) {
        // idle runs any main-looper tasks the click posted before the caller checks the result.
        v.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void awaitToast(String text) {
        // The toast may only appear after a request finishes, so this polls waitUntil instead of
        // reading the latest toast once.
        waitUntil("the toast", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks the first address of the "选择所在位置" list a located step opens. */
    static void pickFirstAddress() {
        // The place dialog is waited for, not read directly, because it can appear after the
        // step's location work; the list view must be present as well as the dialog showing.
        waitUntil("the place list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.simpleTextLV) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.simpleTextLV);
        // Rows are laid out so that getChildAt(0) exists for the item click.
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        idle();
    }
}
