/*
 * Callback pair for the OnePush service connecting and disconnecting.
 */
package com.platform.onepush.sdk;

/**
 * OnePush服务连接回调
 */
public interface OnePushListener {
	void onServiceConnected();

	void onServiceDisconnected();
}
