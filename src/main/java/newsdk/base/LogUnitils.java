/*
 * Writes debug messages to the Android log under the tag newsdk.
 */
package newsdk.base;

import android.util.Log;

public class LogUnitils {
	private static final String TAG = "newsdk";

	public static void printLog(String msg) {
		Log.d(TAG, msg);
	}
}
