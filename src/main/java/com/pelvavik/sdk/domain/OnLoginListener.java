/*
 * Game callback for the login screen; LoginActivity calls loginSuccess only when it is not
 * switching accounts.
 */
package com.pelvavik.sdk.domain;

public interface OnLoginListener {
	public void loginSuccess(LogincallBack logincallback);

	public void loginError(LoginErrorMsg errorMsg);
}
