// Stand-in for Play Games Services v2's GamesSignInClient: not authenticated until signIn() is called.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesSignInClient {
    static boolean signedIn;

    public Task<AuthenticationResult> isAuthenticated() { return Tasks.forResult(new AuthenticationResult(signedIn)); }

    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        return isAuthenticated();
    }
}
