package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app (its services cannot be reached here). As the real one, it is set up
 * from the app's string resource "google_app_id"; without it, initializeApp gives null and
 * getInstance throws.
 */
public final class FirebaseApp {
    private static FirebaseApp instance;
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        instance = new FirebaseApp(new FirebaseOptions(context.getString(id)));
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
