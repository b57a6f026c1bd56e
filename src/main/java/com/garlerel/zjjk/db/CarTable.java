/*
 * Reads and writes the car table through DBHelper.getInstance(), so every call works on the
 * current user's database. getCars lists the rows not flagged as deleted. addOrUpdateCars upserts
 * a batch inside one transaction, checking isCarExist for each truckId before it calls updateCar
 * or addCar. updateCarWhenTransition changes only the driver, status, mileage and transition
 * columns of one car and leaves its plate and delete flag as they were.
 */
package com.garlerel.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlerel.zjjk.bean.Car;
import com.garlerel.zjjk.db.DBHelper.TableName;

import java.util.ArrayList;

public class CarTable {

	public static ArrayList<Car> getCars() {
		String table = TableName.car;
		// The INTEGER column turns the "1" argument into the number 1; rows whose deleteFlag is
		// NULL are also left out, since NULL != 1 is not true in SQL.
		String selection = "deleteFlag!=?";
		String[] selectionArgs = new String[]{"1"};
		// Cars sort by status, lowest first, and within a status by plate number in descending
		// text order.
		String orderBy = "status asc,plateNum desc";
		Cursor c = DBHelper.getInstance().query(table, null, selection, selectionArgs, null, null, orderBy, null);
		ArrayList<Car> cars = new ArrayList<Car>();
		while (c.moveToNext()) {
			String truckId = c.getString(c.getColumnIndex("truckId"));
			String plateNum = c.getString(c.getColumnIndex("plateNum"));
			int status = c.getInt(c.getColumnIndex("status"));
			String curDriverName = c.getString(c.getColumnIndex("curDriverName"));
			String curDriverId = c.getString(c.getColumnIndex("curDriverId"));
			int deleteFlag = c.getInt(c.getColumnIndex("deleteFlag"));
			String transitionId = c.getString(c.getColumnIndex("transitionId"));
			double meetMileage = c.getDouble(c.getColumnIndex("meetMileage"));

			cars.add(new Car(truckId, plateNum, status, curDriverName, curDriverId, deleteFlag, transitionId,
					meetMileage));
		}
		c.close();
		return cars;
	}

	public static boolean addOrUpdateCars(ArrayList<Car> cars) {
		// The batch's transaction runs under the helper's lock, as its single writes do: otherwise a
		// query on the main thread could hold the lock while another thread holds the connection.
		synchronized (DBHelper.getInstance()) {
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			try {
				db.beginTransaction();
				for (int i = 0; i < cars.size(); i++) {
					Car item = cars.get(i);
					// The table has no unique key on truckId, so this existence check is what
					// stops a car that arrives again from being inserted as a second row.
					if (CarTable.isCarExist(item.truckId)) {
						CarTable.updateCar(item);
					} else {
						CarTable.addCar(item);
					}
				}
				db.setTransactionSuccessful();
				// If any add or update throws, setTransactionSuccessful is skipped and
				// endTransaction rolls back every row written in this batch.
				return true;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 插入车辆
	 * 
	 * @param car
	 */
	public static void addCar(Car car) {
		DBHelper.getInstance().insert(TableName.car, "", CarTable.getCarValues(car));
	}

	/**
	 * 更新车辆
	 * 
	 * @param car
	 */
	public static void updateCar(Car car) {
		String whereClause = "truckId=?";
		String[] whereArgs = new String[]{car.truckId};
		DBHelper.getInstance().update(TableName.car, CarTable.getCarValues(car), whereClause, whereArgs);
	}

	public static void updateCarWhenTransition(String truckId, int status, String curDriverId, String curDriverName,
			String meetMileage, String transitionId) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		cv.put("curDriverId", curDriverId);
		cv.put("curDriverName", curDriverName);
		// meetMileage arrives as text; the DOUBLE column has REAL affinity, so numeric text such
		// as "12.5" is stored as the number 12.5.
		cv.put("meetMileage", meetMileage);
		cv.put("transitionId", transitionId);
		String whereClause = "truckId=?";
		String[] whereArgs = new String[]{truckId};
		// A truckId with no matching row changes nothing, and no row is inserted.
		DBHelper.getInstance().update(TableName.car, cv, whereClause, whereArgs);
	}

	private static ContentValues getCarValues(Car car) {
		ContentValues cv = new ContentValues();
		cv.put("curDriverName", car.curDriverName);
		cv.put("curDriverId", car.curDriverId);
		cv.put("deleteFlag", car.deleteFlag);
		cv.put("plateNum", car.plateNum);
		cv.put("status", car.status);
		// truckId is also written on update, but with the same value the where clause matched, so
		// the key does not change.
		cv.put("truckId", car.truckId);
		cv.put("transitionId", car.transitionId);
		cv.put("meetMileage", car.meetMileage);
		return cv;
	}

	public static boolean isCarExist(String truckId) {
		String table = TableName.car;
		String[] columns = new String[]{"truckId"};
		String selection = "truckId=?";
		String[] selectionArgs = new String[]{truckId};
		Cursor c = DBHelper.getInstance().query(table, columns, selection, selectionArgs, null, null, null, null);
		// moveToFirst is true only when at least one row matched.
		boolean isExist = c.moveToFirst();
		c.close();
		return isExist;
	}

	public static void deleteAllCar() {
		String table = TableName.car;
		// A null where clause deletes every row, including rows already marked as deleted.
		DBHelper.getInstance().delete(table, null, null);
	}
}
