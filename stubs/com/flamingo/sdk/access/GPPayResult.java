/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): the pay result.
 */
package com.flamingo.sdk.access;

public class GPPayResult {
	public int mErrCode;

	@Override
	public String toString() {
		return "GPPayResult{mErrCode=" + mErrCode + "}";
	}
}
