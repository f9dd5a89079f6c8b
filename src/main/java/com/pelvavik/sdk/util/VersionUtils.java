/*
 * Reads the app's own versionCode from the package manager and returns it as text, or an empty
 * string when the package lookup fails.
 */
package com.pelvavik.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 游戏的版本号
 */
public class VersionUtils {
	/** 游戏的 versionCode，取不到时返回"" */
	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
