/*
 * Told when YTSDKManager.userout runs; userout sends code 0 with a success message.
 */
package com.pelvavik.sdk.domain;

/**
 * 用户在SDK里注销（浮标注销）的回调
 */
public interface OnUserOutListener {
	public void useroutSuccess(int code, String msg);

	public void useroutFail(int code, String msg);
}
