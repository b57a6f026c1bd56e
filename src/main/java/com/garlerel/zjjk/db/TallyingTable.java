/*
 * Keeps one JSON-serialized Tallying per jobId in the "tallying" table. Reads, updates and deletes
 * all select rows by the jobId column, which getContentValues writes next to the JSON.
 */
package com.garlerel.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.garlerel.zjjk.bean.Tallying;

public class TallyingTable {

	/**
	 * Returns null when no row has this jobId; when several match, only the first is parsed.
	 */
	public static Tallying query(String jobId) {
		String selection = "jobId=?";
		String[] selectionArgs = { jobId };
		Tallying tallying = null;
		Cursor c = DBHelper.getInstance().query("tallying", null, selection, selectionArgs, null, null, null, null);
		if (c.moveToFirst()) {
			String jsonData = c.getString(c.getColumnIndex("jsonData"));
			tallying = JSON.parseObject(jsonData, Tallying.class);
		}
		c.close();
		return tallying;
	}

	/**
	 * Returns the row id that the insert reports; it does not check whether a row with this jobId
	 * already exists.
	 */
	public static long insert(Tallying tallying) {
		return DBHelper.getInstance().insert("tallying", "", getContentValues(tallying));
	}

	private static ContentValues getContentValues(Tallying tallying) {
		String jsonData = JSON.toJSONString(tallying);

		ContentValues values = new ContentValues();
		values.put("jobId", tallying.jobId);
		values.put("jsonData", jsonData);
		return values;

	}

	/**
	 * Rewrites both the jobId and the JSON of every row whose jobId matches the object's own
	 * jobId.
	 */
	public static void update(Tallying tallying) {
		String selection = "jobId=?";
		String[] selectionArgs = { tallying.jobId };
		DBHelper.getInstance().update("tallying", getContentValues(tallying), selection, selectionArgs);
	}

	public static void delete(String jobId) {
		String selection = "jobId=?";
		String[] selectionArgs = { jobId };
		DBHelper.getInstance().delete("tallying", selection, selectionArgs);
	}
}
