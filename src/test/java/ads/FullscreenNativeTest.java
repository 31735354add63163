/*
 * Robolectric tests of the fullscreen native interstitial and rewarded loaders. They cover loading
 * slots by index, choosing which loaded ad to show, showing it in a FullscreenAdDialog, insets,
 * revenue reporting, closing, and dropping late load answers. Listener callbacks are appended to
 * events and checked in order at the end of a test.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.interstitial.FullscreenNativeInterstitialLoader;
import ads.rewarded.FullscreenRewardedNativeLoader;
import ads.utils.FullscreenAdDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.unity3d.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullscreenNativeTest {
    /**
     * BAD never loads in these tests: it yields "failed 0" in the interstitial test and leaves
     * slot 2 empty in the rewarded one.
     */
    private static final String AD0 = "ca-app-pub-3940256099942544/2247696110",
            AD1 = "ca-app-pub-3940256099942544/2247696111", BAD = "YOUR_AD_UNIT_ID_05";
    /**
     * JUnit makes a new test instance per method, so each test gets a fresh activity and an empty
     * events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Load results and dialog callbacks are posted to the main looper and arrive only once it is
     * drained.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof FullscreenAdDialog && d.isShowing());
        return d;
    }

    @Test
    public void interstitialLoadsShowsInTheDialogReportsRevenueAndCloses() {
        FullscreenNativeInterstitialLoader l = new FullscreenNativeInterstitialLoader(activity, null);
        l.setAdDisplayListener(new FullscreenNativeInterstitialLoader.AdDisplayListener() {
            @Override public void onAdLoaded(String u, int i) { events.add("loaded " + i); }
            @Override public void onAdFailedToLoad(String u, int i) { events.add("failed " + i); }
            @Override public void onAdDisplayed(String u) { events.add("displayed " + u); }
            @Override public void onAdClosed(String u) { events.add("closed " + u); }
        });
        // Slot 0 fails, slot 1 is null and gives no callback, AD0 loads into slot 2 and AD1 into
        // slot 3.
        l.loadAds(Arrays.asList(BAD, null, AD0, AD1));
        idle();
        l.loadAdByIndex(3, BAD);       // a failed reload empties the slot
        idle();
        assertFalse(l.hasLoadedIndex(3));
        // None of the wanted ids is loaded: the lowest loaded index is shown.
        assertTrue(l.showFirstAvailableAdInOrder(List.of(BAD, AD1)));
        Dialog d = shownDialog();
        // Worked case: slot 0 failed, slot 1 is empty and slot 3 was emptied by the reload, so
        // slot 2 (AD0) is the lowest loaded index and is shown.
        assertEquals("Ad 2247696110", ((TextView) d.findViewById(R.id.ad_headline)).getText().toString());
        // Edge to edge: a status bar inset pads the ad and sizes the scrim over the bar.
        ViewCompat.dispatchApplyWindowInsets(d.getWindow().getDecorView(), new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 63, 0, 0)).build());
        View ad = d.findViewById(R.id.main_view_wrapper), scrim = ((ViewGroup) ad.getParent()).getChildAt(1);
        assertEquals(63, ad.getPaddingTop());
        assertEquals(63, scrim.getLayoutParams().height);
        assertEquals(View.VISIBLE, scrim.getVisibility());
        idle();                        // impression and paid event
        // No reporter: the revenue goes to Singular and Firebase.
        assertTrue(ShadowLog.getLogsForTag("Singular").get(0).msg.contains("network=AdMob currency=USD"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("ad_format=INTERSTITIAL"));
        d.findViewById(R.id.x_button).performClick();
        idle();
        assertFalse(d.isShowing());
        // Slot 2 was consumed by the show and slot 3 by the failed reload, so nothing is left.
        assertFalse(l.hasAnyAdLoaded());
        assertFalse(l.showByIndex(2)); // a shown ad is gone until loaded again
        l.loadAd(AD0);
        l.destroyAllAds();             // drops the answer still on its way
        idle();
        // The order is "loaded 3" from the first load, then "failed 3" from the reload. There is
        // no event for the null slot, and none for the AD0 load dropped by destroyAllAds.
        assertEquals(List.of("failed 0", "loaded 2", "loaded 3", "failed 3", "displayed " + AD0, "closed " + AD0), events);
    }

    @Test
    public void aShownAdLeavesItsSlotSoAReloadKeepsBothAndNoSecondDialogShowsIt() {
        FullscreenNativeInterstitialLoader l = new FullscreenNativeInterstitialLoader(activity, null);
        l.loadAds(Arrays.asList(null, AD0));
        idle();
        assertTrue(l.showFirstAvailableAdInOrder(Arrays.asList(null, AD0))); // a null entry is skipped
        Dialog d = shownDialog();
        // The reload targets the same index that is on screen, to check that closing the old ad
        // does not clear the new one.
        l.loadAdByIndex(1, AD0);       // reloaded while on screen
        idle();
        d.findViewById(R.id.x_button).performClick();
        idle();
        assertTrue(l.hasLoadedIndex(1)); // the fresh ad outlives the close of the shown one

        FullscreenRewardedNativeLoader r = new FullscreenRewardedNativeLoader(activity, null);
        r.loadAds(List.of(AD0));
        idle();
        assertTrue(r.showByIndex(0));
        assertFalse(r.showByIndex(0)); // already on screen
    }

    @Test
    public void rewardedLoadsOncePerSlotShowsOnTheGivenActivityAndHandsRevenueOn() {
        // A reporter is given, so revenue arrives as a "paid" event rather than going to Singular
        // and Firebase as in the first test.
        FullscreenRewardedNativeLoader l = new FullscreenRewardedNativeLoader(activity,
                (net, cur, v, unit) -> events.add("paid " + net + " " + cur + " " + (v > 0) + " " + unit));
        l.setAdDisplayListener(new FullscreenRewardedNativeLoader.AdDisplayListener() {
            @Override public void onAdLoaded(String u, int i) { events.add("loaded " + i); }
            @Override public void onAdDisplayed(String u) { events.add("displayed " + u); }
            @Override public void onAdClosed(String u) { events.add("closed " + u); }
        });
        l.loadAds(List.of(AD0, AD1, BAD));
        idle();
        l.loadAdByIndex(0, AD0);       // already holds an ad: no second load
        idle();
        assertTrue(l.hasLoadedIndex(0) && l.hasLoadedIndex(1) && !l.hasLoadedIndex(2));
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty id list shows nothing. Unlike showFirstAvailableAdInOrder, there is no fall
        // back to the lowest loaded slot.
        assertFalse(l.showFirstAvailableOnActivity(List.of(), other));
        // BAD is not loaded, so AD1 in slot 1 is shown even though slot 0 also holds an ad: the
        // listed ids pick the slot.
        assertTrue(l.showFirstAvailableOnActivity(List.of(BAD, AD1), other));
        Dialog d = shownDialog();
        // The dialog is built on the activity passed in, not on the one the loader was created
        // with.
        assertEquals(other, ((ContextWrapper) d.getContext()).getBaseContext());
        idle();
        d.cancel();                    // back closes it too
        idle();
        l.loadAdByIndex(1, AD1);
        l.bumpGen();                   // drops the answer still on its way
        idle();
        assertFalse(l.hasLoadedIndex(1));
        // Slot 2 (BAD) adds nothing because this listener has no failure callback. The paid event
        // comes between displayed and closed.
        assertEquals(List.of("loaded 0", "loaded 1", "displayed " + AD1, "paid AdMob USD true " + AD1,
                "closed " + AD1), events);
    }
}
