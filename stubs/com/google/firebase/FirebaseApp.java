// Stand-in for Firebase's FirebaseApp: holds the application context for the other Firebase stand-ins.
package com.google.firebase;

import android.content.Context;

/**
 * Unlike Firebase, every initializeApp call replaces the existing default app.
 */
public final class FirebaseApp {
    private static FirebaseApp app;
    private final Context context;

    private FirebaseApp(Context context) { this.context = context; }

    public static FirebaseApp initializeApp(Context context) {
        app = new FirebaseApp(context.getApplicationContext());
        return app;
    }

    public static FirebaseApp getInstance() {
        if (app == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return app;
    }

    public Context getApplicationContext() { return context; }
}
