/*
 * Calls YoutubeAPI.getMatchedVideo and RecommendationPagerAdapter directly, with no screen open,
 * to pin down the matching and paging rules the screens rely on.
 */
package com.calnotra.musicgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.calnotra.musicgeek.adapters.RecommendationPagerAdapter;
import com.calnotra.musicgeek.api.YoutubeAPI;
import com.calnotra.musicgeek.models.Track;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Rules the screens rest on: video matching and the featured pager's wrap-around. */
public class RulesTest extends AppTestCase {

	@Test
	public void matchingPrefersAnEmbeddableVideoNamingTrackAndArtist() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		YoutubeAPI api = YoutubeAPI.getInstance();
		// The video that names both the track and the artist is picked.
		assertEquals("vid0049", api.getMatchedVideo(context, "Sugar Spoon", "Mara Quill").getVideoId());
		// The lyrics video names the track too, but may not be embedded.
		assertEquals("live0002", api.getMatchedVideo(context, "Glow Season", "Live").getVideoId());
		// Queries with no acceptable match return null rather than any video.
		assertNull(api.getMatchedVideo(context, "Lyrics", "Mara Quill"));
		assertNull(api.getMatchedVideo(context, "No Such Song", "Nobody"));
	}

	@Test
	public void featuredPagesWrapAroundTheTracks() {
		RecommendationPagerAdapter adapter = new RecommendationPagerAdapter(RuntimeEnvironment.getApplication(), 1, 1);
		// Before any tracks are set, no position has a featured item.
		assertNull(adapter.getFeaturedItemAt(1));
		ArrayList<Track> tracks = new ArrayList<Track>();
		for (String name : Arrays.asList("a", "b", "c")) {
			tracks.add(new Track(name, name, "1"));
		}
		adapter.setTrackList(tracks);
		// Three tracks give five pages, one extra at each end: page 0 repeats the last track and
		// page 4 repeats the first, so swiping past either end can wrap around.
		assertEquals(5, adapter.getCount());
		String pages = "";
		for (int position = 0; position < 5; position++) {
			pages += adapter.getFeaturedItemAt(position).getName();
		}
		assertEquals("cabca", pages);
	}
}
