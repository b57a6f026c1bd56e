/*
 * Holds one stored push message. Only type can change after construction, through setType.
 */
package com.garlerel.zjjk.bean;

/**
 * 推送消息 type: 1 系统消息, 2 新任务
 */
public class Message {
	private int _id;
	private String messageTitle;
	private String messageBody;
	private long messageTime;
	private int type;
	/** 0 未读, 1 已读 */
	private int isRead;

	public Message(int _id, String messageTitle, String messageBody, long messageTime, int type, int isRead) {
		this._id = _id;
		this.messageTitle = messageTitle;
		this.messageBody = messageBody;
		this.messageTime = messageTime;
		this.type = type;
		this.isRead = isRead;
	}

	public int get_id() {
		return _id;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public long getMessageTime() {
		return messageTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsRead() {
		return isRead;
	}
}
