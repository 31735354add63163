package com.unity3d.player.googleplaygamesframework;

/** Play Games callback implemented by the game and handed to GoogleGamesManager.initGoogleGames. */
public interface IGoogleGames {
    void isAuthenticated(boolean authenticated);
}
