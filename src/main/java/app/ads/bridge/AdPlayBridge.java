package app.ads.bridge;

import com.adv.advanta.listener.AdVantaPlayAdsListener;

// Ad play hooks; all of them are no-ops.
public final class AdPlayBridge
{
	/**
	 * The listener is ignored, so no play callbacks ever arrive.
	 */
	public static void setPlayAdsListener(AdVantaPlayAdsListener listener)
	{
	}

	public static void removePlayAdsListener(AdVantaPlayAdsListener listener)
	{
	}

	public static void setPlayAdsListenerEnabled(AdVantaPlayAdsListener listener, boolean enabled)
	{
	}
}
