/*
 * Reports whether the device has an active network that is connected; with no active network
 * getActiveNetworkInfo returns null, which counts as not connected.
 */
package com.pelvavik.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkImpl {
	public static boolean isNetWorkConneted(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
