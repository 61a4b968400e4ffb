/*
 * Wraps plain HttpURLConnection GETs with ten-second connect and read timeouts and turns every
 * failure into null rather than an exception. The network check is passed on to NetUtil.
 */
package com.rallario.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	private static final int TIMEOUT = 10000;

	public static boolean checkNet(Context context) {
		return NetUtil.isNetworkAvailable(context);
	}

	/**
	 * The body of a GET, or null when the request fails or the server does not answer 200.
	 */
	public static InputStream getInputStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// The caller gets the open body stream and must close it.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				return conn.getInputStream();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The body of a GET as UTF-8 text, or null when the request fails.
	 */
	public static String getResponseByAppach(String url) {
		InputStream in = getInputStream(url);
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			// All bytes are collected before decoding, so a multi-byte character split across two
			// reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
