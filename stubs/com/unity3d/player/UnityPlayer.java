/*
 * Stand-in for Unity's player class (the host engine is not rebuilt): the game sets the activity
 * that the bridges run on.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
