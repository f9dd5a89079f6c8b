/*
 * Checks crash reporting for three sources: Java crashes thrown on a worker thread, native dumps
 * handed to MainActivity's static hooks, and logs and dumps saved before start. All reports are
 * posted to the stub SdkServer's /index.php. Each step counts requests to that path beforehand,
 * and lastReport polls until the count grows, then reads the newest form parameters. The Java test
 * installs its own default handler before building the game, so it can check that each crash is
 * still passed on, whether or not a report is posted.
 */
package com.platform.main;

import android.util.Base64;

import com.platform.main.sdk.base.InterfaceAndroid;

import newsdk.base.BaseSdk;
import newsdk.base.BuglyReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/**
	 * Writes the string as UTF-8 and returns the same file so calls can be nested.
	 */
	private static File write(File file, String content) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/**
	 * Waits until /index.php has more than before requests, then returns the latest one's
	 * parameters; before must be counted just ahead of the step.
	 */
	private static Map<String, String> lastReport(final SdkServer server, final int before) throws Exception {
		Game.waitFor(() -> server.received("/index.php").size() > before);
		List<SdkServer.Request> reports = server.received("/index.php");
		return reports.get(reports.size() - 1).params;
	}

	/**
	 * Throws on a new thread and joins it, so the uncaught-exception handler has run by the time
	 * this returns.
	 */
	private static void crash(String message) throws Exception {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		crashing.start();
		crashing.join();
	}

	@Test
	public void javaCrashIsReportedWithTheGamesCrashInfo() throws Exception {
		SdkServer server = SdkServer.start();
		final List<Throwable> handed = new ArrayList<Throwable>();
		Game.reset();
		// the host's handler, which the game's hands each crash on to
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
		// The game activity is built only after the host's handler is in place.
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		int before = server.received("/index.php").size();
		// Before setCrashInfo a report is still posted, with the message at the start of its
		// exception field.
		crash("boom before crash info");
		assertTrue(lastReport(server, before).get("exception").startsWith("boom before crash info"));

		Game.call("setCrashInfo", new JSONObject().put("roleid", "r-7"));
		crash("boom in game thread");
		// before + 1 skips the first report, so this reads the second, carrying env, pl and the
		// roleid set just above.
		Map<String, String> report = lastReport(server, before + 1);
		assertEquals("java", report.get("env"));
		assertEquals("pelvavik", report.get("pl"));
		assertEquals("r-7", report.get("roleid"));
		assertTrue(report.get("exception").startsWith("boom in game thread"));
		Game.waitFor(() -> handed.size() == 2);

		// with no crash host set nothing is posted, and the host's handler still gets the crash
		Field proMap = InterfaceAndroid.class.getDeclaredField("proMap");
		proMap.setAccessible(true);
		((Map<?, ?>) proMap.get(game)).remove("crashHost");
		crash("boom without crash host");
		// No waiting is needed: join has already run the handler, and the request count stays at
		// before + 2.
		assertEquals(3, handed.size());
		assertEquals(before + 2, server.received("/index.php").size());
	}

	@Test
	public void nativeDumpsArePosted() throws Exception {
		SdkServer server = SdkServer.start();
		MainActivity game = Game.start().get();
		File dump = write(new File(game.getFilesDir(), "a.dmp"), "MDMP-dump-bytes");
		int before = server.received("/index.php").size();
		// onCrashed takes a JSON string holding dumpPath; the report has env cpp and the file's
		// bytes Base64-encoded in minidump.
		MainActivity.onCrashed(new JSONObject().put("dumpPath", dump.getPath()).toString());
		Map<String, String> report = lastReport(server, before);
		assertEquals("cpp", report.get("env"));
		assertEquals("MDMP-dump-bytes", new String(Base64.decode(report.get("minidump"), Base64.DEFAULT), "UTF-8"));

		// onNativeCrashed takes the bare path and posts it as dumpPath.
		MainActivity.onNativeCrashed(dump.getPath());
		assertEquals(dump.getPath(), lastReport(server, before + 1).get("dumpPath"));
	}

	/** The Cocos game's start sends the saved crash logs, and the dumps left in the bugly folder. */
	@Test
	public void savedLogsAreUploadedAtStart() throws Exception {
		final SdkServer server = SdkServer.start();
		// Both files are placed in the bugly folder before Game.start.
		String dir = BuglyReport.getBuglyDir(RuntimeEnvironment.getApplication());
		final File log = write(new File(dir, "1.log"), "content=saved-crash&cts=1");
		final File dump = write(new File(dir, "2.dmp"), "MDMP-saved-dump");
		// a new process: only the Unity game sets BaseSdk.instances
		BaseSdk.instances = null;
		int before = server.received("/index.php").size();
		Game.start();
		Game.waitFor(() -> server.received("/index.php").size() >= before + 2);
		List<SdkServer.Request> posts = server.received("/index.php");
		// The dump is posted first, flagged isReissue 1, then the log, whose content comes from
		// the file's form-encoded text.
		Map<String, String> sent = posts.get(before).params;
		assertEquals("cpp", sent.get("env"));
		assertEquals("1", sent.get("isReissue"));
		assertEquals("MDMP-saved-dump", new String(Base64.decode(sent.get("minidump"), Base64.DEFAULT), "UTF-8"));
		assertEquals("saved-crash", posts.get(before + 1).params.get("content"));
		// Both files are removed after upload, and /bugly/status is called.
		Game.waitFor(() -> !log.exists() && !dump.exists());
		assertFalse(server.received("/bugly/status").isEmpty());
	}
}
