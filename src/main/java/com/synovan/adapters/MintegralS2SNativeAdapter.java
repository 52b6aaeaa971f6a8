/*
 * Serves Mintegral native ads through a server-to-server bid. preLoadBid builds a bid request from
 * the comma-separated adIdVals (appId, key, unitId) and the buyer UID. onBidResult keeps the
 * returned payload and reports its price, and receiveBidResult passes the win or loss on with the
 * bid's notice URLs. startRequestAd creates an MBBidNativeHandler on the UI thread and loads the
 * payload. The listener checks the first campaign, downloads its image with Volley, builds a
 * NativeAdContainer and only then reports success. startShowAd renders that container, and
 * onFinishClearCache cancels the image request and releases the handler. The fields mPayload,
 * campaign, natGameAdContainer and mMBNativeHandler carry state between these steps.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.UserApp;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

public class MintegralS2SNativeAdapter extends BaseNativeAdapter {

	public static final int ADPLAT_S2S_ID = 136;// 渠道ID
	/**
	 * Set by onBidResult; receiveBidResult reports nothing while it is null.
	 */
	private bidding.BidResult resultBidder;
	private String mAppid;
	private String mUnitid;
	/**
	 * The bid payload; startRequestAd issues bidLoad only when this is non-empty.
	 */
	private String mPayload;

	private VolleySingleton mSingleton;
	private ImageRequest mMediaRequest;
	/**
	 * Built only after the campaign image downloads; startShowAd renders nothing while it is null.
	 */
	private NativeAdContainer natGameAdContainer = null;
	private Campaign campaign = null;

	private MBBidNativeHandler mMBNativeHandler;

	public MintegralS2SNativeAdapter(RelativeLayout rootView, Context ctx, config.PlatConfig adzConfig, config.AdPlatConfig2 adPlatConfig, listener.AdEventListener coreListener) {
		super(rootView, ctx, adzConfig, adPlatConfig, coreListener);
	}

	private void log(String message){
		String tag = adPlatConfig.platId+ "------Mintegral S2S Native ad ";// 渠道Id
		LogUtil.LogDByDebug(tag + message);
	}

	@Override
	public void onBidResult(bidding.BidResult resultBidder) {
		log(" onBidResult");
			this.resultBidder = resultBidder;
			mPayload = resultBidder.getPayLoad();
			notifyBidPrice(this.resultBidder.getPrice());
			log(" onBidResult mPayload "+mPayload);
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		// ctx is always cast to Activity. Cleanup runs on the UI thread, including while the
		// activity is finishing.
		if (ctx != null) {
			((Activity) ctx).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mMediaRequest != null){
						mMediaRequest.cancel();
					}
					if(mMBNativeHandler != null) {
						mMBNativeHandler.bidRelease();
						mMBNativeHandler.setAdListener(null);
					}
				}
			});
		}
	}

	@Override
	protected bidding.BidRequest preLoadBid(){
		log(" preLoadBid");
		String adIdValsStr = adPlatConfig.adIdVals;
		String [] mArray = adIdValsStr.split(",");
		if (mArray.length < 3) {
			return null;
		}
		mAppid = mArray[0];
		mUnitid = mArray[2];
		if (TextUtils.isEmpty(mUnitid)) {
			return null;
		}
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return null;
		}
		if (!MintegralSdkManager.getInstance().isInit()) {
			MintegralSdkManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals,null);
			return null;
		}
		String buyerUid = BidManager.getBuyerUid(ctx);
		log(" preLoadBid buyerid "+buyerUid);
		return new bidding.BidRequest()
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
	public void receiveBidResult(boolean isWinner, double losePrice, String lossReason, Map<String, Object> extras) {
		super.receiveBidResult(isWinner, losePrice, lossReason, extras);
		if(resultBidder == null) return;
		notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), losePrice, lossReason);
	}

	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		String adIdValsStr = adPlatConfig.adIdVals;
		String [] mArray = adIdValsStr.split(",");
		// Same layout as in preLoadBid: index 0 is the app id and index 2 the unit id.
		if (mArray.length < 3) {
			return false;
		}
		String appId = mArray[0];
		String appKey = mArray[1];
		String unitId = mArray[2];
		log(" unitid: " + unitId);
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
			return false;
		}
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}

		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A new handler is created for each request and replaces any earlier one in
				// mMBNativeHandler.
				Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);
				properties.put("ad_num", 1);
				properties.put("videoSupport", true);
				mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
				mMBNativeHandler.setAdListener(mNativeAdListener);
				// Without a payload the handler exists but no load is started, so no listener
				// callback follows.
				if (mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)){
					mMBNativeHandler.bidLoad(mPayload);
				}
			}
		});
		return true;
	}

	@Override
	public void startShowAd(NativeAdContainer.AdShowParams showparams) {
		log(" startShowAd ");
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity)ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Showing does nothing until onAdLoaded and the image download have filled
					// campaign and natGameAdContainer.
					if (mMBNativeHandler == null || campaign == null || natGameAdContainer == null){
						return;
					}
					natGameAdContainer.render((Activity) ctx, showparams, new NativeAdContainer.RenderCallback() {
						@Override
						public void close(){
							log(" close ");
							// Closing clears the cache before the close is reported.
							onFinishClearCache();
							notifyCloseAd();
						}

						@Override
						public void onRenderFailure(){
							log(" onRenderFailure ");
							notifyShowAdError(-999," onRenderFailure ");
						}

						@Override
						public void onRenderSuccess(NativeAdContainer.Builder builder){
							// After a successful render, the handler registers the rendered layout
							// for the loaded campaign.
							mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(),campaign);
						}
					},rootView);
				}
			});
		}
	}

	private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
		@Override
		public void onAdLoaded(List<Campaign> campaigns, int i) {
			log("onAdLoaded");
			// A load that arrives after the base class timeout is reported as a failure.
			if (campaigns == null || campaigns.isEmpty() || isTimeOut){
				log("素材加载错误");
				notifyRequestAdFail(-999,"素材加载错误");
				return;
			}
			// Only the first campaign is used, in line with ad_num 1 above.
			campaign = campaigns.get(0);
			if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
				log("素材加载错误");
				notifyRequestAdFail(-999,"素材加载错误");
				return;
			}
			if (TextUtils.isEmpty(campaign.getImageUrl())) {
				notifyRequestAdFail(-999,"url is null");
				return;
			}

			String title = campaign.getAppName();
			String subTitle = campaign.getAppDesc();
			String actionTitle = campaign.getAdCall();
			// A null call-to-action gets the text "look"; an empty string is kept as is.
			if (actionTitle == null){
				actionTitle = "look";
			}

			if (mMBNativeHandler != null) {
				String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
				log("creativeId:" + creativeId);
				setCreativeId(creativeId);
			}
			// onAdLoaded returns here without reporting a result if the activity has gone.
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			TextView titleTV = new TextView(ctx);
			titleTV.setText(title);
			TextView actionTV = new TextView(ctx);
			actionTV.setText(actionTitle);
			mSingleton = VolleySingleton.getInstance(UserApp.curApp());
			if (mSingleton == null){
				notifyRequestAdFail(-999,"onRenderFail");
				return;
			}
			// The image is requested as a square 15% of the screen width, for example 162x162 on a
			// 1080-pixel-wide screen, decoded as RGB_565.
			mMediaRequest = new ImageRequest(campaign.getImageUrl(),
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap){
							log(" onResponse "+bitmap);
							// Checked again because the download finishes asynchronously, after a
							// timeout or after the activity has closed.
							if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || bitmap == null || campaign == null){
								notifyRequestAdFail(-999," error ");
								return;
							}
							ImageView image = new ImageView(ctx);
							image.setScaleType(ImageView.ScaleType.FIT_XY);
							image.setImageBitmap(bitmap);
							MBAdChoice mpa = new MBAdChoice(ctx);
							mpa.setCampaign(campaign);
							TextView descTV = null;
							if (!TextUtils.isEmpty(subTitle)){
								descTV = new TextView(ctx);
								descTV.setText(subTitle);
							}
							RelativeLayout natGameView = new RelativeLayout(ctx);
							natGameAdContainer = new NativeAdContainer.Builder()
									.setNativeAdLayout(natGameView)
									.setTitleView(titleTV)
									.setImageView(image)
									.setDescView(descTV)
									.setActionView(actionTV)
									.setDelayAddCloseButton(true)
									.build();
							// Success is reported only now, so a following startShowAd finds the
							// container ready.
							notifyRequestAdSuccess();
						}
					},
					(int) (CommonUtil.getScreenWidth(ctx) * 0.15),
					(int) (CommonUtil.getScreenWidth(ctx) * 0.15),
					ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error){
					log(" error "+error);
					// A failed image download fails the whole request.
					notifyRequestAdFail(-999,"onRenderFail");
				}

			}){

				// Overrides getBizName so it returns an empty string.
				public String getBizName() {
					return "";
				}
			};
			mSingleton.addToRequestQueue(mMediaRequest);
		}

		@Override
		public void onAdLoadError(String s) {
			log("onAdLoadError: "+s);
			notifyRequestAdFail(-999,s);
		}

		@Override
		public void onAdFramesLoaded(List<Frame> list) {
			log("onAdFramesLoaded");

		}

		@Override
		public void onAdClick(Campaign campaign) {
			log("onAdClick");
			notifyClickAd();
		}

		@Override
		public void onLoggingImpression(int i) {
			log("onLoggingImpression");
			// The SDK impression callback is what reports the ad as shown.
			notifyShowAd();
		}
	};
}
