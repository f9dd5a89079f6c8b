/*
 * Error code and message for a failed login, meant for OnLoginListener.loginError.
 */
package com.pelvavik.sdk.domain;

/**
 * 登录失败信息
 */
public class LoginErrorMsg {
	public int code;
	public String msg;
}
