package com.garlerel.pushwork.client.packet;

import com.garlerel.pushwork.client.handler.FileReceiveOutlineDefaultHandler;

/**
 * 回复对方发来的附件请求：是否同意接收，服务器以action 1021回复
 */
public class ReplyOutlineFilePacket extends BasePacket {

	public static final int ACTION = 21;
	// 附件请求的packetID
	private long originPacketID;
	private String senderUserID;
	private int senderDeviceID;
	private String getFileName;
	// 1：同意，0：拒绝
	private int agree;
	private int fileType;

	public ReplyOutlineFilePacket(long originPacketID, String senderUserID,
			int senderDeviceID, String getFileName, String saveFullFileName,
			boolean agree, int fileType, FileReceiveOutlineDefaultHandler callbackObject) {
		this.action = ACTION;
		this.originPacketID = originPacketID;
		this.senderUserID = senderUserID;
		this.senderDeviceID = senderDeviceID;
		this.getFileName = getFileName;
		this.agree = agree ? 1 : 0;
		this.fileType = fileType;
		this.callbackObject = callbackObject;
	}
}
