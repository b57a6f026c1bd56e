/*
 * Checks that holding a car makes SendLocationService report positions to the ZjjkServer stub. It
 * covers a start caused by accepting the car and a start caused by the app starting again with a
 * kept session and car. holdCar logs in driver1, accepts C001 with a dashboard photo and stores
 * the truck id. Robolectric only records service starts, so each test builds the service itself
 * from the intent that was started.
 */
package com.garlerel.zjjk.service;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.activity.Act_Login;
import com.garlerel.zjjk.activity.Act_MeetCar;
import com.garlerel.zjjk.network.Replies;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.SPTransitionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendLocationServiceTest {

    /** driver1 logged in and holding car C001. */
    private static Application holdCar() throws Exception {
        // The reset leaves the server with no positions, so the counts below only see this test's
        // reports.
        ZjjkServer.start();
        ZjjkServer.reset();
        ScreenTests.loginDriver1();
        Application app = RuntimeEnvironment.getApplication();
        File dashboard = new File(app.getCacheDir(), "dashboard.jpg");
        Files.write(dashboard.toPath(), new byte[] {1});
        Replies r = new Replies();
        RequestHttp.acceptCar(r, "C001", "港城路", "12345", dashboard);
        // The accept must succeed, with arg2 1, before the car counts as held.
        assertEquals(1, r.next().arg2);
        // The truck id is stored directly, and each position is expected to carry it.
        SPTransitionUtil.setCurTruckId("C001");
        return app;
    }

    @Test
    public void aHeldCarReportsItsPositionUntilItIsHandedBack() throws Exception {
        Application app = holdCar();
        // Accepting the car must have recorded a start of SendLocationService as the first started
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SendLocationService.class.getName(), started.getComponent().getClassName());
        // Only create() runs, with no startCommand, so the first position must be sent from
        // create.
        ServiceController<SendLocationService> service = Robolectric.buildService(SendLocationService.class, started).create();
        waitUntil("a position", () -> ZjjkServer.locations().size() == 1);
        Map<String, String> position = ZjjkServer.locations().get(0).params;
        assertEquals("C001", position.get("truckId"));
        // The position must match these fixed coordinates to within 1e-9.
        assertEquals(31.3577, Double.parseDouble(position.get("latitude")), 1e-9);
        assertEquals(121.5902, Double.parseDouble(position.get("longitude")), 1e-9);
        // Advancing the main looper by one INTERVAL triggers the next report. That report is sent
        // off the main thread, so it is polled for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SendLocationService.INTERVAL));
        waitUntil("a second position", () -> ZjjkServer.locations().size() == 2);

        // hand-back: Act_SubmitCar clears the transition id
        SPTransitionUtil.setTransitionId("");
        // Clearing the transition id must request a stop of the service, which Robolectric records
        // without destroying it.
        assertEquals(SendLocationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // destroy runs onDestroy by hand, since the recorded stop does not.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * SendLocationService.INTERVAL));
        Thread.sleep(300);
        // Three more intervals and a short sleep give any stray report time to arrive. The count
        // must stay at the two sent while the car was held.
        assertEquals(2, ZjjkServer.locations().size());
    }

    @Test
    public void theAppStartedAgainWithACarHeldReportsPositions() throws Exception {
        Application app = holdCar();
        // Starts recorded by holdCar are dropped, so the loop below only sees starts from the
        // restart.
        shadowOf(app).clearStartedServices();

        Robolectric.buildActivity(Act_Login.class).setup(); // the kept session logs in by itself
        Intent meetCar = shadowOf(app).getNextStartedActivity();
        assertEquals(Act_MeetCar.class.getName(), meetCar.getComponent().getClassName());
        Robolectric.buildActivity(Act_MeetCar.class, meetCar).setup();
        Intent started;
        // Other services started on the way are skipped. If SendLocationService never starts, the
        // queue runs out and started becomes null, which ends the loop with a
        // NullPointerException.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!SendLocationService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(SendLocationService.class, started).create();
        waitUntil("a position", () -> ZjjkServer.locations().size() == 1);
    }
}
