package com.belrolio.rummyapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player activity, which hosts the game. The engine is not part of
 * this build: this is a plain Activity so the app's own code runs around it.
 */
public class UnityPlayerActivity extends Activity {

    /**
     * Shows nothing, unlike Unity's activity, which creates and displays its player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("UnityPlayerActivity", "onCreate: the game is not loaded by this stand-in");
    }
}
