package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.RelativeLayout;

import com.mbridge.msdk.MBridgeSDK;

/**
 * Stand-in for the Mintegral SDK's banner view: a load (or a load from a bid's token) answers on
 * the main looper as the unit is set (fills by default); once loaded and on screen it tells its
 * impression; a click on it is told.
 */
public class MBBannerView extends RelativeLayout {
    private String unitId = "";
    private MBridgeIds ids = new MBridgeIds("");
    private volatile BannerAdListener listener;
    private String requestId = "";
    private boolean loaded;
    private boolean shown;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(ids);
            }
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
        this.ids = new MBridgeIds(unitId);
    }

    public String getUnitId() {
        return unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    /**
     * Ignored in this stub, so a loaded banner never refreshes by itself.
     */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(null);
    }

    public void loadFromBid(String token) {
        load(token);
    }

    private void load(String token) {
        MBridgeSDK.Answer answer = MBridgeSDK.answer(unitId);
        MBridgeSDK.post(() -> {
            BannerAdListener l = listener;
            if (l == null || answer == MBridgeSDK.Answer.NONE) {
                return;
            }
            if (!MBridgeSDK.isInitialized()) {
                l.onLoadFailed(ids, "not initialized");
            } else if (token != null && token.isEmpty()) {
                l.onLoadFailed(ids, "no bid token");
            } else if (answer == MBridgeSDK.Answer.FILL) {
                requestId = MBridgeSDK.newRequestId(unitId);
                loaded = true;
                l.onLoadSuccessed(ids);
                tellShown();
            } else {
                l.onLoadFailed(ids, answer == MBridgeSDK.Answer.NO_FILL ? "no fill" : "internal error");
            }
        });
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MBridgeSDK.post(this::tellShown);
    }

    private void tellShown() {
        if (loaded && !shown && isAttachedToWindow() && listener != null) {
            shown = true;
            listener.onLogImpression(ids);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        listener = null;
        loaded = false;
    }
}
