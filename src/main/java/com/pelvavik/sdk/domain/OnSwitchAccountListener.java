/*
 * Game callback that LoginActivity uses instead of the login listener when a session already
 * existed.
 */
package com.pelvavik.sdk.domain;

public interface OnSwitchAccountListener {
	public void switchSuccess(LogincallBack logincallback);

	public void switchFailed(int code, String msg);

	public void switchCancel();
}
