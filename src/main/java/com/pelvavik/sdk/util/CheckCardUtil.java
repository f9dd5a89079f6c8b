/*
 * Validates recharge card number and password lengths for three carriers through one shared check,
 * showing a short toast that names the carrier and expected length when a value fails.
 */
package com.pelvavik.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 充值卡卡号、密码的格式检查，不合格时自己提示
 */
public class CheckCardUtil {
	/** 移动神州行卡：卡号17位，密码18位 */
	public static boolean checkYidong(Context context, String cardNo, String cardPwd) {
		return check(context, cardNo, cardPwd, 17, 18, "移动");
	}

	/** 联通卡：卡号15位，密码19位 */
	public static boolean checkLianTong(Context context, String cardNo, String cardPwd) {
		return check(context, cardNo, cardPwd, 15, 19, "联通");
	}

	/** 电信卡：卡号19位，密码18位 */
	public static boolean checkDianXing(Context context, String cardNo, String cardPwd) {
		return check(context, cardNo, cardPwd, 19, 18, "电信");
	}

	private static boolean check(Context context, String cardNo, String cardPwd, int noLength, int pwdLength, String name) {
		// matches needs the whole string to fit, so "\\d{17}" rejects 16 or 18 digits and any
		// non-digit; both strings must be non-null. The number is checked first, so only one toast
		// appears.
		if (!cardNo.matches("\\d{" + noLength + "}")) {
			Toast.makeText(context, name + "充值卡卡号应为" + noLength + "位数字", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!cardPwd.matches("\\d{" + pwdLength + "}")) {
			Toast.makeText(context, name + "充值卡密码应为" + pwdLength + "位数字", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
