/*
 * Tests the main screen's sliding menu and its six tabs, the playlist screen with the free build's
 * limit, and the My Music list of saved albums. Its static helpers are shared with the other test
 * classes: start builds a resumed MainActivity, menuRows finds the menu's row container, openTab
 * taps a row from the open menu, idle runs pending main-looper tasks, chooseInDialog picks from
 * the latest list dialog, and list lays out a ListView so it builds rows. Data is either created
 * through the UI or saved straight to the database before its tab is opened.
 */
package com.calnotra.musicgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotra.musicgeek.fragments.MyMusicFragment;
import com.calnotra.musicgeek.fragments.PlayListFragment;
import com.calnotra.musicgeek.fragments.RecommendationFragment;
import com.calnotra.musicgeek.fragments.SearchFragment;
import com.calnotra.musicgeek.fragments.TopChartFragment;
import com.calnotra.musicgeek.fragments.UpgradeToNewVersionFragment;
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.YoutubeVideo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The main screen, its menu and tabs, My Music and My Playlist. */
public class MyScreensTest extends AppTestCase {

	/**
	 * setup runs create, start, post-create, resume and visible, so the activity is on screen and
	 * its first loaders have started.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The menu fragment's root holds the rows container as its first child; row i is the i-th tab,
	 * from Featured at 0 to the upgrade tab at 5.
	 */
	static ViewGroup menuRows(MainActivity activity) {
		return (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()).getChildAt(0);
	}

	/** Opens a tab from the sliding menu, as a user taps its row. */
	static void openTab(MainActivity activity, int row) {
		// toggle shows the menu before its row is tapped, and idle then runs whatever the tap
		// queued on the main looper.
		activity.toggle();
		menuRows(activity).getChildAt(row).performClick();
		idle();
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Picks a row of the list dialog shown last. */
	static void chooseInDialog(int row) {
		// Idles before and after the click, so the dialog exists when it is looked up and its
		// click handler's work has run.
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
		idle();
	}

	/** The list laid out at the given height, so that it makes and scrolls its rows. */
	static ListView list(android.app.Activity activity, int id, int height) {
		ListView list = (ListView) activity.findViewById(id);
		// measure with 0 is MeasureSpec UNSPECIFIED; layout then fixes a 480-pixel width and the
		// given height, which is enough for a ListView to build its visible rows and track its
		// scroll position.
		list.measure(0, 0);
		list.layout(0, 0, 480, height);
		return list;
	}

	@Test
	public void menuOpensEachTab() throws Exception {
		MainActivity activity = start();
		ViewGroup rows = menuRows(activity);
		String[] titles = { "Featured", "Top Chart", "Search", "My Music", "My Playlist", "Upgrade Pro version" };
		Class<?>[] tabs = { RecommendationFragment.class, TopChartFragment.class, SearchFragment.class,
				MyMusicFragment.class, PlayListFragment.class, UpgradeToNewVersionFragment.class };
		assertEquals(titles.length, rows.getChildCount());
		// Titles and fragment types are paired by index; each pass also checks that the menu
		// closed, that the fragment is attached, and that the activity reports the tab as
		// selected.
		for (int i = titles.length - 1; i >= 0; i--) {
			assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.sliding_menu_item_title)).getText());
			openTab(activity, i);
			assertFalse(activity.getSlidingMenu().isMenuShowing());
			assertTrue(tabs[i].isInstance(activity.getSupportFragmentManager().findFragmentByTag(titles[i])));
			assertFalse(activity.getSupportFragmentManager().findFragmentByTag(titles[i]).isDetached());
			assertEquals(titles[i], activity.getSelectedTab());
		}
		// The upgrade tab's button opens the pro version's store page.
		openTab(activity, 5);
		activity.findViewById(R.id.confirm_btn).performClick();
		assertEquals("market://details?id=com.calnotra.musicgeekpro",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	private static void newPlayList(MainActivity activity, String name) {
		// Opens the new-playlist dialog through the options menu item with id 91, types the name
		// and confirms.
		shadowOf(activity).clickMenuItem(91);
		idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NewPlayListDialogFragment");
		((EditText) dialog.getDialog().findViewById(R.id.new_playlist_edit)).setText(name);
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void playListsAreMadeShownLimitedAndRemoved() throws Exception {
		final MainActivity activity = start();
		openTab(activity, 4);
		for (String name : Arrays.asList("Road trip", "Morning", "Late")) {
			newPlayList(activity, name);
		}
		final ListView list = list(activity, R.id.playlist_list, 800);
		idleUntil(() -> list.getAdapter().getCount() == 3);
		// A new playlist has no tracks, so its row reads "0 tracks".
		assertEquals("0 tracks", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.playlist_no_of_tracks)).getText());

		// The free build keeps 3 playlists: the fourth opens the upgrade screen instead.
		newPlayList(activity, "One more");
		Intent upgrade = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpgradeToNewVersionActivity.class.getName(), upgrade.getComponent().getClassName());
		// The limit holds in the database too: the fourth name was never stored.
		assertEquals(3, PlayList.all(activity).size());

		// Remove, from the row's more actions, down to none.
		for (int left = 2; left >= 0; left--) {
			list.getAdapter().getView(0, null, list).findViewById(R.id.playlist_more_action).performClick();
			chooseInDialog(0);
			final int shown = left;
			idleUntil(() -> list.getAdapter().getCount() == shown);
			assertEquals(left, PlayList.all(activity).size());
		}
	}

	/**
	 * Builds a track with one video, so a saved album carries a playable entry; the thumbnail
	 * points at the local music service's port.
	 */
	static Track track(String name, String videoId) {
		Track track = new Track(name, "tr-x", "201");
		track.setArtistName("Mara Quill");
		track.setVideos(new ArrayList<YoutubeVideo>(Arrays.asList(
				new YoutubeVideo(videoId, "Mara Quill - " + name, 201, "http://localhost:8093/images/video/x/default.png", true, true))));
		return track;
	}

	@Test
	public void myMusicOpensAndRemovesSavedAlbum() throws Exception {
		final MainActivity activity = start();
		// The album is saved straight into the database rather than through the UI, so My Music
		// has one entry to list when it opens.
		Album album = new Album("Mara Quill", "Kitchen Tapes", "al-0017", null, null);
		album.setSummary("Kitchen Tapes is an album.");
		album.setTracks(new ArrayList<Track>(Arrays.asList(track("Sugar Spoon", "vid0049"))));
		assertTrue(album.save(activity));
		openTab(activity, 3);
		final ListView list = list(activity, R.id.item_list, 800);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Kitchen Tapes", ((TextView) row.findViewById(R.id.item_title)).getText());

		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlbumInfoActivity.class.getName(), open.getComponent().getClassName());
		// An album that is already saved opens without a save button, so the extra must be false;
		// because the default passed here is true, a missing extra fails the check.
		assertFalse(open.getBooleanExtra("show_save_btn", true));
		Album opened = open.getParcelableExtra("album");
		assertEquals(1, opened.getTracks().size());
		// The parcelled album carries its tracks and their videos, which shows that both were
		// stored and read back.
		assertNotNull(opened.getTracks().get(0).getVideos().get(0));

		// The first action in the row's dialog removes the album from both the list and the
		// database.
		row.findViewById(R.id.item_more_action).performClick();
		chooseInDialog(0);
		idleUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, Album.getCount(activity));
	}
}
