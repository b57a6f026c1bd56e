/*
 * Checks that pressing OK on a fresh DateTimePickerDialog, without touching its pickers, reports
 * today's date. The month must be counted from 1 rather than from Calendar's 0.
 */
package com.garlerel.zjjk.view.dateTime;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {

	@Test
	public void okReportsNowWithOneBasedMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] set = new int[3];
		DateTimePickerDialog dialog = new DateTimePickerDialog(activity,
				new DateTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
						set[0] = year;
						set[1] = monthOfYear;
						set[2] = dayOfMonth;
					}
				});
		// Now is read next to show(), so it matches the date the dialog starts with.
		Calendar now = Calendar.getInstance();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets any work posted by the click run before the recorded values are compared.
		shadowOf(Looper.getMainLooper()).idle();
		// Calendar.MONTH counts from 0, so 1 is added. In March MONTH is 2, and the listener must
		// have received 3.
		assertArrayEquals(new int[] { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
				now.get(Calendar.DAY_OF_MONTH) }, set);
	}

}
