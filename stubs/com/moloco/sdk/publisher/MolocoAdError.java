package com.moloco.sdk.publisher;

/** Stand-in for the Moloco SDK's errors: a load or show error, its type and description. */
public class MolocoAdError {
    private final ErrorType errorType;
    private final String description;

    public MolocoAdError(ErrorType errorType, String description) {
        this.errorType = errorType;
        this.description = description;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getDescription() {
        return description;
    }

    /** The kinds of load, show and token errors, each with a code. */
    public enum ErrorType {
        AD_LOAD_FAILED(1000, "ad load failed"),
        AD_SHOW_ERROR(1001, "ad show failed"),
        SDK_INIT_ERROR(1002, "sdk not initialized");

        private final int errorCode;
        private final String description;

        ErrorType(int errorCode, String description) {
            this.errorCode = errorCode;
            this.description = description;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getDescription() {
            return description;
        }
    }

    /** Why an ad object could not be created. */
    public enum AdCreateError {
        SDK_INIT_WAS_NOT_COMPLETED(2000, "sdk init was not completed");

        private final int errorCode;
        private final String description;

        AdCreateError(int errorCode, String description) {
            this.errorCode = errorCode;
            this.description = description;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getDescription() {
            return description;
        }
    }
}
