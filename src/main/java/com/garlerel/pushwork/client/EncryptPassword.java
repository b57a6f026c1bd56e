package com.garlerel.pushwork.client;

import java.security.MessageDigest;

/**
 * 密码的MD5摘要
 */
public class EncryptPassword {

	/**
	 * @return 32位小写十六进制MD5，失败时为null
	 */
	public static String getMd5Code(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
