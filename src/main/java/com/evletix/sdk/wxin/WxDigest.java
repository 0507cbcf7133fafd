/*
 * Computes the MD5 digest of a byte array as lowercase hex, two digits per byte, so the result is
 * 32 characters; any failure gives null.
 */
package com.evletix.sdk.wxin;

import java.security.MessageDigest;

/**
 * MD5 摘要，返回 32 位小写十六进制字符串。
 */
public class WxDigest {

	public static String digest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
