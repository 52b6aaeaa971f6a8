package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber SDK's ad spot: requests an ad for its unit controller, then is ready. */
public class InneractiveAdSpot {
    /** Told how a request ended. */
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    String spotId;
    private InneractiveUnitController controller;
    private RequestListener listener;
    private volatile boolean ready;

    InneractiveAdSpot() {
    }

    public void setMediationName(InneractiveMediationName name) {
    }

    public void addUnitController(InneractiveUnitController controller) {
        this.controller = controller;
        controller.spot = this;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return controller;
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the Fyber SDK, which asks its ad server, no ad is fetched here. The init state or the
     * answer set for this spot in InneractiveAdManager decides the callback.
     */
    public void requestAd(InneractiveAdRequest request) {
        spotId = request.spotId;
        if (request.floorPrice > 0) {
            InneractiveAdManager.floors.add(request.spotId + " " + request.floorPrice);
        }
        InneractiveErrorCode answer = InneractiveAdManager.answers.get(request.spotId);
        InneractiveAdManager.main.post(() -> {
            if (listener == null) {
                return;
            }
            if (!InneractiveAdManager.initialized) {
                listener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.SDK_NOT_INITIALIZED);
            } else if (answer != null) {
                listener.onInneractiveFailedAdRequest(this, answer);
            } else {
                ready = true;
                listener.onInneractiveSuccessfulAdRequest(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    void used() {
        ready = false;
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
