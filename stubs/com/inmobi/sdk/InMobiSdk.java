package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the InMobi SDK's entry (no ad service is reached): init answers on the main looper
 * (an error for a blank account id); it keeps the account ids and consent it was given and the
 * age restriction set.
 */
public final class InMobiSdk {
    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    public static volatile JSONObject consent;
    public static volatile boolean ageRestricted;

    private InMobiSdk() {
    }

    public static void reset() {
        initCalls.clear();
        consent = null;
        ageRestricted = false;
    }

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        initCalls.add(accountId);
        consent = consentObject;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(
                accountId == null || accountId.isEmpty() ? new Error("account id is blank") : null));
    }

    public static void setIsAgeRestricted(boolean restricted) {
        ageRestricted = restricted;
    }
}
