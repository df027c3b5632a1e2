/*
 * Covers storing albums, playlists and tracks and linking tracks to videos. Results are checked
 * both on screen and in the stored models, through Album.all, PlayListTrack.findByPlayListId and
 * Track.find_by_id. The helpers open a page and wait for its rows, find a saved album by its
 * title, and add a row's track to the first playlist through the row's more-actions dialog and the
 * playlist picker. videoServiceDown points the youtubeUrl property at a closed port so matching
 * fails, and callers restore the old address when they need matching back. Matching runs in
 * loaders, so tests wait for the loader's id to be gone before they check anything.
 */
package com.calnotra.musicgeek;

import static com.calnotra.musicgeek.ChartsTest.playedVideos;
import static com.calnotra.musicgeek.MyScreensTest.chooseInDialog;
import static com.calnotra.musicgeek.MyScreensTest.idle;
import static com.calnotra.musicgeek.MyScreensTest.openTab;
import static com.calnotra.musicgeek.MyScreensTest.start;
import static com.calnotra.musicgeek.MyScreensTest.track;
import static com.calnotra.musicgeek.PagesTest.albumIntent;
import static com.calnotra.musicgeek.PagesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.models.PlayListTrack;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.YoutubeVideo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Saving albums, adding tracks to playlists, the playlist page, linking videos. */
public class SavingTest extends AppTestCase {

	/**
	 * Opens the album page and returns only once the list holds the expected number of rows,
	 * header included.
	 */
	static AlbumInfoActivity albumPage(Intent intent, int rows) throws Exception {
		final AlbumInfoActivity activity = open(AlbumInfoActivity.class, intent);
		final ListView list = MyScreensTest.list(activity, R.id.album_information, 1600);
		idleUntil(() -> list.getAdapter().getCount() == rows);
		return activity;
	}

	static Album saved(Activity activity, String name) {
		// Matches on the title alone; an album that is not found fails the test with an
		// AssertionError naming it.
		for (Album album : Album.all(activity)) {
			if (album.getTitle().equals(name)) {
				return album;
			}
		}
		throw new AssertionError(name + " is not saved");
	}

	@Test
	public void saveMatchesEveryTrackAndPlaysAllOfTheSavedAlbum() throws Exception {
		final AlbumInfoActivity page = albumPage(albumIntent("Mara Quill", "Kitchen Tapes", "al-0017"), 4);
		// Item 81 on the album page is Save, which matches a video for every track before storing
		// the album.
		shadowOf(page).clickMenuItem(81); // Save
		// The success toast is the only sign that the save has finished.
		idleUntil(() -> "Album saved successfully".equals(ShadowToast.getTextOfLatestToast()));
		Album album = saved(page, "Kitchen Tapes");
		assertEquals(3, album.getTracks().size());
		// The second stored track carries the video the service matched for it.
		assertEquals("vid0050", album.getTracks().get(1).getVideos().get(0).getVideoId());

		// The saved album, as My Music opens it: Play all plays the first video of each track.
		AlbumInfoActivity mine = albumPage(new Intent().putExtra("album", album).putExtra("show_save_btn", false), 4);
		mine.findViewById(R.id.match_all_tracks).performClick();
		// Play all sends the first video of each track in track order, and playedVideos joins them
		// with commas.
		assertEquals("vid0049,vid0050,vid0051", playedVideos(mine));

		// Leaving the page while Save matches drops the save: a track tapped later is not saved.
		videoServiceDown();
		ActivityController<AlbumInfoActivity> left = Robolectric.buildActivity(AlbumInfoActivity.class,
				albumIntent("Neon Orchard", "Arcade Summer", "al-0020")).setup();
		final ListView rows = MyScreensTest.list(left.get(), R.id.album_information, 1600);
		idleUntil(() -> rows.getAdapter().getCount() == 3);
		shadowOf(left.get()).clickMenuItem(81);
		// Pausing and resuming stands for leaving the page and coming back while Save is still
		// matching against the dead service.
		left.pause().resume();
		int toasts = ShadowToast.shownToastCount();
		// Tapping row 1 starts matching that track through loader 1; the unchanged toast count
		// shows that the dropped save reported nothing when that loader finished.
		rows.performItemClick(null, 1, 0);
		idleUntil(() -> left.get().getSupportLoaderManager().getLoader(1) == null); // the matching loader
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** Points the video service at a port that refuses every connection; gives the old address. */
	static String videoServiceDown() throws Exception {
		// Binding port 0 takes a free port from the system, and closing the socket leaves that
		// port with no listener.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		// Properties.setProperty returns the previous value, which callers keep so they can
		// restore the service.
		return (String) MusicGeekApplication.getMusicGeekProperties().setProperty("youtubeUrl", "http://localhost:" + closed.getLocalPort() + "/");
	}

	@Test
	public void aFourthAlbumOpensTheUpgradeScreen() throws Exception {
		Activity activity = start();
		// Three stored albums reach the limit, so the fourth Save opens the upgrade screen instead
		// of storing.
		for (String name : Arrays.asList("One", "Two", "Three")) {
			Album album = new Album("Mara Quill", name, "x", null, null);
			album.setTracks(Arrays.asList(track(name, "v" + name)));
			assertTrue(album.save(activity));
		}
		AlbumInfoActivity page = albumPage(albumIntent("Mara Quill", "Kitchen Tapes", "al-0017"), 4);
		shadowOf(page).clickMenuItem(81);
		idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(UpgradeToNewVersionActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// The count stays at three, so nothing was stored.
		assertEquals(3, Album.getCount(page));
	}

	/** Chooses the playlist in the playlist picker that is showing. */
	static void pickPlayList(FragmentActivity activity, int row) throws Exception {
		idle();
		// The picker is found by its fragment tag; its list fills asynchronously, so the wait is
		// for more rows than the index to be picked.
		DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("playListDialogFragment");
		final ListView lists = (ListView) picker.getView().findViewById(R.id.playlist_list);
		idleUntil(() -> lists.getAdapter().getCount() > row);
		lists.performItemClick(null, row, 0);
	}

	/** Adds the row's track to the first playlist, from the row's more actions. */
	static void addToFirstPlayList(FragmentActivity activity, ListView list, int row) throws Exception {
		// The row view is built fresh from the adapter; its more-action button opens the choice
		// dialog, whose first entry adds the track to a playlist.
		list.getAdapter().getView(row, null, list).findViewById(R.id.item_more_action).performClick();
		chooseInDialog(0); // Add To Playlist
		pickPlayList(activity, 0);
	}

	/**
	 * Adds the row's track to the first playlist while no video can be found, then taps the row
	 * with the video service back, and gives the videos played.
	 */
	static String addWithNoVideoThenTap(FragmentActivity activity, String tab, ListView list, int row) throws Exception {
		// Keeps the real address so it can be restored after the failed matching.
		String address = videoServiceDown();
		addToFirstPlayList(activity, list, row);
		final android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tab);
		// Loader 2 of the tab's fragment does the matching; once it is gone the add has failed,
		// and the service address is then put back.
		idleUntil(() -> fragment.getLoaderManager().getLoader(2) == null); // the matching loader
		MusicGeekApplication.getMusicGeekProperties().setProperty("youtubeUrl", address);
		// With the service back, tapping the row matches again and plays the video.
		list.performItemClick(null, row, 0);
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return playedVideos(activity);
	}

	static List<Track> tracksOf(Activity activity, PlayList playList) {
		// Reads the playlist's tracks straight from storage by the playlist's id.
		return PlayListTrack.findByPlayListId(activity, playList.getId());
	}

	@Test
	public void tracksAreMatchedAndAddedToPlayListsFromSearchTopChartAndAlbum() throws Exception {
		final MainActivity activity = start();
		final PlayList mix = new PlayList("Mix");
		assertTrue(mix.save(activity));

		openTab(activity, 2); // Search
		((Spinner) activity.findViewById(R.id.item_type_spinner)).setSelection(2);
		idle();
		((EditText) activity.findViewById(R.id.item_search_edit)).setText("glow season");
		activity.findViewById(R.id.item_search_btn).performClick();
		final ListView found = MyScreensTest.list(activity, R.id.item_list, 800);
		idleUntil(() -> found.getAdapter().getCount() == 1);
		// The add without a video stored nothing, yet the later tap still played the match.
		assertEquals("vid0055", addWithNoVideoThenTap(activity, "Search", found, 0));
		assertEquals(0, tracksOf(activity, mix).size());
		// A second add, with the service back, stores the track together with its matched video.
		addToFirstPlayList(activity, found, 0);
		idleUntil(() -> tracksOf(activity, mix).size() == 1);
		assertEquals("vid0055", tracksOf(activity, mix).get(0).getVideos().get(0).getVideoId());

		openTab(activity, 1); // Top Chart: the tracks tagged Jazz
		((Spinner) activity.findViewById(R.id.item_type_spinner)).setSelection(2);
		((Spinner) activity.findViewById(R.id.tag_spinner)).setSelection(2);
		activity.findViewById(R.id.item_search_btn).performClick();
		final ListView chart = MyScreensTest.list(activity, R.id.album_list, 800);
		idleUntil(() -> chart.getAdapter().getCount() == 5);
		// Row 1 of the Jazz chart goes through the same failed add, and the playlist keeps its one
		// earlier track.
		assertEquals("vid0066", addWithNoVideoThenTap(activity, "Top Chart", chart, 1));
		assertEquals(1, tracksOf(activity, mix).size());
		addToFirstPlayList(activity, chart, 1);
		idleUntil(() -> tracksOf(activity, mix).size() == 2);
		// Playlist tracks come back in the order they were added.
		assertEquals("Quiet Streets", tracksOf(activity, mix).get(1).getName());

		// On the album page the more actions of a row add that row's track, below the header.
		AlbumInfoActivity page = albumPage(albumIntent("Neon Orchard", "Arcade Summer", "al-0020"), 3);
		ListView rows = (ListView) page.findViewById(R.id.album_information);
		// Row 2 is the second track because row 0 is the header, and album rows use
		// track_more_action rather than item_more_action.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.track_more_action).performClick();
		chooseInDialog(0);
		pickPlayList(page, 0);
		idleUntil(() -> tracksOf(activity, mix).size() == 3);
		assertEquals("High Score Heart", tracksOf(activity, mix).get(2).getName());
		assertEquals("Add to playlist successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playListPagePlaysRemovesAndLinksAnotherVideo() throws Exception {
		Activity activity = start();
		PlayList mix = new PlayList("Mix");
		mix.save(activity);
		// Read back from storage, since addTrack and the later lookups use the stored playlist.
		mix = PlayList.all(activity).get(0);
		mix.addTrack(activity, track("Sugar Spoon", "vid0049"));
		mix.addTrack(activity, track("Paper Hearts", "vid0052"));

		PlayListInfoActivity page = open(PlayListInfoActivity.class, new Intent().putExtra("playlist", PlayList.all(activity).get(0)));
		final ListView list = MyScreensTest.list(page, R.id.playlist_information, 1600);
		// Three rows: the header plus the two tracks.
		idleUntil(() -> list.getAdapter().getCount() == 3);
		page.findViewById(R.id.play_all_tracks).performClick();
		// Play all plays the tracks' videos in playlist order, while tapping row 2 plays only that
		// track's video.
		assertEquals("vid0049,vid0052", playedVideos(page));
		list.performItemClick(null, 2, 0);
		assertEquals("vid0052", playedVideos(page));

		// Link With Another Video, on the second track: the chosen video replaces its own.
		list.getAdapter().getView(2, null, list).findViewById(R.id.item_more_action).performClick();
		// Choice 1 is Link With Another Video, which opens the video list with the track as
		// track_param.
		chooseInDialog(1);
		Intent choose = shadowOf(page).getNextStartedActivity();
		assertEquals(YoutubeVideoListActivity.class.getName(), choose.getComponent().getClassName());
		Track track = choose.getParcelableExtra("track_param");
		assertEquals("Paper Hearts", track.getName());
		YoutubeVideo live = new YoutubeVideo("live0001", "Live", 262, "t", true, true);
		// The result brings back the chosen video and the track; the page stores that video for
		// the track, and the size of 1 shows it replaced the old one rather than being added.
		shadowOf(page).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putExtra("video", live).putExtra("track_param", track));
		idleUntil(() -> "live0001".equals(Track.find_by_id(page, track.getId()).getVideos().get(0).getVideoId()));
		assertEquals(1, Track.find_by_id(page, track.getId()).getVideos().size());

		// Remove the first track from the playlist.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_more_action).performClick();
		// Choice 0 on a playlist row removes that track.
		chooseInDialog(0);
		idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Paper Hearts", ((Track) list.getAdapter().getItem(1)).getName());
		// The removal reaches storage, not just the list on screen.
		assertEquals(1, tracksOf(page, mix).size());

		// Removing the last track empties the rows and says so, with no loading left shown.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_more_action).performClick();
		chooseInDialog(0);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		// The extra idle lets the page finish updating its loading and empty views after the row
		// count drops.
		idle();
		assertEquals(View.GONE, page.findViewById(R.id.loadingpagination_loading).getVisibility());
		TextView empty = (TextView) page.findViewById(R.id.empty_message);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No tracks in this playlist yet.", empty.getText().toString());
	}

	@Test
	public void storedModelsReportTheirSavesAndKeepTheirLinks() throws Exception {
		Activity activity = start();
		new PlayList("Mix").save(activity);
		PlayList mix = PlayList.all(activity).get(0);
		// A track added and removed in one go takes its link with it.
		mix.addTrack(activity, track("Sugar Spoon", "vid0049"));
		// 0 is the track's position in the playlist.
		mix.removeTrack(activity, 0);
		assertEquals(0, tracksOf(activity, mix).size());
		// A track that cannot be stored, having no video list, links nothing.
		mix.addTrack(activity, new Track("Paper Hearts", "tr-x", "201"));
		assertEquals(0, tracksOf(activity, mix).size());

		Album album = new Album("Mara Quill", "Kitchen Tapes", "al-0017", null, null);
		album.setTracks(Arrays.asList(track("Sugar Spoon", "vid0049")));
		album.save(activity);
		// delete reports true and leaves no albums behind.
		assertTrue(saved(activity, "Kitchen Tapes").delete(activity));
		assertEquals(0, Album.getCount(activity));

		// A video keeps its embed and syndicate flags as it goes to another screen.
		android.os.Parcel parcel = android.os.Parcel.obtain();
		new YoutubeVideo("vid0049", "Sugar Spoon", 201, "t", true, true).writeToParcel(parcel, 0);
		// The parcel has to be rewound to position 0 before reading, or the reader would start
		// after the written data.
		parcel.setDataPosition(0);
		YoutubeVideo sent = YoutubeVideo.CREATOR.createFromParcel(parcel);
		assertTrue(sent.isEmbed() && sent.isSyndicate());
	}

	@Test
	public void savedAlbumTrackIsLinkedWithAnotherVideo() throws Exception {
		Activity activity = start();
		Album album = new Album("Mara Quill", "Kitchen Tapes", "al-0017", null, null);
		album.setSummary("");
		album.setTracks(Arrays.asList(track("Sugar Spoon", "vid0049")));
		album.save(activity);
		AlbumInfoActivity page = albumPage(new Intent().putExtra("album", saved(activity, "Kitchen Tapes"))
				.putExtra("show_save_btn", false), 2);
		ListView rows = (ListView) page.findViewById(R.id.album_information);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.track_more_action).performClick();
		chooseInDialog(1); // Link With Another Video
		Intent choose = shadowOf(page).getNextStartedActivity();
		// The video list receives the album's artist as artist_param, which seeds its search.
		assertEquals("Mara Quill", choose.getStringExtra("artist_param"));
		Track track = choose.getParcelableExtra("track_param");
		shadowOf(page).receiveResult(choose, Activity.RESULT_OK, new Intent()
				.putExtra("video", new YoutubeVideo("live0001", "Live", 262, "t", true, true)).putExtra("track_param", track));
		// The page updates both the row shown and the stored album with the chosen video.
		idle();
		ListView shown = (ListView) page.findViewById(R.id.album_information);
		assertEquals("live0001", ((Track) shown.getAdapter().getItem(1)).getVideos().get(0).getVideoId());
		assertEquals("live0001", saved(page, "Kitchen Tapes").getTracks().get(0).getVideos().get(0).getVideoId());

		// A row's menu open as the screen turns closes, and the row's button opens a working one.
		ActivityController<AlbumInfoActivity> turning = Robolectric.buildActivity(AlbumInfoActivity.class, page.getIntent()).setup();
		ListView before = MyScreensTest.list(turning.get(), R.id.album_information, 1600);
		before.getAdapter().getView(1, null, before).findViewById(R.id.track_more_action).performClick();
		idle();
		AlbumInfoActivity turned = turning.recreate().get();
		idle();
		// After recreation, no restored menu fragment is left under moreActionsPickerDialog.
		assertNull(turned.getSupportFragmentManager().findFragmentByTag("moreActionsPickerDialog"));
		ListView after = MyScreensTest.list(turned, R.id.album_information, 1600);
		// A menu opened fresh on the rebuilt page still leads to the video list.
		after.getAdapter().getView(1, null, after).findViewById(R.id.track_more_action).performClick();
		chooseInDialog(1);
		assertEquals(YoutubeVideoListActivity.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
	}
}
