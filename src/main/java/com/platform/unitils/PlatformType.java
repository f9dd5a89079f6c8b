/*
 * Holds one process-wide mutable setting, which is 0 until some code sets it.
 */
package com.platform.unitils;

public class PlatformType {
	/** 1: WebView的SSL错误让用户选择继续或取消；其他值取消 */
	public static int platformType = 0;
}
