/*
 * Digests a byte array and renders the first 16 bytes of the result as 32 lowercase hex
 * characters. digestHex passes through digestString and digestChars to digest, which looks up a
 * MessageDigest by algorithm name. toHex then formats the returned bytes, and digestString wraps
 * the characters in a String.
 */
package pay.stats;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HexDigests {
    /**
     * Indexed by a 4-bit value from 0 to 15, so each byte becomes two characters.
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    };

    /**
     * Digests the data and returns the first 16 bytes of the digest as a 32 character hex string.
     *
     * @param bytes Data that is to be digested.
     */
    public static String digestHex(byte[] bytes) {
        return digestString("", bytes);
    }

    private static MessageDigest getMessageDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception so none of the helper signatures need a throws clause;
            // the requested algorithm name is kept in the message.
            throw new IllegalStateException("Could not find MessageDigest with algorithm \"" + algorithm + "\"", e);
        }
    }

    private static char[] toHex(byte[] bytes) {
        // Fixed at 32 characters, so exactly 16 bytes are read: a digest shorter than 16 bytes
        // throws ArrayIndexOutOfBoundsException, and bytes past the sixteenth are ignored.
        char[] result = new char[32];
        int resultBit = 0;
        for (int i = 0; i < 32; i += 2) {
            // The byte is sign-extended to int, so for 0xff the value is -1; >>> 4 gives
            // 0x0fffffff and the & 0xf mask reduces it to 15, so both characters are 'f'.
            int resultItem = bytes[resultBit++];
            result[i] = HEX_DIGITS[(resultItem >>> 4) & 0xf];
            result[i + 1] = HEX_DIGITS[resultItem & 0xf];
        }
        return result;
    }

    private static char[] digestChars(String algorithm, byte[] bytes) {
        return toHex(digest(algorithm, bytes));
    }

    private static byte[] digest(String algorithm, byte[] bytes) {
        // A new instance is fetched on every call, so no digest state carries over between calls.
        MessageDigest messageDigest = getMessageDigest(algorithm);
        return messageDigest.digest(bytes);
    }

    private static String digestString(String algorithm, byte[] bytes) {
        char[] chars = digestChars(algorithm, bytes);
        return new String(chars);
    }


}
