/*
 * Login outcome: a LoginResult on success, a code and message on failure.
 */
package com.talrator.sdk.listener;

public interface OnLoginListener {
	void onLoginSuccess(LoginResult result);

	void onLoginFailure(int errorCode, String errorMsg);
}
