package app.ads.bridge;

import com.adv.advanta.listener.AdVantaAdListener;

// Ad listener hook; a no-op.
public final class AdListenerBridge
{
	/**
	 * The listener is discarded and never receives ad events.
	 */
	public static void addAdListener(AdVantaAdListener listener)
	{
	}
}
