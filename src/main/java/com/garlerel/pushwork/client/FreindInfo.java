package com.garlerel.pushwork.client;

/**
 * 推送通道的用户信息
 */
public class FreindInfo {

	/**
	 * 登录推送服务器前对明文密码加密，与userLogin的加密方式相同（MD5）
	 */
	public static String encrypt(String password) {
		return EncryptPassword.getMd5Code(password);
	}
}
