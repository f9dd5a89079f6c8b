/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): what the game buys.
 */
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPSDKGamePayment {
	public String mItemName;
	public String mPaymentDes;
	public float mItemPrice;
	public float mItemOrigPrice;
	public String mItemId;
	public int mItemCount;
	public String mSerialNumber;
	public Activity mCurrentActivity;
	public String mReserved;
	public String mPlayerId;
	public String mPlayerNickName;
	public String mServerId;
	public String mServerName;
	public float mRate;
}
