/*
 * Keeps one process-wide map from a name to an open Activity, so code elsewhere can close a screen
 * by name. A second put under the same name replaces the first entry, and finishActivity drops the
 * entry before finishing it, so an unknown or already-closed name does nothing.
 */
package com.pelvavik.sdk.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字登记打开着的 Activity
 */
public class ActivityTaskManager {
	private static ActivityTaskManager instance;
	private final Map<String, Activity> activities = new HashMap<String, Activity>();

	/**
	 * Lazily built under the class lock, so concurrent first calls still share one instance.
	 */
	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	public void putActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	public void removeActivity(String name) {
		activities.remove(name);
	}

	/** 关闭登记在这个名字下的 Activity */
	public void finishActivity(String name) {
		Activity activity = activities.remove(name);
		if (activity != null) {
			activity.finish();
		}
	}
}
