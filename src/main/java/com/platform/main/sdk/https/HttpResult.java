package com.platform.main.sdk.https;

/**
 * 请求结果：code 为0表示HTTP请求成功，obj 为返回内容
 */
public class HttpResult {
	public int code;
	public Object obj;
}
