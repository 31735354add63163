// Test-only hooks of the Play Games stand-in: sign-in state and submitted scores.
package com.google.android.gms.games;

import java.util.Map;

public final class GamesForTests {
    public static void reset() {
        GamesSignInClient.signedIn = false;
        LeaderboardsClient.scores.clear();
    }

    public static Map<String, Long> scores() { return LeaderboardsClient.scores; }
}
