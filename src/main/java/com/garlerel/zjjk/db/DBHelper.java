/*
 * Opens one SQLite file per user and gives the table classes synchronized insert, update, delete
 * and query methods that share one lazily opened connection. getInstance looks up the current user
 * tag and returns the helper cached for it, creating a helper for a file named "<tag>_zjjk.db" the
 * first time. onCreate builds every table, and onUpgrade deletes the file and rebuilds the schema
 * instead of migrating it. Each data method opens the connection on first use and keeps it in db
 * until close clears it, so the next call reopens it.
 */
package com.garlerel.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.SPUserUtil;

import java.util.HashMap;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "zjjk.db";
	// 数据库版本
	public static final int DATABASE_VERSION = 1;

	// 存储所有用户数据库
	private static Map<String, DBHelper> dbHelperMap = new HashMap<String, DBHelper>();

	/**
	 * Shared by every data method: whichever of getWritableDatabase or getReadableDatabase runs
	 * first fills it, and later calls reuse that handle until close sets it back to null.
	 */
	private SQLiteDatabase db;

	public static class TableName {
		public static final String car = "car"; // 车辆表
		public static final String oil = "oil"; // 加油
		public static final String truck_order = "truck_order";// 接单
		public static final String message = "message"; // 消息
		public static final String note = "note";// 随手帐
		public static final String request_cache = "request_cache";
		public static final String history_truck_order = "history_truck_order";
		public static final String tallying = "tallying"; // 理货
	}

	private DBHelper() {
		super(Declare.context, // 上下文
				DATABASE_NAME, // 数据库名称
				null, // 默认的游标工厂
				DATABASE_VERSION); // 数据库版本
	}

	private DBHelper(String userTag) {
		super(Declare.context, getDatabaseName(userTag), null, DATABASE_VERSION);
	}

	private static String getDatabaseName(String userTag) {
		// For a tag "u1" this gives "u1_zjjk.db"; a null tag gives "null_zjjk.db" through string
		// concatenation.
		return userTag + "_" + DATABASE_NAME;
	}

	/**
	 * Static synchronized, so it locks the class rather than a helper; two threads that ask at
	 * once for a new tag get the same cached instance.
	 */
	public synchronized static DBHelper getInstance() {
		String userTag = SPUserUtil.getUserTag();

		DBHelper dbHelper = dbHelperMap.get(userTag);
		if (dbHelper == null) {
			dbHelper = new DBHelper(userTag);
		}
		dbHelperMap.put(userTag, dbHelper);
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder stringBuilder = null;

		// 车辆
		stringBuilder = new StringBuilder();
		// The car table has no primary key or _id column, so keeping truckId unique is left to the
		// callers.
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TableName.car).append("(")
				.append("truckId VARCHAR,").append("plateNum VARCHAR,").append("status INTEGER,")
				.append("curDriverName VARCHAR,").append("curDriverId VARCHAR,").append("transitionId VARCHAR,")
				.append("meetMileage DOUBLE,").append("deleteFlag INTEGER").append(")");
		db.execSQL(stringBuilder.toString());
		// 加油记录(自己)
		stringBuilder = new StringBuilder();
		// Like most tables here, oil keeps each record as serialized JSON in jsonData behind an
		// autoincrement _id.
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TableName.oil).append("(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("jsonData VARCHAR").append(")");
		db.execSQL(stringBuilder.toString());
		// 接单(自己)
		stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TableName.truck_order).append("(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("mainJobId VARCHAR,").append("jsonData VARCHAR").append(")");
		db.execSQL(stringBuilder.toString());
		// 历史接暖状态的订单
		stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TableName.history_truck_order).append("(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("mainJobId VARCHAR,").append("finishTime LONG,").append("jsonData VARCHAR").append(")");
		db.execSQL(stringBuilder.toString());
		// 消息
		stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TableName.message).append("(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("messageTitle VARCHAR,").append("messageBody VARCHAR,").append("messageTime LONG,").append("type INTEGER,").append("isRead INTEGER").append(")");
		db.execSQL(stringBuilder.toString());
		// 随手帐
		stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TableName.note).append("(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("time INTEGER,").append("moneyType INTEGER,").append("moneyDetialType VARCHAR,").append("money DOUBLE,").append("details VARCHAR").append(")");
		db.execSQL(stringBuilder.toString());
		// 请求缓存
		stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TableName.request_cache).append("(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("requestId VARCHAR,").append("jsonData VARCHAR").append(")");
		db.execSQL(stringBuilder.toString());
		Logger.d("SQLiteDBHelper db onCreate() ---end");

		// 理货订单
		stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TableName.tallying)
				.append("(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("jobId VARCHAR,")
				.append("jsonData VARCHAR").append(")");
		db.execSQL(stringBuilder.toString());


	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change wipes this user's stored rows, since the file is deleted and only empty
		// tables are created again.
		if (oldVersion != newVersion) {
			deleteDatabase();
			onCreate(db);
			Logger.d("SQLiteDBHelper db rebuild ----end");
		}
	}

	@Override
	public synchronized void close() {
		// Only the connection kept in db is closed here; setting it to null makes the next data
		// call reopen it.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public synchronized int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		if (db == null) {
			db = getWritableDatabase();
		}
		return db.update(tableName, values, whereClause, whereArgs);
	}

	public synchronized long insert(String tableName, String nullColumnHack, ContentValues values) {
		if (db == null) {
			db = getWritableDatabase();
		}
		return db.insert(tableName, nullColumnHack, values);
	}

	public synchronized int delete(String tableName, String whereClause, String[] whereArgs) {
		if (db == null) {
			db = getWritableDatabase();
		}
		return db.delete(tableName, whereClause, whereArgs);
	}

	public synchronized Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		if (db == null) {
			db = getReadableDatabase();
		}
		return db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 根据sql返回Cursor对象
	 * 
	 * @param strSQL
	 * @return
	 */
	public synchronized Cursor queryTheCursor(String strSQL) {
		if (db == null) {
			db = getWritableDatabase();
		}
		// The statement takes no bound arguments, so every value must already be in strSQL; the
		// caller must close the returned cursor.
		return db.rawQuery(strSQL, null);
	}

	/**
	 * 执行一个带事务的SQL脚本(可执行成功或失败)
	 * 
	 * @param sqls
	 */
	public synchronized boolean executeSQL(String sqls) {
		if (db == null) {
			db = getReadableDatabase();
		}
		try {
			db.beginTransaction();
			// Returns true or throws: when execSQL fails, setTransactionSuccessful is skipped and
			// endTransaction rolls the statement back before the exception propagates.
			db.execSQL(sqls);
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 批量执行SQL
	 * 
	 * @param sqls
	 */
	public synchronized boolean doTransaction(String... sqls) {
		// An empty call is rejected up front instead of committing an empty transaction.
		if (sqls == null || sqls.length == 0) {
			throw new IllegalArgumentException("sqls can not be null");
		}
		if (db == null) {
			db = getReadableDatabase();
		}
		try {
			db.beginTransaction();
			for (int i = 0; i < sqls.length; i++) {
				// Statements run in array order; if one throws, everything run before it in this
				// call is rolled back.
				db.execSQL(sqls[i]);
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除数据库
	 * 
	 * @return
	 */
	public boolean deleteDatabase() {
		// Deletes this helper's own file, the one named from the user tag getInstance used.
		boolean status = Declare.context.deleteDatabase(getDatabaseName());
		close();
		return status;
	}

}
