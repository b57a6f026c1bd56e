package com.garlerel.pushwork.client.packet;

/**
 * 退出登录：发送后即关闭连接，服务器不回复
 */
public class LogoutPacket extends BasePacket {

	public static final int ACTION = 6;

	public LogoutPacket() {
		this.action = ACTION;
	}
}
