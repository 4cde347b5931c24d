/*
 * Stand-in for the YouTube player API, which no registry here serves: the activity that hosts a
 * player view, here a plain Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
