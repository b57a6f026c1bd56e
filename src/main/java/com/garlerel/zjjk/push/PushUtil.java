package com.garlerel.zjjk.push;

import com.garlerel.pushwork.client.TeamworkAndroidAPI;
import com.garlerel.pushwork.client.handler.LoginDefaultHandler;
import com.garlerel.zjjk.Declare;

/**
 * 推送通道：登录后启动，退出登录时关闭
 */
public class PushUtil {
	private static TeamworkAndroidAPI teamworkAPI;

	private static TeamworkAndroidAPI getTeamworkAPI() {
		if (teamworkAPI == null) {
			teamworkAPI = new TeamworkAndroidAPI(Declare.context);
		}
		return teamworkAPI;
	}

	/**
	 * 启动推送
	 * 
	 * @param userID 企业id_用户名
	 * @param password 明文密码
	 * @param needOutline 0:自己接收附件，1：只接收摘要文件
	 * @param callbackObject 登录结果的回调，可为null
	 */
	public static void startPush(String userID, String password, int needOutline, LoginDefaultHandler callbackObject) {
		getTeamworkAPI().startPushChannel(userID, password, needOutline, callbackObject);
	}

	/**
	 * 关闭推送
	 */
	public static void stopPush() {
		getTeamworkAPI().userLogout();
	}
}
