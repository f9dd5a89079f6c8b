/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): hears the login result.
 */
package com.flamingo.sdk.access;

public interface IGPUserObsv {
	void onFinish(GPUserResult userResult);
}
