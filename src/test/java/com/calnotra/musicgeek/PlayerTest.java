/*
 * Exercises both player activities, the fragment-based YoutubePlayerActivity and
 * YoutubePlayerBeforeHoneyActivity, against a YouTubePlayerView whose text names the video now
 * playing. A video ends once VIDEO_LENGTH_MS of main-looper time has passed. videos builds the
 * intent's list and player finds the view in either layout. videoEnds and serviceDisconnects drive
 * the player's events, and the menu actions are clicked by item id. The repeat and shuffle
 * settings outlive the activity, so a new player starts with whatever an earlier one left.
 */
package com.calnotra.musicgeek;

import static com.calnotra.musicgeek.MyScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.youtube.YoutubePlayerActivity;
import com.calnotra.musicgeek.youtube.YoutubePlayerBeforeHoneyActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The player plays the list, with repeat, shuffle, the playlist dialog and sharing. */
public class PlayerTest extends AppTestCase {

	/**
	 * Each id becomes a YoutubeVideo titled "Title " plus the id, with length 200 and both flags
	 * set; the list goes under "video_ids", the extra the players need in order to stay open.
	 */
	static Intent videos(String... ids) {
		ArrayList<YoutubeVideo> list = new ArrayList<YoutubeVideo>();
		for (String id : ids) {
			list.add(new YoutubeVideo(id, "Title " + id, 200, "http://localhost:8093/images/video/" + id + "/default.png", true, true));
		}
		return new Intent().putParcelableArrayListExtra("video_ids", list);
	}

	/**
	 * The newer activity hosts the player in a fragment, so the view is that fragment's root; the
	 * older one has the view directly in its layout as youtube_view.
	 */
	static YouTubePlayerView player(Activity activity) {
		if (activity instanceof YoutubePlayerActivity) {
			return (YouTubePlayerView) activity.getFragmentManager().findFragmentById(R.id.player_fragment).getView();
		}
		return (YouTubePlayerView) activity.findViewById(R.id.youtube_view);
	}

	/** Lets the video that plays now run to its end. */
	static void videoEnds() {
		// Moves the main looper's clock 100 ms past one video's length, so the end event is due;
		// each call ends one video, which is how the tests count their way through a list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayerView.VIDEO_LENGTH_MS + 100));
	}

	/** The player's service goes away, as the player reports it, once its last reports are in. */
	static void serviceDisconnects(Activity activity) throws Exception {
		// Idling first lets the pending reports arrive before the error, so the disconnection is
		// the last event the activity sees.
		idle();
		// stateListener is a private field of the view, so it is read by reflection; the error
		// then arrives through the same callback the player itself calls.
		java.lang.reflect.Field listener = YouTubePlayerView.class.getDeclaredField("stateListener");
		listener.setAccessible(true);
		((YouTubePlayer.PlayerStateChangeListener) listener.get(player(activity)))
				.onError(YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION);
	}

	static int icon(MenuItem item) {
		// Icons are compared by the resource id they were created from, because each drawable is a
		// separate object.
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	@Test
	public void playsTheListAndMovesOnWhenAVideoEnds() throws Exception {
		YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, videos("a1", "a2", "a3")).setup().get();
		idle();
		// The view's text is "Video " plus the id of the video playing, while the action bar
		// carries that video's title.
		assertEquals("Video a1", player(activity).getText().toString());
		assertEquals("Title a1", activity.getActionBar().getTitle());
		videoEnds();
		assertEquals("Video a2", player(activity).getText().toString());

		// Next Song, after the player's service went away: a new player plays on.
		serviceDisconnects(activity);
		// Item 84 is Next Song; after the disconnection the activity has to build a new player,
		// and that player still continues from the current place in the list.
		shadowOf(activity).clickMenuItem(84);
		idle();
		assertEquals("Video a3", player(activity).getText().toString());

		shadowOf(activity).clickMenuItem(83); // Playlist: jump to the first video
		idle();
		// Entry 0 in the playlist dialog is the first video.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("Video a1", player(activity).getText().toString());

		shadowOf(activity).clickMenuItem(85); // Share: the share choice
		idle();
		// While a list is playing, the share dialog offers a single choice.
		assertEquals(1, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems().length);

		// From a1, two more ends reach a3, the last video, and the player is still running.
		videoEnds();
		videoEnds();
		assertFalse(activity.isFinishing());
		int toasts = ShadowToast.shownToastCount();
		videoEnds(); // the last one, without repeat: the player closes and cues nothing more
		assertTrue(activity.isFinishing());
		// The toast count does not change, so closing after the last video shows no message.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void repeatAndShuffleToggleAndAreKept() throws Exception {
		YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, videos("b1", "b2")).setup().get();
		idle();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Repeat starts off here; item 81 toggles repeat and 82 toggles shuffle, and each swaps
		// its icon.
		assertEquals(R.drawable.ic_action_repeat, icon(menu.findItem(81)));
		activity.onOptionsItemSelected(menu.findItem(81));
		activity.onOptionsItemSelected(menu.findItem(82));
		assertEquals(R.drawable.ic_action_repeat_on, icon(menu.findItem(81)));
		assertEquals(R.drawable.ic_action_shuffle_on, icon(menu.findItem(82)));

		// With repeat on, the end of the list goes back to its start.
		shadowOf(activity).clickMenuItem(84);
		String first = player(activity).getText().toString();
		shadowOf(activity).clickMenuItem(84);
		assertNotEquals(first, player(activity).getText().toString());
		videoEnds();
		// With two videos, the end of the second brings back the first, because repeat wraps the
		// list instead of closing the player.
		assertEquals(first, player(activity).getText().toString());
		assertFalse(activity.isFinishing());

		// A new activity that was never toggled shows both settings on, so they are stored outside
		// the activity instance.
		YoutubePlayerActivity next = Robolectric.buildActivity(YoutubePlayerActivity.class, videos("c1")).setup().get();
		Menu nextMenu = shadowOf(next).getOptionsMenu();
		assertEquals(R.drawable.ic_action_repeat_on, icon(nextMenu.findItem(81)));
		assertEquals(R.drawable.ic_action_shuffle_on, icon(nextMenu.findItem(82)));
		// Toggling on the new activity turns repeat off, which shows the toggle starts from the
		// stored state.
		next.onOptionsItemSelected(nextMenu.findItem(81));
		assertEquals(R.drawable.ic_action_repeat, icon(nextMenu.findItem(81)));
	}

	@Test
	public void aSingleVideoEndsWithReplayShareOrExit() throws Exception {
		YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, videos("d1")).setup().get();
		idle();
		videoEnds();
		// When a single video ends, a three-choice dialog opens instead of the player closing or
		// moving on.
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, shadowOf(choice).getItems().length);
		shadowOf(choice).clickOnItem(0); // Replay
		idle();
		assertEquals("Video d1", player(activity).getText().toString());
		assertFalse(activity.isFinishing());

		videoEnds();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // Share on Facebook Wall
		idle();
		// Choice 1 first opens the Facebook sign-in screen.
		assertEquals("com.facebook.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		videoEnds();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // Exit
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPlayerOpenedWithoutItsVideoListCloses() {
		// An intent with no extras and one with only an unrelated extra both lack video_ids.
		for (Intent intent : new Intent[] { new Intent(), new Intent().putExtra("source", "x") }) {
			// Only create is run, so the check sees that finishing was set during onCreate.
			assertTrue(Robolectric.buildActivity(YoutubePlayerActivity.class, intent).create().get().isFinishing());
			assertTrue(Robolectric.buildActivity(YoutubePlayerBeforeHoneyActivity.class, intent).create().get().isFinishing());
		}
	}

	@Test
	public void thePlayerBeforeHoneycombPlaysTheListToo() throws Exception {
		YoutubePlayerBeforeHoneyActivity activity = Robolectric.buildActivity(YoutubePlayerBeforeHoneyActivity.class,
				videos("e1", "e2")).setup().get();
		idle();
		assertEquals("Video e1", player(activity).getText().toString());
		videoEnds();
		assertEquals("Video e2", player(activity).getText().toString());
		Menu menu = shadowOf(activity).getOptionsMenu();
		activity.onOptionsItemSelected(menu.findItem(81)); // Repeat
		assertEquals(R.drawable.ic_action_repeat_on, icon(menu.findItem(81)));
		// Repeat was turned on while e2, the last video, was playing, so its end wraps back to e1.
		videoEnds();
		assertEquals("Video e1", player(activity).getText().toString());
		serviceDisconnects(activity);
		shadowOf(activity).clickMenuItem(84); // Next Song: a new player plays on
		idle();
		// After the disconnection during e1, Next Song still reaches e2 on a fresh player.
		assertEquals("Video e2", player(activity).getText().toString());
		// The Next Song tap is also logged as an analytics event, found by searching the log.
		assertTrue(CachesAndAdsTest.logged("FlurryAnalytics", "event next_song_tapped"));

		// Backing out of the Facebook sign-in reaches the session, so a second Publish signs in anew.
		shadowOf(activity).clickMenuItem(85); // Publish on Facebook Wall
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
		// A cancelled result with no data goes back to the sign-in request, and it must reach the
		// session, or the next Publish would not start sign-in again.
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		shadowOf(activity).clickMenuItem(85);
		assertEquals("com.facebook.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.onOptionsItemSelected(menu.findItem(81)); // Repeat off
		int toasts = ShadowToast.shownToastCount();
		// Repeat is off and e2 is the last video, so its end closes the player.
		videoEnds(); // the last one: the player closes and cues nothing more
		assertTrue(activity.isFinishing());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
