/*
 * Hosts the Unity player activity and passes each lifecycle, activity-result, permission and
 * configuration callback to the shared SDKWrapper instance, so the SDK sees the same events as the
 * activity. Configuration changes, new intents, start, stop, low memory and destroy reach the
 * wrapper before the superclass runs; the other callbacks reach it after. onCreate also requests
 * landscape before the player is created.
 */
package com.jalleno.xyclient;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;

import com.unity3d.player.UnityPlayerActivity;

import newsdk.base.SDKWrapper;

public class MainActivity extends UnityPlayerActivity{

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode,resultCode,intent);

		SDKWrapper.getShare().onActivityResult(requestCode,resultCode,intent);
		
	}
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		SDKWrapper.getShare().onConfigurationChanged(configuration);
		super.onConfigurationChanged(configuration);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Landscape is requested before super.onCreate, so it is already set when the Unity player
		// is created. The check skips the request when landscape is already in effect.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		// The wrapper gets this activity only after super.onCreate has finished, so the activity
		// is fully created when the SDK first sees it.
		SDKWrapper.getShare().onCreate(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

	@Override
	protected void onDestroy() {
		// The wrapper is torn down before the activity's own teardown runs.
		SDKWrapper.getShare().onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		SDKWrapper.getShare().onLowMemory();
		super.onLowMemory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		SDKWrapper.getShare().onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKWrapper.getShare().onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SDKWrapper.getShare().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKWrapper.getShare().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKWrapper.getShare().onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		SDKWrapper.getShare().onSaveInstanceState(outState);
	}


	@Override
	public void onStart() {
		SDKWrapper.getShare().onStart();
		super.onStart();
	}

	@Override
	public void onStop() {
		SDKWrapper.getShare().onStop();
		super.onStop();
	}
}
