/*
 * Callback that receives the one HttpResult of an HttpRequest.execute call.
 */
package com.platform.main.sdk.https;

public interface HttpRequestListener {
	void onResult(HttpResult result);
}
