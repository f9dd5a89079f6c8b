/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): hears the exit result.
 */
package com.flamingo.sdk.access;

public interface IGPExitObsv {
	void onExitFinish(GPExitResult exitResult);
}
