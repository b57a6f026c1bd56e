/*
 * Stores each Oil record as one JSON string in the "oil" table and rebuilds objects from that
 * string on read. Filtering by truck is done in Java after every row has been parsed.
 */
package com.garlerel.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.garlerel.zjjk.bean.Oil;

import java.util.ArrayList;

public class OilTable {

	/**
	 * truckId must not be null, since equals is called on it; all rows are read and parsed, newest
	 * _id first, and only matching ones are kept.
	 */
	public static ArrayList<Oil> getOils(String truckId) {

		ArrayList<Oil> oils = new ArrayList<Oil>();
		Cursor c = DBHelper.getInstance().query("oil", null, null, null, null,
				null, "_id desc", null);
		while (c.moveToNext()) {
			String jsonData = c.getString(c.getColumnIndex("jsonData"));
			Oil oil = JSON.parseObject(jsonData, Oil.class);
			// The row's _id is set after parsing, so it overrides whatever _id value the JSON
			// held.
			oil._id = c.getInt(c.getColumnIndex("_id"));

			if (truckId.equals(oil.truckId)) {
				oils.add(oil);
			}
		}
		c.close();
		return oils;
	}

	public static void addOil(Oil oil) {
		DBHelper.getInstance().insert("oil", "", getContentValues(oil));

	}

	private static ContentValues getContentValues(Oil oil) {
		String jsonData = JSON.toJSONString(oil);

		ContentValues values = new ContentValues();
		values.put("jsonData", jsonData);
		return values;

	}

	public static void deleteAllOil() {
		DBHelper.getInstance().delete("oil", null, null);

	}
}
