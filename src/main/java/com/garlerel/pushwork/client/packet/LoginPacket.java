/*
 * Login request with action 5, carrying user id, password, device description, login type and the
 * outline flag. The constructor sets the defaults: description "android", channelStatus 1 and
 * needOutline 1. A caller then only appends the device id to the description and sets the
 * credentials before sending.
 */
package com.garlerel.pushwork.client.packet;

public class LoginPacket extends BasePacket {

	public static final int ACTION = 5;
	private String userID;
	private int deviceID;
	private String deviceDes;
	private String password;
	private String app_type;
	private int channelStatus;
	private int login_type;
	public static int DBCY_VERSION = 1;
	public static int NEW_VERSION = 2;
	private int needOutline;
	
	public LoginPacket() {
		setAction(ACTION);
		this.deviceDes = "android";
		this.channelStatus = 1;
		needOutline = 1;//默认要附件
	}

	public int getNeedOutline() {
		return needOutline;
	}

	public void setNeedOutline(int needOutline) {
		this.needOutline = needOutline;
	}

	public String getApp_type() {
		return app_type;
	}

	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}

	public int getLogin_type() {
		return login_type;
	}

	public void setLogin_type(int login_type) {
		this.login_type = login_type;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDeviceDes() {
		return deviceDes;
	}

	public void setDeviceDes(String deviceDes) {
		this.deviceDes = deviceDes;
	}
	@Override
	public byte[] getSendByte() {
		// A null description is reset to "android" before BasePacket serializes the packet, so the
		// sent description is never null.
		if (this.deviceDes == null) {
			this.deviceDes = "android";
		}
		return super.getSendByte();
	}

	public int getAction() {
		return action;
	}

	/**
	 * This writes the shared action field, which BasePacket also uses to match replies and to pick
	 * the timeout handling.
	 */
	public void setAction(int action) {
		this.action = action;
	}

	public int getChannelStatus() {
		return channelStatus;
	}

	public void setChannelStatus(int channelStatus) {
		this.channelStatus = channelStatus;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
	
}
