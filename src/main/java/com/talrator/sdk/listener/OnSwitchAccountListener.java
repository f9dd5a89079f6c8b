/*
 * Account switch outcome along three paths: a new login, a cancel, or an error.
 */
package com.talrator.sdk.listener;

public interface OnSwitchAccountListener {
	void onSuccess(LoginResult result);

	void onCancel();

	void onFailure(int errorCode, String errorMsg);
}
