// Stand-in for Play Games Services v2's LeaderboardsClient: leaderboard intents, scores kept in memory.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class LeaderboardsClient {
    static final String ACTION_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    static final String ACTION_ALL_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    /** Best score submitted per leaderboard id. */
    static final Map<String, Long> scores = new HashMap<>();

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() { return Tasks.forResult(new Intent(ACTION_ALL_LEADERBOARDS)); }

    public void submitScore(String leaderboardId, long score) {
        Log.i("PlayGames", "submitScore " + leaderboardId + " " + score);
        // Keeps only the highest score per id in memory, whatever order the real leaderboard ranks
        // by.
        scores.merge(leaderboardId, score, Math::max);
    }
}
