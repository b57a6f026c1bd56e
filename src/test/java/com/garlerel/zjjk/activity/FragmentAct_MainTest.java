/*
 * These tests check the main screen over the stored message table. The home badge counts unread
 * messages, and each radio button leaves exactly one of the home, message and account fragments
 * visible. Building the detail screen for type 1 marks those notices read, and the badge drops to
 * match.
 */
package com.garlerel.zjjk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.bean.Message;
import com.garlerel.zjjk.db.MessageTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentAct_MainTest {

    /** The database helper outlives a test: no messages of other tests in, none of this one out. */
    @Before
    @After
    public void noMessages() {
        MessageTable.deleteAllMessage();
    }

    @Test
    public void showsTheThreeTabsAndTheUnreadCountOfStoredMessages() throws Exception {
        ScreenTests.loginDriver1();
        MessageTable.addMessage(new Message(0, "公告", "明天检修", 1000L, 1, 0));
        MessageTable.addMessage(new Message(0, "新任务", "派车单", 2000L, 9, 0));
        // A last field of 1 marks this notice read, so only the first two messages count, and the
        // badge reads "2".
        MessageTable.addMessage(new Message(0, "旧公告", "已读", 500L, 1, 1));

        FragmentAct_Main main = Robolectric.setupActivity(FragmentAct_Main.class);
        TextView badge = (TextView) main.findViewById(R.id.homeUnreadCountTV);
        assertEquals("2", badge.getText().toString());
        assertEquals(Frag_Home.class, shown(main));
        main.findViewById(R.id.msgRbtn).performClick();
        assertEquals(Frag_Message.class, shown(main));
        main.findViewById(R.id.meRbtn).performClick();
        assertEquals(Frag_Account.class, shown(main));

        // reading the notices marks them read and the badge follows
        Robolectric.buildActivity(Act_MessageDetail.class,
                new Intent(main, Act_MessageDetail.class).putExtra("type", 1)).setup();
        // The unread type-1 notice is now read, leaving just the task, so the badge falls from 2
        // to 1.
        assertEquals("1", badge.getText().toString());
    }

    private static Class<?> shown(FragmentAct_Main main) {
        // The idle lets pending fragment transactions run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // Meeting a second visible fragment fails here, so a shown result always means
                // exactly one is visible. The result is null when none is.
                assertEquals(null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }
}
