/*
 * Runs a server-to-server bid for a Mintegral banner and then loads and shows the winning
 * creative. preLoadBid reads the comma-separated adIdVals, with the app id at index 0 and the unit
 * id at index 2, and builds a BidRequest that carries the SDK buyer uid. onBidResult keeps the
 * returned payload and reports the price. startRequestAd then builds the banner view on the UI
 * thread and loads it from that payload, and startShowAd attaches the view to rootView. The calls
 * must come in that order, because startRequestAd depends on mUnitid and mPayload, which only the
 * earlier steps set; resume, pause and clear-cache calls are forwarded to the current view.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import listener.AdContext;
import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import config.AdPlatConfig2;
import config.PlatConfig;

import java.util.Map;

public class MintegralS2sBannerAdapter extends BannerAdapterBase {
    public final static int ADPLAT_S2S_ID = 789;

    /**
     * Created again on each startRequestAd run on the UI thread; every later method checks it for
     * null before use, because it stays null until that runnable has run.
     */
    private MBBannerView mMBBannerView;
    /**
     * Set only by preLoadBid from index 2 of adIdVals, and the banner view in startRequestAd is
     * initialised with this value.
     */
    private String mUnitid;
    /**
     * Bid payload from onBidResult; while it is null or empty, startRequestAd still returns true
     * but never calls loadFromBid, so no load callback arrives.
     */
    private String mPayload;
    private String mAppid;
    /**
     * Stays null until onBidResult runs; while it is null, receiveBidResult sends no win or loss
     * URLs.
     */
    private BidResult resultBidder;

    public MintegralS2sBannerAdapter(ViewGroup rootView, Context context,
                                     PlatConfig adzConfig,
                                     AdPlatConfig2 adPlatConfig,
                                     AdContext listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Banner " + msg);
    }

    /**
     * Returning null means no bid takes place this round. That happens with fewer than three ids,
     * an empty unit id, a missing or finishing activity, or an SDK that is not yet initialised.
     * For example, "a,b,c" bids with app id a and unit c, while "a,b" returns null.
     */
    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String adIdVals = adPlatConfig.adIdVals;
        String[] adIdValArr = adIdVals.split(",");
        if (adIdValArr.length < 3) {
            return null;
        }
        mAppid = adIdValArr[0];
        mUnitid = adIdValArr[2];
        // ctx is cast to Activity without a check, so this path requires an Activity context.
        if (TextUtils.isEmpty(mUnitid) || ctx == null ||
                ((Activity) ctx).isFinishing()) {
            return null;
        }

        // Initialisation starts here with no listener and this call returns null, so only a later
        // preLoadBid, after init completes, can produce a bid.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The buyer uid from the bidding SDK becomes the request token.
        String buyerUid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerUid);
        return new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(StringUtils.intToString(15))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerUid)
                .setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void onBidResult(BidResult bidder) {
        log(" onBidResult");
        this.resultBidder = bidder;
        // The payload is stored before the price is forwarded, so it is ready when the mediation
        // layer calls startRequestAd.
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void receiveBidResult(boolean isWinned, double secondPrice, String ADSource, Map<String, Object> ext) {
        // The base class handles the result first; the nurl and lurl from the stored bid are then
        // passed on with the second price.
        super.receiveBidResult(isWinned, secondPrice, ADSource, ext);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWinned, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice, ADSource);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdVals = adPlatConfig.adIdVals;
        String[] adIdArr = adIdVals.split(",");
        // For example, "a,b" returns false with nothing created.
        if (adIdArr.length < 3) {
            return false;
        }

        String appID = adIdArr[0];
        String appKey = adIdArr[1];
        String unitid = adIdArr[2];

        log(" unitid: " + unitid);

        // appID is the same index 0 entry that preLoadBid sends as the app id. Index 1 is read
        // but only appID and unitid are checked.
        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(unitid) || ctx == null ||
                ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int screenW = CommonUtil.getScreenWidth(UserAppHelper.getApplication());
                int screenH = CommonUtil.getScreenHeight(UserAppHelper.getApplication());
                mMBBannerView = new MBBannerView(ctx);
                // landscape uses a fixed 320x50 banner, portrait spans the screen width
                if (screenW > screenH) {
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", mUnitid);
                } else {
                    mMBBannerView.init(new BannerSize(5, CommonUtil.getScreenWidth(ctx), CommonUtil.dpToPx(ctx, 56.0F)), "", mUnitid);
                }
                // The SDK close button is hidden, so onCloseBanner is the only path in this class
                // to notifyCloseAd.
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);
                mMBBannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                        log("onLoadSuccessed");
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onLoadFailed(MBridgeIds mBridgeIds, String reason) {
                        log("onLoadFailed: " + reason);

                        // The SDK gives no numeric code, so -999 is sent with its reason text.
                        notifyRequestAdFail(-999, reason);
                    }

                    @Override
                    public void onLogImpression(MBridgeIds mBridgeIds) {
                        log("onLogImpression");
                        // The show is reported on the SDK impression, not when startShowAd
                        // attaches the view.
                        notifyShowAd();
                    }

                    @Override
                    public void onClick(MBridgeIds mBridgeIds) {
                        log("banner Clicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onLeaveApp(MBridgeIds mBridgeIds) {
                        log("banner onLeaveApp");
                    }

                    @Override
                    public void showFullScreen(MBridgeIds mBridgeIds) {
                        log("banner showFullScreen");
                    }

                    @Override
                    public void closeFullScreen(MBridgeIds mBridgeIds) {
                        log("banner closeFullScreen");
                    }

                    @Override
                    public void onCloseBanner(MBridgeIds mBridgeIds) {
                        log(" onCloseBanner");
                        notifyCloseAd();
                    }
                });
                // Loading happens only from the stored bid payload; there is no non-bid load path.
                if (mMBBannerView != null && !TextUtils.isEmpty(mPayload)) {
                    mMBBannerView.loadFromBid(mPayload);
                }


            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // A finishing activity leaves rootView untouched.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    // Clearing rootView first leaves this banner as its only child.
                    rootView.removeAllViews();
                    RelativeLayout.LayoutParams adParams;
                    int screenW = CommonUtil.getScreenWidth(UserAppHelper.getApplication());
                    int screenH = CommonUtil.getScreenHeight(UserAppHelper.getApplication());
                    // This follows the same orientation split as startRequestAd: 320x50 dp in
                    // landscape, and full width by 56 dp in portrait.
                    if (screenW > screenH) {
                        adParams = new RelativeLayout.LayoutParams(
                                CommonUtil.dpToPx(UserAppHelper.getApplication(), 320.0F),
                                CommonUtil.dpToPx(UserAppHelper.getApplication(), 50.0F));
                    } else {
                        adParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                CommonUtil.dpToPx(UserApp.curApp(), 56.0F));
                    }

                    // The banner is centred in rootView in both orientations.
                    adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    if (mMBBannerView != null) {
                        // The SDK request id is recorded as the creative id before the view is
                        // attached.
                        String creativeId = mMBBannerView.getRequestId();
                        log("creativeId:" + creativeId);
                        setCreativeId(creativeId);
                        mMBBannerView.setLayoutParams(adParams);
                        rootView.addView(mMBBannerView);
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        if (null != mMBBannerView) {
            mMBBannerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (null != mMBBannerView) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (null != mMBBannerView) {
            // This releases the SDK resources of the current view only; a later startRequestAd
            // creates a new one.
            mMBBannerView.release();
        }
    }
}
