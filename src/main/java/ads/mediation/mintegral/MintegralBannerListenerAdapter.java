/*
 * Bridges banner SDK callbacks to the mediation banner listener, passing the stored adapter as the
 * source of each event. Load, impression and click events are also sent to ReportManager, tagged
 * with the placement id and reportExtra. The request id is read from the banner view on load
 * success and reused by the later impression and click reports, so those reports carry an id only
 * after a successful load.
 */
package ads.mediation.mintegral;

import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.ads.ReportManager;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

/**
 * Forwards banner SDK events to the mediation listener and sends reports through ReportManager.
 * Every forward is skipped when mediationListener is null.
 */
public class MintegralBannerListenerAdapter implements BannerAdListener {
    private final String TAG = MintegralBannerListenerAdapter.class.getSimpleName();
    private MediationBannerListener mediationListener;
    private MBBannerView bannerView;
    private MediationBannerAdapter mediationAdapter;
    /**
     * requestId stays null until onLoadSuccessed sets it; onLogImpression and onClick pass it to
     * their reports as it stands.
     */
    String placementId, requestId;

    private String reportExtra;


    public MintegralBannerListenerAdapter(MediationBannerListener mediationListener, MBBannerView bannerView, MediationBannerAdapter mediationAdapter, String placementId, String reportExtra) {
        this.mediationListener = mediationListener;
        this.bannerView = bannerView;
        this.mediationAdapter = mediationAdapter;
        this.placementId = placementId;
        this.reportExtra = reportExtra;
    }

    @Override
    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
        if (null != mediationListener) {
            // Read before the listener is notified, so the id is already stored when any
            // impression or click follows.
            requestId = bannerView.getRequestId();
            mediationListener.onAdLoaded(mediationAdapter);
            // The banner is made visible only after a successful load has been passed to the
            // listener.
            bannerView.setVisibility(View.VISIBLE);
            ReportManager.getInstance().reportRequestAdScucess(placementId, reportExtra);
        }
    }

    @Override
    public void onLoadFailed(MBridgeIds mBridgeIds, String errorMsg) {
        if (null != mediationListener) {
            // Code 0 is used, and the SDK message fills both the message and the domain.
            AdError adError = new AdError(0, errorMsg, errorMsg);
            mediationListener.onAdFailedToLoad(mediationAdapter, adError);
            // The report carries the fixed code -999 with the SDK message.
            ReportManager.getInstance().reportRequestAdError(placementId, -999, errorMsg, reportExtra);
        }
    }

    @Override
    public void onLogImpression(MBridgeIds mBridgeIds) {

        // Unlike the other events, this report is sent even when mediationListener is null, and no
        // listener call is made for impressions.
        ReportManager.getInstance().reportShowAd(placementId, requestId, reportExtra);
    }

    @Override
    public void onClick(MBridgeIds mBridgeIds) {
        if (null != mediationListener) {
            mediationListener.onAdClicked(mediationAdapter);
            ReportManager.getInstance().reportClickAd(placementId, requestId, reportExtra);
        }
    }

    @Override
    public void onLeaveApp(MBridgeIds mBridgeIds) {

        if (null != mediationListener) {
            mediationListener.onAdLeftApplication(mediationAdapter);
        }
    }

    @Override
    public void showFullScreen(MBridgeIds mBridgeIds) {

        if (null != mediationListener) {
            mediationListener.onAdOpened(mediationAdapter);
        }
    }

    @Override
    public void closeFullScreen(MBridgeIds mBridgeIds) {

        if (null != mediationListener) {
            mediationListener.onAdClosed(mediationAdapter);
        }
    }

    /**
     * Closing the banner causes neither a listener call nor a report.
     */
    @Override
    public void onCloseBanner(MBridgeIds mBridgeIds) {

    }
}
