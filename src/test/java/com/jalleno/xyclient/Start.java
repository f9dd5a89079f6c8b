package com.jalleno.xyclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.PushServer;
import stubserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here. Starts every launcher activity of the manifest
 * (the Cocos game's splash and the Unity game's activity), follows each hand-over to the next
 * activity, and prints which activity is in front. Not run by default:
 * mvn -B -q test-compile surefire:test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		SdkServer.start();
		PushServer.start();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// a device gives the manifest's icon; Robolectric's package manager needs to be told
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
				app.getDrawable(app.getApplicationInfo().icon));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.jalleno.xyclient");
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		for (ResolveInfo info : launchers) {
			run(new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name));
		}
	}

	private void run(Intent intent) throws Exception {
		Activity front = null;
		while (intent != null) {
			ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
			Class<? extends Activity> type;
			try {
				type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println("[start] " + component.getClassName() + " is not in the build yet");
				return;
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			front = controller.get();
			System.out.println("[start] in front: " + front.getClass().getName());
			intent = waitForNext(front, 8000);
		}
		System.out.println("[start] stays in front: " + front.getClass().getName());
	}

	private Intent waitForNext(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}
}
