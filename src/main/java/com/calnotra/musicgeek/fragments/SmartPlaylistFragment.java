/*
 * Declares a loader-backed track list fragment whose callbacks all have empty bodies and whose
 * onCreateLoader returns null, so it looks up no views and loads no tracks.
 */
package com.calnotra.musicgeek.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.calnotra.musicgeek.models.Track;

import java.util.List;

public class SmartPlaylistFragment extends LoaderFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<? extends Track>>{

  @Override
  protected void initResources(View root) {

  }

  public Loader<List<? extends Track>> onCreateLoader(int id, Bundle params) {
    return null;
  }

  public void onLoadFinished(Loader<List<? extends Track>> loader, List<? extends Track> items) {

  }

  public void onLoaderReset(Loader<List<? extends Track>> loader) {

  }

  /**
   * Row taps are ignored.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  }
}
