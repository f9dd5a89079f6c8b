/*
 * Logout outcome; success hands back the previous uin and memkey.
 */
package com.talrator.sdk.listener;

public interface OnUserLogoutListener {
	void onLogoutSuccess(int oldUin, String oldmemkey);

	void onLogoutFailure(int errorCode, String errorMsg);
}
