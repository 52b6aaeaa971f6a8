package com.unity3d.ads;

/** Stand-in for the Unity Ads SDK: told the outcome of initialize. */
public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
