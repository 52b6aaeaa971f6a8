/*
 * XORs every byte of data in place with key[0] only, then decodes the changed bytes as UTF-8.
 */
package codec;

import java.nio.charset.StandardCharsets;

public final class XorDecoder {
    public static String xorDecode(byte[] data, byte[] key) {
        int index = 0;
        int length = data.length;
        while (index < length) {
            data[index] = (byte) (data[index] ^ key[0]);
            index++;
        }
        return new String(data, StandardCharsets.UTF_8);
    }

}
