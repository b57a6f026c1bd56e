/*
 * Tests the app-entry PIN screen and its digit keypad. SPUserUtil stores the MD5Encoder hash of a
 * 4-digit PIN, or an empty string when none is set. Opened with the KG_State extra, the screen
 * sets a PIN when none is stored and removes the stored PIN once it is typed correctly. Opened
 * without the extra, it sets a PIN or checks the stored one, then goes on to Act_MeetCar.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.activity.LoginScreens.nextScreen;
import static com.garlerel.zjjk.activity.LoginScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.util.MD5Encoder;
import com.garlerel.zjjk.util.SPUserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_EasyPwdTest {
	/**
	 * Indexed by digit, so KEYS[3] is the 3 key.
	 */
	private static final int[] KEYS = { R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
			R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine };

	private static void press(Act_EasyPwd act, String pin) {
		for (char c : pin.toCharArray()) {
			// c - '0' turns a digit character into its index; any non-digit gives an index outside
			// 0 to 9 and throws ArrayIndexOutOfBoundsException.
			act.findViewById(KEYS[c - '0']).performClick();
		}
	}

	/** As the account tab's switch opens it. */
	private static Act_EasyPwd fromSwitch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_EasyPwd.class).putExtra("KG_State", true);
		return Robolectric.buildActivity(Act_EasyPwd.class, intent).setup().get();
	}

	@Test
	public void setTwiceThenRemoveWithTheRightPin() {
		Act_EasyPwd set = fromSwitch();
		assertEquals("设置应用入口密码", text(set, R.id.title_tv));
		// Four digits complete an entry, and the screen then asks for it again as confirmation.
		press(set, "1234");
		assertEquals("请重新输入新密码", text(set, R.id.tvMessage1));
		// A mismatched confirmation resets to the first prompt, so the next eight digits are a
		// fresh entry followed by its confirmation.
		press(set, "1235");
		assertEquals("两次输入的密码不同，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertEquals("请输入新密码", text(set, R.id.tvMessage1));
		press(set, "12341234");
		assertTrue(set.isFinishing());
		// Only the hash is kept: the stored value equals MD5Encoder.encode of the PIN.
		assertEquals(MD5Encoder.encode("1234"), SPUserUtil.getEasyPwdPreferences());

		Act_EasyPwd remove = fromSwitch();
		assertEquals("输入应用入口密码", text(remove, R.id.title_tv));
		// A wrong PIN shows a toast and keeps the screen open.
		press(remove, "4321");
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(remove.isFinishing());
		press(remove, "1234");
		assertTrue(remove.isFinishing());
		// Removal leaves an empty string as the stored value.
		assertEquals("", SPUserUtil.getEasyPwdPreferences());
	}

	@Test
	public void aPinFirstSetFromTheStartGoesOnToTakeACar() {
		Act_EasyPwd act = Robolectric.buildActivity(Act_EasyPwd.class).setup().get();
		// Eight digits: the PIN and its confirmation, with nothing stored beforehand.
		press(act, "13571357");
		assertEquals(MD5Encoder.encode("1357"), SPUserUtil.getEasyPwdPreferences());
		assertTrue(act.isFinishing());
		assertEquals(Act_MeetCar.class.getName(), nextScreen());
	}

	@Test
	public void startVerifiesThePinAndGoesOnToTakeACar() {
		SPUserUtil.setEasyPwdPreferences(MD5Encoder.encode("2580"));
		Act_EasyPwd act = Robolectric.buildActivity(Act_EasyPwd.class).setup().get();
		press(act, "2581");
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		act.findViewById(R.id.btnClean).performClick(); // nothing typed: nothing to delete
		press(act, "25");
		// btnClean deletes the last digit typed: 2 and 5 then clean leaves 2, and 580 completes
		// 2580.
		act.findViewById(R.id.btnClean).performClick();
		press(act, "580");
		assertTrue(act.isFinishing());
		assertEquals(Act_MeetCar.class.getName(), nextScreen());
	}
}
