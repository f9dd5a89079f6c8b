/*
 * Turns bytes so far and a total size into a truncated integer percentage.
 */
package com.pelvavik.sdk.util;

public class UnitUtil {
	/** 下载进度的百分比 0-100，总大小未知时为 0 */
	public static int getProgressScale(int soFarBytes, int totalBytes) {
		if (totalBytes <= 0) {
			return 0;
		}
		// Multiplying by 100L first keeps the product in long; e.g. 1500 of 4000 gives 150000 /
		// 4000 = 37.
		return (int) (soFarBytes * 100L / totalBytes);
	}
}
