/*
 * Plain holder for one stored record: id, timestamp, url, app id, content and sign, all text
 * except the integer id. The id can be set but is read back only through toString.
 */
package com.platform.main.sdk.haina;

/**
 * 一条留存数据
 */
public class HainaBean {
	private int id;
	private String timestamp;
	private String url;
	private String appid;
	private String content;
	private String sign;

	public void setId(int id) {
		this.id = id;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		return "HainaBean{id=" + id + ", timestamp=" + timestamp + ", url=" + url + ", appid=" + appid
				+ ", content=" + content + ", sign=" + sign + "}";
	}
}
