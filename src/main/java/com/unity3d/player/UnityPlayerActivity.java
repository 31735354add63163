/*
 * Hosts the game engine and the app-level services around it. onCreate inflates main_activity,
 * puts the UnityPlayer view into the for_unity container, and counts the session and resolves the
 * geo gate only on a fresh launch. It then starts the immersive callbacks, the network notice, the
 * flexible in-app update check and the exit ads. Later lifecycle calls go to the helpers that
 * onCreate built, so each of them assumes onCreate has run. onDestroy takes them down before
 * calling super.
 */
package com.unity3d.player;

import ads.AdUnitsProvider;
import ads.exitdialog.ExitAdsManager;
import ads.utils.AdActivityImmersiveEnforcer;
import ads.utils.SessionTracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.databinding.MainActivityBinding;

import util.GeoGate;
import util.InAppUpdateHelper;
import util.NetworkMonitor;

/**
 * The game's activity (Unity exports it as source): main_activity with the engine's view in
 * for_unity, and what an Activity hosts here: geo gate, session count, immersive ad screens,
 * the offline notice, in-app update and the exit screen. The ad managers stay the game's.
 */
public class UnityPlayerActivity extends Activity implements NetworkMonitor.Listener, InAppUpdateHelper.Callback {
    /**
     * Created in onCreate and added to for_unity with MATCH_PARENT in both directions, so the
     * engine fills that container.
     */
    protected UnityPlayer mUnityPlayer;
    private MainActivityBinding binding;
    private final AdActivityImmersiveEnforcer immersive = new AdActivityImmersiveEnforcer();
    private NetworkMonitor network;
    private InAppUpdateHelper update;
    private ExitAdsManager exitAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mUnityPlayer = new UnityPlayer(this);
        binding.forUnity.addView(mUnityPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Once per launch: not again when the system recreates the activity.
        if (savedInstanceState == null) {
            GeoGate.resolveAsync(this);
            SessionTracker.onAppStart(this);
        }
        // Registered on the Application, so these callbacks see the lifecycle of every activity in
        // the app, ad screens included. Each activity instance adds its own copy and removes it in
        // onDestroy, so a recreated activity leaves no extra registration behind.
        getApplication().registerActivityLifecycleCallbacks(immersive);
        network = new NetworkMonitor(this, this);
        network.start();
        // The monitor never reports the state it starts in, so the offline notice is set here. The
        // next change it reports hides or shows it again.
        if (!network.isOnline()) onNetworkLost();
        update = new InAppUpdateHelper(this, this);
        update.checkAndStartFlexible();
        exitAds = new ExitAdsManager(this);
        exitAds.init(AdUnitsProvider.getIds());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the launch intent, so later getIntent calls see the newest extras, such as
        // deep_link.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        update.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        update.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The exit manager gets the back press first. When it returns false, the exit screen is
        // shown instead. super.onBackPressed is never called, so back never finishes the activity
        // from here.
        if (!exitAds.onBackPressed()) exitAds.showExit();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy: exit ads, the update helper, the network receiver,
        // then the lifecycle callbacks.
        exitAds.destroy();
        update.dispose();
        network.stop();
        getApplication().unregisterActivityLifecycleCallbacks(immersive);
        super.onDestroy();
    }

    /**
     * Called once per connectivity transition, these two listener methods hide or show the offline
     * notice.
     */
    @Override public void onNetworkAvailable() { binding.noNetDialog.setVisibility(View.GONE); }
    @Override public void onNetworkLost() { binding.noNetDialog.setVisibility(View.VISIBLE); }

    /**
     * The flexible update is completed as soon as its download finishes, with no further prompt.
     */
    @Override public void onFlexibleDownloaded() { update.completeFlexibleUpdate(); }
    @Override public void onNoUpdate() {}
    @Override public void onError(Throwable t) { Log.w("UnityPlayerActivity", "in-app update: " + t); }
}
