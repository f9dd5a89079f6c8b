/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): hears the role upload result.
 */
package com.flamingo.sdk.access;

public interface IGPUploadPlayerInfoObsv {
	void onUploadFinish(GPUploadPlayerInfoResult uploadPlayerInfoResult);
}
