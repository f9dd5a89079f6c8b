/*
 * Writes messages to the Android log under one fixed tag, either at a level chosen by a constant
 * or at a priority the caller passes.
 */
package com.pelvavik.sdk.util;

import android.util.Log;

public class MgLog {
	private static final int V = 0;
	private static final int D = 1;
	private static final int I = 2;
	private static final int W = 3;
	private static final int E = 4;
	/**
	 * LEVEL 2 matches I, so msg(String) logs with Log.i.
	 */
	private static final int LEVEL = 2;
	private static final String TAG = "game_sdk";

	// Logs the message at the fixed LEVEL
	public static void msg(String msg) {
		switch (LEVEL) {
		case V:
			Log.w(TAG, msg);
			break;
		case D:
			Log.d(TAG, msg);
			break;
		case I:
			Log.i(TAG, msg);
			break;
		case W:
			Log.w(TAG, msg);
			break;
		case E:
			Log.e(TAG, msg);
			break;
		default:
			break;
		}
	}

	// Logs the message at an android.util.Log priority
	public static void msg(int priority, String msg) {
		// The priority goes straight to Log.println, for example Log.DEBUG.
		Log.println(priority, TAG, msg);
	}
}
