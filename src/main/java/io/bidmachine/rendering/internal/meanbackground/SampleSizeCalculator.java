/*
 * Decides how many samples to take for an image of a given size. The nested implementation scales
 * a default count by the image's shorter side divided by a fixed divisor.
 */
package io.bidmachine.rendering.internal.meanbackground;

import kotlin.ranges.RangesKt;

public interface SampleSizeCalculator {

    int computeSampleSize(int width, int height, int defaultSampleSize);

    final class DivisorSampleSize implements SampleSizeCalculator {

        private final int divisor;

        public DivisorSampleSize(int divisor) {
            this.divisor = divisor;
        }

        public int getDivisor() {
            return divisor;
        }

        // Scales the sample count by the smaller side relative to the divisor, clamped to [1, defaultSampleSize].
        @Override
        public int computeSampleSize(int width, int height, int defaultSampleSize) {
            int minSize = Math.min(width, height);
            float sampleSize = (float) minSize / (float) getDivisor();
            // Example: 400x300 with divisor 600 and default 10 gives 300/600 = 0.5, times 10, so
            // 5. A divisor of 100 gives 30, which is clamped to 10. A product that truncates to 0
            // is raised to 1.
            return RangesKt.coerceIn((int) (sampleSize * (float) defaultSampleSize), 1, Math.max(1, defaultSampleSize));
        }

    }

}
