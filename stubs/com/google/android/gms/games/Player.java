// Stand-in for Play Games Services v2's Player.
package com.google.android.gms.games;

public final class Player {
    private final String id;

    Player(String id) { this.id = id; }

    public String getPlayerId() { return id; }
}
