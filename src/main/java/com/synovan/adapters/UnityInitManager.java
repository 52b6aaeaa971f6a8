/*
 * Singleton that initializes the Unity Ads SDK and writes its privacy metadata. initPlatforSDK
 * sets the gdpr.consent flag: under the GDPR path only EEA users get it, taken from their
 * personal-ads consent, while otherwise it is always true. It then initializes with FIRSTID and
 * keeps any failure. updatePrivacyStates writes the child-directed flag from the age restriction
 * check.
 */
package com.synovan.adapters;

import android.content.Context;

import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.ConsentUtil;
import com.jh.utils.GdprCustomManager;
import com.common.common.UserAppHelper;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityInitManager extends SdkInitManagerBase {

	private static final String CHILD_DIRECTED_DATA_KEY = "user.nonbehavioral";
	static UnityInitManager instance = null;
	private UnityAds.UnityAdsInitializationError mError = null;
	private String mMessage;

	private int[] PROHIBITED_ADZ_PLAT_ID = new int[]{6};

	/**
	 * Creates the single instance lazily. The lock is taken only while no instance exists, and the
	 * second null check stops two threads that both saw null from each creating one.
	 */
	public static UnityInitManager getInstance() {
		if (instance == null) {
			synchronized (UnityInitManager.class) {
				if (instance == null) {
					instance = new UnityInitManager();
				}
			}
		}
		return instance;
	}

	public UnityAds.UnityAdsInitializationError getError() {
		return mError;
	}

	public String getMessage() {
		return mMessage;
	}
	private UnityInitManager() {
		TAG = "UnityInitManager ";
	}
    @Override
	public int[] getProhibitedAdzPlatId() {
		return PROHIBITED_ADZ_PLAT_ID;
	}

	@Override
	public void initPlatforSDK(Context context) {
		// This flag is only logged. On the GDPR path outside the EEA, no consent metadata is
		// written and it stays false.
		boolean isPersonalizedState = false;
		//GDPR 
		if (isExecuteStableGDPR(context)) {

			boolean isLocationEea = ConsentUtil.getInstance().isLocationEea(context);
			boolean isConsent = ConsentUtil.getInstance().isAllowPersonalAds(context);

			if (isLocationEea) {
				MetaData gdprMetaData = new MetaData(context);

				if (isConsent) {
					gdprMetaData.set( "gdpr.consent", Boolean.TRUE);
					isPersonalizedState = true;
				}else {
					gdprMetaData.set( "gdpr.consent", Boolean.FALSE);
				}

				gdprMetaData.commit();
			}


		}else{

			isPersonalizedState = true;

			MetaData gdprMetaData = new MetaData(context);

			gdprMetaData.set("gdpr.consent", Boolean.TRUE);
			gdprMetaData.commit();
		}

		log(" UmpDialogUtil setHasUserConsent " + isPersonalizedState + " getGDPRCustom " + GdprCustomManager.getInstance().getGDPRCustom()
				+ " isLocationEea " + ConsentUtil.getInstance().isLocationEea(context));

		UnityAds.initialize(context, FIRSTID, new IUnityAdsInitializationListener() {
			@Override
			public void onInitializationComplete() {
				OnInitSuccess("");
			}

			@Override
			public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
				// The error and message are stored before OnInitFaile runs, so getError and
				// getMessage return them from then on.
				initErrorMsg = message;
				mError = error;
				mMessage = message;
				OnInitFaile(message);
			}
		});


	}

	/**
	 * A null context writes no metadata.
	 */
	public void setChildDirected(boolean childDirected, Context context) {
		if (context != null) {
			MetaData metaData = new MetaData(context);
			metaData.set(CHILD_DIRECTED_DATA_KEY, childDirected);
			metaData.commit();
		}
	}

	@Override
	public void updatePrivacyStates() {
		boolean isAgeRestrictedUser = AgeRestrictionUtil.isAgeRestrictedUser();
		setChildDirected(isAgeRestrictedUser,UserAppHelper.getApplication());
	}
}
