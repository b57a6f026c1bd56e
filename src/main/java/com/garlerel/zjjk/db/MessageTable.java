/*
 * Keeps received messages in the message table and answers unread counts, the latest message and
 * full lists for each type. Type 1 backs the system-message methods and type 2 the new-job ones,
 * while 0 means every type in the unread counts; addMessage stores type 9 as 2. Reads turn cursor
 * rows into Message objects through convertCursorToMessage, and updateMessageIsRead marks a single
 * message as read by its row id.
 */
package com.garlerel.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlerel.zjjk.bean.Message;
import com.garlerel.zjjk.db.DBHelper.TableName;

import java.util.ArrayList;

public class MessageTable {

	public static int getAllUnreadMessageCount() {
		return getUnreadMessageCountByType(0);
	}

	public static int getUnreadNewJobMessageCount() {
		return getUnreadMessageCountByType(2);
	}

	public static int getUnreadSystemMessageCount() {
		return getUnreadMessageCountByType(1);
	}

	private static int getUnreadMessageCountByType(int type) {
		int unReadCount = 0;
		String countColumnName = "count(*)";
		String[] columns = new String[]{countColumnName};
		String selection = "isRead=?";
		String[] selectionArgs = new String[]{String.valueOf(0)};
		// Zero or a negative type skips the type filter; for type 2 the query becomes "isRead=?
		// and type=?" with the arguments "0" and "2".
		if (type > 0) {
			selection += " and type=?";
			selectionArgs = new String[]{String.valueOf(0), String.valueOf(type)};
		}
		Cursor c = DBHelper.getInstance().query(TableName.message, columns, selection, selectionArgs, null, null, null, null);
		// A count(*) query yields one row even when nothing matches, and the column is named after
		// the expression itself, so it is found as "count(*)".
		if (c.moveToNext()) {
			unReadCount = c.getInt(c.getColumnIndex(countColumnName));
		}
		c.close();
		return unReadCount;
	}

	public static Message getLastSystemMessage() {
		return getLastMessageByType(1);
	}

	public static Message getLastNewJobMessage() {
		return getLastMessageByType(2);
	}

	private static Message getLastMessageByType(int type) {
		Message message = null;
		String selection = "type=?";
		String[] selectionArgs = new String[]{String.valueOf(type)};
		// Sorted newest first by messageTime and limited to "0,1", so this reads a single row; it
		// returns null when the type has no messages.
		Cursor c = DBHelper.getInstance().query(TableName.message, null, selection, selectionArgs, null, null, "messageTime desc", "0,1");
		if (c.moveToNext()) {
			message = convertCursorToMessage(c);
		}
		c.close();
		return message;
	}

	public static ArrayList<Message> getSystemMessages() {
		return getMessagesByType(1);
	}

	public static ArrayList<Message> getNewJobMessages() {
		return getMessagesByType(2);
	}

	private static ArrayList<Message> getMessagesByType(int type) {
		ArrayList<Message> messages = new ArrayList<Message>();
		String selection = "type=?";
		String[] selectionArgs = new String[]{String.valueOf(type)};
		Cursor c = DBHelper.getInstance().query(TableName.message, null, selection, selectionArgs, null, null, "messageTime desc", null);
		while (c.moveToNext()) {
			messages.add(convertCursorToMessage(c));
		}
		c.close();
		return messages;
	}

	private static Message convertCursorToMessage(Cursor c) {
		int _id = c.getInt(c.getColumnIndex("_id"));
		int isRead = c.getInt(c.getColumnIndex("isRead"));
		int type = c.getInt(c.getColumnIndex("type"));
		String messageTitle = c.getString(c.getColumnIndex("messageTitle"));
		String messageBody = c.getString(c.getColumnIndex("messageBody"));
		long messageTime = c.getLong(c.getColumnIndex("messageTime"));
		return new Message(_id, messageTitle, messageBody, messageTime, type, isRead);
	}

	/**
	 * 插入消息
	 * 
	 * @param message
	 */
	public static void addMessage(Message message) {
		// Type 9 is stored as 2, so these messages are counted and listed with the new-job
		// messages; the caller's object is changed as well.
		if (message.getType() == 9) {
			message.setType(2);
		}
		DBHelper.getInstance().insert(TableName.message, "", getContentValues(message));
	}

	/**
	 * 更新消息isRead
	 * 
	 * @param message
	 */
	public static void updateMessageIsRead(Message message) {
		ContentValues cv = new ContentValues();
		cv.put("isRead", 1);
		String whereClause = "_id=?";
		// Matches the row by its _id, so the message must carry the id it was read with from this
		// table; only isRead changes.
		String[] whereArgs = new String[]{message.get_id() + ""};
		DBHelper.getInstance().update(TableName.message, cv, whereClause, whereArgs);
	}

	private static ContentValues getContentValues(Message msg) {
		// _id is left out, so the table assigns a new autoincrement id on every insert.
		ContentValues cv = new ContentValues();
		cv.put("messageTitle", msg.getMessageTitle());
		cv.put("messageBody", msg.getMessageBody());
		cv.put("messageTime", msg.getMessageTime());
		cv.put("type", msg.getType());
		cv.put("isRead", msg.getIsRead());
		return cv;
	}

	public static void deleteAllMessage() {
		DBHelper.getInstance().delete(TableName.message, null, null);
	}

	public static void deleteAllMessageByType(int type) {
		String whereClause = "type=?";
		String[] whereArgs = new String[]{type + ""};
		DBHelper.getInstance().delete(TableName.message, whereClause, whereArgs);
	}
}
