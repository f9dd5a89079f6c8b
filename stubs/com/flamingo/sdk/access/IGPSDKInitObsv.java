/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): hears the init result.
 */
package com.flamingo.sdk.access;

public interface IGPSDKInitObsv {
	void onInitFinish(GPSDKInitResult initResult);
}
