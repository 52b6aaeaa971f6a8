package com.vungle.ads;

/** Stand-in for the Vungle SDK's error: a code and a message. */
public class VungleError {
    public static final int INVALID_APP_ID = 2;
    public static final int AD_NOT_LOADED = 210;
    public static final int INTERNAL_ERROR = 10001;
    public static final int NO_FILL = 10002;
    public static final int AD_ALREADY_PLAYING = 10003;
    public static final int INVALID_ADM = 10004;

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
