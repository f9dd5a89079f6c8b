/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): hands out the one API.
 * A test may put in its own API (e.g. a GPApi that answers other codes).
 */
package com.flamingo.sdk.access;

public class GPApiFactory {
	private static GPApi api = new GPApi();

	public static GPApi getGPApi() {
		return api;
	}

	public static void setGPApi(GPApi gpApi) {
		api = gpApi;
	}
}
