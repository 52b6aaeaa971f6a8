/*
 * Wraps a Mintegral banner view as a BannerAdapterBase ad source. startRequestAd parses the
 * comma-separated id string and starts SDK initialization when needed; otherwise loadAd builds,
 * sizes and loads an MBBannerView on the UI thread. Load, impression, click and close events
 * arrive through bannerAdListener and are forwarded to the base class notify methods, and
 * startShowAd then adds the loaded view to the layout. onPause and onResume pass the lifecycle to
 * the view, and onFinishClearCache detaches and releases it.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdContext;

public class MintegralBannerAdapter extends BannerAdapterBase{
	public static final int ADPLAT_ID = 661;
	private static String TAG = ADPLAT_ID+"------Mintegral Banner ";	
	
	private MBBannerView mMBBannerView;
	/**
	 * Forwards SDK banner events to the base class notify methods; only the load-success callback
	 * checks that the view still exists.
	 */
	BannerAdListener bannerAdListener = new BannerAdListener() {
		/*
         * 请求成功，view已经有数据
         */
		@Override
		public void onLoadSuccessed(MBridgeIds ids) {
			// A success callback that arrives after onFinishClearCache has released the view is
			// ignored instead of being reported.
			if(mMBBannerView == null){
				return;
			}
        	log("id: " + ids + " onAdLoadSuccess 请求成功");
			//设置creativeId
			String newCreativeId = mMBBannerView.getRequestId();
			log("creativeId:" +newCreativeId);
			setCreativeId(newCreativeId);
        	notifyRequestAdSuccess();
        }

        @Override
        public void onLoadFailed(MBridgeIds ids, String msg) {
			String hint = "id: " + ids + " onAdLoadFailed 请求失败  msg:"+ msg;
			log(hint);
			// Every SDK load failure is reported with the fixed code -999 and the SDK's own
			// message.
			notifyRequestAdFail(-999, msg);
        }
        
        //关闭广告区域
        @Override
        public void onCloseBanner(MBridgeIds ids) {
        	log("id: " + ids + " onAdDismissed 关闭广告");
        	notifyCloseAd();
        }
        
		// 广告已展示
        @Override
        public void onLogImpression(MBridgeIds ids) {
        	log("id: " + ids + " ==onLogImpression==");
			notifyShowAd();
        }
        
		//点击广告
        @Override
        public void onClick(MBridgeIds ids) {
        	log("id: " + ids + " onAdClicked 点击广告");
        	notifyClickAd();
        }
        
        @Override
        public void showFullScreen(MBridgeIds ids) {
        	log("id: " + ids + " ==showFullScreen==");
        }
        
		/**
		 * 全屏广告关闭的回调
		 * 
		 * @param ids
		 */
		@Override
		public void closeFullScreen(MBridgeIds ids) {
			 log("id: " + ids + " ==showFullScreen==");
		}
        
		// 离开应用回调
		@Override
		public void onLeaveApp(MBridgeIds ids) {
			 log("id: " + ids + " ==onLeaveApp==");
		}
	};
	
	public MintegralBannerAdapter(ViewGroup rootView, Context context, PlatConfig adzConfig,AdPlatConfig2 adPlatConfig,
			AdContext listener) {
		super(rootView, context, adzConfig,adPlatConfig ,listener);
	}
	
	/**
	 * Rebuilds the tag from the configured platId on each call, so log lines carry that id rather
	 * than ADPLAT_ID.
	 */
	private void log(String msg) {
		TAG = adPlatConfig.platId + "------Mintegral Banner ";	
		LogUtil.LogDByDebug(TAG +msg);
	}

	@Override
	public void onFinishClearCache() {
		if(bannerAdListener != null){
			bannerAdListener = null;
		}
		// The view is removed from its parent before release so the layout does not keep showing a
		// released view.
		if(rootView != null && mMBBannerView != null){
			rootView.removeView(mMBBannerView);	
		}
		if (mMBBannerView != null) {
			mMBBannerView.setBannerAdListener(null);
			mMBBannerView.release();
			mMBBannerView = null;
		}
	}
	
	@Override
	public void onPause() {
        if (mMBBannerView!= null) {  
        	mMBBannerView.onPause();  
        }  
	}
	
	@Override
	public void onResume() {
        if (mMBBannerView!= null) {  
        	mMBBannerView.onResume();  
        } 
	}
	
	@Override
	public boolean startRequestAd() {
		// adIdVals is read as appid,appkey,unitId; for "a,b,c" appid is "a" and unitId is "c", and
		// fewer than three fields fails the request.
		String ary[] = adPlatConfig.adIdVals.split(",");
		if (ary.length < 3) {
			return false;
		}
		String appid = ary[0];
		String appkey = ary[1];
		String unitId = ary[2];
		
		log(" unitid: "+unitId);
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitId)) {
			return false;
		}
		// ctx is cast to Activity here and in loadAd and startShowAd, so it must be an Activity
		// instance.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
		
	    // When the SDK is not initialized yet, initialization is started with the whole id string
	    // and this request returns false; a later request can load once isInit turns true.
	    boolean isInit	= MintegralSdkManager.getInstance().isInit();
		if (!isInit) {
			MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
			return false;
		}
		
		loadAd(unitId);
		return true;
	}
	
	/**
	 * Runs on the UI thread because it creates and configures a view; startRequestAd returns true
	 * before any result, which arrives later through bannerAdListener.
	 */
	private void loadAd(final String unitId){
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    //取得屏幕的分辨率，根据不同分辨率区分横竖屏广告请求
			    boolean isPortrait = false;
				int width = CommonUtil.getScreenWidth(UserAppHelper.getApplication());
				int height = CommonUtil.getScreenHeight(UserAppHelper.getApplication());
				// Screens wider than tall take the fixed 320x50 dp size below, all others take
				// full width at 56 dp height.
				if(width > height){
					isPortrait = true;
				}else{
					isPortrait = false;
				}
				
			    mMBBannerView = new MBBannerView(ctx);
			    RelativeLayout.LayoutParams rlp = null;
			    if(isPortrait){
			    	rlp = new RelativeLayout.LayoutParams(CommonUtil.dpToPx(UserAppHelper.getApplication(), 320.0f), CommonUtil.dpToPx(UserAppHelper.getApplication(), 50.0f));
			    }else{
			    	rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(UserAppHelper.getApplication(), 56.0f));
			    }
			    rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			    mMBBannerView.setLayoutParams(rlp);
            	if(isPortrait){
            		mMBBannerView.init(new BannerSize(4, 320, 50), "", unitId);
            	}else{
            		mMBBannerView.init(new BannerSize(5, CommonUtil.getScreenWidth(UserAppHelper.getApplication()), CommonUtil.dpToPx(UserAppHelper.getApplication(), 56.0f)), "", unitId);
            	}
            	// Close-button and refresh settings are applied before load so they hold for the
            	// first ad served.
            	mMBBannerView.setAllowShowCloseBtn(false);
            	mMBBannerView.setRefreshTime(0);
            	mMBBannerView.setBannerAdListener(bannerAdListener);
            	mMBBannerView.load();
			}
		});
	}
	

	@Override
	public void startShowAd() {
		// Showing only attaches the view that loadAd created; if no load has run, nothing is
		// added.
		log(" startShowAd ");
		if (ctx == null || ((Activity) ctx).isFinishing()) {
            return ;
        }
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//展现广告
				if(mMBBannerView != null){
					addAdView(mMBBannerView);
				}
			}
		});
	}
}
