/*
 * Looks up a resource id by its name and type in the app's own package; getIdentifier returns 0
 * when nothing matches.
 */
package com.pelvavik.sdk.util;

import android.content.Context;

/**
 * 按名字查资源id
 */
public class MResource {
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
