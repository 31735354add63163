package ads.appopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

// Instrumented, so System.currentTimeMillis in the manager follows the paused main looper's clock.
@Config(instrumentedPackages = "ads.appopen")
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AppOpenAdManager m = new AppOpenAdManager(activity.getApplication(), "ca-app-pub-3940256099942544/9257395921");
    private boolean blocking;

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Before
    public void clockPastTheCooldowns() {
        idle(10_000); // the test clock starts near 0, where every cooldown counted from 0 still runs
    }

    /** Tries a show; true when the ad went on screen (it then closes at once). */
    private boolean show() {
        m.showIfAvailable(activity);
        boolean shown = m.isShowing();
        idle(0);
        return shown;
    }

    @Test
    public void prefetchedAdShowsOnceThenThrottlesAndCooldownsHoldTheNext() {
        m.setFullscreenBlocker(() -> blocking);
        m.prefetch();
        idle(0);
        assertTrue(show());
        assertFalse(m.isShowing());
        assertEquals(1, ShadowLog.getLogsForTag("Singular").size()); // its revenue
        idle(2000);
        assertFalse(show());           // chain cooldown: 6 s after the dismissal
        assertTrue(m.wasJustShown());
        idle(4000);
        assertFalse(m.wasJustShown());
        blocking = true;
        assertFalse(show());           // another full-screen ad is up
        blocking = false;
        assertFalse(show());           // show throttle: 2 s between tries
        idle(2000);
        m.notifyFullscreenClosed();
        assertFalse(show());           // 3 s after any full-screen ad closed
        idle(3000);
        assertFalse(show());           // the reload at the dismissal fell in the 2 s load throttle: this try loads
        idle(2000);
        assertTrue(show());
    }

    @Test
    public void staleAdIsReplacedAndNoIdOrNoFillShowsNothing() {
        m.prefetch();
        idle(240_000);                 // 4 min: too old to show
        assertFalse(show());           // ... so the try loads a fresh one
        idle(2000);
        assertTrue(show());

        AppOpenAdManager none = new AppOpenAdManager(activity.getApplication(), "YOUR_AD_UNIT_ID_05");
        none.prefetch();
        idle(0);
        none.showIfAvailable(activity);
        assertFalse(none.isShowing());
        assertEquals(1, ShadowLog.getLogsForTag("Singular").size());
    }
}
