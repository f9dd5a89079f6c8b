/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): the role report.
 */
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
	public String mGameLevel;
	public String mPlayerId;
	public String mPlayerNickName;
	public String mServerId;
	public String mServerName;
	public float mBalance;
	public String mGameVipLevel;
	public String mPartyName;
}
