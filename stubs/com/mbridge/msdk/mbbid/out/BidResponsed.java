package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;

/** Stand-in for the Mintegral SDK's client-side bid: its token and price; its win or loss is noted. */
public class BidResponsed {
    private final String unitId;
    private final String bidToken;
    private final String price;

    BidResponsed(String unitId, String bidToken, String price) {
        this.unitId = unitId;
        this.bidToken = bidToken;
        this.price = price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public String getPrice() {
        return price;
    }

    /**
     * In this stub a win notice is only recorded in MBridgeSDK.notices; nothing is sent anywhere.
     */
    public void sendWinNotice(Context context) {
        MBridgeSDK.notices.add("win " + unitId);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        MBridgeSDK.notices.add("loss " + unitId + " " + code.getCurrentCode());
    }

    @Override
    public String toString() {
        return "BidResponsed{unit=" + unitId + ", price=" + price + "}";
    }
}
