/*
 * Extends the AppLovin MAX banner view to carry per-banner mediation state: platform id, floor
 * price, ecpm, callback flags, failure count and show details. A main-looper Handler schedules two
 * runnables. loadRunnable restarts the clock, arms the timeout and calls loadAd, while
 * timeOutRunnable tells the BannerRequestListener that the load timed out. postLoadRunnable and
 * postTimeOutRunnable each remove any pending copy before posting, so at most one of each is
 * queued. setEcpm derives the ecpm from a loaded ad, falling back to the floor price or the
 * showing banner's ecpm when a "Facebook" ad reports no revenue.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.ads.MaxAdView;
import com.common.common.utils.StringUtils;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.LogUtil;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class MaxJhBannerView extends MaxAdView {
    private final String TAG = "MaxJhBannerView ";
    private config.PlatConfig bannerConfig;
    /**
     * Start time of the current load, in milliseconds since the epoch and held as a double. The
     * constructor and each run of loadRunnable reset it.
     */
    private double bannerStartTime;
    // 平台id
    private volatile int platId = 0;
    /**
     * -1 means no floor price has been set. setEcpm substitutes the floor only when it is above
     * zero.
     */
    private volatile double floorPrice = -1;

    // banner show success callback
    private volatile boolean isBannerShowCallback;
    // revenueCallback success
    private volatile boolean isBannerRevenueCallback;
    /**
     * Bound to the main looper, so both runnables run on the UI thread whichever thread posts
     * them.
     */
    private volatile Handler handler;
    private final Runnable timeOutRunnable;

    private volatile boolean isLoadBanner;
    private long requestFailureCount = 0;
    private BannerRequestListener bannerRequestListener;

    //是否是FB渠道，并且原始价格返回的是0
    private volatile boolean isMetaErrorPrice;
    private volatile double ecpm;
    /**
     * Ecpm of the banner currently shown. setEcpm uses it as the last fallback when a zero
     * "Facebook" revenue arrives with no floor price.
     */
    private volatile double currentShowBannerEcpm;
    private volatile MaxAd maxBannerRevenueAd;
    private volatile boolean refreshNeedReportAdsRevenue;
    private String mBannerLoadName;
    private String creativeId;
    private int showType = -1;
    private final Runnable loadRunnable;
    private volatile MaxPriceBean bannerShowPlatJhPriceBean;
    private volatile boolean isExploreBanner;

    @Override
    public String toString() {
        return "MaxJhBannerView{" +
                ", platId=" + platId +
                ", floorPrice=" + floorPrice +
                ", isLoadBanner=" + isLoadBanner +
                ", requestFailureCount=" + requestFailureCount +
                ", isMetaErrorPrice=" + isMetaErrorPrice +
                ", ecpm=" + ecpm +
                ", currentShowBannerEcpm=" + currentShowBannerEcpm +
                ", mBannerLoadName='" + mBannerLoadName + '\'' +
                ", creativeId='" + creativeId + '\'' +
                ", showType=" + showType +
                '}';
    }

    public MaxPriceBean getBannerShowPlatJhPriceBean() {
        return bannerShowPlatJhPriceBean;
    }

    public void setBannerShowPlatJhPriceBean(MaxPriceBean bannerShowPlatJhPriceBean) {
        this.bannerShowPlatJhPriceBean = bannerShowPlatJhPriceBean;
    }

    public String getmBannerLoadName() {
        return mBannerLoadName;
    }

    public void setmBannerLoadName(String mBannerLoadName) {
        this.mBannerLoadName = mBannerLoadName;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public double getCurrentShowBannerEcpm() {
        return currentShowBannerEcpm;
    }

    public void setCurrentShowBannerEcpm(double showBannerEcpm) {
        this.currentShowBannerEcpm = showBannerEcpm;
    }

    public boolean isMetaErrorPrice() {
        return isMetaErrorPrice;
    }

    public double getEcpm() {
        return ecpm;
    }

    /**
     * Takes the ad's revenue as the ecpm, except when the network name is "Facebook" (ignoring
     * case) and revenue is zero or below. In that case isMetaErrorPrice is set and the floor price
     * is used, or the showing banner's ecpm when there is no floor. For example, revenue 0 with a
     * floor of 0.002 gives 0.002, and with a floor of -1 and a showing ecpm of 0.004 it gives
     * 0.004.
     */
    public void setEcpm(@NonNull MaxAd ad) {
        double revenue = ad.getRevenue();
        if (revenue <= 0 && "Facebook".equalsIgnoreCase(ad.getNetworkName())) {
            isMetaErrorPrice = true;
            if (floorPrice > 0) {
                revenue = floorPrice;
            } else {
                revenue = getCurrentShowBannerEcpm();
            }
        } else {
            // The flag is cleared for any other ad, so it always describes the latest call.
            isMetaErrorPrice = false;
        }
        ecpm = revenue;
    }

    public boolean isRefreshNeedReportAdsRevenue() {
        return refreshNeedReportAdsRevenue;
    }

    public void setRefreshNeedReportAdsRevenue(boolean refreshNeedReportAdsRevenue) {
        this.refreshNeedReportAdsRevenue = refreshNeedReportAdsRevenue;
    }

    public MaxAd getMaxBannerRevenueAd() {
        return maxBannerRevenueAd;
    }

    public void setMaxBannerRevenueAd(MaxAd maxBannerRevenueAd) {
        this.maxBannerRevenueAd = maxBannerRevenueAd;
    }

    public long getRequestFailureCount() {
        return requestFailureCount;
    }

    public void setRequestFailureCount(long requestFailureCount) {
        this.requestFailureCount = requestFailureCount;
    }

    public void addRequestFailureCount() {
        ++this.requestFailureCount;
    }

    public boolean isLoadBanner() {
        return isLoadBanner;
    }

    public void setLoadBanner(boolean loadBanner) {
        isLoadBanner = loadBanner;
    }

    public double getFloorPrice() {
        return floorPrice;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    public int getPlatId() {
        return platId;
    }

    public void setPlatId(int platId) {
        this.platId = platId;
    }

    public boolean isBannerShowCallback() {
        return isBannerShowCallback;
    }

    public void setBannerShowCallback(boolean bannerShowCallback) {
        isBannerShowCallback = bannerShowCallback;
    }

    public boolean isBannerRevenueCallback() {
        return isBannerRevenueCallback;
    }

    public void setBannerRevenueCallback(boolean bannerRevenueCallback) {
        isBannerRevenueCallback = bannerRevenueCallback;
    }

    public void setBannerRequestListener(BannerRequestListener bannerRequestListener) {
        this.bannerRequestListener = bannerRequestListener;
    }

    public boolean isExploreBanner() {
        return isExploreBanner;
    }

    public void setExploreBanner(boolean exploreBanner) {
        isExploreBanner = exploreBanner;
    }

    public MaxJhBannerView(String adUnitId, Context context, @NonNull config.PlatConfig bannerConfig, MaxAdViewConfiguration maxAdViewConfiguration) {
        super(adUnitId, maxAdViewConfiguration);
        this.bannerConfig = bannerConfig;
        // Setting the start time at construction gives it a value before the first load.
        bannerStartTime = System.currentTimeMillis();
        this.handler = new Handler(Looper.getMainLooper());

        // Each run restarts the clock, arms a timeout of skipOutTime seconds (8 becomes 8000.0
        // ms), then calls loadAd. Arming first makes the timeout cover the whole load.
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.LogDByDebug(" load Banner loadRunnable " + getPlatId());
                bannerStartTime = System.currentTimeMillis();
                postTimeOutRunnable(bannerConfig.skipOutTime * 1000.0);
                loadAd();
            }
        };

        // Reports the timeout to the listener if one is set; with no listener it does nothing.
        timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                if (bannerRequestListener != null) {
                    bannerRequestListener.requestTimeOut();
                }
            }
        };
    }

    public double getBannerStartTime() {
        return bannerStartTime;
    }

    public void setBannerStartTime(double bannerStartTime) {
        this.bannerStartTime = bannerStartTime;
    }

    /**
     * Removing first keeps at most one load pending. Posting again before the delay runs replaces
     * the earlier schedule.
     */
    public void postLoadRunnable(long intervalTime) {
        removeLoadRunnable();
        handler.postDelayed(loadRunnable, intervalTime);
    }

    public void postTimeOutRunnable(double adTimeOut) {
        LogUtil.LogDByDebug(" postTimeOutRunnable delayTime " + adTimeOut);
        // Re-arming restarts the timeout from now instead of stacking a second one.
        removeTimeOutRunnable();
        handler.postDelayed(timeOutRunnable, StringUtils.toLong(adTimeOut, 50000L));
    }

    public void removeLoadRunnable() {
        handler.removeCallbacks(loadRunnable);
    }

    /**
     * This is the only way in this class to cancel an armed timeout short of re-arming it. Without
     * this call, the timeout fires after its delay even if the load has already answered.
     */
    public void removeTimeOutRunnable() {
        handler.removeCallbacks(timeOutRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are first passed to DetectTouchUtils with the "com.applovin" tag. The result
        // returned is that of the normal dispatch.
        DetectTouchUtils.viewOnTouch("com.applovin", this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The floor is stored locally first so setEcpm can use it, then the same value is handed to
     * MaxFloorPriceHelper for this view.
     */
    public void setBannerBackFloorPriceToMax(double floorPrice) {
        this.setFloorPrice(floorPrice);
        MaxFloorPriceHelper.setBannerBackFloorPriceToMax(this, floorPrice);
    }

    /**
     * Receives the load timeout. It is called on the main thread, since timeOutRunnable is posted
     * to the main-looper handler.
     */
    public interface BannerRequestListener {
        void requestTimeOut();
    }
}
