package com.garlerel.zjjk.util;

import android.util.Base64;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * IDEA加解密(128位密钥，PKCS7填充)，密文为Base64文本。
 * 用于本地保存的密码和修改密码时提交的密码。
 */
public class IDEAEncrytion {
	private static final byte[] KEY = "zjjk#garlerel#16".getBytes();

	/**
	 * 加密，null或空串返回空串
	 */
	public static String getEncString(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		try {
			byte[] out = process(true, str.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 解密，null、空串或无法解密时返回空串
	 */
	public static String getDesString(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		try {
			byte[] out = process(false, Base64.decode(str, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static byte[] process(boolean encrypt, byte[] in) throws Exception {
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new IDEAEngine(), new PKCS7Padding());
		cipher.init(encrypt, new KeyParameter(KEY));
		byte[] buf = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, buf, 0);
		len += cipher.doFinal(buf, len);
		byte[] out = new byte[len];
		System.arraycopy(buf, 0, out, 0, len);
		return out;
	}
}
