package io.bidmachine.util;

/**
 * Stand-in for the BidMachine SDK's error description that LoggerInstance.logError writes by its
 * string form.
 */
public class ErrorInfo {

    private final String message;

    public ErrorInfo(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
