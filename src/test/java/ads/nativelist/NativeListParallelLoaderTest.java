/*
 * Robolectric test of NativeListParallelLoader's pool of native ad slots. Slot loads are spread
 * out by the stagger delay on the main looper. Only slot 0 has a usable id, so each later slot
 * whose turn comes writes an "Ad unit invalid" log line, and slotsSkipped counts these to see how
 * far the stagger got. The test pops the loaded ad, reloads the pool, and checks that destroy
 * stops both new loads and late answers.
 */
package ads.nativelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeListParallelLoaderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    /** Slots the staggered loads have reached so far (only slot 0 has an id; the others log a skip). */
    private static long slotsSkipped() {
        // ShadowLog keeps every line for the whole test, so this count keeps adding up across
        // reloads.
        return ShadowLog.getLogsForTag("NativeListParallel").stream().filter(l -> l.msg.startsWith("Ad unit invalid")).count();
    }

    @Test
    public void staggeredPoolPopsReloadsAndIsDestroyed() {
        NativeListParallelLoader l = new NativeListParallelLoader(activity, "ca-app-pub-3940256099942544/2247696110");
        l.setStaggerMs(1000);
        l.init();
        main.idle();
        assertTrue(l.hasAnyLoaded());
        assertEquals(0, slotsSkipped());
        main.idleFor(Duration.ofMillis(2000));
        // With a 1000 ms stagger, the next two slots are reached at 1 s and 2 s, giving two skips.
        assertEquals(2, slotsSkipped());

        NativeAd ad = l.popFirst();        // the caller owns it now
        assertEquals("Ad 2247696110", ad.getHeadline());
        // Popping removes the ad, so a second pop finds the pool empty.
        assertNull(l.popFirst());
        new NativeAdView(activity).registerNativeAd(ad, null);
        main.idle();                       // its revenue goes to Singular
        assertTrue(ShadowLog.getLogsForTag("Singular").get(0).msg.contains("network=AdMob currency=USD"));

        l.reloadAll();                     // cancels the slot still waiting, starts over
        main.idleFor(Duration.ofMillis(3000));
        assertEquals(1, l.getNativeAdsList().size());
        // Three more skips in 3 s, one per stagger step after slot 0, bring the total to 2 + 3 =
        // 5. The slot left waiting at the reload adds none.
        assertEquals(5, slotsSkipped());

        l.destroy();
        l.init();                          // destroyed: init does nothing
        main.idleFor(Duration.ofMillis(3000));
        assertFalse(l.hasAnyLoaded());
        l.reloadAll();
        main.runOneTask();                 // slot 0 asks for its ad ...
        l.destroy();                       // ... which arrives too late
        main.idleFor(Duration.ofMillis(3000));
        assertFalse(l.hasAnyLoaded());
        // No new skips: destroy stopped the staggered slots after slot 0, and slot 0's late ad is
        // not kept.
        assertEquals(5, slotsSkipped());
    }
}
