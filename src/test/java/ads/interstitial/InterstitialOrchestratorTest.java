/*
 * Robolectric tests of how InterstitialManager chooses and times interstitial shows. Each test
 * builds a manager over AdIds with chosen standard and LevelPlay lists, then steers
 * RemoteInterstitialConfig and GeoGate by writing their private static fields through reflection.
 * It advances the paused main looper to run loads, closes and waits. Game callbacks and show
 * callbacks are recorded in order in events and compared at the end. The static config fields
 * outlive a single test, so the @Before and @After steps reset them.
 */
package ads.interstitial;

import static ads.model.InterstitialType.LEVELPLAY;
import static ads.model.InterstitialType.STANDARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.AdIds;
import ads.crosspromo.CrossPromoInterstitialManager;
import ads.interfaces.IAds;
import ads.model.InterstitialType;
import ads.remoteconfig.RemoteInterstitialConfig;
import ads.utils.SessionTracker;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import util.GeoGate;

@RunWith(RobolectricTestRunner.class)
public class InterstitialOrchestratorTest {
    // The stand-ins fill well-formed ids and answer no-fill for placeholders.
    private static final String AD0 = "ca-app-pub-3940256099942544/1033173712",
            AD1 = "ca-app-pub-3940256099942544/1033173713", BAD = "YOUR_AD_UNIT_ID_05";

    /**
     * Filled in order by the game's close callback and by the shown and skipped callbacks of
     * showLogged.
     */
    private final List<String> events = new ArrayList<>();
    private final IAds game = new IAds() {
        @Override public void onInterstitialClosed() { events.add("closed"); }
        @Override public void onRewardedGranted() { }
        @Override public void onRewardedClosed() { }
        @Override public void onRewardedNotAvailable() { }
    };
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Cross-promo double that is always ready, counts its shows and keeps the close callback, so
     * the test decides when the promo closes.
     */
    private static final class Cross implements CrossPromoInterstitialManager {
        int shows;
        Runnable closed;
        @Override public boolean isReady() { return true; }
        @Override public boolean show(Activity a, Runnable onClosed) { shows++; closed = onClosed; return true; }
    }

    /**
     * The flag is private and static, so it is cleared by reflection. Without this reset, a field
     * written by an earlier test would stay in force here.
     */
    @Before
    public void freshRemoteConfig() throws Exception {
        // Each manager's init applies the defaults again.
        ((AtomicBoolean) field(RemoteInterstitialConfig.class, "inited").get(null)).set(false);
    }

    /**
     * Runs init again with a cleared flag so the default values come back, idles so anything init
     * posted runs, and drops the cached country verdict.
     */
    @After
    public void defaultsForTheNextTest() throws Exception {
        freshRemoteConfig();
        RemoteInterstitialConfig.init(activity, null, null);
        idle(0);
        set(GeoGate.class, "sVerdict", null);
    }

    /**
     * The first AdIds list holds only BAD, and the second and third are the standard and LevelPlay
     * ids under test. idle(0) lets the loads started by init answer before the test goes on.
     */
    private InterstitialManager manager(List<String> standard, List<String> levelPlay, boolean directLevelPlay) {
        List<String> e = List.of();
        AdIds ids = new AdIds(List.of(BAD), standard, levelPlay, e, e, e, e, e, e, e, e, e);
        InterstitialManager m = new InterstitialManager(activity, ids, game, false, directLevelPlay);
        m.init();
        idle(0);
        return m;
    }

    /** Warmup and cooldowns off, and the given pattern. */
    private static void noWaits(InterstitialManager m, String pattern) throws Exception {
        set(RemoteInterstitialConfig.class, "warmupMs", 0L);
        set(RemoteInterstitialConfig.class, "cooldownFirstMs", 0L);
        set(RemoteInterstitialConfig.class, "pattern", InterstitialPattern.parse(pattern));
        // Makes the manager reread the fields just written, so the new pattern and waits take
        // effect.
        m.onRemoteConfigUpdated();
    }

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(Class<?> c, String name, Object value) throws Exception { field(c, name).set(null, value); }

    /** Shows, tells which of the loaded steps the show used, then lets the ad close. */
    private static String showNext(InterstitialManager m, String... loaded) {
        // A show consumes its ad, so that step reads as not loaded until the looper runs the
        // close. The last listed step found unloaded is returned. Example: with STANDARD:0 and
        // LEVELPLAY:0 listed, a show of STANDARD:0 returns "STANDARD:0".
        m.showInterstitial(false);
        String used = "none";
        for (String s : loaded) {
            String[] p = s.split(":");
            if (!m.debugIsAdLoaded(InterstitialType.valueOf(p[0]), Integer.valueOf(p[1]))) used = s;
        }
        idle(0);
        return used;
    }

    private void showLogged(InterstitialManager m) {
        m.showWithCallbacks(false, () -> events.add("shown"), () -> events.add("skipped"));
    }

    @Test
    public void gameHearsOfAClosedInterstitial() {
        InterstitialManager m = manager(List.of(AD0), List.of(), false);
        m.setLoadingOverlayCallbacks(() -> events.add("overlay"), () -> events.add("overlay end"));
        idle(3000); // warmup
        assertTrue(m.isInterstitialAdAvailable());
        m.showWithCallbacks(true, () -> events.add("shown"), () -> events.add("skipped"));
        assertTrue(m.isShowing());
        idle(0);
        assertFalse(m.isShowing());
        assertEquals(List.of("overlay", "shown", "overlay end", "closed"), events);
        m.destroy();
    }

    @Test
    public void patternWalkSkipsStepsWithoutAdAndFollowsTheCursorMode() throws Exception {
        InterstitialManager m = manager(List.of(AD0), List.of("lp0", "lp1"), true);
        // NATIVE:0 has no loaded ad, so the walk passes it, and LEVELPLAY:1 is the first step with
        // an ad.
        noWaits(m, "NATIVE:0,LEVELPLAY:1,STANDARD:0,LEVELPLAY:0");
        String[] loaded = {"LEVELPLAY:1", "STANDARD:0", "LEVELPLAY:0"};
        // RESTART_EACH_SHOW (default): every show starts at the first step.
        assertEquals("LEVELPLAY:1", showNext(m, loaded));
        assertEquals("LEVELPLAY:1", showNext(m, loaded));
        m.setCursorMode(InterstitialManager.CursorMode.ROUND_ROBIN);
        List<String> used = new ArrayList<>();
        for (int i = 0; i < 4; i++) used.add(showNext(m, loaded));
        // Round robin goes on from the step after the last one used and wraps back to the start,
        // so the fourth show is LEVELPLAY:1 again.
        assertEquals(List.of("LEVELPLAY:1", "STANDARD:0", "LEVELPLAY:0", "LEVELPLAY:1"), used);
        // Each of the six shows adds one "closed" event when it closes.
        assertEquals(6, events.size());
    }

    @Test
    public void warmupThenCooldownOfFirstAndLaterSessions() throws Exception {
        InterstitialManager m = manager(List.of(AD0), List.of(), false);
        set(RemoteInterstitialConfig.class, "cooldownNextMs", 5_000L);
        showLogged(m);          // in the 3 s warmup
        idle(3000);
        showLogged(m);
        showLogged(m);          // one is on screen
        idle(0);
        // The close was at 3 s, so this try comes 19 s after it, inside the 20 s first-session
        // cooldown.
        idle(19_000);
        showLogged(m);          // first session: 20 s cooldown
        // After the extension, the try 10 s later is still skipped, and the try 1 s after that
        // shows.
        m.extendCooldown(10_000);
        idle(10_000);
        showLogged(m);
        idle(1000);
        // After two app starts the tracker is past the first session, so cooldownNextMs applies.
        SessionTracker.onAppStart(activity);
        SessionTracker.onAppStart(activity);
        showLogged(m);
        idle(0);                // closed in session 2: 5 s cooldown
        idle(4000);
        showLogged(m);
        idle(1000);
        showLogged(m);
        // Trace: warmup skip, show, on-screen skip, close, 19 s skip, extended skip, show in
        // session 2, close, skip at 4 s, show at 5 s.
        assertEquals(List.of("skipped", "shown", "skipped", "closed", "skipped", "skipped",
                "shown", "closed", "skipped", "shown"), events);
    }

    @Test
    public void crossPromoNeedsModeRealAdsCapAndAllowedCountry() throws Exception {
        InterstitialManager m = manager(List.of(AD0), List.of(), false);
        noWaits(m, "CROSS_PROMO,STANDARD:0");
        Cross cross = new Cross();
        m.setCrossPromo(cross);
        set(RemoteInterstitialConfig.class, "crossMinRealAds", 1);
        set(RemoteInterstitialConfig.class, "crossMaxShows", 2);
        assertEquals("STANDARD:0", showNext(m, "STANDARD:0")); // no real ad shown yet
        // While under the cap, each show goes to cross promo, and the test closes it at once
        // through its stored callback. The third call falls through to the standard step.
        for (int i = 1; i <= 3; i++) {
            m.showInterstitial(false);
            if (cross.shows == i) cross.closed.run();
        }
        assertEquals(2, cross.shows); // the cap; the third show was the standard one
        idle(0);
        set(RemoteInterstitialConfig.class, "crossMaxShows", 99);
        set(RemoteInterstitialConfig.class, "crossModeEnabled", false);
        assertEquals("STANDARD:0", showNext(m, "STANDARD:0"));
        set(RemoteInterstitialConfig.class, "crossModeEnabled", true);
        // A verdict with country GB, stamped with the current time.
        GeoGate.Verdict gb = new GeoGate.Verdict();
        gb.ipIso = "GB";
        gb.timestampMs = System.currentTimeMillis();
        set(GeoGate.class, "sVerdict", gb);
        assertEquals("STANDARD:0", showNext(m, "STANDARD:0")); // GB is blocked
        assertEquals(2, cross.shows);
    }

    @Test
    public void disabledProvidersAreSkippedAndLevelPlayWaitsForItsTrigger() throws Exception {
        InterstitialManager m = manager(List.of(AD0), List.of("lp0"), false);
        noWaits(m, "LEVELPLAY:0,STANDARD:0");
        // With directLevelPlay false, init loads no LevelPlay ad, and only triggerLevelPlayReload
        // starts one.
        assertFalse(m.debugIsAdLoaded(LEVELPLAY, 0)); // no direct LevelPlay load
        m.triggerLevelPlayReload();
        idle(0);
        set(RemoteInterstitialConfig.class, "allowLevelPlay", false);
        m.onRemoteConfigUpdated();
        assertEquals("STANDARD:0", showNext(m, "LEVELPLAY:0", "STANDARD:0"));
        set(RemoteInterstitialConfig.class, "allowStandard", false);
        // With both providers off, no interstitial counts as available, so showLogged reports
        // skipped.
        assertFalse(m.isInterstitialAdAvailable());
        showLogged(m);
        // A debug show goes past the switches; its close reaches its caller only.
        m.showDebugSpecific(LEVELPLAY, 0, null, null, () -> events.add("debug closed"), null);
        // The debug show used the LevelPlay ad, while the standard ad stays loaded.
        assertFalse(m.debugIsAdLoaded(LEVELPLAY, 0));
        assertTrue(m.debugIsAdLoaded(STANDARD, 0));
        idle(0);
        // The first "closed" comes from the STANDARD show. The debug show's close goes only to its
        // own callback, not to the game.
        assertEquals(List.of("closed", "skipped", "debug closed"), events);
    }
}
