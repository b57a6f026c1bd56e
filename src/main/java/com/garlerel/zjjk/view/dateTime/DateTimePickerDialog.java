/*
 * Dialog with five number pickers for year, month, day, hour and minute, all starting at the
 * current time. Changing the year or month recomputes the day picker's maximum. The positive
 * button reports all five values to the listener, and the negative button only dismisses the
 * dialog.
 */
package com.garlerel.zjjk.view.dateTime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.garlerel.zjjk.R;

import java.util.Calendar;

/**
 * 选择日期和时间的对话框，初始为当前时间；回调的月份从1开始(1-12)。
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		NumberPicker.OnValueChangeListener {

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private NumberPicker hourPicker;
	private NumberPicker minsPicker;
	private OnDateTimeSetListener mListener;

	public DateTimePickerDialog(Context context, OnDateTimeSetListener listener) {
		super(context);
		mListener = listener;

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_time, null);
		Calendar now = Calendar.getInstance();
		yearPicker = initPicker(view, R.id.year, 1970, 2100, now.get(Calendar.YEAR));
		// Calendar months are 0-based, so 1 is added here and subtracted again in onValueChange.
		monthPicker = initPicker(view, R.id.month, 1, 12, now.get(Calendar.MONTH) + 1);
		// The initial day range comes from the length of the current month.
		dayPicker = initPicker(view, R.id.day, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
		hourPicker = initPicker(view, R.id.hour, 0, 23, now.get(Calendar.HOUR_OF_DAY));
		minsPicker = initPicker(view, R.id.mins, 0, 59, now.get(Calendar.MINUTE));
		yearPicker.setOnValueChangedListener(this);
		// Day, hour and minute have no listener because they never change the other pickers'
		// ranges.
		monthPicker.setOnValueChangedListener(this);

		setTitle("选择时间");
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	private NumberPicker initPicker(View view, int id, int min, int max, int value) {
		NumberPicker picker = (NumberPicker) view.findViewById(id);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		return picker;
	}

	/**
	 * 年或月改变时，日的范围随当月天数变化
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Calendar calendar = Calendar.getInstance();
		// clear() resets the time fields, so only the year, the month and day 1 are set when the
		// month length is read.
		calendar.clear();
		calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		// For example, month 2 in a leap year gives 29, and month 4 gives 30. If the new maximum
		// is below the current day, NumberPicker moves the value down to it.
		dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mListener != null) {
			mListener.onDateTimeSet(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue(),
					hourPicker.getValue(), minsPicker.getValue());
		}
	}

	public interface OnDateTimeSetListener {
		/**
		 * @param monthOfYear 月份，1-12
		 */
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}

}
