/*
 * Follows the app's start-up end to end in Robolectric: the launcher intent resolves to
 * SplashActivity, which forwards its deep_link extra to UnityPlayerActivity and finishes. The game
 * activity is then checked for its UnityPlayer view and one counted session. The test also checks
 * the offline screen as connectivity broadcasts arrive, and the exit dialog that back opens and
 * that destroying the activity dismisses.
 */
package com.unity3d.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsTheGameWhichShowsOfflineAndExitScreens() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        // Resolves the launcher intent against the manifest, proving SplashActivity is the entry
        // point.
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(SplashActivity.class.getName(), ri.activityInfo.name);

        // The extra must be carried into the intent the splash starts.
        launcher.setClassName(ctx, ri.activityInfo.name).putExtra("deep_link", "level/3");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("level/3", next.getStringExtra("deep_link"));
        assertTrue(splash.isFinishing());

        var controller = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup();
        UnityPlayerActivity game = controller.get();
        // Runs the posted start-up work before the checks.
        main.idle();
        assertTrue(((ViewGroup) game.findViewById(R.id.for_unity)).getChildAt(0) instanceof UnityPlayer);
        // One start so far, read from the tracker's preferences.
        assertEquals(1, ctx.getSharedPreferences("session_tracker_v1", 0).getInt("session_count", 0));

        View noNet = game.findViewById(R.id.no_net_dialog);
        assertEquals(View.GONE, noNet.getVisibility());
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        // Saved so the connection can be restored after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network plus the connectivity broadcast makes the game show the offline
        // screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        main.idle();
        assertEquals(View.VISIBLE, noNet.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        main.idle();
        assertEquals(View.GONE, noNet.getVisibility());

        // The shipped ad ids hold no exit ads, so back shows the exit screen without an ad.
        game.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The no-ad exit screen has button1 but no top_lin.
        assertNotNull(exit.findViewById(R.id.button1));
        assertNull(exit.findViewById(R.id.top_lin));
        // Pausing, stopping and destroying the activity dismisses its exit dialog.
        controller.pause().stop().destroy();
        main.idle();
        assertFalse(exit.isShowing());
    }
}
