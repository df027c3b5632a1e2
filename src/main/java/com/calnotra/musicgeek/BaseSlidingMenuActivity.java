/*
 * Adds a sliding side menu and a styled action bar on top of BaseActivity. onCreate first lets the
 * base class set the content and ads. It then configures the action bar, sets the behind view,
 * places a SlidingMenuFragment in it, and tunes the menu's offset, fade and touch mode. The home
 * button and an always-visible Menu action both toggle the menu, and selectedTab holds a tab name
 * for other code to read or set.
 */
package com.calnotra.musicgeek;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calnotra.musicgeek.fragments.SlidingMenuFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public abstract class BaseSlidingMenuActivity extends BaseActivity {

	/**
	 * The fragment in the behind view; it is created on a fresh start and found again after
	 * recreation.
	 */
	protected Fragment mFrag;
	protected ActionBar actionBar;
	private static final String TAG = "BaseSlidingMenuActivity";

	/**
	 * Id of the added menu action, offset from Menu.FIRST; it is matched again in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_MENU_ITEM = Menu.FIRST + 110;
	private static final String MENU_MENU_ITEM_NAME = "Menu";
	protected String selectedTab = "Featured";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup sherlock actionbar first
		getSherlockActionBar();
		setBehindContentView(R.layout.menu_frame);

		// Put in behind
		if (savedInstanceState == null) {
			// On a fresh start the fragment is created. After recreation the fragment manager has
			// already restored it, so it is looked up instead, because adding another would stack
			// a duplicate.
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new SlidingMenuFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (SlidingMenuFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// customize sliding menu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores full-screen swiping on every resume, whatever it was set to since onCreate.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	protected ActionBar getSherlockActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.music_geek_title_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		return actionBar;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem menuItem = menu.add(Menu.NONE, MENU_MENU_ITEM, Menu.NONE,
				MENU_MENU_ITEM_NAME);

		menuItem.setIcon(R.drawable.ic_action_menu);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both the menu action and the home button toggle the side menu and count as handled;
		// other ids go to BaseActivity's menu handling.
		boolean handled = true;
		switch (item.getItemId()) {
		case MENU_MENU_ITEM:
		case android.R.id.home:
			toggle();
			break;
		// By default, let super handle it
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	public String getSelectedTab() {
		return selectedTab;
	}

	public void setSelectedTab(String selectedTab) {
		this.selectedTab = selectedTab;
	}
}
