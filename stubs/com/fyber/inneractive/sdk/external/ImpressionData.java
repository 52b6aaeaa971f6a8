package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber SDK's impression data: the creative. */
public class ImpressionData {
    private final String creativeId;

    public ImpressionData(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
