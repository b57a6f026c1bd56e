/*
 * Queues request records in the "request_cache" table, each saved as a JSON string plus a separate
 * requestId column. The requestId column lets queries split records into "add oil" requests
 * (requestId 6) and "job" requests (every other id) without parsing JSON. The public count and
 * list methods pass a where clause to one of two private helpers; a null clause selects all rows.
 */
package com.garlerel.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.util.Logger;

import java.util.ArrayList;

public class RequestCacheTable {

	private static final String TAG = RequestCacheTable.class.getSimpleName();

	/**
	 * 往请求缓存表中插入一条记录
	 */
	public static void add(RequestCache requestCache) {
		// The row id returned by insert is logged only; callers get nothing back.
		long rowId = DBHelper.getInstance().insert("request_cache", "",
				getContentValues(requestCache));
		Logger.i(TAG, "add...rowId=" + rowId);

	}

	/**
	 * 根据主键_id删除一条记录
	 */
	public static void deleteById(int _id) {
		String whereClause = "_id=?";
		String[] whereArgs = { _id + "" };

		int row = DBHelper.getInstance().delete("request_cache", whereClause,
				whereArgs);
		Logger.i("deleteById...结果：row=" + row);
	}

	/**
	 * “加油”请求缓存的记录条数
	 */
	public static int getAddOilRequestCachesCount() {

		String whereClause = "requestId=?";
		String[] whereArgs = { "6" };

		return getRequestCachesCount(whereClause, whereArgs);

	}

	/**
	 * “任务”请求缓存的记录条数
	 */
	public static int getJobRequestCachesCount() {

		// Uses "!=" with the same id, so every cached request that is not an add-oil request
		// counts as a job.
		String whereClause = "requestId!=?";
		String[] whereArgs = { "6" };

		return getRequestCachesCount(whereClause, whereArgs);

	}

	public static int getAllCount() {
		return getRequestCachesCount(null, null);
	}

	/**
	 * 按条件统计请求缓存的记录条数
	 */
	private static int getRequestCachesCount(String whereClause,
			String[] whereArgs) {

		// The count is read by index 0 because the aggregate is the only column selected.
		String columnName = "count(_id)";

		Cursor c = DBHelper.getInstance().query("request_cache",
				new String[] { columnName }, whereClause, whereArgs, null, null,
				null, null);
		int result = 0;
		while (c.moveToNext()) {

			result = c.getInt(0);
		}
		c.close();

		return result;
	}

	/**
	 * 获得所有“加油”请求缓存
	 */
	public static ArrayList<RequestCache> getAddOilRequestCaches() {
		String whereClause = "requestId=?";
		String[] whereArgs = { "6" };

		return getRequestCaches(whereClause, whereArgs);
	}

	/**
	 * 获得所有“任务”请求缓存
	 */
	public static ArrayList<RequestCache> getJobRequestCaches() {

		String whereClause = "requestId!=?";
		String[] whereArgs = { "6" };

		return getRequestCaches(whereClause, whereArgs);
	}

	/**
	 * Rows come back oldest first by _id, so cached requests are listed in the order they were
	 * added.
	 */
	private static ArrayList<RequestCache> getRequestCaches(
			String whereClause, String[] whereArgs) {
		ArrayList<RequestCache> requestCaches = new ArrayList<RequestCache>();

		Cursor c = DBHelper.getInstance().query("request_cache", null,
				whereClause, whereArgs, null, null, "_id asc",
				null);
		while (c.moveToNext()) {
			String jsonData = c.getString(c
					.getColumnIndex("jsonData"));
			RequestCache requestCache = JSON.parseObject(jsonData,
					RequestCache.class);
			// _id is taken from the row, since the JSON was written before the database assigned
			// it.
			requestCache._id = c.getInt(c.getColumnIndex("_id"));
			requestCaches.add(requestCache);
		}
		c.close();
		return requestCaches;
	}

	private static ContentValues getContentValues(RequestCache requestCache) {
		String jsonData = JSON.toJSONString(requestCache);

		ContentValues values = new ContentValues();
		// requestId is also stored as its own column so the where clauses above can filter on it.
		values.put("requestId", requestCache.requestId);
		values.put("jsonData", jsonData);
		return values;

	}
}
