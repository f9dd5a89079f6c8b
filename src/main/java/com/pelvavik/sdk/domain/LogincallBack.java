/*
 * Data handed to the game on login success; LoginActivity fills it from the server reply, with
 * memkey taken from ptbkey.
 */
package com.pelvavik.sdk.domain;

/**
 * 登录成功回调给游戏的信息，memkey 是游戏的登录凭证
 */
public class LogincallBack {
	public String username;
	public long logintime;
	public String sign;
	public String memkey;
}
