/*
 * Plays a rewarded video through an ApiVideoView. startRequestAd turns the configured id string
 * into an app id and a placement id. It then either loads at once on the UI thread or, when the
 * resolved api id equals ApiSdkHelper.OFFLINE_API_ID, first initialises ApiOfflineAdsManager and
 * lets ApiVideoInitListener and LoadRunnable call loadAd once init succeeds. loadAd builds a new
 * view wired to videoEventListener, whose callbacks set mIsLoad and pass clicks, closes, playback
 * and reward events to the base class notify methods. isLoaded reports mIsLoad, which is reset at
 * each request and set true only by a success callback.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jh.utils.LogUtil;
import com.ixnovio.api.utils.ApiSdkHelper;
import com.ixnovio.api.utils.BannerEventListener;
import com.ixnovio.api.view.ApiVideoView;

import java.util.HashMap;

public class ApiVideoAdapter extends RewardedAdapterBase {

	/**
	 * Rebuilt at each request with the platform id in front, so this default prefix only appears
	 * in logs written before the first request.
	 */
	private String TAG = "AdvApi Video";
	public static final int ADPLAT_ID = 0;

	private ApiVideoView  mVideoView;

	private  boolean mIsLoad = false;
	public ApiVideoAdapter(Context ctx, config.PlatConfig adzConfig, config.AdPlatConfig2 adPlatConfig, listener.AdRequestListener2 listener) {
		super(ctx, adzConfig, adPlatConfig, listener);
	}


	@Override
	public void onFinishClearCache() {

	}

	@Override
	public void onPause() {
		if(null != mVideoView) {
			mVideoView.onPause();
		}
	}

	@Override
	public void onResume() {
		if(null != mVideoView) {
			mVideoView.onResume();
		}
	}

	@Override
	public boolean startRequestAd() {

		// Clears the creative id of the previous ad so that a new request does not carry it
		// forward.
		setCreativeId("");

		TAG = adPlatConfig.platId+"---Api Video---";
		log("广告开始");


		String adIdVals = adPlatConfig.adIdVals;
		String[] adIds = adIdVals.split(",");
		int platId = adPlatConfig.platId;
		// Ids above 10000 lose their last two digits before the checks below and the resolver see
		// them, e.g. 52101 / 100 = 521.
		if(platId > 10000){
			platId = platId / 100;
		}
		// For base id 521 the configured values are ignored and both app id and pid become "1".
		if(521 == platId){
			adIds = new String[2];
			adIds[0] = "1";
			adIds[1] = "1";
		}
		// For 528 and 532 the configuration holds only the placement, e.g. "abc" becomes appId "1"
		// and pid "abc".
		if(528 == platId || 532 == platId){
			adIds = new String[]{"1", adIds[0]};
		}

		// Reset before any asynchronous load starts, so isLoaded stays false until a new success
		// callback arrives.
		mIsLoad = false;
		// With fewer than two ids the method returns false and no load is started.
		if(adIds.length >= 2) {
			String appId = adIds[0];
			String pid = adIds[1];
			// ctx is cast to Activity, so this adapter needs an Activity context; a finishing
			// activity or an empty id also ends the request with false.
			if (ctx != null && !((Activity) ctx).isFinishing() && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pid)) {
				int[] id = ApiIdResolver.getApiIds(platId);
				int apiId = id[1];
				log("apiId : " + apiId);
				log("appid : " + appId);
				log("pid : " + pid);

				if(apiId == ApiSdkHelper.OFFLINE_API_ID) {
					// If the offline manager refuses new requests, the method returns false and no
					// callback follows.
					if(!ApiOfflineAdsManager.getInstance().canRequestAds()){
						return false;
					}
					// The listener holds apiId, pid and appId until init finishes, so the load
					// runs only after the SDK is ready.
					ApiOfflineAdsManager.getInstance().initSDK(ctx, null, new ApiVideoInitListener(this, apiId, pid, appId));
				} else {
					((Activity) ctx).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadAd(apiId, pid, appId);
						}
					});
				}

				// true only means a load was started; its outcome arrives later through
				// videoEventListener.
				return true;
			}
		}
		return false;
	}


	@Override
	public boolean isLoaded() {
		return mIsLoad;
	}

    @Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		// Load callbacks check isTimeOut and return early when it is set.
		finish();
	}


	@Override
	public void startShowAd() {
		// Without a loaded view nothing is shown and no error is reported.
		if(mVideoView != null && ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity)ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mVideoView.show();
				}
			});
		}
	}


	/**
	 * Each call builds a new view that replaces any earlier one.
	 */
	final void loadAd(int apiId, String pid, String appId) {
		mVideoView = new ApiVideoView(ctx, apiId, appId, pid, videoEventListener);
		mVideoView.load();
	}

	BannerEventListener videoEventListener =  new BannerEventListener() {
		@Override
		public void onClicked(View bannerView) {
			log(" 点击  ");
			notifyClickAd();
		}

		@Override
		public void onClosedAd(View bannerView) {
			if(ctx != null && !((Activity) ctx).isFinishing()){
				log(" 关闭视频");
				notifyCloseVideoAd();
			}
		}

		@Override
		public void onRecieveFailed(View bannerView, String error) {
			// Results that arrive after a timeout, or while the activity is finishing, are
			// ignored.
			if(isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
				return;
			}
			log(" 请求失败 "+error);
			mIsLoad = false;
			notifyRequestAdFail(-999,error);
		}

		@Override
		public void onRecieveSuccess(View bannerView,String creativeId,boolean isOnlineDeeplink) {
			if(isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
				return;
			}
			log(" 请求成功  ");
			mIsLoad = true;
			// The deeplink flag and creative id are stored before success is announced, so they
			// are already set when that notification is handled.
			setCanOnlineInstall(isOnlineDeeplink);
			setCreativeId(creativeId);
			notifyRequestAdSuccess();
		}

		@Override
		public void onDisplayed(View bannerView) {
			log(" 展示视频  ");
			notifyVideoStarted();
		}

		@Override
		public void onCompleted(View bannerView) {
			// Completion is reported twice, as completed and then as rewarded with an empty name.
			notifyVideoCompleted();
			notifyVideoRewarded("");
		}

		@Override
		public void onPlayChallengeStarted() {
			log(" onPlayChallengeStarted ");
			adsOnNewPlayableFirstTouchEvent();
		}

		@Override
		public void onPlayEndCardShown(boolean isWin) {
			log(" onPlayEndCardShown ");
			HashMap<String,Object> extras = new HashMap<>();
			// The end card counts as a click, with extras marking it playable and recording the
			// result, e.g. isWin true gives "win".
			extras.put("playable_level_complete",isWin?"win":"lose");
			extras.put("is_playable", 1);
			notifyClickAd(extras);
		}

		@Override
		public void onAdPlay() {
			log(" onAdPlay ");
			HashMap<String,Object> extras = new HashMap<>();
			extras.put("is_playable", 1);
			notifyClickAd(extras);
		}

		@Override
		public void onSpreadPrepareClosed() {

		}
	};



    final void log(String msg) {
        LogUtil.LogDByDebug( TAG + msg);
    }

}
