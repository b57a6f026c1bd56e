/*
 * Reads, totals and writes bookkeeping entries in the "note" table, where each row holds an
 * amount, an income/expense type, a detail type, a time value and a text. Day lists and month
 * summaries are built by calling getMoneyByMoneyType once per type for each time range, so
 * moneyType 1 is counted as income and 0 as expense. Amounts in the day list and every computed
 * balance pass through getPrecise, which rounds them to two decimals. Every read opens a Cursor
 * from the shared DBHelper instance and closes it before returning.
 */
package com.garlerel.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlerel.zjjk.bean.Note;
import com.garlerel.zjjk.bean.NoteAdayInfo;
import com.garlerel.zjjk.bean.NoteAmonthInfo;
import com.garlerel.zjjk.util.DateUtil;

import java.util.ArrayList;

/**
 * 记账表
 */
public class NoteTable {

	/**
	 * Matches the stored time exactly, so only rows whose time equals dayLongTime are returned,
	 * not every row inside that day; no match gives an empty list.
	 */
	public static ArrayList<Note> getNotesOfDay(long dayLongTime) {
		ArrayList<Note> notes = new ArrayList<Note>();
		String selection = "time=?";
		String[] selectionArgs = new String[] { dayLongTime + "" };
		Cursor c = DBHelper.getInstance().query("note", null, selection,
				selectionArgs, null, null, null, null);
		while (c.moveToNext()) {
			Note note = new Note();
			double money = c.getDouble(c.getColumnIndex("money"));
			// The amount is read as a double and rounded to two decimals before it is stored on
			// the Note.
			note.setMoney(getPrecise(money));
			note.set_id(c.getString(c.getColumnIndex("_id")));
			note.setMoneyType(c.getInt(c.getColumnIndex("moneyType")));
			note.setMoneyDetialType(c.getString(c
					.getColumnIndex("moneyDetialType")));
			note.setTime(c.getLong((c.getColumnIndex("time"))));
			note.setDetails(c.getString(c.getColumnIndex("details")));
			notes.add(note);
		}
		c.close();
		return notes;
	}

	/**
	 * Returns a new, unfilled Note when no row has this _id; if several rows matched, the last one
	 * read would win.
	 */
	public static Note getNoteById(String _id) {
		Note note = new Note();
		String selection = "_id=?";
		String[] selectionArgs = new String[] { _id };
		Cursor c = DBHelper.getInstance().query("note", null, selection,
				selectionArgs, null, null, null, null);
		while (c.moveToNext()) {
			note.setMoney(c.getFloat(c.getColumnIndex("money")));
			note.set_id(c.getString(c.getColumnIndex("_id")));
			note.setMoneyType(c.getInt(c.getColumnIndex("moneyType")));
			note.setMoneyDetialType(c.getString(c
					.getColumnIndex("moneyDetialType")));
			note.setTime(c.getLong((c.getColumnIndex("time"))));
			note.setDetails(c.getString(c.getColumnIndex("details")));
		}
		c.close();
		return note;
	}

	/**
	 * Sums money over an inclusive time range for one type; if the cursor yields no row, the
	 * result stays 0.
	 */
	public static float getMoneyByMoneyType(long fromLongTime, long toLongTime,
			int moneyType) {
		float money = 0;
		String selection = "time>=? and time<=? and moneyType=?";
		String[] selectionArgs = new String[] { fromLongTime + "",
				toLongTime + "", moneyType + "" };
		Cursor c = DBHelper.getInstance().query("note",
				new String[] { "sum(money)" }, selection, selectionArgs, null,
				null, null, null);
		while (c.moveToNext()) {
			money = c.getFloat(c.getColumnIndex("sum(money)"));
		}
		c.close();
		return money;
	}

	/**
	 * 获取区间日期的账单列表
	 * 
	 * @param fromDate
	 *            起始时间
	 * @param toDate
	 *            结束时间
	 */
	public static ArrayList<NoteAdayInfo> getDayMoneyCountByTime(long fromDate,
			long toDate) {
		// Distinct times give one summary per time value that has entries, in ascending order.
		String[] columns = { "distinct time" };
		String selection = "time>=? and time<=? ";
		String[] selectionArgs = new String[] { fromDate + "", toDate + "", };
		String orderBy = "time asc";
		Cursor c = DBHelper.getInstance().query("note", columns, selection,
				selectionArgs, null, null, orderBy, null);
		ArrayList<NoteAdayInfo> noteBean = new ArrayList<NoteAdayInfo>();
		while (c.moveToNext()) {
			NoteAdayInfo bean = new NoteAdayInfo();
			long dayTime = c.getLong(c.getColumnIndex("time"));
			bean.setTime(dayTime);
			bean.setDateNum(DateUtil.convertLongTime2Str(dayTime, "dd"));
			bean.setWeekDay(DateUtil.getWeekDay(dayTime));
			// Passing the same value as both bounds sums only the rows with exactly that time, so
			// each day costs two extra sum queries.
			float income = NoteTable.getMoneyByMoneyType(dayTime, dayTime, 1);
			bean.setIncomeAll(income);
			float expend = NoteTable.getMoneyByMoneyType(dayTime, dayTime, 0);
			bean.setExpendAll(expend);
			bean.setBalanceAll(getPrecise(income - expend));
			noteBean.add(bean);
		}
		c.close();
		return noteBean;
	}

	/**
	 * Runs two sum queries for each of the 12 months, 24 in all; months with neither income nor
	 * expense are left out, so the list can hold fewer than 12 entries or none.
	 */
	public static ArrayList<NoteAmonthInfo> getEveryMonthCollect(int year) {
		ArrayList<NoteAmonthInfo> info = new ArrayList<NoteAmonthInfo>();
		for (int i = 1; i <= 12; i++) {
			long[] month = DateUtil.getMonthStartAndEndLong(year, i);
			float income = NoteTable.getMoneyByMoneyType(month[0], month[1], 1);
			float expend = NoteTable.getMoneyByMoneyType(month[0], month[1], 0);
			if (income != 0 || expend != 0) {
				NoteAmonthInfo infoBean = new NoteAmonthInfo();
				infoBean.setIncome(income);
				infoBean.setExpend(expend);
				infoBean.setBalance(getPrecise(infoBean.getIncome()
						- infoBean.getExpend()));
				infoBean.setMonth(i);
				info.add(infoBean);
			}
		}
		return info;
	}

	/**
	 * 保留两位小数
	 */
	private static float getPrecise(double number) {
		// Math.round on the scaled double gives a long, which is divided by 100f; for example
		// 3.14159 becomes 314.159, rounds to 314 and returns 3.14f.
		return Math.round(number * 100) / 100f;
	}

	/**
	 * 新增一条记账
	 */
	public static void addNote(Note note) {
		DBHelper.getInstance().insert("note", "", getContentValues(note));
	}

	/**
	 * _id is not put here, so an insert leaves it to the database and an update keeps the row's
	 * existing _id.
	 */
	private static ContentValues getContentValues(Note note) {
		ContentValues values = new ContentValues();
		values.put("money", note.getMoney());
		values.put("moneyType", note.getMoneyType());
		values.put("moneyDetialType", note.getMoneyDetialType());
		values.put("time", note.getTime());
		values.put("details", note.getDetails());
		return values;
	}

	/**
	 * 更新一条记账
	 */
	public static void updateNote(Note note) {
		String selection = "_id=?";
		String[] selectionArgs = { note.get_id() + "" };
		DBHelper.getInstance().update("note", getContentValues(note),
				selection, selectionArgs);
	}

	/**
	 * The array holds max(time) first and min(time) second, despite the method name mentioning
	 * years.
	 */
	public static long[] getMinAndMaxYearOfHavingNote() {
		long maxLongYear = 0;
		long minLongYear = 0;
		String[] columns = new String[] { "max(time),min(time)" };
		Cursor c = DBHelper.getInstance().query("note", columns, null,
				null, null, null, null, null);
		while (c.moveToNext()) {
			maxLongYear = c.getLong(c.getColumnIndex("max(time)"));
			minLongYear = c.getLong(c.getColumnIndex("min(time)"));
		}
		long[] time = { maxLongYear, minLongYear };
		c.close();
		return time;
	}
}
