/*
 * Two server endpoint URLs for non-mg channels, both built by appending a path to
 * GetDataImpl.SERVER.
 */
package com.talrator.sdk.utils;

import com.pelvavik.sdk.util.GetDataImpl;

public class Constants {
	/** 非mg渠道登录验证 */
	public static final String LOGIN_URL = GetDataImpl.SERVER + "/sdk/complex/login.php";
	/** 非mg渠道下单 */
	public static final String PAY_URL = GetDataImpl.SERVER + "/sdk/complex/pay.php";
}
