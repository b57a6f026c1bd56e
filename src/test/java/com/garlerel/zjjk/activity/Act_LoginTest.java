/*
 * Tests the login screen against ZjjkServer, which is reset before each test so its records start
 * empty. The push service that a login starts is closed after each test. Values preset through the
 * SP util classes play what earlier runs left behind, and the next started activity shows where
 * the screen went. The tests cover a start after a crash, an auto login with a kept session, a
 * version change that clears cached tables, the checks and server answers of a manual login, and
 * the links to face login, face registration and the hotline.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static com.garlerel.zjjk.activity.LoginScreens.nextScreen;
import static com.garlerel.zjjk.activity.LoginScreens.text;
import static com.garlerel.zjjk.activity.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.garlerel.stubs.server.PushServer;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Car;
import com.garlerel.zjjk.db.CarTable;
import com.garlerel.zjjk.face.Act_FaceLogin;
import com.garlerel.zjjk.face.Act_FaceRegister;
import com.garlerel.zjjk.util.MD5Encoder;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_LoginTest {

	@Before
	public void setUp() {
		ZjjkServer.start();
		ZjjkServer.reset();
	}

	@After
	public void tearDown() {
		LoginScreens.closePush();
	}

	private static Act_Login start() {
		return Robolectric.buildActivity(Act_Login.class).setup().get();
	}

	@Test
	public void startShowsLastUserAfterCrashThenAutoLogsInThroughPin() throws Exception {
		SPUserUtil.setEnterpriseId("1001");
		SPUserUtil.setUserName("driver1");
		SPUserUtil.setPassword("123456");
		SPUserUtil.setSessionId("kept");
		SPUserUtil.setIsNormalExit(false); // as the crash handler leaves it

		// With the exit flag false the screen stays open despite the kept session; it shows the
		// crash toast, fills the saved fields and focuses the password field.
		Act_Login act = start();
		assertEquals("您上一次发生异常退出，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		assertEquals("1001", text(act, R.id.enterpriseIdET));
		assertEquals("driver1", text(act, R.id.nameET));
		assertTrue(act.findViewById(R.id.pwdET).hasFocus());

		// the next start logs in with the kept session, through the PIN when one is set
		SPUserUtil.setEasyPwdPreferences(MD5Encoder.encode("2580"));
		// The same stored values now lead to an immediate finish, so the first start must have
		// cleared the abnormal-exit state; with a PIN stored, the next screen is the PIN screen.
		assertTrue(start().isFinishing());
		assertEquals(Act_EasyPwd.class.getName(), nextScreen());
		// waitUntil pumps the looper until PushServer reports the user online, which the auto
		// login's push channel is expected to bring about.
		LoginScreens.runPushService();
		waitUntil("the push channel", () -> PushServer.isOnline(LoginScreens.USER));

		// An empty stored hash counts as no PIN, so the same start goes straight to Act_MeetCar.
		SPUserUtil.setEasyPwdPreferences("");
		assertTrue(start().isFinishing());
		assertEquals(Act_MeetCar.class.getName(), nextScreen());
	}

	@Test
	public void newVersionClearsCachedTables() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SPUserUtil.setCurVersion(1);
		SPRequestUtil.setCarLastQueryTime(99);
		Car car = new Car();
		car.truckId = "T9";
		CarTable.addCar(car);
		// Raising the installed versionCode above the stored 1 makes this start a new version; the
		// screen is then expected to empty the car table, zero the car query time and store 2.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;

		start();
		assertEquals(0, CarTable.getCars().size());
		assertEquals(0, SPRequestUtil.getCarLastQueryTime());
		assertEquals(2, SPUserUtil.getCurVersion());
	}

	@Test
	public void loginRefusesEmptyFieldShowsServerMessageThenGoesOn() throws Exception {
		SPUserUtil.setEnterpriseId("1001");
		SPUserUtil.setUserName("driver2");
		SPTransitionUtil.setTransitionId("T2"); // the last driver's car
		Act_Login act = start();
		type(act, R.id.enterpriseIdET, "1001");
		type(act, R.id.nameET, "driver1");
		// The password is still empty, so the expected reaction is an animation on that field and
		// no login record on the server.
		act.findViewById(R.id.login_btn).performClick();
		assertNotNull(act.findViewById(R.id.pwdET).getAnimation()); // shaken, nothing sent
		assertTrue(ZjjkServer.records("login").isEmpty());

		type(act, R.id.pwdET, "bad");
		// With a wrong password the request is sent; the loading dialog and the error text are
		// both awaited with waitUntil because the reply comes in on another thread.
		act.findViewById(R.id.login_btn).performClick();
		waitUntil("the loading dialog", () -> ShadowDialog.getLatestDialog() != null);
		TextView loading = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_dialog_tv);
		assertEquals("正在登录", loading.getText().toString());
		waitUntil("the refusal", () -> text(act, R.id.login_error_tv).length() > 0);
		assertEquals("用户名或密码错误", text(act, R.id.login_error_tv));
		assertFalse(act.isFinishing());

		// A good login is expected to store a session, the driver id, the password and a tag of
		// enterprise id and user name joined by an underscore, e.g. 1001 and driver1 give
		// 1001_driver1.
		assertEquals(Act_MeetCar.class.getName(), LoginScreens.login());
		assertFalse(SPUserUtil.getSessionId().isEmpty());
		assertEquals("D001", SPUserUtil.getDriverId());
		assertEquals("1001_driver1", SPUserUtil.getUserTag());
		assertEquals("123456", SPUserUtil.getPassword());
		assertEquals("", SPTransitionUtil.getTransitionId()); // another driver: not his car
	}

	@Test
	public void linksOpenFaceScreensAndTheHotlineOrSayThereIsNoDialer() throws Exception {
		Act_Login act = start();
		// nextScreen takes the next started intent each time, so each click is checked on its own.
		act.findViewById(R.id.log_tv_face_log).performClick();
		assertEquals(Act_FaceLogin.class.getName(), nextScreen());
		act.findViewById(R.id.log_tv_face_reg).performClick();
		assertEquals(Act_FaceRegister.class.getName(), nextScreen());
		act.findViewById(R.id.forgetPassword).performClick();
		Intent forget = shadowOf(act).getNextStartedActivity();
		assertEquals(Act_ForgetPassword.class.getName(), forget.getComponent().getClassName());

		Act_ForgetPassword hotline = Robolectric.buildActivity(Act_ForgetPassword.class, forget).setup().get();
		hotline.findViewById(R.id.telBtn).performClick();
		Intent dial = shadowOf(hotline).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app can dial
		// With no dialer to resolve, starting the dial intent fails and the screen is expected to
		// show a toast instead.
		hotline.findViewById(R.id.telBtn).performClick();
		assertEquals("未找到拨号应用！", ShadowToast.getTextOfLatestToast());
	}
}
