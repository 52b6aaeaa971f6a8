package com.common.common.utils;

import javax.crypto.Cipher;

/**
 * AES encryption of a value with the given key and IV (null IV: zero bytes), as Base64 text.
 */
public final class CipherUtil {
    private CipherUtil() {
    }

    public static String crypt(String value, String key, String iv) throws Exception {
        return AesCipher.crypt(Cipher.ENCRYPT_MODE, value, key, iv);
    }
}
