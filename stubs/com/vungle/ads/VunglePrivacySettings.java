package com.vungle.ads;

/**
 * Stand-in for the Vungle SDK's privacy settings: it keeps what the app set (null: not set).
 */
public final class VunglePrivacySettings {
    public static volatile Boolean gdprConsent;
    public static volatile Boolean coppa;

    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprConsent = optIn;
    }

    public static void setCOPPAStatus(boolean isUserCoppa) {
        coppa = isUserCoppa;
    }
}
