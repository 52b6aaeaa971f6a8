package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import com.mbridge.msdk.MBridgeSDK;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mintegral SDK's native ad: a load (or a load from a bid's token) answers on the
 * main looper with one campaign (the unit's, see MBridgeSDK.campaign) or the unit's failure; a view
 * registered for the campaign tells its impression once on screen and its clicks.
 */
public class MBNativeHandler {
    private final String unitId;
    private volatile NativeListener.NativeAdListener listener;
    private String requestId = "";

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        // Only the unit id is read from the properties, and the placement id and context are
        // ignored; the real handler uses them when it requests ads.
        unitId = String.valueOf(properties.get("unit_id"));
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(null);
    }

    protected void load(String token) {
        MBridgeSDK.Answer answer = MBridgeSDK.answer(unitId);
        MBridgeSDK.post(() -> {
            NativeListener.NativeAdListener l = listener;
            if (l == null || answer == MBridgeSDK.Answer.NONE) {
                return;
            }
            if (!MBridgeSDK.isInitialized()) {
                l.onAdLoadError("not initialized");
            } else if (token != null && token.isEmpty()) {
                l.onAdLoadError("no bid token");
            } else if (answer == MBridgeSDK.Answer.FILL) {
                requestId = MBridgeSDK.newRequestId(unitId);
                l.onAdLoaded(Collections.singletonList(MBridgeSDK.campaign(unitId)), 0);
            } else {
                l.onAdLoadError(answer == MBridgeSDK.Answer.NO_FILL ? "no fill" : "internal error");
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick(campaign);
            }
        });
        if (view.isAttachedToWindow()) {
            MBridgeSDK.post(this::tellImpression);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                MBridgeSDK.post(MBNativeHandler.this::tellImpression);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void tellImpression() {
        if (listener != null) {
            listener.onLoggingImpression(0);
        }
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCreativeIdWithUnitId() {
        return requestId + "_" + unitId;
    }

    public void release() {
        listener = null;
    }
}
