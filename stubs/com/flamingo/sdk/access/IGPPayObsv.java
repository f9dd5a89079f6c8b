/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): hears the pay result.
 */
package com.flamingo.sdk.access;

public interface IGPPayObsv {
	void onPayFinish(GPPayResult payResult);
}
