package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads: the id of the response an ad came in. */
public class ResponseInfo {
    private final String responseId;

    public ResponseInfo(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }
}
