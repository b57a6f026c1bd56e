/*
 * Client-facing entry points for the push channel: each call builds a packet, attaches the
 * caller's handler as its callbackObject and hands it to PushInfoService.sendMessage with the
 * stored Context. The constructor must run first, since every later call sends with mContext. The
 * login calls save the device description (and, for the hashed login, the converted password) in
 * PushConfig before sending. The status queries read the shared PushInfoService.mConnection and
 * return fixed values when it is null.
 */
package com.garlerel.pushwork.client;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garlerel.pushwork.client.handler.FileReceiveOutlineDefaultHandler;
import com.garlerel.pushwork.client.handler.FileSendOutlineDefaultHandler;
import com.garlerel.pushwork.client.handler.LoginDefaultHandler;
import com.garlerel.pushwork.client.handler.PingDefaultHandler;
import com.garlerel.pushwork.client.handler.ReplyMessageStatusDefaultHandler;
import com.garlerel.pushwork.client.handler.SendMessageDefaultHandler;
import com.garlerel.pushwork.client.packet.LoginPacket;
import com.garlerel.pushwork.client.packet.PingPacket;
import com.garlerel.pushwork.client.packet.ReplyMessageStatusPacket;
import com.garlerel.pushwork.client.packet.ReplyOutlineFilePacket;
import com.garlerel.pushwork.client.packet.SendMessagePacket;
import com.garlerel.pushwork.client.packet.SendOutlineFilePacket;

import java.io.File;

public class TeamworkAndroidAPI {
	private Context mContext;

	/**
	 * Keeps the Context for all later sends and also passes it to NewConnection.
	 */
	public TeamworkAndroidAPI(Context ctx) {
		mContext = ctx;
		NewConnection.setContext(mContext);
	}

	/**
	 * 用户登录推送通道
	 * 
	 * @param userID
	 *            用户id
	 * @param password
	 *            密码
	 * @param needOutline
	 *            0:不需要，自己接收附件，1：需要，只接收摘要文件，其它均拒绝
	 * @param callbackObject
	 *            回调接口，登陆成功会回调
	 */
	public void startPushChannel(String userID, String password,
			int needOutline, LoginDefaultHandler callbackObject) {
		Logger.i("wrstest", "startPushChannel start");
		// Null or empty credentials end the call silently: no packet is sent and the handler is
		// never called.
		if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(password)) {
			Logger.i("wrstest", "userId or password is null or \"\"");
			return;
		}

		String strDeviceID = null;
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		// When the telephony id is null or empty, the secure ANDROID_ID setting is used instead.
		strDeviceID = mTelephonyMgr.getDeviceId();
		if (TextUtils.isEmpty(strDeviceID)) {
			strDeviceID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		LoginPacket packet = new LoginPacket();
		// The id is appended to the packet's default description, so an id "abc" gives
		// "androidabc"; with no id the description stays "android".
		if (strDeviceID != null) {
			packet.setDeviceDes(packet.getDeviceDes() + strDeviceID);
		}
		// The full description is saved to PushConfig before the packet is handed on.
		PushConfig.setDeviceDes(mContext, packet.getDeviceDes());
		packet.setUserID(userID);
		packet.setLogin_type(1);
		packet.setPassword(FreindInfo.encrypt(password));
		packet.setNeedOutline(needOutline);
		// A null handler leaves callbackObject null, so BasePacket's reply and timeout paths skip
		// the callback.
		if (callbackObject != null) {
			packet.callbackObject = callbackObject;
		}

		PushInfoService.sendMessage(mContext, packet);
		Logger.i("wrstest", "startPushChannel finished");
	}

	/**
	 * @param userID
	 * @param callbackObject
	 *            Ping服务器,如果返回失败则需要判断connect是否为null，不为null则断开
	 */
	public void pingServer(String userID, PingDefaultHandler callbackObject) {
		PingPacket packet = new PingPacket();
		// Unlike the login calls, the handler is assigned even when it is null.
		packet.callbackObject = callbackObject;
		PushInfoService.sendMessage(mContext, packet);
	}

	/**
	 * @param userID
	 * @param password
	 * @param callbackObject
	 *            用户登录接口
	 */
	public void userLogin(String userID, String password,
			LoginDefaultHandler callbackObject) {
		// The plain password is passed through EncryptPassword.getMd5Code and then follows the
		// same path as a caller who already supplies it converted.
		userLoginWithEncryptPassword(userID, EncryptPassword.getMd5Code(password), callbackObject);
	}

	/**
	 * @param userID
	 * @param encryptPassword
	 * @param callbackObject
	 *            用户登录接口，已经对密码进行过加密
	 */
	public void userLoginWithEncryptPassword(String userID,
			String encryptPassword, LoginDefaultHandler callbackObject) {
		Logger.i("yantest", "login start ");
		// An empty userID, or a null or empty password, returns without sending or calling back.
		if ("".equals(userID) || encryptPassword == null || "".equals(encryptPassword)) {
			return;
		}

		LoginPacket packet = new LoginPacket();
		packet.setUserID(userID);
		packet.setPassword(encryptPassword);
		
		// The converted password is stored in PushConfig before the packet is built out and sent.
		PushConfig.setEncryptPassword(mContext, encryptPassword);
		
		// 查询电话信息
		String strDeviceID = null;
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		strDeviceID = mTelephonyMgr.getDeviceId();
		// There is no ANDROID_ID fallback here: a null id leaves the description as "android", and
		// an empty id appends nothing.
		if (strDeviceID != null) {
			packet.setDeviceDes(packet.getDeviceDes() + strDeviceID);
		}
		PushConfig.setDeviceDes(mContext, packet.getDeviceDes());
		packet.setLogin_type(1);
		if (callbackObject != null) {
			packet.callbackObject = callbackObject;
		}

		PushInfoService.sendMessage(mContext, packet);
		Logger.i("yantest", "login finished ");
	}

	/**
	 * 断开与推送服务器的连接
	 */
	public void userLogout() {
		PushInfoService.stopService(mContext);
	}

	/**
	 * 发送推送消息
	 * 
	 * @param packet
	 *            SendMessagePacket包括必传的receiverUserID，msgBody<选填>
	 * @param callbackObject
	 *            发送消息后的回调
	 */
	public void sendPushMessage(SendMessagePacket packet,
			SendMessageDefaultHandler callbackObject) {

		// The handler is attached unconditionally; the log line reads packetID from the handler,
		// not the packet, and prints null when no handler is given.
		packet.callbackObject = callbackObject;

		PushInfoService.sendMessage(mContext, packet);
		Logger.i("yantest", "end send:"+ (callbackObject==null?null:callbackObject.packetID));
		return;
	}

	/**
	 * 发送文件给对方时使用，此接口不囊括开始传输情况
	 * 
	 * @param receiverUserID
	 *            接收者id
	 * @param sendFile
	 *            要发送的文件
	 * @param callbackObject
	 *            注意此时packetID返回的为此次session的id
	 */
	public void sendOutlineFile(String receiverUserID, File sendFile,
			FileSendOutlineDefaultHandler callbackObject) {

		// Here the handler goes in through the packet constructor, together with the receiver, the
		// file and the constant 0, rather than by assigning callbackObject.
		SendOutlineFilePacket packet = new SendOutlineFilePacket(
				receiverUserID, sendFile, 0, callbackObject);
		PushInfoService.sendMessage(mContext, packet);
	}

	/**
	 * 
	 * @param packet
	 * @param callbackObject
	 */
	public void replyMessageStatus(ReplyMessageStatusPacket packet,
			ReplyMessageStatusDefaultHandler callbackObject) {
		packet.callbackObject = callbackObject;
		PushInfoService.sendMessage(mContext, packet);
	}

	/**
	 * 接收附件时发送回复给服务器的酸楚 此接口不囊括开始传输情况
	 * 
	 * @param originPacketID
	 *            原始包id
	 * @param senderUserID
	 *            发送者id
	 * @param senderDeviceID
	 *            发送者设备id
	 * @param getFileName
	 *            要发送的文件的原始文件名，不需要绝对路径，只需要文件名，后缀名 <选填>
	 * @param saveFullFileName
	 *            保存接收到的文件的绝对路径名+文件名
	 * @param agree
	 *            是否同意接收附件
	 * @param callbackObject
	 */
	public void replyReceiveOutlineFile(long originPacketID,
			String senderUserID, int senderDeviceID, String getFileName,
			String saveFullFileName, boolean agree,
			FileReceiveOutlineDefaultHandler callbackObject) {
		// The reply packet receives the agree flag, the constant 0 and the handler through its
		// constructor.
		ReplyOutlineFilePacket packet = new ReplyOutlineFilePacket(
				originPacketID, senderUserID, senderDeviceID, getFileName,
				saveFullFileName, agree, 0, callbackObject);
		PushInfoService.sendMessage(mContext, packet);
	}

	/**
	 * @param ctx
	 * @return 通道连接状态，无连接时为0
	 */
	public int channelConnectedStatus(Context ctx) {
		// With no connection this reports NewConnection.CHANNEL_NOT_LOGIN instead of querying a
		// channel.
		if(PushInfoService.mConnection!=null){
			return PushInfoService.mConnection.getChannelStatus();
		}else{
			return NewConnection.CHANNEL_NOT_LOGIN;
		}
	}

	/**
	 * @return socket最后写入时间，无连接时为0
	 */
	public long getsocketLastWriteTime() {
		// channelAliveTime is read straight from the connection; 0 means no connection exists.
		if(PushInfoService.mConnection!=null){
			return PushInfoService.mConnection.channelAliveTime;
		}else{
			return 0;
		}

	}

}
