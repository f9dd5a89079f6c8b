/*
 * Stand-in for the game engine's web view helper (org.go3k.utilities.ZYWebView): keeps the
 * activity it is given.
 */
package org.go3k.utilities;

import android.app.Activity;

public class ZYWebView {
	static Activity activity;

	public static void setActivity(Activity a) {
		activity = a;
	}
}
