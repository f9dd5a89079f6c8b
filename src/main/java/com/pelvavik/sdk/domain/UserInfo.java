/*
 * Holds a user's credentials and device details and builds JSON request bodies from them;
 * buildJson and toJson both start from deviceInfoToJson and add their own keys. LoginActivity
 * fills one instance for a login and, on success, stores it as the session user.
 */
package com.pelvavik.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息，登录后保存在 YTAppService.userinfo
 */
public class UserInfo {
	public String userId;
	public String username;
	public String password;
	public String imeil;
	public String deviceinfo;
	public String agent;
	public String verificationCode;
	public String registerType;

	/** 一键注册的请求体：设备信息 */
	public JSONObject deviceInfoToJson() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so unset fields are left out of
			// the body.
			json.put("imeil", imeil);
			json.put("deviceinfo", deviceinfo);
			json.put("agent", agent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** 注册的请求体 */
	public JSONObject buildJson() {
		// LoginActivity also sends this body as its login request, so the login body includes the
		// device keys.
		JSONObject json = deviceInfoToJson();
		try {
			json.put("username", username);
			json.put("password", password);
			json.put("registerType", registerType);
			json.put("verificationCode", verificationCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** 会话用户，注销的请求体 */
	public JSONObject toJson() {
		JSONObject json = deviceInfoToJson();
		try {
			json.put("userId", userId);
			json.put("username", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
