/*
 * Checks that a plain start of the main screen lands on the Featured tab and fills its pager from
 * the local music service.
 */
package com.calnotra.musicgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.calnotra.musicgeek.customviews.CustomViewPager;
import com.calnotra.musicgeek.fragments.RecommendationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startShowsMenuAndFeaturedChart() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pager stays empty until the chart answer arrives, so the count is only checked after
		// it changes.
		idleUntil(() -> ((CustomViewPager) activity.findViewById(R.id.vp_featured_page)).getCount() > 0);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Featured") instanceof RecommendationFragment);
		assertEquals(10, ((CustomViewPager) activity.findViewById(R.id.vp_featured_page)).getCount());
	}
}
