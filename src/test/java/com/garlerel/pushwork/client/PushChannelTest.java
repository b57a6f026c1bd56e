package com.garlerel.pushwork.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garlerel.stubs.server.PushServer;
import com.garlerel.stubs.server.ZjjkServer;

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
public class PushChannelTest {
	private Application app;
	private ServiceController<PushInfoService> service;

	@Before
	public void setUp() {
		ZjjkServer.start();
		app = RuntimeEnvironment.getApplication();
		NewConnection.context = null; // the connection keeps the first context it is given
	}

	@After
	public void tearDown() {
		if (PushInfoService.mConnection != null) {
			PushInfoService.mConnection.stop();
			PushInfoService.mConnection = null;
		}
		PushInfoService.sendingQueue.clear();
	}

	/** Runs the service for the intent the app sent to it, as the system would. */
	private void deliverServiceIntent() {
		Intent intent = shadowOf(app).getNextStartedService();
		if (service == null) {
			service = Robolectric.buildService(PushInfoService.class, intent).create();
		}
		service.withIntent(intent).startCommand(0, 1);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("push_config", Context.MODE_PRIVATE);
	}

	@Test
	public void loginStoresDeviceAndTokenThenLogoutClosesChannel() throws Exception {
		TeamworkAndroidAPI api = new TeamworkAndroidAPI(app);
		api.startPushChannel("1001_driver1", "123456", 1, null);
		deliverServiceIntent();
		waitFor(() -> api.channelConnectedStatus(app) == NewConnection.CHANNEL_LOGIN);
		assertTrue(prefs().getInt("deviceID", 0) > 0);
		assertFalse(prefs().getString("token", "").isEmpty());
		assertEquals("1001_driver1", prefs().getString("userID", ""));
		assertTrue(PushServer.isOnline("1001_driver1"));

		api.userLogout();
		deliverServiceIntent();
		waitFor(() -> PushInfoService.mConnection == null && !PushServer.isOnline("1001_driver1"));
		assertEquals("", prefs().getString("encryptPassword", ""));
	}

	@Test
	public void wrongPasswordGivesPasswordErrorAndClearsPassword() throws Exception {
		prefs().edit().putString("encryptPassword", "old").commit();
		TeamworkAndroidAPI api = new TeamworkAndroidAPI(app);
		api.startPushChannel("1001_driver1", "wrong", 1, null);
		deliverServiceIntent();
		waitFor(() -> api.channelConnectedStatus(app) == NewConnection.PASSWORD_ERROR);
		assertEquals("", prefs().getString("encryptPassword", ""));
		assertFalse(PushServer.isOnline("1001_driver1"));
	}
}
