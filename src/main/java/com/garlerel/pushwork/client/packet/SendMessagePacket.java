package com.garlerel.pushwork.client.packet;

/**
 * 发送推送消息，服务器以action 1010回复
 */
public class SendMessagePacket extends BasePacket {

	public static final int ACTION = 10;
	// 接收者id，必传
	private String receiverUserID;
	// 消息内容，选填
	private String msgBody;

	public SendMessagePacket(String receiverUserID, String msgBody) {
		this.action = ACTION;
		this.receiverUserID = receiverUserID;
		this.msgBody = msgBody;
	}
}
