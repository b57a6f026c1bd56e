/*
 * These tests cover the message tab and the message detail screen over the stored message table.
 * The list shows one row per message type, holding that type's newest message and its unread
 * count. Opening a type marks it read, and a swipe on a row deletes its type. The home badge
 * follows the total unread count. A message pushed from PushServer reaches both open screens and
 * posts a notification whose tap opens the detail for its type.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static com.garlerel.zjjk.activity.LoginScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.stubs.server.PushServer;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Message;
import com.garlerel.zjjk.db.MessageTable;
import com.garlerel.zjjk.util.SPUserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Frag_MessageTest {

	/** driver1's message table, emptied of what other tests left in it. */
	@Before
	public void setUp() {
		SPUserUtil.setEnterpriseId("1001");
		SPUserUtil.setUserName("driver1");
		MessageTable.deleteAllMessage();
	}

	@After
	public void tearDown() {
		// The second test logs in and goes online on the push server, and this closes that
		// connection for the tests that follow.
		LoginScreens.closePush();
	}

	/**
	 * This runs the main-thread work the screens post, such as tab switches and list refreshes.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row i as the list binds it: {title, body, unread badge or "" when hidden}. */
	private static String[] row(Activity act, int i) {
		ListView list = (ListView) act.findViewById(R.id.msgLV);
		// With a null convertView, getView builds a fresh row each time, so the values read don't
		// depend on layout or scrolling. Detail rows may lack a title or a badge, and those fields
		// then read as "".
		View v = list.getAdapter().getView(i, null, list);
		TextView badge = (TextView) v.findViewById(R.id.unreadCountTV);
		TextView title = (TextView) v.findViewById(R.id.typeNameTV);
		return new String[] { title == null ? "" : title.getText().toString(),
				((TextView) v.findViewById(R.id.contentTV)).getText().toString(),
				badge == null || badge.getVisibility() != View.VISIBLE ? "" : badge.getText().toString() };
	}

	private static int rows(Activity act) {
		return ((ListView) act.findViewById(R.id.msgLV)).getAdapter().getCount();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event is created with meta state 0 and dispatched synchronously. It is recycled
		// afterwards, since obtain takes it from a shared pool.
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void newestOfEachTypeReadOnOpeningAndSwipeDeletesAType() throws Exception {
		// Messages are built from title, body, time, type and a last field, and a last field of 0
		// leaves the message unread. Two unread notices of type 1 and one task of type 9 give a
		// home badge of 3.
		MessageTable.addMessage(new Message(0, "公告一", "旧的", 1000, 1, 0));
		MessageTable.addMessage(new Message(0, "公告二", "新的", 3000, 1, 0));
		MessageTable.addMessage(new Message(0, "新任务", "去码头", 2000, 9, 0));
		FragmentAct_Main main = Robolectric.buildActivity(FragmentAct_Main.class).setup().get();
		assertEquals("3", text(main, R.id.homeUnreadCountTV));
		main.findViewById(R.id.msgRbtn).performClick();
		idle();
		// The two notices fold into one row. It shows the newest of them ("新的", at time 3000
		// against 1000) and an unread count of 2, above the task row with 1.
		assertEquals(2, rows(main));
		assertEquals("公告二|新的|2", String.join("|", row(main, 0)));
		assertEquals("新任务|去码头|1", String.join("|", row(main, 1)));

		ListView list = (ListView) main.findViewById(R.id.msgLV);
		// Clicking the notice row starts the detail screen for type 1, which lists both notices,
		// newest first.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		Act_MessageDetail detail = Robolectric.buildActivity(Act_MessageDetail.class, open).setup().get();
		assertEquals("公告消息", text(detail, R.id.title_tv));
		assertEquals(2, rows(detail));
		assertEquals("新的", row(detail, 0)[1]);
		// Opening the detail marks the notices read. After the idle the home badge drops to 1, for
		// the task, and the notice row's badge is hidden.
		idle();
		assertEquals("1", text(main, R.id.homeUnreadCountTV));
		assertEquals("", row(main, 0)[2]);

		View task = list.getChildAt(1);
		// The touches fall on the task row's vertical middle. A down near the right edge and a 290
		// px drag to the left are followed by a tap near the right edge, which lands on what the
		// drag uncovered. The asserts show that this deletes every type-9 message.
		float y = task.getTop() + task.getHeight() / 2f;
		float right = list.getWidth();
		touch(list, MotionEvent.ACTION_DOWN, right - 10, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 60, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 300, y);
		touch(list, MotionEvent.ACTION_UP, right - 300, y);
		touch(list, MotionEvent.ACTION_DOWN, right - 20, y);
		touch(list, MotionEvent.ACTION_UP, right - 20, y);
		idle();
		assertEquals(1, rows(main));
		assertTrue(MessageTable.getNewJobMessages().isEmpty());
		// With no unread messages left, the home badge is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.homeUnreadCountTV).getVisibility());
	}

	@Test
	public void pushedMessageAppearsOnTheOpenScreens() throws Exception {
		ZjjkServer.start();
		ZjjkServer.reset();
		LoginScreens.login();
		FragmentAct_Main main = Robolectric.buildActivity(FragmentAct_Main.class).setup().get();
		main.findViewById(R.id.msgRbtn).performClick();
		// Both the message tab and a type-2 detail screen are open before the push, so both must
		// update while they are shown.
		Intent open = new Intent(main, Act_MessageDetail.class).putExtra("type", 2);
		Act_MessageDetail detail = Robolectric.buildActivity(Act_MessageDetail.class, open).setup().get();

		PushServer.sendMessage(LoginScreens.USER, 2, "新任务", "请到三号码头装货");
		// The push arrives asynchronously, so the test polls until each list holds the one
		// message.
		waitUntil("the pushed message", () -> rows(detail) == 1 && rows(main) == 1);
		assertEquals("请到三号码头装货", row(detail, 0)[1]);
		assertEquals("新任务|请到三号码头装货|1", String.join("|", row(main, 0)));
		assertEquals("1", text(main, R.id.homeUnreadCountTV));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted, titled with the message title. Its tap intent opens
		// the detail screen with the pushed type, 2.
		assertEquals(1, shadowOf(nm).size());
		Notification note = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新任务", shadowOf(note).getContentTitle());
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(Act_MessageDetail.class.getName(), tap.getComponent().getClassName());
		assertEquals(2, tap.getIntExtra("type", 0));
	}
}
