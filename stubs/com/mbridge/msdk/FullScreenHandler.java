package com.mbridge.msdk;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.function.Consumer;

/**
 * Part of the Mintegral stand-in: what its full-screen handlers (interstitial, interstitial video,
 * rewarded video) share: the listener L they tell, if one is set, their load and show, and the
 * show, show failure and close they tell (watched to the end, the completion before the close); a
 * video handler also tells the load, load failure and click; a bid handler loads from a bid's token.
 */
public abstract class FullScreenHandler<L extends FullScreenHandler.Listener> extends MBridgeSDK.Ad {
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

    @Override
    protected void shown() {
        tell(l -> l.onAdShow(ids));
    }

    @Override
    protected void showFailed(String message) {
        tell(l -> l.onShowFail(ids, message));
    }

    @Override
    protected void closed(boolean completed) {
        tell(l -> {
            if (completed) {
                l.onVideoComplete(ids);
            }
            closing(l, completed);
            l.onAdClose(ids, new RewardInfo(completed));
        });
    }

    /** Told between the completion and the close. */
    protected void closing(L listener, boolean completed) {
    }

    /** What every full-screen listener hears. */
    public interface Listener {
        void onAdShow(MBridgeIds ids);

        void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);

        void onShowFail(MBridgeIds ids, String errorMsg);

        void onVideoComplete(MBridgeIds ids);

        void onEndcardShow(MBridgeIds ids);
    }

    /** What a video listener (interstitial video, rewarded video) hears besides. */
    public interface VideoListener extends Listener {
        void onLoadSuccess(MBridgeIds ids);

        void onVideoLoadSuccess(MBridgeIds ids);

        void onVideoLoadFail(MBridgeIds ids, String errorMsg);

        void onVideoAdClicked(MBridgeIds ids);
    }

    /** A video handler (interstitial video, rewarded video). */
    public abstract static class Video<L extends VideoListener> extends FullScreenHandler<L> {
        protected Video(String unitId) {
            super(unitId);
        }

        @Override
        protected void loaded() {
            tell(l -> {
                l.onLoadSuccess(ids);
                l.onVideoLoadSuccess(ids);
            });
        }

        @Override
        protected void loadFailed(String message) {
            tell(l -> l.onVideoLoadFail(ids, message));
        }

        @Override
        protected void clicked() {
            tell(l -> l.onVideoAdClicked(ids));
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
