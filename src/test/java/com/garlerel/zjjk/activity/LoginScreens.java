/*
 * Static helpers for the login, account and message tests: they fill and read fields, log driver1
 * in through the real login screen, and run the push service that Robolectric only records as
 * started. push holds a single service controller across commands until closePush clears it, along
 * with the push connection, the send queue and the push preferences. Because all of this state is
 * static, closePush has to run between tests.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garlerel.pushwork.client.PushConfig;
import com.garlerel.pushwork.client.PushInfoService;
import com.garlerel.stubs.server.PushServer;
import com.garlerel.zjjk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Typing, logging in on the login screen and the push channel, for the tests of login, account and messages. */
final class LoginScreens {
	/**
	 * driver1's id at enterprise 1001; login waits for the push server to report this id online.
	 */
	static final String USER = "1001_driver1";
	/**
	 * Built on the first push-service intent and reused afterwards, so every later command reaches
	 * the same service instance.
	 */
	private static ServiceController<PushInfoService> push;

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The next screen the app asked for, or null. */
	static String nextScreen() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Returns null both when nothing was started and when the intent names no component.
		return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
	}

	/** Runs the push service for the intents the app sent it, as the system would. */
	static void runPushService() {
		Intent i;
		// Drains every recorded start-service intent; intents for any other service are dropped.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (!PushInfoService.class.getName().equals(i.getComponent().getClassName())) {
				continue;
			}
			if (push == null) {
				push = Robolectric.buildService(PushInfoService.class, i).create();
			}
			// Each intent is delivered as a start command with start id 1, as if the system had
			// started the service.
			push.withIntent(i).startCommand(0, 1);
		}
	}

	static String login() throws Exception {
		return login("123456");
	}

	/** Logs driver1 in on the login screen, waits for the push channel; gives the screen that comes next. */
	static String login(String password) throws Exception {
		Act_Login act = Robolectric.buildActivity(Act_Login.class).setup().get();
		type(act, R.id.enterpriseIdET, "1001");
		type(act, R.id.nameET, "driver1");
		type(act, R.id.pwdET, password);
		act.findViewById(R.id.login_btn).performClick();
		// Only once the login screen is finishing are the recorded push intents run and the
		// channel awaited.
		waitUntil("login", act::isFinishing);
		runPushService();
		waitUntil("the push channel", () -> PushServer.isOnline(USER));
		return nextScreen();
	}

	/** Whether the push service stopped itself, as it does 3 s after a logout. */
	static boolean pushStopped() {
		// Needs runPushService to have built the service first, because push is null until then.
		return shadowOf(push.get()).isStoppedBySelf();
	}

	static void closePush() {
		// mConnection is static on the service; stopping and nulling it makes the next test open a
		// new connection.
		if (PushInfoService.mConnection != null) {
			PushInfoService.mConnection.stop();
			PushInfoService.mConnection = null;
		}
		PushInfoService.sendingQueue.clear();
		// the channel's preferences are cached: the next test's app must not find this one's started flag
		PushConfig.clearData();
		push = null;
	}
}
