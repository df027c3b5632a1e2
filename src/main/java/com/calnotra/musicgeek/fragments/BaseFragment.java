/*
 * Common SherlockFragment base class that adds only a private log tag.
 */
package com.calnotra.musicgeek.fragments;

import com.actionbarsherlock.app.SherlockFragment;

public class BaseFragment extends SherlockFragment{
	private static final String TAG = "BaseFragment";
}
