/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): the init result.
 */
package com.flamingo.sdk.access;

public class GPSDKInitResult {
	public int mInitErrCode;
}
