/*
 * Forwards interstitial events from the MBridge SDK to the AdMob mediation listener and reports
 * each event to ReportManager with the placement and ad unit ids. A load counts as done only when
 * resources finish loading, and at that point the handler's request id is captured. Later show and
 * click reports carry that request id. setPlacementId has to be called before events arrive, or
 * every report carries a null placement.
 */
package ad.interstitial;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.ads.ReportManager;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBInterstitialAdListener implements NewInterstitialListener {

    MBNewInterstitialHandler        handler;
    /**
     * Stays null until onResourceLoadSuccess fills it, so a show or click reported before any load
     * sends null.
     */
    String requestId;// 当前请求id用于统计
    String className = getClass().getName();

    private String adUnitId;
    private String placementId;
    private MediationInterstitialListener listener;
    private MediationInterstitialAdapter adapter;

    public MBInterstitialAdListener(MediationInterstitialListener listener, MBNewInterstitialHandler handler, MediationInterstitialAdapter adapter, String adUnitId) {
        this.handler = handler;
        this.listener = listener;
        this.adapter = adapter;
        this.adUnitId = adUnitId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onEndcardShow(MBridgeIds mBridgeIds) {



    }
    @Override
    public void onVideoComplete(MBridgeIds mBridgeIds) {



    }
    @Override
    public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
        // The report is sent before the mediation listener hears of the close.
        ReportManager.getInstance().reportCloseAd(placementId, adUnitId);//插屏关闭
        listener.onAdClosed(adapter);
    }
    @Override
    public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
        // Uses -999 as the error code for the report, the same code used for load failures.
        ReportManager.getInstance().reportShowAdAdError(placementId,-999,errorMsg,adUnitId);
    }
    @Override
    public void onAdShow(MBridgeIds mBridgeIds) {
        listener.onAdOpened(adapter);
        // The request id here is the one captured at the last resource load.
        ReportManager.getInstance().reportShowAd(placementId, requestId, adUnitId);//插屏打开
    }
    @Override
    public void onAdClicked(MBridgeIds mBridgeIds) {
        // The click is forwarded as leaving the application first, then as a click.
        listener.onAdLeftApplication(adapter);
        listener.onAdClicked(adapter);
        ReportManager.getInstance().reportClickAd(placementId, requestId, adUnitId);//插屏点击
    }
    /**
     * The mediation listener is told the ad is loaded from onResourceLoadSuccess, not here.
     */
    @Override
    public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {



    }
    @Override
    public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
        listener.onAdLoaded(adapter);
        // Read after onAdLoaded returns; a null handler keeps the previous requestId.
        if (handler!=null) requestId = handler.getRequestId();
        ReportManager.getInstance().reportRequestAdScucess(placementId, adUnitId);//插屏请求成功
    }
    @Override
    public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
        // The mediation error uses code 0 and the message as both message and domain, while the
        // report uses -999.
        listener.onAdFailedToLoad(adapter, new AdError(0, errorMsg, errorMsg));
        ReportManager.getInstance().reportRequestAdError(placementId,-999,errorMsg, adUnitId);//插屏请求失败
    }

    @Override
    public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

    }
}
