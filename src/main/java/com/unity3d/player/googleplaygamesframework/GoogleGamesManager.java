/*
 * Links a single shared instance to Google Play Games for sign-in checks, leaderboard screens and
 * score submission. initGoogleGames stores the activity and callback and must run first, because
 * every other method reads mActivity. Sign-in state and each leaderboard request are asynchronous,
 * and results arrive through task listeners. Most failures are caught and discarded, so callers
 * get no error signal except through the authentication callback.
 */
package com.unity3d.player.googleplaygamesframework;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnSuccessListener;
import com.unity3d.player.R;

public class GoogleGamesManager {

    /**
     * Request codes passed to startActivityForResult; the activity's result handler receives them
     * back.
     */
    private static final int RC_LEADERBOARD_UI = 9004 ;
    private static final int RC_ALL_LEADERBOARD_UI = 9005 ;
    private static GoogleGamesManager singleton;
    private Activity mActivity;
    private boolean isAuthenticated = false;
    private IGoogleGames iGoogleGames;

    /**
     * Creates the instance on first call and returns the same one afterwards. State set by
     * initGoogleGames is therefore shared by all callers.
     */
    public static GoogleGamesManager getInstance(){
        if(singleton==null)
            singleton = new GoogleGamesManager();
        return singleton;
    }

    public void initGoogleGames(Activity activity, IGoogleGames iGoogleGames){
        this.mActivity = activity;
        this.iGoogleGames = iGoogleGames;
        PlayGamesSdk.initialize(mActivity);

        PlayGames.getGamesSignInClient(mActivity)
                .isAuthenticated()
                .addOnCompleteListener(taskResult -> {
                    // True only when the check task succeeded and its result reports a signed-in
                    // player. A failed task counts as not authenticated.
                    isAuthenticated = taskResult.isSuccessful() && taskResult.getResult().isAuthenticated();

                    if (isAuthenticated) {
                        Log.e("playGamesTest", "initGoogleGames: authenticated true");
                        // The callback reports true when the current-player task completes,
                        // whether that task succeeded or failed.
                        PlayGames.getPlayersClient(mActivity).getCurrentPlayer()
                                .addOnCompleteListener(task -> this.iGoogleGames.isAuthenticated(true));
                    } else {
                        this.iGoogleGames.isAuthenticated(false);
                        Log.e("playGamesTest", "initGoogleGames: authenticated false");
                    }
                });
    }

    /**
     * Opens the leaderboard screen for the fixed id. Any exception, including one thrown inside
     * the success listener, is swallowed.
     */
    public void showLeaderboard() {
        try {
            PlayGames.getLeaderboardsClient(mActivity).getLeaderboardIntent("xxx")
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            try {
                                mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                            } catch (Throwable ex) {
                            }
                        }
                    });
        } catch (Throwable e) {
        }
    }

    public void showLeaderboard(String leaderboardIndex) {
        try {
            String[] leaderboardNames = mActivity.getResources().getStringArray(R.array.leaderboard);
            // leaderboardIndex is a decimal index into R.array.leaderboard, so "2" selects the
            // third entry. A non-numeric or out-of-range value throws, is swallowed, and nothing
            // is shown.
            PlayGames.getLeaderboardsClient(mActivity).getLeaderboardIntent(leaderboardNames[Integer.parseInt(leaderboardIndex)])
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            try {
                                mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                            } catch (Throwable ex) {
                            }
                        }
                    });
        } catch (Throwable e) {
        }
    }

    /**
     * Unlike the other methods, this one has no try/catch, so an exception thrown here reaches the
     * caller.
     */
    public void showAllLeaderboard() {
        PlayGames.getLeaderboardsClient(mActivity).getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        mActivity.startActivityForResult(intent, RC_ALL_LEADERBOARD_UI);
                    }
                });
    }

    /**
     * The score is the second underscore-separated part, and it goes to the fixed leaderboard id.
     * For example, "level_150" gives a score of 150. "a_b_7" fails to parse "b", and input without
     * "_" throws when parts[1] is read. Both exceptions are swallowed, and no score is sent.
     */
    public void addToLeaderboard(String leaderboardNameAndScore){
        try {
            String[] parts = leaderboardNameAndScore.split("_");
            if (parts != null) {
                if (parts[0] != null && parts[1] != null) {
                    String leaderboardId = "xxx";
                    int score = Integer.parseInt(parts[1]);
                    PlayGames.getLeaderboardsClient(mActivity).submitScore(leaderboardId, score);
                }
            }
        } catch (Throwable e) {
        }
    }

}
