/*
 * Stores finished truck orders as JSON, one row per mainJobId, with finishTime copied into its own
 * column for ordering. Reads come in pages of up to EACH_PAGE_SIZE rows: getMore walks backward
 * from a finishTime, newest first, and getRefresh fetches the rows newer than one, oldest first.
 * addOrUpdate upserts a batch inside one transaction, calling isExist before update or add. Each
 * read rebuilds TruckOrder objects with fastjson and sets their _id from the row.
 */
package com.garlerel.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.db.DBHelper.TableName;

import java.util.ArrayList;

public class HistoryTruckOrderTable {

    /**
     * The count half of every page's LIMIT clause, so one read returns at most 1000 orders.
     */
    private static final int EACH_PAGE_SIZE = 1000;

    public static TruckOrder getById(String mainJobId) {
        TruckOrder truckOrder = null;
        String table = TableName.history_truck_order;
        String selection = "mainJobId=?";
        // Appending "" turns a null id into the text "null" instead of passing null as the
        // argument.
        String[] selectionArgs = new String[]{mainJobId + ""};
        Cursor c = DBHelper.getInstance().query(table, null, selection, selectionArgs, null, null, null, null);
        // If several rows share the id, only the first row returned is parsed.
        if (c.moveToNext()) {
            String jsonData = c.getString(c.getColumnIndex("jsonData"));
            truckOrder = JSON.parseObject(jsonData, TruckOrder.class);
        }
        c.close();
        return truckOrder;
    }

    public static ArrayList<TruckOrder> getRefresh(long finishTime) {
        String table = TableName.history_truck_order;
        // finishTime has numeric affinity, so the text argument compares as a number: with
        // finishTime 5000, rows at 5001 and later qualify.
        String selection = "finishTime>?";
        String[] selectionArgs = new String[]{finishTime + ""};
        String orderBy = "finishTime asc";
        // "0,1000" means offset 0 and at most 1000 rows; paging moves by finishTime, not by
        // offset.
        String limit = 0 + "," + EACH_PAGE_SIZE;
        ArrayList<TruckOrder> truckOrders = new ArrayList<TruckOrder>();
        Cursor c = DBHelper.getInstance().query(table, null, selection, selectionArgs, null, null, orderBy, limit);
        while (c.moveToNext()) {
            String jsonData = c.getString(c.getColumnIndex("jsonData"));
            TruckOrder truckOrder = JSON.parseObject(jsonData, TruckOrder.class);
            // The row's autoincrement _id replaces whatever _id the stored JSON held, so callers
            // get the table's key.
            truckOrder._id = c.getInt(c.getColumnIndex("_id"));
            truckOrders.add(truckOrder);
        }
        c.close();
        return truckOrders;
    }

    public static ArrayList<TruckOrder> getMore(long finishTime) {
        String table = TableName.history_truck_order;
        String selection = null;
        String[] selectionArgs = null;
        // A finishTime of 0 or less loads the newest page with no filter; passing the oldest
        // finishTime of that page then loads the next older page.
        if (finishTime > 0) {
            selection = "finishTime<?";
            selectionArgs = new String[]{finishTime + ""};
        }
        String orderBy = "finishTime desc";
        String limit = 0 + "," + EACH_PAGE_SIZE;
        ArrayList<TruckOrder> truckOrders = new ArrayList<TruckOrder>();
        Cursor c = DBHelper.getInstance().query(table, null, selection, selectionArgs, null, null, orderBy, limit);
        while (c.moveToNext()) {
            String jsonData = c.getString(c.getColumnIndex("jsonData"));
            TruckOrder truckOrder = JSON.parseObject(jsonData, TruckOrder.class);
            truckOrder._id = c.getInt(c.getColumnIndex("_id"));
            truckOrders.add(truckOrder);
        }
        c.close();
        return truckOrders;
    }

    public static boolean addOrUpdate(ArrayList<TruckOrder> truckOrders) {
        // The batch's transaction runs under the helper's lock, as its single writes do: otherwise a
        // query on the main thread could hold the lock while another thread holds the connection.
        synchronized (DBHelper.getInstance()) {
            SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
            try {
                db.beginTransaction();
                for (int i = 0; i < truckOrders.size(); i++) {
                    TruckOrder item = truckOrders.get(i);
                    // The upsert key is mainJobId; an order already stored is overwritten in full
                    // with its new JSON and finishTime.
                    if (isExist(item.mainJobId)) {
                        HistoryTruckOrderTable.update(item);
                    } else {
                        HistoryTruckOrderTable.add(item);
                    }
                }
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        }
    }

    public static boolean isExist(String mainJobId) {
        String table = TableName.history_truck_order;
        String[] columns = new String[]{"mainJobId"};
        String selection = "mainJobId=?";
        String[] selectionArgs = new String[]{mainJobId};
        Cursor c = DBHelper.getInstance().query(table, columns, selection, selectionArgs, null, null, null, null);
        boolean isExist = c.moveToFirst();
        c.close();
        return isExist;
    }

    public static void add(TruckOrder truckOrder) {
        DBHelper.getInstance().insert(TableName.history_truck_order, "", getContentValues(truckOrder));
    }

    public static void update(TruckOrder truckOrder) {
        String table = TableName.history_truck_order;
        String whereClause = "mainJobId=?";
        String[] whereArgs = new String[]{truckOrder.mainJobId + ""};
        DBHelper.getInstance().update(table, getContentValues(truckOrder), whereClause, whereArgs);
    }

    private static ContentValues getContentValues(TruckOrder truckOrder) {
        // The whole order, including the fields that also get their own columns, is serialized
        // into jsonData, and the reads rebuild it from this text.
        String jsonData = JSON.toJSONString(truckOrder);
        ContentValues cv = new ContentValues();
        cv.put("jsonData", jsonData);
        cv.put("mainJobId", truckOrder.mainJobId);
        cv.put("finishTime", truckOrder.finishTime);
        return cv;
    }

    public static void deleteById(String mainJobId) {
        String table = TableName.history_truck_order;
        String whereClause = "mainJobId=?";
        String[] whereArgs = new String[]{mainJobId + ""};
        // Deletes every row with this mainJobId; as in getById, a null id becomes the text "null".
        DBHelper.getInstance().delete(table, whereClause, whereArgs);
    }

    public static void deleteAll() {
        String table = TableName.history_truck_order;
        DBHelper.getInstance().delete(table, null, null);
    }

}
