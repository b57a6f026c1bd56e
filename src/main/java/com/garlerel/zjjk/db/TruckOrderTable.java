/*
 * Caches truck orders in the "truck_order" table as JSON strings, keyed by a separate mainJobId
 * column. addOrUpdate decides per order, through isExist, whether to update the existing row or
 * insert a new one, and does the whole batch in a single transaction. Reads parse the JSON back
 * into TruckOrder objects, and the order list keeps only those not yet finished.
 */
package com.garlerel.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.garlerel.zjjk.bean.TruckOrder;

import java.util.ArrayList;

public class TruckOrderTable {

	/**
	 * Returns null when no row has this mainJobId; only the first match is parsed, and its _id is
	 * not set.
	 */
	public static TruckOrder getById(String mainJobId) {

		TruckOrder order = null;
		String selection = "mainJobId=?";
		String[] selectionArgs = { mainJobId + "" };
		Cursor c = DBHelper.getInstance().query("truck_order", null, selection, selectionArgs, null, null, null, null);
		if (c.moveToNext()) {
			String jsonData = c.getString(c.getColumnIndex("jsonData"));
			order = JSON.parseObject(jsonData, TruckOrder.class);
		}

		c.close();
		return order;

	}

	/**
	 * Finished orders are dropped in Java after parsing; the rest come newest first by _id, with
	 * _id copied from the row.
	 */
	public static ArrayList<TruckOrder> getMyTruckOrders() {
		ArrayList<TruckOrder> orders = new ArrayList<TruckOrder>();

		Cursor c = DBHelper.getInstance().query("truck_order", null, null, null, null, null, "_id desc", null);
		while (c.moveToNext()) {
			String jsonData = c.getString(c.getColumnIndex("jsonData"));
			TruckOrder order = JSON.parseObject(jsonData, TruckOrder.class);

			if (!order.hasFinished()) {
				order._id = c.getInt(c.getColumnIndex("_id"));
				orders.add(order);
			}

		}
		c.close();

		return orders;
	}

	/**
	 * Each order costs one lookup plus one insert or update, matched on mainJobId. If any step
	 * throws, setTransactionSuccessful is skipped, endTransaction rolls the batch back and the
	 * exception propagates, so true is returned only after every order was written; an empty list
	 * commits nothing and still returns true.
	 */
	public static boolean addOrUpdate(ArrayList<TruckOrder> orders) {
		// The batch's transaction runs under the helper's lock, as its single writes do: otherwise a
		// query on the main thread could hold the lock while another thread holds the connection.
		synchronized (DBHelper.getInstance()) {
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			try {
				db.beginTransaction();
				for (int i = 0; i < orders.size(); i++) {
					TruckOrder item = orders.get(i);
					if (isExist(item.mainJobId)) {
						update(item);
					} else {
						add(item);
					}
				}
				db.setTransactionSuccessful();
				return true;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Selects only the key column, since a first row is all that is needed to prove a match.
	 */
	public static boolean isExist(String mainJobId) {
		Cursor c = DBHelper.getInstance().query("truck_order", new String[] { "mainJobId" }, "mainJobId=?", new String[] { mainJobId }, null, null, null, null);
		boolean isExist = c.moveToFirst();
		c.close();
		return isExist;
	}

	public static void add(TruckOrder truckOrder) {
		DBHelper.getInstance().insert("truck_order", "", getContentValues(truckOrder));

	}

	public static void update(TruckOrder truckOrder) {
		String selection = "mainJobId=?";
		String[] selectionArgs = { truckOrder.mainJobId + "" };
		DBHelper.getInstance().update("truck_order", getContentValues(truckOrder), selection, selectionArgs);
	}

	private static ContentValues getContentValues(TruckOrder truckOrder) {
		String jsonData = JSON.toJSONString(truckOrder);

		ContentValues values = new ContentValues();
		values.put("jsonData", jsonData);
		// mainJobId is stored outside the JSON so lookups, updates and deletes can match on it
		// directly.
		values.put("mainJobId", truckOrder.mainJobId);
		return values;
	}

	public static void deleteById(String mainJobId) {
		String selection = "mainJobId=?";
		String[] selectionArgs = { mainJobId + "" };
		DBHelper.getInstance().delete("truck_order", selection, selectionArgs);
	}

	/**
	 * Passing a null where clause removes every cached order.
	 */
	public static void deleteAll() {
		DBHelper.getInstance().delete("truck_order", null, null);
	}

}
