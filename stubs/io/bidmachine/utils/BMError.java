package io.bidmachine.utils;

/** Stand-in for the BidMachine SDK: an error with code and message. */
public class BMError {
    public static final int NOT_INITIALIZED = 1;
    public static final int NO_FILL = 2;
    public static final int INTERNAL = 3;
    public static final int ALREADY_SHOWN = 4;

    private final int code;
    private final String message;

    public BMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** An internal error. */
    public static BMError internal(String message) {
        return new BMError(INTERNAL, message);
    }

    /** No ad fit: no fill. */
    public static BMError noFill(String message) {
        return new BMError(NO_FILL, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BMError " + code + " " + message;
    }
}
