/*
 * Drives RewardedManager through its show pattern with one LevelPlay id and one video id, which
 * fill when well formed and fail for placeholders. The anonymous IAds records each game callback
 * in events. Cross is a cross-promo rewarded manager that is always ready and hands its grant and
 * close callbacks to the test to run at will. The tests cover one reward and one close per show, a
 * reward reported after the close, pattern order with fallback, grant tokens, busy and no-fill
 * answers with debug shows, and remote switches written straight into RemoteRewardedConfig's
 * static fields.
 */
package ads.rewarded;

import static ads.model.RewardedType.LEVELPLAY;
import static ads.model.RewardedType.VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.AdIds;
import ads.crosspromo.CrossPromoRewardedManager;
import ads.interfaces.IAds;
import ads.remoteconfig.RemoteRewardedConfig;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.mediation.rewarded.RewardOrderForTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedOrchestratorTest {
    // The stand-ins fill well-formed ids and answer no-fill for placeholders.
    private static final String LP = "lpRewarded0", BAD = "YOUR_AD_UNIT_ID_16",
            AD = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Every game callback in arrival order; the tests compare the whole list, so an extra or
     * repeated callback fails them.
     */
    private final List<String> events = new ArrayList<>();
    private final IAds game = new IAds() {
        @Override public void onInterstitialClosed() { events.add("interstitial"); }
        @Override public void onRewardedGranted() { events.add("granted"); }
        @Override public void onRewardedClosed() { events.add("closed"); }
        @Override public void onRewardedNotAvailable() { events.add("none"); }
    };
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The game's cross promo: always ready; the test runs its reward and close. */
    private static final class Cross implements CrossPromoRewardedManager {
        int shows;
        /**
         * Kept so the test can run a grant or close late, twice, or after a later show.
         */
        Runnable granted, closed;
        @Override public boolean isReady() { return true; }
        @Override public boolean show(Activity a, Runnable g, Runnable c) { shows++; granted = g; closed = c; return true; }
    }

    /**
     * AdIds takes twelve lists, and here only the eighth (video) and ninth (LevelPlay) hold an id.
     * Each holds a single entry, so each provider has one slot, index 0.
     */
    private static AdIds ids(String levelPlay, String video) {
        List<String> e = List.of();
        return new AdIds(e, e, e, e, e, e, e, List.of(video), List.of(levelPlay), e, e, e);
    }

    /**
     * init starts the loads and idle lets them finish, so every slot is filled or failed before
     * the test acts.
     */
    private RewardedManager manager(String levelPlay, String video, boolean firebase) {
        RewardedManager m = new RewardedManager(activity, ids(levelPlay, video), game, firebase, false, false);
        m.init();
        idle();
        return m;
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Writes a static RemoteRewardedConfig field directly; callers restore it in finally because
     * the value outlives the test.
     */
    private static void setRc(String field, Object value) throws Exception {
        Field f = RemoteRewardedConfig.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void gameGetsOneRewardAndTheClose() {
        RewardedManager m = manager(LP, AD, false);
        assertTrue(m.isRewardedAdAvailable());
        m.showRewarded();
        // The manager reports showing until the looper delivers the reward and the close.
        assertTrue(m.isShowing());
        idle();
        assertEquals(List.of("granted", "closed"), events);
        assertFalse(m.isShowing());
        m.destroy();
    }

    @Test
    public void levelPlayRewardAfterTheCloseStillReachesTheGameOnce() {
        // The LevelPlay ad now reports its reward after its close; the flag is static, so finally
        // turns it back off.
        RewardOrderForTests.rewardAfterClose(true);
        try {
            // The video id is a placeholder, so every show here is served by LevelPlay.
            RewardedManager m = manager(LP, BAD, false);
            m.showRewarded();
            idle();
            m.showRewarded(); // the next show earns its own reward, after its close too
            idle();
            // Each show gives close and then granted, and every late grant is still passed on,
            // once per show.
            assertEquals(List.of("closed", "granted", "closed", "granted"), events);
            m.destroy();
        } finally {
            RewardOrderForTests.rewardAfterClose(false);
        }
    }

    @Test
    public void patternOrderThenFallbackToVideoAndCrossPromo() {
        RewardedManager m = manager(LP, AD, false);
        // No placement name was given, so the pattern is the fallback for an empty name.
        assertEquals(RewardedPattern.fallbackForSpecific("").toString(), m.getPattern().toString());
        m.showRewarded(); // LEVELPLAY:0 before VIDEO:0
        // The show spent the LevelPlay slot while the video slot stays loaded.
        assertFalse(m.debugIsAdLoaded(LEVELPLAY, 0));
        assertTrue(m.debugIsAdLoaded(VIDEO, 0));
        idle();

        // The true flag reloads with the new ids, and idle lets the LevelPlay placeholder fail.
        m.updateAdIds(ids(BAD, AD), true);
        idle();
        assertFalse(m.debugIsAdLoaded(LEVELPLAY, 0));
        m.showRewarded(); // LevelPlay has no fill: the video serves
        assertFalse(m.debugIsAdLoaded(VIDEO, 0));
        idle();

        // Both ids now fail, so only the cross promo set below can serve.
        m.updateAdIds(ids(BAD, BAD), true);
        idle();
        Cross cross = new Cross();
        m.setCrossRewarded(cross);
        m.showRewarded(); // the tail step
        assertEquals(1, cross.shows);
        // The cross promo reports nothing by itself; running its callbacks produces the third
        // grant and close.
        cross.granted.run();
        cross.closed.run();
        assertEquals(List.of("granted", "closed", "granted", "closed", "granted", "closed"), events);
    }

    @Test
    public void oneRewardPerToken() {
        // Both ids fail, so every show goes to the cross promo.
        RewardedManager m = manager(BAD, BAD, false);
        Cross cross = new Cross();
        m.setCrossRewarded(cross);
        m.showRewarded();
        Runnable first = cross.granted;
        // A second run of the same grant is ignored: one reward per show.
        first.run();
        first.run();
        cross.closed.run();
        // A grant after the close and a second close are ignored as well.
        first.run();
        cross.closed.run();
        m.showRewarded(); // a new show earns its own reward; the old one's token is spent
        // The first show's grant still does nothing; only the new show's grant counts.
        first.run();
        cross.granted.run();
        cross.closed.run();
        assertEquals(2, cross.shows);
        // Two shows give exactly two grants and two closes, despite eight callback runs.
        assertEquals(List.of("granted", "closed", "granted", "closed"), events);
    }

    @Test
    public void nothingToShowAlreadyShowingAndDebugShows() {
        List<String> debug = new ArrayList<>();
        RewardedManager m = manager(BAD, BAD, false);
        // Nothing is loaded and no cross promo is set, so showRewarded can only call
        // onRewardedNotAvailable.
        assertFalse(m.isRewardedAdAvailable());
        m.showRewarded();
        // A debug show of an empty slot answers noFill to its own callbacks.
        m.showDebugSpecific(VIDEO, 0, activity, () -> debug.add("granted"), () -> debug.add("closed"),
                () -> debug.add("noFill"), () -> debug.add("busy"));
        assertEquals(List.of("none"), events);

        m.updateAdIds(ids(LP, BAD), true);
        idle();
        // Served by LevelPlay now that its id fills.
        m.showRewarded();
        m.showRewarded(); // refused: one is showing
        // A debug show made while a show is running answers busy.
        m.showDebugSpecific(LEVELPLAY, 0, activity, () -> debug.add("granted"), () -> debug.add("closed"),
                () -> debug.add("noFill"), () -> debug.add("busy"));
        idle();
        assertEquals(List.of("none", "granted", "closed"), events);

        assertTrue(m.debugIsAdLoaded(LEVELPLAY, 0)); // reloaded after the close
        // Shown after the normal show closed and the slot reloaded, so its grant and close reach
        // only the debug callbacks.
        m.showDebugSpecific(LEVELPLAY, 0, activity, () -> debug.add("granted"), () -> debug.add("closed"),
                () -> debug.add("noFill"), () -> debug.add("busy"));
        idle();
        assertEquals(List.of("noFill", "busy", "granted", "closed"), debug);
        assertEquals(3, events.size()); // debug outcomes go to the debug caller only
    }

    @Test
    public void disabledProvidersAndCrossCapFromRemoteConfig() throws Exception {
        // The only test that builds the manager with the fourth argument true; each setRc below is
        // followed by onRemoteConfigUpdated before the next show.
        RewardedManager m = manager(LP, AD, true);
        try {
            setRc("allowLevelPlay", false);
            m.onRemoteConfigUpdated();
            // LevelPlay is off, so the loaded video serves instead.
            m.showRewarded();
            assertTrue(m.debugIsAdLoaded(LEVELPLAY, 0)); // loaded, but LevelPlay is off
            assertFalse(m.debugIsAdLoaded(VIDEO, 0));
            idle();

            setRc("allowAdmob", false);
            setRc("crossMaxShows", 1);
            m.onRemoteConfigUpdated();
            Cross cross = new Cross();
            m.setCrossRewarded(cross);
            m.showRewarded();
            // Only the close is run, so the game gets a close without a grant.
            cross.closed.run();
            assertFalse(m.isRewardedAdAvailable()); // cap reached, providers off
            m.showRewarded();
            // The cap of 1 stops a second cross show, so the game gets none.
            assertEquals(1, cross.shows);
            assertEquals(List.of("granted", "closed", "closed", "none"), events);
        } finally {
            // Back to allowed providers and a cap of 99 for later tests that share the static
            // config.
            setRc("allowLevelPlay", true);
            setRc("allowAdmob", true);
            setRc("crossMaxShows", 99);
            m.destroy();
        }
    }
}
