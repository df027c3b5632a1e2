/*
 * Tests the API and image caches across an activity's life, and the free build's ad and analytics
 * behaviour. One test runs MainActivity until the featured chart loads, checks that stopping
 * writes both cache files, reloads the API cache through a fresh singleton, and drives the image
 * memory cache through trim levels and destroy. Another seeds an API cache file and HTTP cache
 * files with fresh and stale times, then runs the cleaning service. The ad tests count AdView
 * children of the root layout and search Robolectric's captured log for the tags that the ad and
 * analytics code writes.
 */
package com.calnotra.musicgeek;

import static com.calnotra.musicgeek.MyScreensTest.menuRows;
import static com.calnotra.musicgeek.MyScreensTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.calnotra.musicgeek.cache.APICache;
import com.calnotra.musicgeek.cache.CacheCleaningService;
import com.calnotra.musicgeek.cache.ImageMemCache;
import com.calnotra.musicgeek.customviews.CustomViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/** The caches kept across launches and cleaned, and the free build's services. */
public class CachesAndAdsTest extends AppTestCase {

	/**
	 * Adds the given number of 100 by 100 ARGB_8888 bitmaps, 40,000 bytes each, under the keys
	 * image0, image1 and so on; calling it again with the same keys replaces those entries.
	 */
	static void fill(ImageMemCache cache, int images) {
		for (int i = 0; i < images; i++) {
			cache.put("image" + i, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		}
	}

	@Test
	public void cachesAreSavedOnStopReadBackTrimmedAndCleanedOnLeaving() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		// Waiting for the featured pager means the chart request has been answered and cached
		// before the activity stops.
		idleUntil(() -> ((CustomViewPager) activity.findViewById(R.id.vp_featured_page)).getCount() > 0);
		// Stopping the activity is what writes both cache files into the cache directory.
		controller.pause().stop();
		File saved = new File(activity.getCacheDir(), "api_cache.json");
		assertTrue(saved.exists());
		assertTrue(new File(activity.getCacheDir(), "image_cache.json").exists());

		// The next start reads the chart's answer back.
		org.json.JSONObject json = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
		// The saved file is a JSON object keyed by request URL, and its first key is taken as the
		// chart request.
		String chartUrl = json.keys().next();
		assertTrue(chartUrl.contains("method=chart.getTopTracks"));
		// Nulls the singletons, so getInstance builds a new APICache that can only find the chart
		// by reading the saved file.
		freshProcess();
		assertTrue(APICache.getInstance(activity).get(chartUrl).contains("Sugar Spoon"));

		ImageMemCache images = ImageMemCache.getInstance(activity);
		fill(images, 4);
		controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
		assertEquals(2, images.snapshot().size());
		controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
		assertEquals(0, images.size());

		fill(images, 2);
		// Destroying the activity both empties the image memory cache and starts
		// CacheCleaningService, which the application shadow records as the next started service.
		controller.resume().pause().stop().destroy();
		assertEquals(0, images.size());
		Intent cleaning = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CacheCleaningService.class.getName(), cleaning.getComponent().getClassName());
	}

	@Test
	public void cleaningDropsStaleEntriesAndFiles() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// One second past the lifetime, so the entry is stale by a clear margin however long the
		// test takes.
		long old = System.currentTimeMillis() - APICache.LIFETIME_MS - 1000;
		// Each entry stores its value and the time in epoch milliseconds when it was stored, and
		// its age is judged from that time.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "api_cache.json"))) {
			out.write(("{\"fresh\":{\"value\":\"a\",\"time\":" + System.currentTimeMillis() + "},"
					+ "\"stale\":{\"value\":\"b\",\"time\":" + old + "}}").getBytes("UTF-8"));
		}
		File staleFile = new File(dir, "http/stale");
		staleFile.getParentFile().mkdirs();
		staleFile.createNewFile();
		// Dated like the stale entry, while freshFile keeps the current time, so the cleaning pass
		// must tell them apart by modification time.
		staleFile.setLastModified(old);
		File freshFile = new File(dir, "http/fresh");
		freshFile.createNewFile();

		// Reads already filter by age: the stale entry is in the file, yet get returns null for
		// it.
		APICache cache = APICache.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("a", cache.get("fresh"));
		assertNull(cache.get("stale"));

		// Starts the service directly with start id 1, then polls until the stale file is gone
		// rather than assuming the work finished inside startCommand.
		Robolectric.buildService(CacheCleaningService.class, new Intent()).create().startCommand(0, 1);
		idleUntil(() -> !staleFile.exists());
		assertTrue(freshFile.exists());
		// The rewritten file shows that the stale entry was removed from disk, not only hidden
		// from reads.
		String kept = new String(java.nio.file.Files.readAllBytes(new File(dir, "api_cache.json").toPath()), "UTF-8");
		assertTrue(kept.contains("fresh"));
		assertFalse(kept.contains("stale"));
	}

	/**
	 * True when any message logged under the tag contains the text; ShadowLog holds every message
	 * logged during the test.
	 */
	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts only the AdView children directly under the app_root layout, so a banner nested
	 * deeper would not be counted.
	 */
	static int banners(MainActivity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.app_root);
		int banners = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			banners += root.getChildAt(i) instanceof com.google.ads.AdView ? 1 : 0;
		}
		return banners;
	}

	@Test
	public void theFreeBuildFillsTheBannerSlotAndLogsEvents() {
		// With the default properties the free build adds exactly one banner, and the ad's no-fill
		// result is logged rather than shown.
		MainActivity activity = start();
		assertEquals(1, banners(activity));
		assertTrue(logged("AdView", "AdMob stand-in: no ad"));
		assertTrue(logged("FlurryAnalytics", "session start: MainActivity"));
		// Opening Top Chart and searching with the default spinner choices logs a top_chart event
		// that carries the Rock tag and the Album type.
		MyScreensTest.openTab(activity, 1);
		activity.findViewById(R.id.item_search_btn).performClick();
		assertTrue(logged("FlurryAnalytics", "event top_chart {tag=Rock, content_type=Album}"));
	}

	@Test
	public void noAdCallIsMadeWhenAdsAreOff() {
		// Set before start, so the activity is built with ads off.
		MusicGeekApplication.getMusicGeekProperties().setProperty("showingAd", "false");
		MainActivity activity = start();
		assertEquals(0, banners(activity));
		assertFalse(logged("AdView", "AdMob stand-in"));
		// One menu row fewer than the six that MyScreensTest checks with ads on.
		assertEquals(5, menuRows(activity).getChildCount());
		// Back shows a confirmation dialog whose positive button finishes the activity; with ads
		// off, no interstitial is logged on the way out.
		activity.onBackPressed();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		MyScreensTest.idle();
		assertTrue(activity.isFinishing());
		assertFalse(logged("AppBrain", "interstitial"));
	}
}
