package com.google.firebase;

/**
 * Stand-in for Firebase's app options: the app id from the app's resources.
 */
public final class FirebaseOptions {
    private final String applicationId;

    FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
