/*
 * Collects name-value pairs in insertion order for HttpRequest to form-encode.
 */
package com.platform.main.sdk.https;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 表单参数，按添加顺序
 */
public class HttpRequestParamManager {
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	/**
	 * Duplicate names are kept and each one is sent as its own pair.
	 */
	public void add(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Returns the live list, so a caller's changes to it alter the next request body.
	 */
	public List<NameValuePair> getParams() {
		return params;
	}
}
