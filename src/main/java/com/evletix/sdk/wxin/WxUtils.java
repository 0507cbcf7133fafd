/*
 * Reads settings from the app's manifest meta-data and posts an XML body over HTTP, returning the
 * raw reply bytes. Neither helper throws: each logs under the tag "aee" and returns null on
 * failure, so callers must check for null.
 */
package com.evletix.sdk.wxin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信支付工具：读取 manifest 的 meta-data 配置，发送 HTTP POST 请求。
 */
public class WxUtils {

	/**
	 * 读取 manifest 中 application 的 meta-data；type 为 "String" 或 "int"，没有该项时返回 null。
	 */
	public static String getConfigValue(Context context, String key, String type) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null || !metaData.containsKey(key)) {
				return null;
			}
			// Only "int" reads an int; any other type reads a string. A value stored as the other
			// type comes back as 0 or null, as Bundle's typed getters give.
			if ("int".equals(type)) {
				return String.valueOf(metaData.getInt(key));
			}
			return metaData.getString(key);
		} catch (Exception e) {
			Log.e("aee", "getConfigValue fail, ex = " + e.getMessage());
			return null;
		}
	}

	public static byte[] httpPost(String url, String entity) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/xml");
			OutputStream out = conn.getOutputStream();
			out.write(entity.getBytes("ISO-8859-1"));
			out.close();
			// For a reply status that HttpURLConnection treats as an error, getInputStream throws,
			// so the caller gets null rather than the error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			in.close();
			conn.disconnect();
			return bytes.toByteArray();
		} catch (Exception e) {
			Log.e("aee", "httpPost fail, ex = " + e.getMessage());
			return null;
		}
	}
}
