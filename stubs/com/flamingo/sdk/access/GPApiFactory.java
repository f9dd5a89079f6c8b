/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): hands out the one API.
 */
package com.flamingo.sdk.access;

public class GPApiFactory {
	private static GPApi api = new GPApi();

	public static GPApi getGPApi() {
		return api;
	}
}
