/*
 * Device identity; imeil is copied into UserInfo at login, and userua holds the system HTTP user
 * agent.
 */
package com.pelvavik.sdk.domain;

/**
 * 设备信息，SDK初始化时填入 YTAppService.dm
 */
public class DeviceMsg {
	public String imeil;
	public String userua;
}
