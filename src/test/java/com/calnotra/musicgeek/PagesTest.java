/*
 * Drives the album page, the artist page and the video-list screen under Robolectric and checks
 * what their loaders put into the lists. Each screen is opened with an intent that carries a
 * parcelled model. The lists fill asynchronously, so every test waits on the adapter count with
 * idleUntil before it reads any rows. A tapped row is checked through the activity it starts:
 * playedVideos reads the player intent, and an album tap yields an album intent. open and
 * albumIntent are static so SavingTest can reuse them.
 */
package com.calnotra.musicgeek;

import static com.calnotra.musicgeek.ChartsTest.playedVideos;
import static com.calnotra.musicgeek.MyScreensTest.chooseInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.calnotra.musicgeek.MyScreensTest.idle;
import static com.calnotra.musicgeek.MyScreensTest.list;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotra.musicgeek.adnetwork.AdBanner;
import com.calnotra.musicgeek.loader.AlbumInfoLoader;
import com.calnotra.musicgeek.loader.ArtistInfoLoader;
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.Artist;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.YoutubeVideo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The album and artist pages and the video list, filled from the services. */
public class PagesTest extends AppTestCase {

	/**
	 * Builds the activity with the given intent and runs it through setup, which in Robolectric
	 * drives create, start and resume, so views and loaders are live when it returns.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Only the artist, the title and the mbid go into the Album under the "album" extra; the last
	 * two constructor arguments are null, so the page has to fetch the rest from the album
	 * service.
	 */
	static Intent albumIntent(String artist, String name, String mbid) {
		return new Intent().putExtra("album", new Album(artist, name, mbid, null, null));
	}

	@Test
	public void albumPageFillsAndPlaysATappedTrack() throws Exception {
		// The mbid picks the album on the service; the four rows expected below are one header row
		// plus three tracks, as the description's "3 tracks" confirms.
		final AlbumInfoActivity activity = open(AlbumInfoActivity.class, albumIntent("Mara Quill", "Paper Hearts", "al-0018"));
		final ListView list = list(activity, R.id.album_information, 1600);
		idleUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("Paper Hearts", ((TextView) activity.findViewById(R.id.album_title)).getText());
		assertEquals("Mara Quill", ((TextView) activity.findViewById(R.id.artist_name)).getText());
		assertTrue(((TextView) activity.findViewById(R.id.album_description)).getText().toString().contains("3 tracks"));
		// Adapter position 2 is the second track, because position 0 is taken by the header row.
		assertEquals("Fold Me Up", ((Track) list.getAdapter().getItem(2)).getName());
		// The row view is built directly from the adapter instead of by scrolling, so the duration
		// is read exactly as the adapter formats it, with two-digit minutes and seconds.
		assertEquals("02:53", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.track_duration)).getText());

		// The clicked view is null, so the list's click handling works from the position alone; a
		// track row leads to its matched video being played.
		list.performItemClick(null, 2, 0);
		// Matching runs in the background, so the started player intent is only peeked at, not
		// consumed, until it appears; playedVideos then reads it.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("vid0053", playedVideos(activity));
	}

	@Test
	public void unknownAlbumOrArtistIsReportedEmpty() throws Exception {
		// Collects the what field of every message the loaders send back through the Messenger, in
		// the order they arrive.
		final java.util.List<Integer> codes = new java.util.ArrayList<Integer>();
		android.os.Messenger messenger = new android.os.Messenger(new android.os.Handler(msg -> codes.add(msg.what)));
		android.content.Context context = RuntimeEnvironment.getApplication();
		// loadInBackground is called directly on the test thread, without a loader manager; an
		// unknown mbid makes both loaders return null.
		assertNull(new AlbumInfoLoader(context, new Album("Nobody", "Nothing", "al-9999", null, null), messenger).loadInBackground());
		assertNull(new ArtistInfoLoader(context, new Artist("Nobody", "ar-9999", null, null), messenger).loadInBackground());
		// The Handler posts to the main looper, so the loaders' messages are only delivered once
		// it is idled; reading codes any earlier would see an empty list.
		idle();
		// Each loader sent exactly one message, and both used code 4 for the not-found case.
		assertEquals(Arrays.asList(4, 4), codes);
	}

	@Test
	public void artistPageShowsBioAlbumsAndHouseAdSlot() throws Exception {
		final ArtistInfoActivity activity = open(ArtistInfoActivity.class,
				new Intent().putExtra("artist", new Artist("Neon Orchard", "ar-0005", null, null)));
		final ListView list = list(activity, R.id.artist_information, 1600);
		idleUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("Neon Orchard", ((TextView) activity.findViewById(R.id.artist_title)).getText());
		assertTrue(((TextView) activity.findViewById(R.id.artist_bio_short)).getText().toString().contains("synth pop"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.artist_info_header).getVisibility());

		// Position 2 sits past the header, so tapping it opens an album page rather than playing
		// anything.
		list.performItemClick(null, 2, 0);
		// getNextStartedActivity consumes the intent, unlike peekNextStartedActivity, so each
		// started screen is read only once.
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals("Arcade Summer", ((Album) album.getParcelableExtra("album")).getTitle());

		// The house ad server is not rebuilt, so the slot holds no ad and no link.
		AdBanner slot = (AdBanner) activity.findViewById(R.id.ads);
		assertNull(slot.getDrawable());
		assertFalse(slot.hasOnClickListeners());
	}

	@Test
	public void videoListSearchesPlaysAndReturnsTheChosenVideo() throws Exception {
		// The duration is passed as a string; setId gives the track the stored id 7, which has to
		// come back unchanged in the result.
		Track track = new Track("Sugar Spoon", "tr-0049", "201");
		track.setId(7);
		final YoutubeVideoListActivity activity = open(YoutubeVideoListActivity.class, new Intent()
				.putExtra("track_param", track).putExtra("artist_param", "Mara Quill"));
		// The search box starts with the track name, a space, and the artist from the two extras.
		assertEquals("Sugar Spoon Mara Quill", ((EditText) activity.findViewById(R.id.video_search_edit)).getText().toString());
		final ListView list = list(activity, R.id.yt_video_list, 1600);
		// The first search has to finish before the box is edited, so the count of 1 below can
		// only come from the new query.
		idleUntil(() -> list.getAdapter().getCount() == 3);

		((EditText) activity.findViewById(R.id.video_search_edit)).setText("sugar spoon live");
		activity.findViewById(R.id.video_search_btn).performClick();
		// The new search replaces the list's content rather than adding to it.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("04:22", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.youtube_video_length)).getText());

		// Tapping a video opens a choice dialog, and its first entry plays just that video.
		list.performItemClick(null, 0, 0);
		chooseInDialog(0); // Play
		assertEquals("live0001", playedVideos(activity));

		list.performItemClick(null, 0, 0);
		chooseInDialog(1); // Select this Video
		// Selecting finishes the screen with RESULT_OK and returns the chosen video together with
		// the same track parcel, so the caller knows which track to relink.
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("live0001", ((YoutubeVideo) shadow.getResultIntent().getParcelableExtra("video")).getVideoId());
		// Id 7 survives the round trip, which shows the track extra is passed back rather than
		// rebuilt from its name.
		assertEquals(7, ((Track) shadow.getResultIntent().getParcelableExtra("track_param")).getId());
	}
}
