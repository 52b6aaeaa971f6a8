/*
 * Decides whether a native-feature URL may proceed by matching its prefix against the flags held
 * in MraidFeatures.
 */
package io.bidmachine.iab.mraid;

public final class MraidFeatureGate {

    private final MraidFeatures features;

    MraidFeatureGate(MraidFeatures features) {
        this.features = features;
    }

    boolean isAllowed(final String url) {
        // Matching uses the prefix only, so "telx:" counts as tel. A null or unrecognised URL
        // falls through and is allowed.
        if (url != null) {
            if (url.startsWith("sms")) {
                return features.getSms();
            } else if (url.startsWith("tel")) {
                return features.getTel();
            } else if (url.startsWith("calendar")) {
                return features.getCalendar();
            } else if (url.startsWith("storePicture")) {
                return features.getStorePicture();
            }
        }
        return true;
    }

}
