package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging's entry point: it keeps the auto-init switch (with it on,
 * the real SDK registers the device for messages). Nothing is sent or received here.
 */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private volatile boolean autoInitEnabled;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
