/*
 * Runs one ad load through the inherited mState field (START, REQUEST, SUCCESS, FAIL) and reports
 * each outcome, bid price, show, click and close to coreListener. startLoadNativeOver moves to
 * REQUEST, arms TimeDownRunnable for getReqOutTime() milliseconds on a main-looper Handler and
 * runs the subclass's startRequestAd on a ConsentUtil async task. Subclass results come back
 * through notifyRequestAdSuccess/notifyRequestAdFail, which are reposted to that Handler and act
 * only while the request is still pending. handleBidder opens a bid round and notifyBidPrice
 * settles it against floorPrice. stopLoad cancels everything queued, and finish drops the
 * listener.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import bidding.BidRequest;
import com.jh.utils.AdShowCounter;
import com.jh.utils.ConsentUtil;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.Map;

public abstract class BidAdBaseAdapter extends AdapterBase {
    /**
     * Bound to the main looper, so the timeout runnables and every delayed success or failure run
     * on the UI thread; stopLoad clears all of them at once.
     */
    private Handler mHandler;
    protected listener.AdEventListener coreListener;
    /**
     * Set on each load success and cleared by the first notifyShowAd, so a show is reported at
     * most once per successful load.
     */
    private boolean canReportShow = false;
    /**
     * Once true, every later startLoadNativeOver ends in STATE_FAIL at once; only the constructor
     * sets it back to false.
     */
    private boolean mStopLoad = false;

    /**
     * Taken when a request actually starts; the 500 ms minimum delay and
     * notifyWFRequestAdSuccessWithTimeOut measure elapsed time from it.
     */
    private long mFirstRequestTime;
    /**
     * Volatile guard that lets notifyCloseAd fire only once until addFullScreenView clears it for
     * the next show.
     */
    protected volatile boolean isNativerOverClose;

    public BidAdBaseAdapter(Context context, config.PlatConfig adzConfig, config.AdPlatConfig2 adPlatConfig,
                            listener.AdEventListener myRequestListener) {

        ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = myRequestListener;

        mHandler = new Handler(Looper.getMainLooper());
        mStopLoad = false;
    }

    /**
     * Fires getReqOutTime() after the request starts unless a success or failure removes it first.
     * If the state has already left REQUEST, it only does the bid bookkeeping.
     */
    private Runnable TimeDownRunnable = new Runnable() {

        @Override
        public void run() {
            // 没有结果
            if (!isBidding()) {
                recordAdReqInterReceiveMessage(false);
            }
            // A bidding adapter that has not bid by now is given a zero price so the auction does
            // not keep waiting for it.
            if (isBidding() && !isPreLoadBid()) {
                isTimeOut = true; // 完全是超时
                setBidAdPrice(0);
                if (coreListener != null) {
                    coreListener.onBidPrice(BidAdBaseAdapter.this);
                }
            }
            if (mState != STATE_REQUEST) {
                return;
            }
            setLoadFail("time out");

            // For C2S without a preloaded bid, no failure callback is sent; requestC2STimeOut
            // handles the late result instead.
            if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                recordAdReqInterReceiveMessage(false);
                // The adapter may keep the late ad for a later request.
                requestC2STimeOut();
                return;
            }
            reportTimeOutFail();
            if (coreListener != null) {
                coreListener.onReceiveAdFailed(BidAdBaseAdapter.this, "time out");
            }
            // Only S2S adapters are finished on timeout; other types keep their listener.
            if (getBiddingType() == AdsBidType.S2S) {
                finish();
            }
        }
    };

    /**
     * Posted by handleBidder for preloaded C2S bids; it marks the bid timed out, so any later
     * notifyBidPrice returns early, and reports a zero price.
     */
    private Runnable BidTimeDownRunnable = new Runnable() {

        @Override
        public void run() {
            // 没有结果
            isBidTimeOut = true; // 完全是超时
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(BidAdBaseAdapter.this);
            }
            recordAdReqInterReceiveMessage(false);
        }
    };


    @Override
    public void checkReceiveBidResult(boolean isSuccess, double price, String reason, Map<String, Object> cloneParams) {
        // receiveBidResult sets isReceiveBidResult, so repeated calls here process only the first
        // result.
        if (!isReceiveBidResult) {
            receiveBidResult(isSuccess, price, reason, cloneParams);
        }
    }

    @Override
    public void stopLoad() {
        mStopLoad = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public Double getShowNumPercent() {
        // Divides the show counter stored under the key adzId_platId_2 by the configured percent.
        return AdShowCounter.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_2") / adPlatConfig.percent;
    }

    @Override
    public boolean handle(int time) {

        setNewConfig();
        // For C2S without a preload, handle starts no load of its own; it reports the request and
        // a success (posted through the 500 ms rule) right away.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            reportRequestAd();
            notifyRequestAdSuccess();
            return false;
        }

        startLoadNativeOver();
        return false;

    }

    private void notifyAdSuccess() {
        mState = STATE_SUCCESS;
        mHandler.removeCallbacks(TimeDownRunnable);
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
        reportRequestAdScucess();
        canReportShow = true;
        if (getBiddingType() == AdsBidType.WTF) {
            setNumCount(1);
            recordAdReqInterReceiveMessage(true);
        }

    }

    public void notifyWFRequestAdSuccessWithTimeOut() {
        // Within the request timeout this is an ordinary success. After it, notifyAdSuccess runs
        // directly on the main thread and skips delaySuccess's state check, so a success arriving
        // after TimeDownRunnable set STATE_FAIL still reaches the listener. Example: timeout 5000
        // ms, elapsed 6200 ms, direct path.
        if(System.currentTimeMillis() - mFirstRequestTime < getReqOutTime()){
            notifyRequestAdSuccess();
            return;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            delaySuccessWithStateFail();
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    delaySuccessWithStateFail();
                }
            });
        }
    }

    private void delaySuccessWithStateFail() {
        notifyAdSuccess();
    }

    private void notifyOnReceiveAdFailed(final String reason) {
        // The failure is always delivered 300 ms later on the main thread, even when called from
        // it; only stopLoad can cancel it.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mState = STATE_FAIL;
                if (coreListener != null) {

                    coreListener.onReceiveAdFailed(BidAdBaseAdapter.this, reason);
                }
            }
        }, 300);
    }

    @Override
    public void addFullScreenView() {
        isNativerOverClose = false;
    }

    public void startLoadNativeOver() {
        mState = STATE_START;
        // Checked after STATE_START is set, so a stopped adapter ends in STATE_FAIL rather than
        // keeping its previous state.
        if (mStopLoad) {
            mState = STATE_FAIL;
            return;
        }

        // Non-bidding requests are gated by canReqInterAd, and WTF requests also by the show
        // limit; both fail without arming the timeout.
        if (!isBidding() && !canReqInterAd()) {
            notifyOnReceiveAdFailed("canReqInterAd false");
            return;
        }

        if (!canShowFourLimit() && getBiddingType() == AdsBidType.WTF) {
            notifyOnReceiveAdFailed("show four limit");
            return;
        }

        // Recorded before the timeout is posted, so the 500 ms rule and the timeout share one
        // starting point.
        mFirstRequestTime = System.currentTimeMillis();

        mState = STATE_REQUEST;

        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());

        ConsentUtil.getInstance().startAsyncTask(new Runnable() {

            @Override
            public void run() {
                // startRequestAd runs off the main thread. True means a load was launched and its
                // result will come through the notify methods, false means it could not start.
                if (startRequestAd()) {
                    if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                        notifyBidPriceRequest();
                    } else {
                        if (isCacheRequest()) {
                            reportRequestAd();
                        }
                    }
                    if (getBiddingType() == AdsBidType.WTF) {
                        setNumCount(0);
                    }
                } else {
                    // C2S reports whatever bid price is set, which is zero when called from
                    // handleBidder. The timeout is cancelled, and only non-bidding adapters get a
                    // failure callback.
                    if (getBiddingType() == AdsBidType.C2S) {
                        if (coreListener != null) {
                            coreListener.onBidPrice(BidAdBaseAdapter.this);
                        }
                    }
                    mHandler.removeCallbacks(TimeDownRunnable);
                    mState = STATE_FAIL;
                    if (!isBidding()) {
                        notifyOnReceiveAdFailed("start request fail");
                    }
                }
            }
        });

    }

    @Override
    public void finish() {
        // The subclass cache is cleared first; once coreListener is null, every later notification
        // skips the listener.
        onFinishClearCache();
        coreListener = null;
    }

    public void notifyRequestAdSuccess(double price) {
        notifyBidPrice(price);
    }

    @Override
    public void notifyRequestAdFail(final int code, final String msg) {
        long delayTime = 0;
        // The delay is a flat 500 ms, not the remainder: a failure 200 ms after the request starts
        // is delivered at about 700 ms. The same rule applies to success below.
        if (System.currentTimeMillis() - mFirstRequestTime < 500) {
            delayTime = 500;
        }
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                delayFail(code, msg);
            }
        }, delayTime);
    }

    @Override
    public void notifyRequestAdSuccess() {
        long delayTime = 0;
        if (System.currentTimeMillis() - mFirstRequestTime < 500) {
            delayTime = 500;
        }
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                delaySuccess();
            }
        }, delayTime);

    }

    private void delayFail(int code, String msg) {
        // A failure arriving after a timeout, a success or a stop is ignored.
        if (mState != STATE_REQUEST) {
            return;
        }

        mState = STATE_FAIL;
        mHandler.removeCallbacks(TimeDownRunnable);
        // For C2S without a preload, a load failure becomes a zero bid instead of a failure
        // callback.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(BidAdBaseAdapter.this);
            }
            recordAdReqInterReceiveMessage(false);
        } else {
            reportRequestAdFail(code, msg);
            if (coreListener != null) {
                coreListener.onReceiveAdFailed(BidAdBaseAdapter.this, msg);
            }
        }

        if (!isBidding()) {
            recordAdReqInterReceiveMessage(false);
        }
        setLoadFail("fail");
    }

    private void delaySuccess() {
        // A bidding adapter's success is accepted even after the state left REQUEST, for example
        // after TimeDownRunnable set STATE_FAIL.
        if (mState != STATE_REQUEST && !isBidding()) {
            return;
        }
        mState = STATE_SUCCESS;
        mHandler.removeCallbacks(TimeDownRunnable);
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(BidAdBaseAdapter.this);
        }
        // Load success is reported only for cache requests or bidding adapters.
        if (isCacheRequest() || isBidding()) {
            reportRequestAdScucess();
        }
        canReportShow = true;

        if (getBiddingType() == AdsBidType.WTF) {
            setNumCount(1);
            recordAdReqInterReceiveMessage(true);
        }
    }

    private void setLoadFail(String errorMsg) {
        mState = STATE_FAIL;
    }

    @Override
    public void notifyShowAd() {
        notifyShowAd(null, 0);
    }

    public void notifyShowAd(String tag, int time) {
        // Without a success since the last show, the show is neither reported nor forwarded.
        if (!canReportShow) {
            return;
        }
        canReportShow = false;
        if (coreListener != null) {
            coreListener.onShowAd(BidAdBaseAdapter.this);
        }
        reportShowAd(tag, time);
    }

    @Override
    public void notifyClickAd() {
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(BidAdBaseAdapter.this);
        }
    }

    @Override
    public void notifyCloseAd() {
        // Duplicate close events are dropped. The state returns to START so the adapter can load
        // again.
        if (isNativerOverClose) {
            return;
        }
        isNativerOverClose = true;

        mState = STATE_START;
        if (coreListener != null) {
            coreListener.onCloseAd(BidAdBaseAdapter.this);
        }

    }

    @Override
    public void notifyShowAdError(int errCode, String errMessage) {
        reportShowAdError(errCode, errMessage);
    }

    public abstract void onFinishClearCache();

    @Override
    public abstract void startShowAd();

    public abstract boolean startRequestAd();

    @Override
    public abstract boolean isLoaded();

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void requestTimeOut() {

    }


    /**
     * Default: no preloaded bid, so handleBidder reports no bid request and posts
     * BidTimeDownRunnable with zero delay for C2S.
     */
    protected BidRequest preLoadBid() {
        return null;

    }


    @Override
    public void receiveBidResult(boolean isSuccess, double price, String reason,
                                 Map<String, Object> cloneParams) {
        isReceiveBidResult = true;
        super.receiveBidResult(isSuccess, price, reason, cloneParams);

    }

    public void notifyBidPrice(double price) {
        // Ignored unless bidding and neither timeout has fired; C2S then cancels both timeouts,
        // since this price settles the request.
        if (!isBidding() || isBidTimeOut || isTimeOut) {
            return;
        }
        if (getBiddingType() == AdsBidType.C2S) {
            mHandler.removeCallbacks(BidTimeDownRunnable);
            mHandler.removeCallbacks(TimeDownRunnable);
        }

        setBidAdPrice(price);

        // Example: floor 1.0 and price 0.8 report success, then a lost result at 1.0 plus under
        // 0.01, and store price 0. Price 0 reports "price 0" and stores 0. Price 1.2 is kept as
        // is.
        if (price >= floorPrice) { // 满足底价，进行竞价
            notifyBidPriceRequestSuccess();
        } else { // 不满足底价
            if (price > 0) {
                notifyBidPriceRequestSuccess();
                receiveBidResult(false, floorPrice + Math.random() / 100, "wtf", new HashMap<>());
            } else {
                notifyReportBidPriceRequestFail("price 0");
            }

            price = 0;
            setBidAdPrice(price);
        }
        if (coreListener != null) {
            coreListener.onBidPrice(this);
        }
    }
    @Override
    public BidRequest handleBidder() {
        // Clears the timeout flag and price from any earlier round before a new bid starts.
        isBidTimeOut = false;
        setBidAdPrice(0); // 默认无效
        BidRequest bidRequest = preLoadBid();
        if (bidRequest != null) { // 有结果再上报
            notifyBidPriceRequest();
        }
        if (getBiddingType() == AdsBidType.C2S) {
            if (!isPreLoadBid()) {
                startLoadNativeOver();
            } else {
                // Preloaded C2S: the bid timeout fires at once when there is no preloaded bid,
                // otherwise after getReqOutTime(); for example 3000 ms yields a 3000 ms delay.
                int delay = 0;
                if (bidRequest != null) {
                    delay = getReqOutTime();
                }
                mHandler.postDelayed(BidTimeDownRunnable, delay);
            }
        }
        return bidRequest;

    }
}
