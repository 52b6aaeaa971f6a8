/*
 * Drives one self-rendered ad load through the states start, request, success and fail, and
 * reports each outcome to an AdEventListener through a Handler on the main looper. handleBidder
 * opens a bid round: it asks preLoadBid for a prefetched request and, for C2S, either arms
 * BidTimeDownRunnable or starts a real load at once. handle then either replays an earlier result
 * or starts loading. startLoadNatGameAd arms TimeDownRunnable and hands startRequestAd to
 * ConsentUtil's async task. The subclass answers through notifyBidPrice, notifyRequestAdSuccess or
 * notifyRequestAdFail, which cancel the timers and tell the listener; canReportShow lets a
 * successful load report at most one show.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import bidding.BidRequest;
import com.jh.utils.AdShowCounter;
import com.jh.utils.ConsentUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.utils.AdsBidType;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 自渲染
 *
 */
public abstract class BaseNativeAdapter extends AdapterBase {

	/**
	 * Replaced by switchRootView, which casts whatever View it gets to RelativeLayout.
	 */
	protected RelativeLayout rootView;
	protected AdEventListener coreListener;
	/**
	 * All timers and delayed listener callbacks are posted here, so they run on the main thread
	 * and removeCallbacks can cancel them.
	 */
	protected Handler mHandler;
	/**
	 * Set true by notifyAdSuccess and cleared by the first notifyShowAd, so repeated show
	 * callbacks are reported once per load.
	 */
	private boolean canReportShow = false;
	/**
	 * Set only when startLoadNatGameAd sends a request; if it is still zero, the elapsed time
	 * looks huge and no extra delay is added to results.
	 */
	private long mFirstRequestTime;

	
	public BaseNativeAdapter(RelativeLayout rootView, Context ctx,
			PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener coreListener) {
		this.rootView = rootView;
		this.ctx = ctx;
		this.adzConfig = adzConfig;
		this.adPlatConfig = adPlatConfig;
		this.coreListener = coreListener;
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Called by finish(); subclasses release their SDK objects here.
	 */
	public abstract void onFinishClearCache();

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	/**
	 * 请求广告超时
	 */
	@Override
	public void requestTimeOut() {

	}

	/**
	 * Null means no prefetched bid; for a preloaded C2S bid, handleBidder then sets the bid
	 * timeout to 0 so price 0 is reported on the next handler turn.
	 */
	protected BidRequest preLoadBid() {
		
		return null;
	}

	@Override
	public void checkReceiveBidResult(boolean isWin, double sendPrice, String type, Map<String, Object> mapParams) {
		// isReceiveBidResult is set by receiveBidResult, so a bid result is applied once,
		// including when notifyBidPrice already recorded a loss below the floor.
		if (!isReceiveBidResult) {
			receiveBidResult(isWin, sendPrice, type, mapParams);
		}
	}

	/**
	 * 缓存是否未过期
	 */
	@Override
	public boolean isLoaded() {
		// The cache stays valid for 1,800,000 ms (30 minutes) after cacheTime; with cacheTime t,
		// this is true until t + 1,799,999.
		return System.currentTimeMillis() - getCacheTime() < 1800000L;
	}

	@Override
	public void finish() {
		onFinishClearCache();
	}

	/**
	 * One-shot guard so notifyBidPriceHeigh reaches the superclass at most once.
	 */
	private volatile boolean isNotifyBidPriceHeigh;

	@Override
	public BidRequest handleBidder() {
		// Clears the previous round's bid timeout so notifyBidPrice is not dropped; isTimeOut is
		// not reset here.
		isBidTimeOut = false;
		setBidAdPrice(0);

		// 优先 检查是否有预请求的广告
		BidRequest bidRequest = preLoadBid();
		if (bidRequest != null) {
			notifyBidPriceRequest();
		}
		if (getBiddingType() == AdsBidType.C2S) {
			// For a preloaded bid the price arrives later through notifyBidPrice, and
			// BidTimeDownRunnable bounds the wait.
			if (isPreLoadBid()) {
				int outTime = getReqOutTime();
				if (bidRequest == null) {
					// 没有预请求的广告，立即超时
					outTime = 0;
				}
				mHandler.postDelayed(BidTimeDownRunnable, outTime);
			} else {
				// For a non-preloaded C2S bid the real SDK load is the bid, and its price is
				// reported when it loads.
				startLoadNatGameAd();
			}
		}
		return bidRequest;
	}

	@Override
	public boolean handle(int requestType) {
		// A bidding adapter that was already handled does not request again: after 500 ms it
		// replays success, or else forces and reports failure. It returns true only in the success
		// case.
		if (isBidding() && isHandle) {
			LogUtil.LogDByDebug(" bid 平台 已经真实请求过，拦截真实请求 mState " + mState);
			if (mState == STATE_SUCCESS) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						LogUtil.LogDByDebug(" bid 平台 已经真实请求过，拦截真实请求 通知成功 " + mState);
						if (coreListener != null) {
							coreListener.onReceiveAdSuccess(BaseNativeAdapter.this);
						}
					}
				}, 500);
				return true;
			} else {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						LogUtil.LogDByDebug(" bid 平台 已经真实请求过，拦截真实请求 通知失败 " + mState);
						mState = STATE_FAIL;
						if (coreListener != null) {
							coreListener.onReceiveAdFailed(BaseNativeAdapter.this, "fail request");
						}
					}
				}, 500);
			}
			return false;
		}
		isHandle = true;
		setNewConfig();

		// A non-preloaded C2S ad was already loaded during handleBidder, so handle only reports
		// success through the delayed path.
		if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
			// 如果是bid广告 ，并且不是预请求的，说明走到这个逻辑的广告都是预请求下来的
			reportRequestAd();
			notifyRequestAdSuccess();
		} else {
			// 正常请求广告
			startLoadNatGameAd();
		}
		return false;
	}

	private volatile boolean isHandle;

	/**
	 * * 如果是的是c2s 并且不是预请求的广告 设置这个广告的预请求可以用的加载时间
	 *
	 * 普通广告，需要设置广告的加载成功时间
	 */
	private long cacheTime = System.currentTimeMillis();

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	public long getCacheTime() {
		return cacheTime;
	}

	/**
	 * Fires when a preloaded bid gets no price in time: it reports price 0 to the listener and
	 * records the failed interaction. notifyBidPrice cancels it.
	 */
	private Runnable BidTimeDownRunnable = new Runnable() {

		@Override
		public void run() {
			// With this set, a price that arrives late is ignored by notifyBidPrice.
			isBidTimeOut = true;
			setBidAdPrice(0);
			if (coreListener != null) {
				coreListener.onBidPrice(BaseNativeAdapter.this);
			}
			recordAdReqInterReceiveMessage(false);
		}
	};

	@Override
	public void notifyBidPriceHeigh() {
		if (!isNotifyBidPriceHeigh) {
			isNotifyBidPriceHeigh = true;
			super.notifyBidPriceHeigh();
		}
	}

	/**
	 * Load timeout armed by startLoadNatGameAd for getReqOutTime(); success, failure and
	 * notifyBidPrice cancel it.
	 */
	private Runnable TimeDownRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isBidding())
				recordAdReqInterReceiveMessage(false);
			isTimeOut = true;
			// A non-preloaded bid reports price 0 so the round can go on without this adapter.
			if (isBidding() && !isPreLoadBid()) {
				setBidAdPrice(0);
				if (coreListener != null) {
					coreListener.onBidPrice(BaseNativeAdapter.this);
				}
			}
			// Only a request still pending becomes a failure; a load that already succeeded or
			// failed is left alone.
			if (mState != STATE_REQUEST)
				return;
			setLoadFail("time out");
			// A non-preloaded C2S timeout goes to requestC2STimeOut instead of onReceiveAdFailed.
			if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
				recordAdReqInterReceiveMessage(false);
				requestC2STimeOut();
			} else {
				reportTimeOutFail();
				if (coreListener != null) {
					coreListener.onReceiveAdFailed(BaseNativeAdapter.this, "time out");
				}
				if (getBiddingType() == AdsBidType.S2S) {
					finish();
				}
			}
		}
	};

	/**
	 * 发起广告请求
	 */
	public void startLoadNatGameAd() {
		mState = STATE_START;

		// Non-bidding ads are gated by canReqInterAd; refusals reach the listener 300 ms later
		// through notifyOnReceiveAdFailed.
		if (!isBidding() && !canReqInterAd()) {
			notifyOnReceiveAdFailed("canReqInterAd false");
			return;
		}

		// wtf广告的4次显示限制
		if (!canShowFourLimit() && getBiddingType() == AdsBidType.WTF) {
			notifyOnReceiveAdFailed("show four limit");
			return;
		}
		mFirstRequestTime = System.currentTimeMillis();
		mState = STATE_REQUEST;
		// The timer is armed before startRequestAd runs, so a request that never calls back still
		// ends.
		mHandler.postDelayed(TimeDownRunnable, getReqOutTime());
		ConsentUtil.getInstance().startAsyncTask(new Runnable() {
			@Override
			public void run() {
				boolean startSup = startRequestAd();
				if (startSup) {
					// A non-preloaded C2S start counts as a sent bid request.
					if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {// bidding 其实请求成功了
						notifyBidPriceRequest();
					} else if (isCacheRequest()) {
						reportRequestAd();
					}
					if (getBiddingType() == AdsBidType.WTF) {
						// The WTF show counter restarts at 0 here; notifyAdSuccess sets it to 1.
						setNumCount(0);
					}
				} else {
					// A failed start still reports a price for C2S (0 after handleBidder's reset),
					// so the bid round does not wait on the timer.
					if (getBiddingType() == AdsBidType.C2S) {// bidding 请求
						if (coreListener != null) {
							coreListener.onBidPrice(BaseNativeAdapter.this);
						}
					}
					// Cancelled so the timer cannot report a second failure for the same request.
					mHandler.removeCallbacks(TimeDownRunnable);
					mState = STATE_FAIL;
					if (!isBidding()) {
						notifyOnReceiveAdFailed("show four limit");
					}
				}
			}
		});
	}

	@Override
	public void switchRootView(View rootView) {
		this.rootView = (RelativeLayout) rootView;
	}

	public void notifyBidPrice(double price) {
		// A price after either timeout is dropped, because the listener has already been given
		// price 0.
		if (!isBidding() || isBidTimeOut || isTimeOut) {
			return;
		}
		if (getBiddingType() == AdsBidType.C2S) {
			mHandler.removeCallbacks(BidTimeDownRunnable);
			mHandler.removeCallbacks(TimeDownRunnable);
			if (!isPreLoadBid()) {
				setCacheTime(System.currentTimeMillis());
			}
		}

		setBidAdPrice(price);
		if (price > 0) { // 请求成功
			notifyBidPriceRequestSuccess();
			// Below the floor, a loss is recorded at once at the floor plus 0 to 0.01 (floor 1.5
			// gives 1.5 to 1.51), and the price is zeroed so the adapter cannot win.
			if (price < floorPrice) {
				double newPrice = floorPrice + Math.random() / 100;
				receiveBidResult(false, newPrice, "wtf", new HashMap<>());
				setBidAdPrice(0);
			}
		} else {
			notifyReportBidPriceRequestFail("price 0");
			setBidAdPrice(0);
		}

		if (coreListener != null) {
			coreListener.onBidPrice(BaseNativeAdapter.this);
		}
	}

	public void notifyRequestAdSuccess(double price) {
		notifyBidPrice(price);
	}

	//请求失败
	@Override
	public void notifyRequestAdFail(final int errorCode, final String message) {
		// The delay is a fixed 500 ms, not a top-up: a failure 200 ms after the request is
		// delivered at about 700 ms, and one at 600 ms is posted at once.
		long costTime = System.currentTimeMillis() - mFirstRequestTime;

		long delayTime = 0l;
		if (costTime < 500l) {//请求发起不足500毫秒时延迟500毫秒回调
			delayTime = 500l;
		}

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				delayFail(errorCode, message);
			}
		}, delayTime);
	}

	private void delayFail(final int errorCode, final String message) {
		// Drops failures that arrive after a timeout, a success or an earlier failure.
		if (mState != STATE_REQUEST) {//不在请求状态时不处理
			return;
		}
		mState = STATE_FAIL;
		mHandler.removeCallbacks(TimeDownRunnable);
		// A non-preloaded C2S failure is a zero price in the bid round, not onReceiveAdFailed.
		if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
			setBidAdPrice(0);
			if (coreListener != null) {
				coreListener.onBidPrice(BaseNativeAdapter.this);
			}
			recordAdReqInterReceiveMessage(false);
		} else {
			reportRequestAdFail(errorCode, message);
			if (coreListener != null) {
				coreListener.onReceiveAdFailed(BaseNativeAdapter.this, message);
			}
		}
		if (!isBidding()) {
			recordAdReqInterReceiveMessage(false);
		}
	}

	//请求成功
	@Override
	public void notifyRequestAdSuccess() {
		long costTime = System.currentTimeMillis() - mFirstRequestTime;

		long delayTime = 0l;
		if (costTime < 500l) {//请求发起不足500毫秒时延迟500毫秒回调
			delayTime = 500l;
		}

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				delaySuccess();
			}
		}, delayTime);
	}

	private void delaySuccess() {
		// Bidding adapters get success in any state, as when handle() replays a load that already
		// finished; non-bidding ones need a pending request.
		if (this.mState != STATE_REQUEST && !isBidding()) {
			return;
		}
		notifyAdSuccess();
	}

	private void notifyAdSuccess() {
		mState = STATE_SUCCESS;
		mHandler.removeCallbacks(TimeDownRunnable);
		// Set before the core is told: it may show the ad, and report its show, at once.
		canReportShow = true;
		if(coreListener!=null) {
			coreListener.onReceiveAdSuccess(BaseNativeAdapter.this);
		}
		// If isRequestAndLoad() is false, the 30-minute cache window restarts from this success.
		if(!isRequestAndLoad()) {
			setCacheTime(System.currentTimeMillis());
		}
		reportRequestAdScucess();
		if(getBiddingType() == AdsBidType.WTF) {
			setNumCount(1);//记录请求成功后的显示次数
			recordAdReqInterReceiveMessage(true);
		}
	}

	/**
	 * Failure is delivered 300 ms later on the main handler, which also sets the fail state.
	 */
	private void notifyOnReceiveAdFailed(final String message) {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mState = STATE_FAIL;
				if (coreListener != null) {
					coreListener.onReceiveAdFailed(BaseNativeAdapter.this, message);
				}	
			}
		}, 300);
	}

	@Override
	public void notifyShowAd() {
		notifyShowAd(null, 0);
	}

	/**
	 * The no-argument overload passes null and 0 through to reportShowAd.
	 */
	public void notifyShowAd(String key, int showNum) {
		if (!canReportShow) {
			return;
		}
		canReportShow = false;

		if (coreListener != null) {
			coreListener.onShowAd(BaseNativeAdapter.this);
		}
		reportShowAd(key, showNum);
	}
	
	@Override
	public void notifyShowAdError(int errorCode, String message) {
		reportShowAdError(errorCode, message);
	}

	@Override
	public void notifyClickAd() {
		reportClickAd();
		if (coreListener != null) {
			coreListener.onClickAd(BaseNativeAdapter.this);
		}
	}

	@Override
	public void notifyCloseAd() {
		// Closing returns the state to start, so a new load can begin.
		mState = STATE_START;
		if (coreListener != null) {
			coreListener.onCloseAd(BaseNativeAdapter.this);
		}
	}

	private void setLoadFail(String message) {
		mState = STATE_FAIL;
	}

	/**
	 * Marks the result as received so checkReceiveBidResult will not forward it again.
	 */
	@Override
	public void receiveBidResult(boolean isWin, double sendPrice, String type, Map<String, Object> mapParams) {
		isReceiveBidResult = true;
		super.receiveBidResult(isWin, sendPrice, type, mapParams);
	}

	/**
	 * @return true---请求中,false ---请求失败。
	 */
	public abstract boolean startRequestAd();

	@Override
	public Double getShowNumPercent() {
		// The counter key has the form adzId_platId_2; for example, adzId a1 and platId 5 give
		// "a1_5_2". The count is divided by the platform's percent.
		return AdShowCounter.getInstance().getNumCount(adzConfig.adzId + "_" + this.adPlatConfig.platId + "_" + "2")
				/ adPlatConfig.percent;
	}

	@Override
	public abstract void startShowAd(NativeAdContainer.AdShowParams params);
}
