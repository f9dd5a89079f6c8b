/*
 * Runs the splash timer on its own thread. It counts only unpaused time until splashTime is
 * reached, then calls onSplashStop. In every case it finishes the splash activity at the end.
 */
package com.pelvavik.sdk.ui;

import android.util.Log;

class SplashTimerThread extends Thread {
	final SDKSplashActivity activity;

	SplashTimerThread(SDKSplashActivity sdksplashactivity) {
		super();
		activity = sdksplashactivity;
	}

	@Override
	public void run() {
		try {
			long elapsed = 0L;
			try {
				boolean cancel = false;
				// elapsed time only advances while the splash is not paused
				while (elapsed < activity.splashTime) {
					// Polls every 100 ms and skips ticks while paused. A splashTime of 3000 with 1
					// s paused takes about 4 s, and 250 ends after 300 ms because elapsed grows in
					// steps of 100.
					sleep(100);
					cancel = activity.paused;
					if (!cancel) {
						elapsed += 100L;
					}
				}

				activity.onSplashStop();
			} catch (Exception exception) {
				Log.e("Splash", exception.getMessage());
			}
		} finally {
			// The activity is finished here even when onSplashStop throws or the sleep is
			// interrupted.
			activity.finish();
		}
	}
}
