/*
 * Loads one Mintegral native campaign and turns it into a NativeAdContainer. startRequestAd reads
 * app id, app key and unit id from the comma-separated adIdVals and starts the SDK when needed.
 * loadNatGameAd builds an MBNativeHandler on the UI thread. The shared listener checks the first
 * campaign, downloads its image through Volley, builds the container and only then reports
 * success. startShowAd renders that container and registers its layout with the handler. The
 * handler, campaign, container and image request are shared fields that onFinishClearCache tears
 * down, and a close during rendering triggers that teardown too.
 */
package com.synovan.adapters;

import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdEventListener;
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
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

public class MintegralNativeAd extends BaseNativeAdapter {
    private static final String TAG = "------Mintegral Native ad ";
    public static final int ADPLAT_ID = 821;

    /**
     * Positions in the comma-separated adIdVals; ONLINE_CONFIG_SIZE is the minimum number of parts
     * startRequestAd accepts.
     */
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;
    private static final int ONLINE_CONFIG_UNITID = 2;
    private static final int ONLINE_CONFIG_SIZE = 3;
    private MBNativeHandler mMBNativeHandler;
    private NativeAdContainer natGameAdContainer = null;

    private ImageRequest mMediaRequest;

    private Campaign campaign;
    private VolleySingleton mSingleton;

    /**
     * One listener instance is reused by every handler that loadNatGameAd creates.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // Only the first campaign is used, which matches the ad_num of 1 set in loadNatGameAd.
            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            campaign = list.get(0);
            // A campaign counts as usable only with a non-empty app name and, below, a non-empty
            // image URL; each failure reports code -999.
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            String iconUrl = campaign.getImageUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }
            String title = campaign.getAppName();
            String desc = campaign.getAppDesc();
            String adCall = campaign.getAdCall();
            // Only null gets the default text; an empty call-to-action string is kept as it is.
            if (adCall == null) {
                adCall = "look";
            }
            // The creative id is read from the handler before the Activity check, so it is
            // recorded even when the load ends early.
            if(mMBNativeHandler != null){
                String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            // If the Activity is gone, the load ends without any success or failure notification.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            final TextView tvTitle = new TextView(ctx);
            tvTitle.setText(title);
            final TextView tvAction = new TextView(ctx);
            tvAction.setText(adCall);

            mSingleton = VolleySingleton.getInstance(UserApp.curApp());
            if (mSingleton == null) {
                notifyRequestAdFail(-999, "onRenderFail");
                return;
            }

            // The image is requested as a square 15% of the screen width, for example 1080 px wide
            // gives 162 by 162, decoded as RGB_565.
            mMediaRequest = new ImageRequest(campaign.getImageUrl(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    log(" onResponse " + response);
                    // A response that arrives after isTimeOut is set, or after the Activity or
                    // campaign is gone, is reported as a failure and no container is built.
                    if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || response == null || campaign == null) {
                        notifyRequestAdFail(-999, " error ");
                        return;
                    }
                    ImageView icon = new ImageView(ctx);
                    icon.setScaleType(ImageView.ScaleType.FIT_XY);
                    icon.setImageBitmap(response);

                    MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                    mbAdChoice.setCampaign(campaign);

                    // The description view is optional; when the text is empty, null is passed to
                    // the builder.
                    TextView desT = null;
                    if (!TextUtils.isEmpty(desc)) {
                        desT = new TextView(ctx);
                        desT.setText(desc);
                    }

                    RelativeLayout nativeView = new RelativeLayout(ctx);
                    natGameAdContainer = new NativeAdContainer.Builder()
                            .setNativeAdLayout(nativeView)
                            .setTitleView(tvTitle)
                            .setImageView(icon)
                            .setDescView(desT)
                            .setActionView(tvAction)
                            .setDelayAddCloseButton(true)
                            .build();
                    // Success is reported only after the image has arrived, so startShowAd finds
                    // the container already built.
                    notifyRequestAdSuccess();
                }
            }, (int) (CommonUtil.getScreenWidth(ctx) * 0.15), (int) (CommonUtil.getScreenWidth(ctx) * 0.15), ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    log(" error " + error);
                    notifyRequestAdFail(-999, "onRenderFail");
                }
            }) {
                public String getBizName() {
                    return "";
                }
            };

            // The image download runs through the application-wide Volley queue.
            mSingleton.addToRequestQueue(mMediaRequest);
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            notifyShowAd();
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");

        }
    };

    public MintegralNativeAd(RelativeLayout rootView, Context ctx, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener coreListener) {
        super(rootView, ctx, adzConfig, adPlatConfig, coreListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * The listener is detached before release so the released handler sends no more callbacks;
     * nulling it makes the other methods skip it.
     */
    private void releaseNativeHandler() {
        if (mMBNativeHandler != null) {
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler.release();
            mMBNativeHandler = null;
        }
    }


    @Override
    public void onFinishClearCache() {
        // Only a null ctx stops cleanup; a finishing Activity still gets its container destroyed
        // and its request cancelled.
        if (ctx == null) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (natGameAdContainer != null) {
                    natGameAdContainer.destory();
                }
                if (mMediaRequest != null) {
                    mMediaRequest.cancel();
                }
                releaseNativeHandler();
            }
        });
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始 ");
        String[] adPosInfoArr = adPlatConfig.adIdVals.split(",");
        // For example "a,b,c" passes, while "a,b" returns false without a load.
        if (adPosInfoArr.length < ONLINE_CONFIG_SIZE) {
            return false;
        }

        String appid = adPosInfoArr[ONLINE_CONFIG_APPID];
        String appkey = adPosInfoArr[ONLINE_CONFIG_APPKEY];
        String unitId = adPosInfoArr[ONLINE_CONFIG_UNITID];
        log(" unitid: " + unitId);

        // The app key is read but not checked for emptiness here.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (!MintegralSdkManager.getInstance().isInit()) {
            // The whole adIdVals string goes to initSDK; this call returns false, and a later call
            // loads once isInit reports true.
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }

        loadNatGameAd(unitId);
        return true;
    }

    private void loadNatGameAd(String unitId) {
        log("loadNatGameAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One campaign is requested, with video allowed.
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitId);
                properties.put("ad_num", 1);
                properties.put("videoSupport", Boolean.TRUE);
                // Any earlier handler is released first, so only the newest handler has the shared
                // listener attached.
                releaseNativeHandler();
                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }


    @Override
    public void startShowAd(NativeAdContainer.AdShowParams params) {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three must be present; the campaign and container exist only after a
                // successful load, and the handler can be cleared by onFinishClearCache.
                if (mMBNativeHandler != null && campaign != null && natGameAdContainer != null) {
                    natGameAdContainer.render((Activity) ctx, params, new NativeAdContainer.RenderCallback() {
                        @Override
                        public void close() {
                            log(" close ");
                            // Closing tears down the container, the image request and the handler
                            // before the close is reported.
                            onFinishClearCache();
                            notifyCloseAd();
                        }

                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");
                            notifyShowAdError(-999, " onRenderFailure ");
                        }

                        @Override
                        public void onRenderSuccess(NativeAdContainer.Builder builder) {
                            // The rendered layout is bound to the loaded campaign through the
                            // handler that loaded it.
                            mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(), campaign);
                        }
                    }, rootView);
                }
            }
        });
    }

}
