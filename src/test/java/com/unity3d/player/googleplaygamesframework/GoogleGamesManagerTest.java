/*
 * Tests the Play Games manager under Robolectric. Before each test it builds a fresh activity,
 * initialises the manager with a listener that appends each reported sign-in state to heard, and
 * drains the main looper so queued callbacks have run. Screen calls are checked through the next
 * activity started for result, and bad input through having no effect.
 */
package com.unity3d.player.googleplaygamesframework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.GamesForTests;
import com.google.android.gms.games.PlayGames;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesManagerTest {
    private final GoogleGamesManager gm = GoogleGamesManager.getInstance();
    private final List<Boolean> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void start() {
        // Reset runs before init so that init's first report is false, which
        // initReportsSignInState expects as its first entry.
        GamesForTests.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gm.initGoogleGames(activity, heard::add);
        idle();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private Intent started(int requestCode) {
        // Idles first because the screen may be opened from queued main-looper work; if nothing
        // was started, r is null and the next line throws.
        idle();
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        return r.intent;
    }

    @Test
    public void initReportsSignInState() {
        PlayGames.getGamesSignInClient(activity).signIn();
        gm.initGoogleGames(activity, heard::add);
        idle();
        // false is start()'s report from before signIn and true is the second init's report after
        // it, so each init reported exactly once.
        assertEquals(List.of(false, true), heard);
    }

    @Test
    public void leaderboardScreensStart() {
        gm.showLeaderboard("2");
        assertEquals("CgkI0000000000EAIQAw", started(9004).getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        gm.showLeaderboard();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", started(9004).getAction());
        gm.showAllLeaderboard();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", started(9005).getAction());
    }

    @Test
    public void scoreIsSubmittedAndBadInputIsHarmless() {
        gm.addToLeaderboard("weekly_1500");
        // A name with no score, a non-numeric score and null are all dropped without throwing:
        // only the 1500 from the first call is stored, under "xxx".
        for (String bad : new String[] {"weekly", "weekly_lots", null}) gm.addToLeaderboard(bad);
        assertEquals(Map.of("xxx", 1500L), GamesForTests.scores());
        // "2" opened a screen above but "3" opens none, so valid indexes stop below 3; negative,
        // non-numeric and null indexes are refused too.
        for (String bad : new String[] {"3", "-1", "x", null}) gm.showLeaderboard(bad);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
