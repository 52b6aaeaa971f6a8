package com.synovan.adapters;

import android.content.Context;

import com.amazon.device.ads.AdRegistration;

/**
 * Init manager of Amazon Publisher Services: registers the app key (the first id) once; and the
 * price a bid's price point stands for.
 */
public class AmazonSdkManager extends SdkInitManagerBase {
    private static volatile AmazonSdkManager instance;

    public static AmazonSdkManager getInstance() {
        if (instance == null) {
            synchronized (AmazonSdkManager.class) {
                if (instance == null) {
                    instance = new AmazonSdkManager();
                }
            }
        }
        return instance;
    }

    private AmazonSdkManager() {
        TAG = "AmazonSdkManager ";
    }

    @Override
    public void initPlatforSDK(Context context) {
        AdRegistration.getInstance(FIRSTID, context);
        if (AdRegistration.isInitialized()) {
            OnInitSuccess("");
        } else {
            OnInitFaile("no app key");
        }
    }

    /** The price (in thousandths) a price point names by its number, e.g. "p1500" is 1500; 0 for none. */
    public static double getPrice(String pricePoint) {
        String digits = pricePoint == null ? "" : pricePoint.replaceAll("[^0-9.]", "");
        try {
            return digits.isEmpty() ? 0 : Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
