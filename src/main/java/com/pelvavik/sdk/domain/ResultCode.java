/*
 * Generic server reply carrying every field that any request might return. parseJson fills all of
 * them from one JSON object, and each caller reads only the fields its request uses. Success is
 * code 1, as LoginActivity and PayPopupResultTask check.
 */
package com.pelvavik.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端应答，code 为 1 表示成功
 */
public class ResultCode {
	public int code;
	public String msg;
	public String data;
	public String url;
	public String orderid;
	public String tokenid;
	public String userId;
	public String username;
	public String password;
	public String ptbkey;
	public String sign;
	public long logintime;
	public int popupStatus;
	public int latestVersionCode;
	public String downloadUrl;
	public String noticeTitle;
	public String noticeTime;
	public String pictureUrl;
	public String pushContentUrl;
	public boolean isCanGetGift;

	/** 按应答的键填入各字段，没有 code 时抛出 JSONException */
	public void parseJson(JSONObject json) throws JSONException {
		// code is the only required key: getInt throws if it is missing or not numeric, and every
		// later field then stays unset.
		code = json.getInt("code");
		// The opt getters never throw: absent keys become "" for strings, 0 for numbers and false
		// for booleans, so a missing key reads the same as those values.
		msg = json.optString("msg");
		data = json.optString("data");
		url = json.optString("url");
		orderid = json.optString("orderid");
		tokenid = json.optString("tokenid");
		userId = json.optString("userId");
		username = json.optString("username");
		password = json.optString("password");
		ptbkey = json.optString("ptbkey");
		sign = json.optString("sign");
		logintime = json.optLong("logintime");
		popupStatus = json.optInt("popupStatus");
		latestVersionCode = json.optInt("latestVersionCode");
		downloadUrl = json.optString("downloadUrl");
		noticeTitle = json.optString("noticeTitle");
		noticeTime = json.optString("noticeTime");
		pictureUrl = json.optString("pictureUrl");
		pushContentUrl = json.optString("pushContentUrl");
		isCanGetGift = json.optBoolean("isCanGetGift");
	}
}
