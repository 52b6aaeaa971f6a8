/*
 * Holds which native MRAID features are enabled, computed once at construction from a list of
 * requested feature names. The sms and tel flags also require telephony to be available on the
 * device. The other flags only need to be named in the list.
 */
package io.bidmachine.iab.mraid;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import io.bidmachine.iab.utils.TelephonyCapabilities;

public final class MraidFeatures {

    private final boolean sms;
    private final boolean tel;
    private final boolean inlineVideo;
    private final boolean calendar;
    private final boolean storePicture;

    public MraidFeatures(@NonNull Context context, @Nullable String[] features) {
        // A null array becomes a null list, which leaves every flag false.
        this(context, (features != null) ? Arrays.asList(features) : null);
    }

    public MraidFeatures(@NonNull Context context, @Nullable List<String> features) {
        TelephonyCapabilities capabilities = new TelephonyCapabilities(context);
        // Both sms and tel ask the capabilities object, so a requested sms or tel stays off on a
        // device without telephony.
        sms = containsFeature("sms", features) && capabilities.isTelephonyAvailable();
        tel = containsFeature("tel", features) && capabilities.isTelephonyAvailable();
        inlineVideo = containsFeature("inlineVideo", features);
        calendar = containsFeature("calendar", features);
        storePicture = containsFeature("storePicture", features);
    }

    private boolean containsFeature(@NonNull String feature,
                                    @Nullable List<String> features) {
        // Names must match exactly, including case. A null list gives false for every feature.
        return (features != null) && features.contains(feature);
    }

    public boolean getTel() {
        return tel;
    }

    public boolean getSms() {
        return sms;
    }

    public boolean getStorePicture() {
        return storePicture;
    }

    public boolean getCalendar() {
        return calendar;
    }

    public boolean getInlineVideo() {
        return inlineVideo;
    }

}
