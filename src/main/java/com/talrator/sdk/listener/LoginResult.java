/*
 * Public fields of one login, passed to the login and switch-account listeners.
 */
package com.talrator.sdk.listener;

/**
 * 登录结果，memkey 是游戏的登录凭证
 */
public class LoginResult {
	public String username;
	public String memkey;
	public String sign;
	public long logintime;
}
