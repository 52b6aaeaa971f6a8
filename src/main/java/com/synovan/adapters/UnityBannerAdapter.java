/*
 * Wraps Unity Ads 320x50 banners. startRequestAd reads the app id and placement id from adIdVals
 * and starts Unity SDK init if needed, returning false for that attempt. Once the SDK is ready, it
 * creates and loads a BannerView. The listener keeps the loaded view in loadAdView and reports
 * success, and startShowAd adds that view on the UI thread. onFinishClearCache destroys the
 * requested banner and drops the stored references.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.jh.utils.LogUtil;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityBannerAdapter extends BannerAdapterBase {
	public static final int ADPLAT_ID = 642;
	private BannerView mBannerView;
	/**
	 * Created once in the constructor and attached to each new BannerView; onFinishClearCache sets
	 * it to null.
	 */
	private BannerView.IListener mUnityBannerListener;
	private BannerView loadAdView;
	private String placementId = null;

	public UnityBannerAdapter(ViewGroup viewGroup, Context context, config.PlatConfig platConfig, config.AdPlatConfig2 adPlatConfig, listener.AdContext adContext) {
		super(viewGroup, context, platConfig, adPlatConfig, adContext);
		mUnityBannerListener = new BannerView.Listener() {
			@Override
			public void onBannerClick(BannerView bannerView) {
				log("onUnityBannerClick :");
				notifyClickAd();
			}

			@Override
			public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
				log("onUnityBannerUnloaded :");
				// The failure code passed on is the ordinal of Unity's error enum.
				notifyRequestAdFail(bannerErrorInfo.errorCode.ordinal(),bannerErrorInfo.errorMessage);
			}

			@Override
			public void onBannerLeftApplication(BannerView bannerView) {
				log("onBannerLeftApplication :");
				// Leaving the app is also reported as a click.
				notifyClickAd();
			}

			@Override
			public void onBannerLoaded(BannerView bannerView) {
				if (bannerView == null) return;
				log("onUnityBannerLoaded 请求成功:");
				// This is the view that startShowAd adds; success is reported only after it is
				// stored.
				loadAdView = bannerView;
				notifyRequestAdSuccess();
			}

			@Override
			public void onBannerShown(BannerView bannerView) {
				log("onBannerShown :");
				notifyShowAd();
			}
		};
	}

	private void log(String message){
		String tag = adPlatConfig.platId+ "------Unity Banner ";// 渠道Id
		LogUtil.LogDByDebug(tag + message);
	}

	@Override
	public void onFinishClearCache() {
		if (mUnityBannerListener != null) {
			mUnityBannerListener = null;
		}
		if (mBannerView != null) {
			mBannerView.setListener(null);
			mBannerView.destroy();
			mBannerView = null;
		}
		if (loadAdView != null) {
			loadAdView = null;
		}
	}

	@Override
	public boolean startRequestAd() {
		String adIdValsStr = adPlatConfig.adIdVals;
		String [] mArray = adIdValsStr.split(",");
		// For "a,b", "a" is the app id and "b" the placement; fewer than two parts returns false.
		if (mArray.length >= 2) {
			String appid = mArray[0];
			placementId = mArray[1];
			// While the SDK is not initialized, the request only starts init and fails, so a later
			// request does the loading.
			if (!UnityInitManager.getInstance().isInit()){
				UnityInitManager.getInstance().initSDK(ctx, appid, null);
				return false;
			}
			log("广告开始请求 placementId:" + placementId);
			mBannerView = new BannerView((Activity)ctx, placementId, new UnityBannerSize(320, 50));
			mBannerView.setListener(mUnityBannerListener);
			mBannerView.load();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void startShowAd() {
		log(" startShowAd ");
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity)ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Nothing is added until onBannerLoaded has stored a view.
					if(loadAdView != null) {
						addAdView(loadAdView);
					}
				}
			});
		}
	}
}
