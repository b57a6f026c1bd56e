package com.garlerel.zjjk.util;

import java.security.MessageDigest;

/**
 * MD5摘要，32位小写十六进制
 */
public class MD5Encoder {

	public static String encode(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
