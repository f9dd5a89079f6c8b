package com.pelvavik.sdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SDK服务端接口，所有请求都是阻塞的，须在子线程调用
 */
public class GetDataImpl {
	/** 服务端地址，系统属性 sdk.server 可改 */
	public static final String SERVER = System.getProperty("sdk.server", "http://sdk-host.example");

	private static GetDataImpl instance;
	private Context context;

	private GetDataImpl(Context context) {
		this.context = context;
	}

	public static synchronized GetDataImpl getInstance(Context context) {
		if (instance == null) {
			instance = new GetDataImpl(context);
		}
		return instance;
	}

	/** 登录验证，返回服务端的应答，失败返回"" */
	public String login(String url, String json) {
		return post(url, json);
	}

	/** 下单，返回服务端的应答，失败返回"" */
	public String pay(String url, String json) {
		return post(url, json);
	}

	/** POST 请求体，返回应答内容，任何失败都返回"" */
	private String post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			MgLog.msg("post " + url + " failed: " + e);
			return "";
		}
	}
}
