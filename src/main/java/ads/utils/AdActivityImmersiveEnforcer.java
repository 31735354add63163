/*
 * Receives lifecycle callbacks for the app's activities and, when the ad SDK's AdActivity starts
 * or resumes, pushes its window into sticky immersive fullscreen; all other activities and
 * callbacks are left alone.
 */
package ads.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.WindowCompat;

public class AdActivityImmersiveEnforcer implements Application.ActivityLifecycleCallbacks {
    /**
     * Matches the exact fully qualified class name, so a subclass or any other activity does not
     * match; any failure counts as not an ad activity.
     */
    private static boolean isAdActivity(Activity a) {
        try {
            return a != null && "com.google.android.libraries.ads.mobile.sdk.common.AdActivity"
                    .equals(a.getClass().getName());
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Adds the flags to the visibility bits already set instead of replacing them. It then applies
     * them a second time from a task posted to the decor view, so a change made later in the same
     * start or resume is overwritten. Errors are swallowed so a window problem cannot crash the
     * lifecycle callback.
     */
    private static void forceImmersive(Activity a) {
        try {
            View decor = a.getWindow().getDecorView();
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
            WindowCompat.setDecorFitsSystemWindows(a.getWindow(), true);
            decor.post(() -> {
                try {
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
                } catch (Throwable ignored) {}
            });
        } catch (Throwable ignored) {}
    }

    @Override public void onActivityStarted(Activity a) { if (isAdActivity(a)) forceImmersive(a); }
    @Override public void onActivityResumed(Activity a) { if (isAdActivity(a)) forceImmersive(a); }

    @Override public void onActivityCreated(Activity a, Bundle b) {}
    @Override public void onActivityDestroyed(Activity a) {}
    @Override public void onActivityPaused(Activity a) {}
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
    @Override public void onActivityStopped(Activity a) {}
}
