/*
 * Exit callbacks without arguments, one for success and one for failure.
 */
package com.talrator.sdk.listener;

public interface OnExitListener {
	void onSuccess();

	void onFailure();
}
