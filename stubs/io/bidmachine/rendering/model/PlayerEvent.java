package io.bidmachine.rendering.model;

/**
 * Stand-in for the BidMachine rendering SDK's player event that the video player hands to its
 * listener; only the error form is made.
 */
public final class PlayerEvent {

    private final Throwable error;

    private PlayerEvent(Throwable error) {
        this.error = error;
    }

    public static PlayerEvent ofError(Throwable error) {
        return new PlayerEvent(error);
    }

    public Throwable getError() {
        return error;
    }
}
