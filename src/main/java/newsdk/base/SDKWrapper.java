/*
 * Singleton to which the game activity forwards its lifecycle. onCreate sets up the game-side
 * receiver, the config, the reporting and the MGSDKManager, and each later lifecycle call goes
 * straight to that manager. onCreate must therefore run first, because sdkManager stays null until
 * it does.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.main.sdk.haina.HainaReport;
import com.talrator.sdk.MGSDKManager;

/**
 * Unity游戏Activity的生命周期转到这里，再转给渠道SDK
 */
public class SDKWrapper {
	private static SDKWrapper share = new SDKWrapper();
	private MGSDKManager sdkManager;

	public static SDKWrapper getShare() {
		return share;
	}

	public void onCreate(Activity activity) {
		// The receiver is created before anything else, and the NDK helper registration at the end
		// of this method hands over this same instance.
		BaseSdk.instances = new BaseSdk(activity);
		GameConfigObject.getInstance().init(activity);
		HainaReport.getInstance().init(activity);
		new BuglyReport(activity).checkLogFile();
		// The manager is fetched for the activity, then init and onCreate are called on it in that
		// order, all before the game receiver is registered.
		sdkManager = MGSDKManager.getInstance(activity);
		sdkManager.init(activity);
		sdkManager.onCreate();
		AndroidNDKHelper.SetNDKReciever(BaseSdk.instances);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		sdkManager.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		sdkManager.onConfigurationChanged(newConfig);
	}

	public void onDestroy() {
		sdkManager.onDestroy();
	}

	public void onLowMemory() {
	}

	public void onNewIntent(Intent intent) {
		sdkManager.onNewIntent(intent);
	}

	public void onPause() {
		sdkManager.onPause();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onRestart() {
		sdkManager.onRestart();
	}

	public void onResume() {
		sdkManager.onResume();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onStart() {
		sdkManager.onStart();
	}

	public void onStop() {
		sdkManager.onStop();
	}
}
