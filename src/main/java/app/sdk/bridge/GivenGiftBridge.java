/*
 * Passes gift result reports and gift queries to the given-gift provider, which is looked up in
 * the service locator on every call.
 */
package app.sdk.bridge;

import com.common.route.givengift.GivenGiftProvider;
import com.common.route.givengift.callback.GetGivenGiftCallback;

import java.util.ArrayList;

import servicelocator.ServiceLocator;

public class GivenGiftBridge {

    public static void reportGivenGiftResult(String orderNo) {
        GivenGiftProvider provider = ServiceLocator.getInstance().getService(GivenGiftProvider.class);
        if (provider != null) {
            provider.upSendGivenGiftResult(orderNo);
        }
    }

    public static void queryGivenGifts(GetGivenGiftCallback callback) {
        GivenGiftProvider provider = ServiceLocator.getInstance().getService(GivenGiftProvider.class);
        if (provider != null) {
            provider.getQryGivenGift(callback);
        } else if (callback != null) {
            callback.onGivenGiftCallback(new ArrayList<>());
        }
    }

}
