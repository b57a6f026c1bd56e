/*
 * Tests the push channel from start to finish. PushUtil asks the app to start PushInfoService, the
 * test hands the captured intent to a Robolectric service, and the service's connection talks to
 * the PushServer stub. Results are read from the push_config preferences, status broadcasts,
 * notifications, MessageTable and the stubs' records. They are polled with waitFor because the
 * connection works on its own threads. setUp and tearDown reset the static channel state so one
 * test's connection cannot leak into the next.
 */
package com.garlerel.zjjk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garlerel.pushwork.client.NewConnection;
import com.garlerel.pushwork.client.PushConfig;
import com.garlerel.pushwork.client.PushInfoService;
import com.garlerel.stubs.server.PushServer;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.db.MessageTable;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.SPUserUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {
	/**
	 * The push user the tests log in as. A login stores it back as userID.
	 */
	private static final String USER = "1001_driver1";
	private Application app;
	/**
	 * The service is built on the first delivered intent of a test. Later intents reach the same
	 * instance through startCommand.
	 */
	private ServiceController<PushInfoService> service;

	@Before
	public void setUp() {
		ZjjkServer.start();
		ZjjkServer.reset();
		app = RuntimeEnvironment.getApplication();
		// the channel keeps the first context and preferences it is given: drop the last test's
		NewConnection.context = null;
		PushConfig.clearData();
	}

	@After
	public void tearDown() {
		// Stops a connection left open by the test, so its threads stop talking to the server
		// before the next test.
		if (PushInfoService.mConnection != null) {
			PushInfoService.mConnection.stop();
			PushInfoService.mConnection = null;
		}
		// Packets still queued would otherwise be sent on the next test's connection.
		PushInfoService.sendingQueue.clear();
	}

	/** Runs the service for the intent the app sent to it, as the system would. */
	private void deliverServiceIntent() throws InterruptedException {
		// The start request may come from another thread, so the test waits for it with peek. The
		// intent is only taken once it exists.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		if (service == null) {
			service = Robolectric.buildService(PushInfoService.class, intent).create();
		}
		service.withIntent(intent).startCommand(0, 1);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart, which is about 10 s. The final assert turns a
		// timeout into a test failure.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private SharedPreferences pushPrefs() {
		return app.getSharedPreferences("push_config", Context.MODE_PRIVATE);
	}

	private int lastReportedStatus() {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The status broadcasts are scanned newest first, and the last state reported wins. The
		// value 99 comes back when no status was broadcast or the extra is missing, and it matches
		// none of the states checked.
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if ((app.getPackageName() + ".BROADCAST_STATUS_CHANGE").equals(broadcasts.get(i).getAction())) {
				return broadcasts.get(i).getIntExtra("state", 99);
			}
		}
		return 99;
	}

	private void login(String password) throws InterruptedException {
		PushUtil.startPush(USER, password, 1, null);
		deliverServiceIntent();
	}

	private void loginAndWait() throws InterruptedException {
		login("123456");
		// Waits until both sides agree: the client has reported the logged-in state and the server
		// sees the user online.
		waitFor(() -> lastReportedStatus() == NewConnection.CHANNEL_LOGIN && PushServer.isOnline(USER));
	}

	@Test
	public void loginStoresDeviceIdAndTokenAndReportsLoggedIn() throws Exception {
		loginAndWait();
		// A login must store a positive device id and a token. The defaults 0 and "" stand for
		// absent values.
		assertTrue(pushPrefs().getInt("deviceID", 0) > 0);
		assertFalse(pushPrefs().getString("token", "").isEmpty());
		assertEquals(USER, pushPrefs().getString("userID", ""));
	}

	@Test
	public void wrongPasswordReportsPasswordErrorAndClearsStoredPassword() throws Exception {
		// A password is stored first so the test can see the password error clear it.
		pushPrefs().edit().putString("encryptPassword", "stored").commit();
		login("wrong");
		waitFor(() -> lastReportedStatus() == NewConnection.PASSWORD_ERROR);
		assertEquals("", pushPrefs().getString("encryptPassword", ""));
		assertFalse(PushServer.isOnline(USER));
	}

	@Test
	public void pushedMessageIsStoredNotifiedAndAcknowledged() throws Exception {
		loginAndWait();
		// sendMessage returns the id of the packet, which the acknowledgement must carry. Its type
		// makes it a new-job message, not a system message.
		long packetID = PushServer.sendMessage(USER, 2, "新任务", "PD20240009 已派给您");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification, the stored message and the title must all come from the one pushed
		// packet.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		assertEquals("PD20240009 已派给您", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		assertEquals(1, MessageTable.getNewJobMessages().size());
		assertEquals(0, MessageTable.getSystemMessages().size());
		assertEquals("新任务", MessageTable.getLastNewJobMessage().getMessageTitle());
		deliverServiceIntent(); // the acknowledgement wakes the service
		waitFor(() -> PushServer.isAcknowledged(packetID));
	}

	@Test
	public void photoCommandEndsInUploadWithItsCommandId() throws Exception {
		// The photo upload needs an HTTP session, so the test logs in over HTTP with no handler
		// and waits for the session id.
		RequestHttp.login(null, "driver1", "123456", "1", "1001");
		waitFor(() -> !SPUserUtil.getSessionId().isEmpty());
		loginAndWait();
		PushServer.sendMonitorPicCommand(USER, "CMD-7");
		// The command must end in a monitor picture upload that carries its command id.
		waitFor(() -> ZjjkServer.monitorPics().stream().anyMatch(r -> "CMD-7".equals(r.params.get("commandId"))));
	}

	@Test
	public void logoutClosesTheChannel() throws Exception {
		loginAndWait();
		PushUtil.stopPush();
		// stopPush also reaches the service through a started intent, which has to be delivered
		// like a login.
		deliverServiceIntent();
		waitFor(() -> PushInfoService.mConnection == null && !PushServer.isOnline(USER));
		// logging in again within the 3 s the logout gives its packet: the new channel and the service stay
		loginAndWait();
		// Sleeping past the 3 s from the logout lets any delayed stop run. The new channel must
		// still be online, and the service must not have stopped itself.
		Thread.sleep(3500);
		assertTrue(PushServer.isOnline(USER));
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void packetIdsAskedForTogetherAllDiffer() {
		Set<Long> ids = new HashSet<>();
		for (int i = 0; i < 100; i++) {
			// HashSet.add returns false on a repeat, so any id handed out twice among 100 calls in
			// a row fails the test.
			assertTrue(ids.add(PushInfoService.getNextPacketID()));
		}
	}
}
