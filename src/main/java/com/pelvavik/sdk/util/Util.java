/*
 * Two regex checks on strings: a match anywhere in the string, and a whole-string phone number
 * pattern.
 */
package com.pelvavik.sdk.util;

import java.util.regex.Pattern;

public class Util {
	/** s 里有一段符合 regex 时返回 true */
	public static boolean isMatch(String regex, String s) {
		// find() succeeds on any substring match, unlike matches(), which needs the whole string.
		return Pattern.compile(regex).matcher(s).find();
	}

	/** 11位手机号码 */
	public static boolean isPhone(String s) {
		// Needs the whole string: a 1, a digit 3-9, then nine digits, 11 in all.
		return Pattern.matches("1[3-9]\\d{9}", s);
	}
}
