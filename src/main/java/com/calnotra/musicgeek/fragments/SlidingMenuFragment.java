/*
 * Builds the side menu: each SlideMenuItem ties a label and tag to a fragment class shown in
 * R.id.fragment_main and renders its own row. Tapping an unselected row records it in selectedTab,
 * tells the activity, toggles the menu and refreshes every row. Refreshing attaches or adds the
 * fragment of the row whose name equals selectedTab and detaches all the others. The upgrade row
 * is added only when the showingAd property is true.
 */
package com.calnotra.musicgeek.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotra.musicgeek.BaseSlidingMenuActivity;
import com.calnotra.musicgeek.MusicGeekApplication;
import com.calnotra.musicgeek.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SlidingMenuFragment extends Fragment{

  private static final String TAG = SlidingMenuFragment.class.getSimpleName();
  private static final String SHOW_AD = "showingAd";
  public static final String SELECTED_TAB = "selected_tab";
  public static final String RECOMMENDATION = "Featured";
  public static final String TOP_CHART = "Top Chart";
  public static final String SEARCH = "Search";
  public static final String MY_MUSIC = "My Music";
  public static final String MY_PLAYLIST = "My Playlist";
  public static final String UPGRADE = "Upgrade Pro version";

  private List<SlideMenuItem> tabs = new ArrayList<SlideMenuItem>();
  /**
   * Matched against each item's name, not its tag; every row here uses the same string for both.
   */
  private String selectedTab = RECOMMENDATION;
  private LayoutInflater inflater;
  private ViewGroup container;
  private View root;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Row order follows this list. Each constructor detaches any fragment already registered under
    // its tag, so fragments kept from an earlier instance stay hidden until their row is selected.
    tabs.add(new SlideMenuItem(RECOMMENDATION, RECOMMENDATION, RecommendationFragment.class));
    tabs.add(new SlideMenuItem(TOP_CHART, TOP_CHART, TopChartFragment.class));
    tabs.add(new SlideMenuItem(SEARCH, SEARCH, SearchFragment.class));
    tabs.add(new SlideMenuItem(MY_MUSIC, MY_MUSIC, MyMusicFragment.class));
    tabs.add(new SlideMenuItem(MY_PLAYLIST, MY_PLAYLIST, PlayListFragment.class));

    if (isShowingAd()){
      tabs.add(new SlideMenuItem(UPGRADE, UPGRADE, UpgradeToNewVersionFragment.class));
    }
  }

  protected boolean isShowingAd(){
    // parseBoolean returns true only for "true" in any letter case, so a missing property leaves
    // the upgrade row out.
    return Boolean.parseBoolean(MusicGeekApplication.getMusicGeekProperties().getProperty(SHOW_AD));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept for refreshMenu, which updates row state outside onCreateView.
    this.inflater = inflater;
    this.container = container;
    root = inflater.inflate(R.layout.sliding_menu_fragment, container, false);
    //if the fragment is first created, highlight the recommendation tab

    createMenu();
    return root;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void createMenu(){
      ((LinearLayout)root).removeAllViews();
      for (Iterator<SlideMenuItem> iter = tabs.iterator(); iter.hasNext() ; ) {
        SlideMenuItem item = iter.next();
        ((LinearLayout)root).addView(item.getView(inflater, container));
      }
  }

  private void refreshMenu(){
    for (Iterator<SlideMenuItem> iter = tabs.iterator(); iter.hasNext() ; ) {
      SlideMenuItem item = iter.next();
      // Called for its side effects: the row is already in the layout, and each call recomputes
      // the highlight and attaches or detaches that item's fragment.
      item.getView(inflater, container);
    }
  }

  /**
   * call when un-selecting all other main tabs
   */
  private void onUnselectedOtherTabs(String selectedTab){
    // The selection is stored before refreshMenu runs, since every row compares itself to it.
    this.selectedTab = selectedTab;
    ((BaseSlidingMenuActivity)getActivity()).setSelectedTab(selectedTab);
    ((BaseSlidingMenuActivity)getActivity()).toggle();
    refreshMenu();
  }

  private class SlideMenuItem<T extends Fragment> {
    private String name;
    private String tag;
    private View view;
    private TextView text;
    private View band;
    private Class<T> mClass;
    private Bundle extras;
    private Fragment fragment;

    /**
     * Uses getFragmentManager, so items can only be built once the fragment is attached, as in
     * onCreate.
     */
    public SlideMenuItem(String name, String tag, Class<T> clz, Bundle extras) {
      FragmentManager fm = getFragmentManager();
      this.name = name;
      this.tag = tag;
      this.mClass = clz;
      this.extras = extras;

      fragment = fm.findFragmentByTag(tag);
      if (fragment != null && !fragment.isDetached()) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.detach(fragment);
        ft.commit();
      }
    }

    public SlideMenuItem(String name, String tag, Class<T> clz) {
      this(name, tag, clz, null);
    }

    public View getView(LayoutInflater inflater, ViewGroup container){
      // The row view is inflated once and reused on later calls.
      if (view == null || text == null || band == null){
        view = inflater.inflate(R.layout.sliding_menu_item, container, false);
        text = (TextView)view.findViewById(R.id.sliding_menu_item_title);
        band = view.findViewById(R.id.sliding_menu_item_band);
        text.setText(name);
      }

      //check the item whether is selected
      if (!selectedTab.equals(name)){
        onUnselected();
        view.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            onUnselectedOtherTabs(name);
          }
        });

        removeHighlight();
      }
      else {
        onSelected();
        highlight();
      }

      return view;
    }

    private void highlight(){
      // Does nothing until getView has inflated the row.
      if (view != null && text != null && band != null){
        text.setTextColor(getResources().getColor(R.color.white));
        view.setBackgroundColor(getResources().getColor(R.color.dark_grey_sliding_menu));
        band.setVisibility(View.VISIBLE);
      }
    }

    private void removeHighlight(){
      if (view != null && text != null && band != null){
        text.setTextColor(getResources().getColor(R.color.dark_grey_sliding_menu));
        view.setBackgroundColor(getResources().getColor(R.color.grey_bg_sliding_menu));
        band.setVisibility(View.GONE);
      }
    }

    public String getName() {
      return name;
    }

    public void onSelected() {
      // if not created then create else attach
      FragmentTransaction ft = getActivity().getSupportFragmentManager()
              .beginTransaction();
      // The first selection instantiates the class with extras and adds it under the tag; later
      // selections reattach the same instance.
      if (fragment == null) {
        fragment = Fragment.instantiate(getActivity(), mClass.getName(),
                extras);
        ft.add(R.id.fragment_main, fragment, tag);
      } else {
        ft.attach(fragment);
      }
      ft.commit();
    }

    public void onUnselected() {
      // Commits even when no fragment exists yet, which makes an empty transaction.
      FragmentTransaction ft = getActivity().getSupportFragmentManager()
              .beginTransaction();
      if (fragment != null) {
        ft.detach(fragment);
      }
      ft.commit();
    }
  }
}
