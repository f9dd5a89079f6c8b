/*
 * Checks how the game is reached and announced at launch. handOver builds a splash activity and
 * waits until it has both started a next activity and begun finishing. One splash names
 * MainActivity directly; the other's intent must be resolved through the package manager. The last
 * test reads the launch report that the stub server receives once the game's native library has
 * loaded.
 */
package com.platform.main;

import android.app.Activity;
import android.content.Intent;

import com.platform.main.sdk.base.InterfaceAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Intent handOver(Class<? extends Activity> splash) throws Exception {
		final Activity activity = Robolectric.buildActivity(splash).setup().get();
		// The one-slot array lets the lambda keep the intent; getNextStartedActivity removes what
		// it returns, so once captured it is not asked again and a later poll cannot lose it.
		final Intent[] next = new Intent[1];
		Game.waitFor(() -> (next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null)
				&& activity.isFinishing());
		return next[0];
	}

	@Test
	public void launcherSplashHandsOverToTheGame() throws Exception {
		Intent next = handOver(com.platform.sdk.splash.hhw.SplashActivity.class);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Game.start();
		// Game.start puts the host's handler back first, so finding InterfaceAndroid's handler
		// here shows MainActivity installed it during setup.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof InterfaceAndroid.DefaultExceptionHandler);
		// the bridge's receiver is the game activity
		Game.call("setCrashInfo", new org.json.JSONObject());
	}

	@Test
	public void pelvavikSplashReachesTheGameThroughItsAction() throws Exception {
		Intent next = handOver(com.platform.sdk.SplashActivity.class);
		assertEquals(MainActivity.class.getName(),
				next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
	}

	@Test
	public void launchIsTrackedAfterTheLibraryLoads() throws Exception {
		final SdkServer server = SdkServer.start();
		// Counting first means index before is the first report this launch caused, even with
		// reports left by earlier tests.
		final int before = server.received("/phone/getStart/").size();
		Game.start();
		Game.waitFor(() -> server.received("/phone/getStart/").size() > before);
		Map<String, String> p = server.received("/phone/getStart/").get(before).params;
		assertEquals("getstart", p.get("type"));
		assertEquals("afterLoadLib", p.get("extend"));
		assertEquals(MainActivity.getUuid(), p.get("uuid"));
		// model, release and network are device-dependent, so only their presence is checked.
		assertFalse(p.get("model").isEmpty() || p.get("release").isEmpty() || p.get("network").isEmpty());
	}
}
