package com.garlerel.pushwork.client.packet;

import com.garlerel.pushwork.client.handler.FileSendOutlineDefaultHandler;

import java.io.File;

/**
 * 向对方发送附件的请求（文件名和大小），服务器以action 1020回复
 */
public class SendOutlineFilePacket extends BasePacket {

	public static final int ACTION = 20;
	private String receiverUserID;
	private String fileName;
	private long fileSize;
	private int fileType;

	public SendOutlineFilePacket(String receiverUserID, File sendFile, int fileType,
			FileSendOutlineDefaultHandler callbackObject) {
		this.action = ACTION;
		this.receiverUserID = receiverUserID;
		this.fileName = sendFile.getName();
		this.fileSize = sendFile.length();
		this.fileType = fileType;
		this.callbackObject = callbackObject;
	}
}
