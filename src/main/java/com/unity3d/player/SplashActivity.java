package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher: opens UnityPlayerActivity with the extras it was given (deep_link) and finishes. */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, UnityPlayerActivity.class).putExtras(getIntent()));
        finish();
    }
}
