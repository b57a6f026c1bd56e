/*
 * Checks under Robolectric that a password saved with SPUserUtil reads back exactly as typed,
 * Latin, symbol and Chinese characters included. It also checks that the string stored under
 * "password" in the private "USER" preferences does not contain the plain text.
 */
package com.garlerel.zjjk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUserUtilTest {

    @Test
    public void keptPasswordReadsBackAsTypedAndIsNotStoredPlain() {
        Context context = RuntimeEnvironment.getApplication();
        SPUserUtil.init(context);
        // init must come first. On a fresh app nothing is saved yet, so the read gives an empty
        // string.
        assertEquals("", SPUserUtil.getPassword());

        String typed = "Ab12345678!司机密码";
        SPUserUtil.setPassword(typed);

        assertEquals(typed, SPUserUtil.getPassword());
        String stored = context.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("password", "");
        // Only the absence of the plain ASCII head is checked; the test says nothing of how the
        // stored form is made.
        assertFalse(stored.contains("Ab12345678"));
    }
}
