/*
 * Builds a MediaCodec encryption pattern from counts of encrypted and skipped blocks.
 */
package app.crypto;

import android.media.MediaCodec;

public final class CryptoPatterns {
    public static MediaCodec.CryptoInfo.Pattern createPattern(int encrypt, int skip) {
        return new MediaCodec.CryptoInfo.Pattern(encrypt, skip);
    }
}
