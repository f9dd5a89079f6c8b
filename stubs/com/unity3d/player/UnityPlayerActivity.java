/*
 * Stand-in for the Unity engine's activity (com.unity3d.player.UnityPlayerActivity). Not the
 * engine: a plain activity that runs no game.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
