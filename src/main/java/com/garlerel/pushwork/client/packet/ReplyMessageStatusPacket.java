package com.garlerel.pushwork.client.packet;

/**
 * 回复服务器推送消息的状态（已收到），服务器以action 1012回复
 */
public class ReplyMessageStatusPacket extends BasePacket {

	public static final int ACTION = 12;
	// 所回复的推送消息的packetID
	private long originPacketID;
	// 1：已收到
	private int status;

	public ReplyMessageStatusPacket(long originPacketID, int status) {
		this.action = ACTION;
		this.originPacketID = originPacketID;
		this.status = status;
	}
}
