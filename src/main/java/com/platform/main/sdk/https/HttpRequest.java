/*
 * Sends a form-encoded request and hands one HttpResult to the listener. The body is built from
 * the params in order and written to the connection, then the response or error stream is read in
 * full as UTF-8 text. All of the work, the listener call included, runs on the calling thread, so
 * a call from the main thread blocks it until the request ends.
 */
package com.platform.main.sdk.https;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * 表单请求，在调用者的线程上同步执行，结束后在同一线程回调监听
 */
public class HttpRequest {
	private static final String TAG = "HttpRequest";
	private HttpRequestListener listener;

	public HttpRequest(HttpRequestListener listener) {
		this.listener = listener;
	}

	/**
	 * 发送表单并回调结果。结果 code：0 为HTTP 2xx，否则为HTTP状态码，请求失败为-1。
	 *
	 * @param method  请求方式，如"POST"
	 * @param timeout 连接和读取的超时（毫秒），0 为默认的5秒
	 */
	public void execute(String url, HttpRequestParamManager params, String method, int timeout) {
		HttpResult result = new HttpResult();
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params.getParams()) {
				// Pairs are joined with & and each name and value is URL-encoded as UTF-8; e.g.
				// a=1 and b=x y give a=1&b=x+y.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A timeout of 0 or less falls back to 5000 ms for both connect and read.
			conn.setConnectTimeout(timeout > 0 ? timeout : 5 * 1000);
			conn.setReadTimeout(timeout > 0 ? timeout : 5 * 1000);
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which may be null; the
			// body is then left empty.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			if (in != null) {
				byte[] data = new byte[4096];
				int len;
				// Reads 4096-byte chunks until read returns -1.
				while ((len = in.read(data)) > 0) {
					bs.write(data, 0, len);
				}
				in.close();
			}
			// E.g. 204 gives code 0 and 404 gives code 404, with obj holding the error body in
			// both cases.
			result.code = status >= 200 && status < 300 ? 0 : status;
			result.obj = bs.toString("UTF-8");
		} catch (Exception e) {
			Log.d(TAG, "请求失败:" + url + " " + e);
			result.code = -1;
			result.obj = e.toString();
		}
		// Reached after success or failure, so the listener is called once per execute.
		listener.onResult(result);
	}
}
