/*
 * Declares querying given gifts through a callback and reporting a sent gift's result by its order
 * number.
 */
package com.common.route.givengift;

import com.common.route.givengift.callback.GetGivenGiftCallback;

public interface GivenGiftProvider {
    void upSendGivenGiftResult(String orderNo);
    void getQryGivenGift(GetGivenGiftCallback callback);
}
