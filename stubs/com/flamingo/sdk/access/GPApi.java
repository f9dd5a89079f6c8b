/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): the API that GPApiFactory hands
 * out (the callers never name its type). Plain answers, no sign-in or billing service behind
 * them: init answers 0, login signs one account in with a new token, uploads answer, exit answers
 * 1 (the game exits), buy answers 4 (not paid).
 */
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GPApi {
	private String accountName;
	private String token;

	public void setLogOpen(boolean open) {
	}

	public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
		GPSDKInitResult result = new GPSDKInitResult();
		result.mInitErrCode = 0;
		obsv.onInitFinish(result);
	}

	public void login(Context context, IGPUserObsv obsv) {
		accountName = "gp10001";
		token = UUID.randomUUID().toString().replace("-", "");
		GPUserResult result = new GPUserResult();
		result.mErrCode = 0;
		obsv.onFinish(result);
	}

	public boolean isLogin() {
		return token != null;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getLoginToken() {
		return token;
	}

	public void logout() {
		accountName = null;
		token = null;
	}

	public void exit(IGPExitObsv obsv) {
		GPExitResult result = new GPExitResult();
		result.mResultCode = 1;
		obsv.onExitFinish(result);
	}

	public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
		GPPayResult result = new GPPayResult();
		result.mErrCode = 4;
		obsv.onPayFinish(result);
	}

	public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
		obsv.onUploadFinish(new GPUploadPlayerInfoResult());
	}

	public void onCreate(Activity activity) {
	}

	public void onNewIntent(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}
}
