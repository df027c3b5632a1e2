/*
 * Plain stand-in for the YouTube Android Player API, which no registry here serves and whose
 * player service is not rebuilt: the base activity of the player screens.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
