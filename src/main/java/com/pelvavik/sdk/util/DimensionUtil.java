/*
 * Converts density-independent pixels to pixels and reports the display size in pixels.
 */
package com.pelvavik.sdk.util;

import android.content.Context;

/**
 * 尺寸换算与屏幕大小
 */
public class DimensionUtil {
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive values to nearest: 1 dp at density 1.5
		// gives 2.0, so 2 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕宽度 px */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度 px */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
