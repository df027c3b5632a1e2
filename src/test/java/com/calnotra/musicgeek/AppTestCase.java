/*
 * Shared base for the Robolectric tests. Before each class it makes sure the local music service
 * is listening on a fixed port, launching it as a child Java process when needed. Before each test
 * it nulls the static singleton fields of the database helper, the caches and the Twitter helper,
 * and it clears the Facebook active session, so every test rebuilds them as a new process would.
 * Tests then drive the main looper through idleUntil while loaders answer from that service.
 */
package com.calnotra.musicgeek;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnotra.musicgeek.database.MusicGeekDatabaseHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the music service stand-in from stubs/server runs on this machine,
 * and the app's singletons start afresh for each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static final int PORT = 8093;
	private static Process server;

	@BeforeClass
	public static void startMusicService() throws Exception {
		// A service left running by an earlier test class in the same run is reused rather than
		// launched again.
		if (isUp()) {
			return;
		}
		// Runs the JDK's java launcher on a single source file with the port as its argument, and
		// inheritIO sends its output to the test console; the source path is relative, so tests
		// must run from the module directory.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/server/MusicServiceStandIn.java", "" + PORT).inheritIO().start();
		// Stops the child process when the test JVM exits, since no teardown method does.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		// Polls every 100 ms for up to 60 seconds, and fails early if the process has already
		// exited.
		long deadline = System.currentTimeMillis() + 60000;
		while (!isUp()) {
			if (System.currentTimeMillis() > deadline || !server.isAlive()) {
				throw new IllegalStateException("The music service stand-in did not start");
			}
			Thread.sleep(100);
		}
	}

	/**
	 * The service counts as up when a TCP connection to the port succeeds; try-with-resources
	 * closes that socket at once.
	 */
	private static boolean isUp() {
		try (Socket socket = new Socket("localhost", PORT)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Before
	public void freshProcess() throws Exception {
		// The old helper is closed after its field is cleared, so its open database is released
		// before the next test builds a new helper.
		MusicGeekDatabaseHelper.UserDatabaseHelper helper = (MusicGeekDatabaseHelper.UserDatabaseHelper)
				clear(MusicGeekDatabaseHelper.UserDatabaseHelper.class, "helper");
		if (helper != null) {
			helper.close();
		}
		// Without this, a session one test made active, such as cachedSession in InviteTest, would
		// still be active in the next test.
		com.facebook.Session.setActiveSession(null);
		for (Class<?> type : new Class<?>[] { com.calnotra.musicgeek.cache.APICache.class,
				com.calnotra.musicgeek.cache.ImageCache.class, com.calnotra.musicgeek.cache.ImageMemCache.class,
				com.calnotra.musicgeek.cache.SuperSuperImageLoader.class,
				com.calnotra.musicgeek.utils.TwitterUtils.class,
				edu.mit.mobile.android.imagecache.ImageCache.class }) {
			// Each listed class must declare a static field named instance, or getDeclaredField
			// throws and every test fails in setup.
			clear(type, "instance");
		}
	}

	/**
	 * Sets a static field to null by reflection and returns its old value, so a caller can close
	 * or inspect the object it held.
	 */
	static Object clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, null);
		return old;
	}

	/** Runs the main looper until the condition holds, as the app's loaders deliver there. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Checks the condition first, then sleeps 10 ms and runs pending main-looper tasks, which
		// gives background work time to post its results; after 20 seconds it gives up with an
		// AssertionError.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("Timed out waiting");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
