package com.synovan.adapters;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleySingleton;
import com.common.common.UserAppHelper;
import com.jh.utils.AdPurchaseReporter;
import com.jh.utils.AdShowCounter;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.utils.AdsBidType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.statistics.StatisticHelper;
import bidding.BidRequest;
import bidding.BidResult;
import config.AdPlatConfig2;
import config.PlatConfig;
import config.VirIdsInfo;

/**
 * Root of every ad adapter: the zone and platform it serves, its request state, its bid (type,
 * price, result) and the reports of its requests and shows. The ad-type bases on it
 * (BidAdBaseAdapter and the bases built on that, BaseNativeAdapter) run the request and show;
 * the zone's core creates the adapter, sets its bid type and drives it through handle,
 * handleBidder, checkReceiveBidResult, startShowAd and finish.
 */
public abstract class AdapterBase {
    public static final int STATE_START = 0;
    public static final int STATE_REQUEST = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;
    /** Request timeout when neither the adapter nor the zone sets one. */
    private static final int DEFAULT_REQ_OUT_TIME = 10000;
    private static final int DEFAULT_SHOW_OUT_TIME = 10000;

    public Context ctx;
    public PlatConfig adzConfig;
    public AdPlatConfig2 adPlatConfig;
    protected volatile int mState = STATE_START;
    protected volatile boolean isTimeOut;
    protected volatile boolean isBidTimeOut;
    protected volatile boolean isReceiveBidResult;
    protected double floorPrice;
    protected boolean canReportData = true;
    protected boolean canReportBidding = true;
    protected String creativeId = "";
    private AdsBidType biddingType = AdsBidType.WTF;
    private double bidAdPrice;
    private int reqOutTime;
    private boolean canOnlineInstall;
    private boolean bidWin;
    private double losePrice;
    private String losePlat = "";
    private int numCount;
    private int maxPriceSuccessPlat;
    private double secondPriceMax;
    private double secondPriceBackUp;
    private int secondPriceAdzPlat;
    private boolean showFailMainPlat;
    /** The report types the creative info of an ad is fetched for; a click's also counts the ad's clicks. */
    static final int REPORT_TYPE_SHOW = 1;
    static final int REPORT_TYPE_CLICK = 13;

    // ---- what the core calls ----

    /** Starts the request; false when the adapter could not start one. */
    public abstract boolean handle(int requestType);

    /** Starts the bid: the request to send to the bidder (S2S, preloaded C2S), or null. */
    public abstract BidRequest handleBidder();

    public abstract void checkReceiveBidResult(boolean isWin, double price, String type, Map<String, Object> params);

    public abstract boolean isLoaded();

    public void startShowAd() {
    }

    /** Shows a native ad in the container the game gives (native adapters). */
    public void startShowAd(NativeAdContainer.AdShowParams params) {
    }

    public void finish() {
        onFinishClearCache();
    }

    public void stopLoad() {
    }

    public void addFullScreenView() {
    }

    public void switchRootView(View rootView) {
    }

    public Double getShowNumPercent() {
        return AdShowCounter.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_2") / adPlatConfig.percent;
    }

    public void setBiddingType(AdsBidType type) {
        biddingType = type;
    }

    public AdsBidType getBiddingType() {
        return biddingType;
    }

    public boolean isBidding() {
        return biddingType != AdsBidType.WTF;
    }

    /** The S2S bidder's answer to the request handleBidder gave. */
    public void onBidResult(BidResult result) {
    }

    /** The auction's outcome; every override calls this. */
    public void receiveBidResult(boolean isWin, double price, String type, Map<String, Object> params) {
        bidWin = isWin;
        if (!isWin) {
            losePrice = price;
            losePlat = type;
        }
        LogUtil.LogDByDebug(adPlatConfig.platId + " receiveBidResult win " + isWin + " price " + price + " " + type);
    }

    public boolean isBidWin() {
        return bidWin;
    }

    // ---- what the adapters override ----

    public abstract boolean startRequestAd();

    public abstract void onFinishClearCache();

    public void onPause() {
    }

    public void onResume() {
    }

    public void requestTimeOut() {
    }

    public void requestC2STimeOut() {
    }

    protected BidRequest preLoadBid() {
        return null;
    }

    protected boolean isPreLoadBid() {
        return false;
    }

    public int getShowOutTime() {
        return DEFAULT_SHOW_OUT_TIME;
    }

    public double getSDKPrice() {
        return 0;
    }

    public HashMap<String, Object> getExtraReportParameter() {
        return new HashMap<>();
    }

    public HashMap<String, Object> getExtraCreativeInfo(int type) {
        return new HashMap<>();
    }

    public Integer getMaxExchangePlatId() {
        return null;
    }

    public String getLoadNetWorkName() {
        return "";
    }

    protected String getAdNetworkName() {
        return "";
    }

    protected int getMediationType() {
        return 0;
    }

    public boolean isCacheRequest() {
        return true;
    }

    public boolean isRequestAndLoad() {
        return false;
    }

    protected VirIdsInfo getAdNetworkConfig() {
        return null;
    }

    // ---- what the adapters tell (the ad-type bases carry them to the core) ----

    public abstract void notifyRequestAdSuccess();

    public abstract void notifyRequestAdFail(int code, String message);

    public abstract void notifyShowAd();

    public abstract void notifyShowAdError(int code, String message);

    public abstract void notifyClickAd();

    public abstract void notifyCloseAd();

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId == null ? "" : creativeId;
    }

    /** The win or loss notice of an S2S bid, with the price put into the URL. */
    public void notifyDisplayWinner(boolean isWin, String nurl, String lurl, double price, String reason) {
        sendNotice(isWin ? nurl : lurl, price);
    }

    /** The billing notice when the won ad shows. */
    public void notifyAdDisplay(String burl, double price) {
        sendNotice(burl, price);
    }

    public void notifyBidPriceHeigh() {
        report("bid_price_high");
    }

    // ---- prices, counts and timeouts ----

    public void setBidAdPrice(double price) {
        bidAdPrice = price;
    }

    /** The price this adapter's ad counts with: its bid, else the platform's configured price. */
    public double getAdPrice() {
        return isBidding() ? bidAdPrice : adPlatConfig.price;
    }

    public double getConfigAdPrice() {
        return adPlatConfig.price;
    }

    public double getBidOrWfFloorPrice() {
        return isBidding() ? floorPrice : adPlatConfig.price;
    }

    public double getLosePrice() {
        return losePrice;
    }

    public String getLosePlat() {
        return losePlat;
    }

    /** The second price inside MAX when it was told, else the price this ad beat. */
    public double getMaxSecondPrice() {
        return secondPriceMax > 0 ? secondPriceMax : losePrice;
    }

    public double getMaxSecondPriceBackUp() {
        return secondPriceBackUp > 0 ? secondPriceBackUp : losePrice;
    }

    public void setSecondPriceMax(double max, double backUp, int adzPlat) {
        secondPriceMax = max;
        secondPriceBackUp = backUp;
        secondPriceAdzPlat = adzPlat;
    }

    public void setMaxPriceSuccessPlat(int platId) {
        maxPriceSuccessPlat = platId;
    }

    /** The platform a MAX ad's price counts under: the mediated network's virtual one, else this platform. */
    public int getMaxPricePlatId(VirIdsInfo virIds) {
        return virIds != null ? virIds.platformId : adPlatConfig.platId;
    }

    public int getMaxPriceAdzPlat(VirIdsInfo virIds) {
        return virIds != null ? virIds.adzPlat : 0;
    }

    /** Whether a show failure is the main platform's own (not a mediated network's). */
    public void setShowFailMainPlat(boolean mainPlat) {
        showFailMainPlat = mainPlat;
    }

    /** The zone's rotation and the shown ad's creative on a purchase report. */
    public void fillAdQualityReportContext(AdPurchaseReporter.PurchaseReportData data) {
        data.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        data.setCreativeId(creativeId);
    }

    public void setReqOutTime(int ms) {
        reqOutTime = ms;
    }

    public int getReqOutTime() {
        if (reqOutTime > 0) {
            return reqOutTime;
        }
        return adzConfig != null && adzConfig.reqOutTime > 0 ? adzConfig.reqOutTime * 1000 : DEFAULT_REQ_OUT_TIME;
    }

    public void setCanOnlineInstall(boolean canOnlineInstall) {
        this.canOnlineInstall = canOnlineInstall;
    }

    public void setNumCount(int count) {
        numCount = count;
        if (count > 0) {
            AdShowCounter.getInstance().addNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_2");
        }
    }

    public boolean canReqInterAd() {
        return true;
    }

    public boolean canShowFourLimit() {
        return true;
    }

    public void setNewConfig() {
        isTimeOut = false;
        isReceiveBidResult = false;
        bidWin = false;
    }

    public void setRotaRequestTime() {
    }

    // ---- reports (the statistics pipe) ----

    public void reportRequestAd() {
        report("request");
    }

    public void reportRequestAdScucess() {
        report("request_success");
    }

    public void reportRequestAdFail(int code, String message) {
        report("request_fail");
    }

    public void reportTimeOutFail() {
        report("request_timeout");
    }

    public void reportShowAd(String key, int showNum) {
        report("show", getExtraCreativeInfo(REPORT_TYPE_SHOW));
    }

    public void reportShowAdError(int code, String message) {
        report(showFailMainPlat ? "show_fail_main" : "show_fail");
    }

    public void reportClickAd() {
        report("click", getExtraCreativeInfo(REPORT_TYPE_CLICK));
    }

    public void reportChildBidRequest() {
        report("bid_request");
    }

    public void reportUnionBidRequest() {
        report("bid_request");
    }

    public void reportUnionRequest() {
        report("request");
    }

    public void reportUnionBidRequestSuccess(double price) {
        report("bid_request_success");
    }

    public void reportAdvPrice(String price, int type) {
    }

    public void reportUnionAdvPrice(String price) {
    }

    public void notifyBidPriceRequest() {
        report("bid_request");
    }

    public void notifyBidPriceRequestSuccess() {
        report("bid_request_success");
    }

    public void notifyReportBidPriceRequestFail(String message) {
        report("bid_request_fail");
    }

    public void recordAdReqInterReceiveMessage(boolean success) {
    }

    public void reportMaxBidPriceRequestSuccess(int platId, String childPlacementId, String adUnitId) {
        report("max_price_success");
    }

    public void reportFilledValueEvent(String networkName, String childPlacementId, double revenue) {
        report("filled_value");
    }

    protected void report(String event) {
        report(event, null);
    }

    /** Reports the event with the zone, platform and creative, and the ad's creative info if any. */
    protected void report(String event, HashMap<String, Object> creativeInfo) {
        if (!canReportData || adzConfig == null || adPlatConfig == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("adzCode", adzConfig.adzCode);
        params.put("adzType", adzConfig.adzType);
        params.put("platId", adPlatConfig.platId);
        params.put("creativeId", creativeId);
        if (creativeInfo != null) {
            params.putAll(creativeInfo);
        }
        StatisticHelper.onEvent(UserAppHelper.getApplication(), "ad_" + event, params);
    }

    private static void sendNotice(String url, double price) {
        if (url == null || url.isEmpty()) {
            return;
        }
        String target = VolleySingleton.rewriteUrl(url.replace("${AUCTION_PRICE}", String.valueOf(price)));
        if (target == null) {
            return;
        }
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.getResponseCode();
            } catch (Exception e) {
                LogUtil.LogE("bid notice failed " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }, "ad-notice").start();
    }
}
