/*
 * Reports which of the five known MRAID features this device can offer. It requests all of them
 * through MraidFeatures and keeps those whose flags come out true.
 */
package io.bidmachine.iab.mraid;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class MraidSupportedFeatures {

    private final static String[] FEATURES = new String[]{
            "sms",
            "tel",
            "inlineVideo",
            "calendar",
            "storePicture"
    };

    @NonNull
    public static String[] getSupportedFeatures(@NonNull Context context) {
        // Every name is requested, so only sms and tel can drop out, and only when telephony is
        // unavailable.
        MraidFeatures mraidFeatures = new MraidFeatures(context, FEATURES);
        ArrayList<String> features = collectSupported(mraidFeatures);
        return features.toArray(new String[0]);
    }

    private static ArrayList<String> collectSupported(MraidFeatures mraidFeatures) {
        // The output order is tel, sms, inlineVideo, calendar, storePicture. This differs from
        // FEATURES, which lists sms first.
        ArrayList<String> result = new ArrayList<>();
        if (mraidFeatures.getTel()) {
            result.add("tel");
        }
        if (mraidFeatures.getSms()) {
            result.add("sms");
        }
        if (mraidFeatures.getInlineVideo()) {
            result.add("inlineVideo");
        }
        if (mraidFeatures.getCalendar()) {
            result.add("calendar");
        }
        if (mraidFeatures.getStorePicture()) {
            result.add("storePicture");
        }
        return result;
    }
}
