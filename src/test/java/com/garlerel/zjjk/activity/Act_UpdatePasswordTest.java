/*
 * Exercises the change-password screen against the stub ZjjkServer after a login. A wrong old
 * password is rejected when focus leaves its field, and a mismatched confirmation clears itself. A
 * matching confirmation sends one updatePassword request, stores the new password and closes the
 * screen. The push channel is then checked: push is stopped, the test waits for the logout, logs
 * in again with the new password and expects a pushed message to land in MessageTable. The @After
 * hook closes the push side that the logins open.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static com.garlerel.zjjk.activity.LoginScreens.text;
import static com.garlerel.zjjk.activity.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlerel.stubs.server.PushServer;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.db.MessageTable;
import com.garlerel.zjjk.push.PushUtil;
import com.garlerel.zjjk.util.SPUserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_UpdatePasswordTest {

	@After
	public void tearDown() {
		LoginScreens.closePush();
	}

	@Test
	public void oldIsCheckedConfirmMustMatchThenServerAndStoreChange() throws Exception {
		ZjjkServer.start();
		// Reset follows start so that the later count of exactly one updatePassword record is
		// checked against fresh server state.
		ZjjkServer.reset();
		LoginScreens.login();
		Act_UpdatePassword act = Robolectric.buildActivity(Act_UpdatePassword.class).setup().get();

		act.findViewById(R.id.oldPassword).requestFocus();
		// 111111 differs from 123456, the password typed below as the correct one, so the check
		// fails and the field is emptied.
		type(act, R.id.oldPassword, "111111");
		act.findViewById(R.id.newPassword).requestFocus(); // leaving the old password checks it
		assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(act, R.id.oldPassword));

		type(act, R.id.oldPassword, "123456");
		type(act, R.id.newPassword, "abc789");
		// abc780 differs from abc789 only in its last character. Only surePassword is cleared,
		// because the retry retypes just that field.
		type(act, R.id.surePassword, "abc780");
		act.findViewById(R.id.updateBtn).performClick();
		assertEquals("确认密码与新密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(act, R.id.surePassword));

		type(act, R.id.surePassword, "abc789");
		act.findViewById(R.id.updateBtn).performClick();
		waitUntil("the change", act::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abc789", SPUserUtil.getPassword());
		assertEquals(1, ZjjkServer.records("updatePassword").size());

		// the push channel takes the new password too: a message pushed after the next login arrives
		PushUtil.stopPush();
		LoginScreens.runPushService();
		waitUntil("the logout", () -> LoginScreens.pushStopped() && !PushServer.isOnline(LoginScreens.USER));
		LoginScreens.closePush();
		// Stored messages are deleted first, so a size of 1 counts only the message pushed after
		// the re-login.
		MessageTable.deleteAllMessage();
		LoginScreens.login("abc789");
		PushServer.sendMessage(LoginScreens.USER, 1, "公告", "新密码已生效");
		waitUntil("the pushed message", () -> MessageTable.getSystemMessages().size() == 1);
	}
}
