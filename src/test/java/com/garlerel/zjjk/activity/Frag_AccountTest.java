/*
 * These tests drive the account tab of a logged-in main screen against the stub and push servers.
 * They cover the name and version labels, the pin switch that starts Act_EasyPwd, and the version
 * check. That check first toasts that the app is current, then shows an update dialog once the
 * server's version is raised. Logout is refused while a transition id is stored, and goes through,
 * closing the push channel and clearing the session, once the id is empty.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static com.garlerel.zjjk.activity.LoginScreens.nextScreen;
import static com.garlerel.zjjk.activity.LoginScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garlerel.stubs.server.PushServer;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Frag_AccountTest {

	@After
	public void tearDown() {
		// LoginScreens.login leaves the user online on the push server, so the connection is
		// closed after each test to keep the next test's push state separate.
		LoginScreens.closePush();
	}

	@Test
	public void nameVersionUpdateCheckAndLogoutOnlyWithoutACar() throws Exception {
		// start brings the stub server up, and reset returns its data to the seed, so earlier
		// tests' changes don't leak in.
		ZjjkServer.start();
		ZjjkServer.reset();
		LoginScreens.login();
		FragmentAct_Main main = Robolectric.buildActivity(FragmentAct_Main.class).setup().get();
		main.findViewById(R.id.meRbtn).performClick();
		// The tab switch runs as posted main-thread work, so the looper is idled before the
		// account labels are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("张师傅", text(main, R.id.nameTV));
		assertEquals("1.0", text(main, R.id.tv_banben_number));

		main.findViewById(R.id.JYmima_kaiguan).performClick();
		Intent pin = shadowOf(main).getNextStartedActivity();
		assertEquals(Act_EasyPwd.class.getName(), pin.getComponent().getClassName());
		// The pin switch starts the pin screen with KG_State set to true.
		assertTrue(pin.getBooleanExtra("KG_State", false));

		main.findViewById(R.id.system_edition).performClick();
		waitUntil("the up-to-date toast", () -> "当前已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		// The server now reports version 2, named "2.0", above the app's "1.0". So the same click
		// that toasted before now opens a dialog whose message begins with the new name.
		ZjjkServer.setVersion(2, "2.0", false);
		main.findViewById(R.id.system_edition).performClick();
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(update).getMessage().toString().startsWith("2.0"));
		update.dismiss();

		// A non-empty transition id counts as holding a car, which is why the logout below is
		// refused.
		SPTransitionUtil.setTransitionId("T1");
		main.findViewById(R.id.logoutBtn).performClick();
		Dialog refuse = ShadowDialog.getLatestDialog();
		assertEquals("请先交车才能注销登录！", ((TextView) refuse.findViewById(R.id.filetext)).getText().toString());
		refuse.findViewById(R.id.dialog_btn1).performClick();
		// The refusal's button leads to the transitions screen instead, and the user stays online.
		assertEquals(Act_Transitions.class.getName(), nextScreen());
		assertTrue(PushServer.isOnline(LoginScreens.USER));

		// With the id empty the logout is allowed, and confirming with R.id.ok performs it.
		SPTransitionUtil.setTransitionId("");
		main.findViewById(R.id.logoutBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The push service has to run to see the logout. The channel then closes asynchronously,
		// so the test polls for it.
		LoginScreens.runPushService();
		waitUntil("the channel closed", () -> !PushServer.isOnline(LoginScreens.USER));
		assertEquals("", SPUserUtil.getSessionId());
		assertTrue(main.isFinishing());
		assertEquals(Act_Login.class.getName(), nextScreen());
		// The earlier refusal dialog must not still be showing after the logout.
		assertFalse(refuse.isShowing());
		// login opens before the main screen is destroyed, as on a device: a logout is no crash
		Robolectric.buildActivity(Act_Login.class).setup();
		assertNotEquals("您上一次发生异常退出，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
