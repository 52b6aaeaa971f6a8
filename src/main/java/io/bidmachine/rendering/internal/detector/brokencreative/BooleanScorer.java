/*
 * Converts a black-pixel check result into a numeric score of 1.0 or 0.0, through one shared
 * instance.
 */
package io.bidmachine.rendering.internal.detector.brokencreative;

public final class BooleanScorer {

    public static final BooleanScorer instance = new BooleanScorer();

    private BooleanScorer() {
    }

    public final double toScore(boolean blackPixelsResult) {
        return blackPixelsResult ? 1.0 : 0.0;
    }

}
