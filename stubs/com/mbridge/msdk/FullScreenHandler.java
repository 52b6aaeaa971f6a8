package com.mbridge.msdk;

import java.util.function.Consumer;

/**
 * Part of the Mintegral stand-in: what its full-screen handlers (interstitial, interstitial video,
 * rewarded video) share: the listener L they tell, if one is set, and their load and show; a bid
 * handler loads from a bid's token.
 */
public abstract class FullScreenHandler<L> extends MBridgeSDK.Ad {
    private volatile L listener;

    protected FullScreenHandler(String unitId) {
        super(unitId);
    }

    protected void listen(L listener) {
        this.listener = listener;
    }

    public void load() {
        startLoad(null);
    }

    public void show() {
        startShow();
    }

    protected void tell(Consumer<L> event) {
        L l = listener;
        if (l != null) {
            event.accept(l);
        }
    }

    /** A handler loaded from a bid's token. */
    public interface Bid {
        default void loadFromBid(String token) {
            ((FullScreenHandler<?>) this).startLoad(token == null ? "" : token);
        }

        default boolean isBidReady() {
            return ((FullScreenHandler<?>) this).isReady();
        }

        default void showFromBid() {
            ((FullScreenHandler<?>) this).show();
        }
    }
}
