/*
 * Exercises the Featured, Top Chart and Search tabs against the local music service, checking
 * loading, paging, errors and the screen or player that each result opens. tap sends a raw down
 * and up, so the pager's own touch handling decides the click. playedVideos reads the
 * YoutubePlayerActivity intent and reduces it to a comma-joined list of video ids. Tests wait with
 * idleUntil on adapter counts because results arrive through loaders.
 */
package com.calnotra.musicgeek;

import static com.calnotra.musicgeek.MyScreensTest.idle;
import static com.calnotra.musicgeek.MyScreensTest.openTab;
import static com.calnotra.musicgeek.MyScreensTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnotra.musicgeek.customviews.CustomViewPager;
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.Artist;
import com.calnotra.musicgeek.models.Item;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.youtube.YoutubePlayerActivity;

import org.junit.Test;

import java.time.Duration;

/** Featured, Top Chart and Search, against the music service stand-in. */
public class ChartsTest extends AppTestCase {

	/**
	 * Both events are at (100, 100) in the view's coordinates and 50 ms apart, which makes a short
	 * press rather than a long press or a drag.
	 */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** The player started last, with the ids of the videos it was given. */
	static String playedVideos(android.app.Activity activity) throws Exception {
		// getNextStartedActivity consumes the intent, so a second call sees the next started
		// activity or null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(YoutubePlayerActivity.class.getName(), intent.getComponent().getClassName());
		StringBuilder ids = new StringBuilder();
		// The ids come from the video_ids parcelable list extra; two videos would give "a,b", with
		// no spaces.
		for (Object video : intent.getParcelableArrayListExtra("video_ids")) {
			ids.append(ids.length() > 0 ? "," : "").append(((YoutubeVideo) video).getVideoId());
		}
		return ids.toString();
	}

	@Test
	public void featuredTurnsAndPlaysATappedTrack() throws Exception {
		final MainActivity activity = start();
		final CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.vp_featured_page);
		// Ten featured entries load, and the pager starts on page 1 rather than 0.
		idleUntil(() -> pager.getCount() == 10);
		assertEquals(1, pager.getCurrentItem());
		// Advancing the main looper's clock by 5.1 seconds turns the pager one page on its own,
		// and the page dot with id 2 becomes selected.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals(2, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.ll_feature_page_pagedots).findViewById(2).isSelected());

		// The second chart track is matched with its video, then played.
		tap(pager);
		// The player starts only after the track's video lookup answers, so the test waits for a
		// started activity instead of checking at once.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("vid0055", playedVideos(activity)); // Glow Season
	}

	@Test
	public void featuredShowsTheErrorAndRefreshes() throws Exception {
		// A port that refuses every connection, as a failing network does.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		// The working address is saved, so the refresh below can be pointed back at the running
		// service.
		String address = MusicGeekApplication.getMusicGeekProperties().getProperty("lastfmUrl");
		MusicGeekApplication.getMusicGeekProperties().setProperty("lastfmUrl", "http://localhost:" + closed.getLocalPort() + "/2.0/");
		final MainActivity activity = start();
		idleUntil(() -> activity.findViewById(R.id.loadingpagination_error).getVisibility() == View.VISIBLE);
		// A final idle lets the error state settle before the test checks that the loading view
		// was hidden.
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.loadingpagination_loading).getVisibility());
		MusicGeekApplication.getMusicGeekProperties().setProperty("lastfmUrl", address);
		// The refresh retries with the restored address, and a successful load hides the error
		// view again.
		activity.findViewById(R.id.loadingpagination_error_refresh_btn).performClick();
		final CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.vp_featured_page);
		idleUntil(() -> pager.getCount() == 10);
		assertEquals(View.GONE, activity.findViewById(R.id.loadingpagination_error).getVisibility());
	}

	@Test
	public void topChartPagesOnScrollAndOpensItems() throws Exception {
		final MainActivity activity = start();
		openTab(activity, 1);
		((Spinner) activity.findViewById(R.id.tag_spinner)).setSelection(0); // Rock
		activity.findViewById(R.id.item_search_btn).performClick();
		// Lays the list out 800 pixels tall, so it creates rows and its scroll callbacks fire.
		final ListView list = MyScreensTest.list(activity, R.id.album_list, 800);
		idleUntil(() -> list.getAdapter().getCount() == 15);
		// Selecting the last of the 15 rows and laying out again scrolls to the end, which
		// requests the next page; this tag's second page adds 3 more, for 18.
		list.setSelection(14);
		list.layout(0, 0, 480, 800);
		idleUntil(() -> list.getAdapter().getCount() == 18);

		// Position 15 is the first row of the second page.
		Album album = (Album) list.getAdapter().getItem(15);
		assertEquals("Last Encore", album.getTitle());
		list.performItemClick(null, 15, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlbumInfoActivity.class.getName(), open.getComponent().getClassName());
		// The opened screen receives the album as a parcelable extra, and its mbid shows which row
		// was clicked.
		assertEquals("al-0016", ((Album) open.getParcelableExtra("album")).getMbid());

		// A new search pages on from its own first page.
		((Spinner) activity.findViewById(R.id.item_type_spinner)).setSelection(2); // Track
		activity.findViewById(R.id.item_search_btn).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 15);
		list.setSelection(14);
		list.layout(0, 0, 480, 800);
		idleUntil(() -> list.getAdapter().getCount() == 30);
		assertEquals("Ember Wolf", ((Item) list.getAdapter().getItem(15)).getTitle());

		((Spinner) activity.findViewById(R.id.item_type_spinner)).setSelection(1); // Artist
		((Spinner) activity.findViewById(R.id.tag_spinner)).setSelection(1); // Pop
		activity.findViewById(R.id.item_search_btn).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArtistInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Mara Quill", ((Artist) open.getParcelableExtra("artist")).getName());

		// A tag with no albums says so.
		((Spinner) activity.findViewById(R.id.item_type_spinner)).setSelection(0); // Album
		((Spinner) activity.findViewById(R.id.tag_spinner)).setSelection(3); // Blues
		activity.findViewById(R.id.item_search_btn).performClick();
		// The empty message lives in the Top Chart fragment's own view, which is found by that
		// fragment's tag; the list is emptied rather than keeping the previous results.
		final TextView empty = (TextView) activity.getSupportFragmentManager().findFragmentByTag("Top Chart")
				.getView().findViewById(R.id.empty_message);
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("Nothing found.", empty.getText().toString());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void searchFindsKeepsResultsPerTypeAndRejectsShortWords() throws Exception {
		final MainActivity activity = start();
		openTab(activity, 2);
		final Spinner type = (Spinner) activity.findViewById(R.id.item_type_spinner);
		EditText field = (EditText) activity.findViewById(R.id.item_search_edit);
		final ListView list = MyScreensTest.list(activity, R.id.item_list, 800);

		// Two characters are refused: no search runs, and a dialog fragment tagged "Illegal search
		// string" is shown instead.
		field.setText("ab");
		activity.findViewById(R.id.item_search_btn).performClick();
		idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Illegal search string"));

		// Each type change is idled so that the spinner's selection listener runs before the next
		// search.
		type.setSelection(2); // Track
		idle();
		field.setText("sugar spoon");
		activity.findViewById(R.id.item_search_btn).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Mara Quill", ((Track) list.getAdapter().getItem(0)).getArtistName());

		type.setSelection(1); // Artist
		idle();
		field.setText("neon");
		activity.findViewById(R.id.item_search_btn).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 1 && ((Item) list.getAdapter().getItem(0)).isArtist());
		// Switching back to Track shows the earlier track result without a new search, because
		// each type keeps its own results.
		type.setSelection(2);
		idle();
		assertEquals("Sugar Spoon", ((Item) list.getAdapter().getItem(0)).getTitle());

		// A tapped track is matched with a video and played.
		list.performItemClick(null, 0, 0);
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("vid0049", playedVideos(activity));
	}
}
