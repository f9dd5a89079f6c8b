/*
 * Base screen for splash pages: onCreate shows the splash layout and starts a SplashTimerThread on
 * this activity, and subclasses supply onSplashStop. onPause and onResume flip paused, and
 * splashTime and paused are package-private so that thread class can reach them.
 */
package com.pelvavik.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.pelvavik.sdk.util.MResource;

/**
 * 闪屏，显示 splashTime 毫秒后调用 onSplashStop，暂停时不计时
 */
public abstract class SDKSplashActivity extends Activity {
	long splashTime = 2000;
	boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mgsdk_sdk_splash"));
		new SplashTimerThread(this).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	public abstract void onSplashStop();
}
