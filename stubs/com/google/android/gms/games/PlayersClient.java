// Stand-in for Play Games Services v2's PlayersClient: the signed-in player, or a failed task.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class PlayersClient {
    private static final String PLAYER_ID = UUID.randomUUID().toString();

    public Task<Player> getCurrentPlayer() {
        return GamesSignInClient.signedIn ? Tasks.forResult(new Player(PLAYER_ID))
                : Tasks.forException(new IllegalStateException("Not signed in"));
    }
}
