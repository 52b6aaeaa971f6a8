package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS5 padding on Base64 text. The key's UTF-8 bytes are padded with zero bytes to
 * 16, 24 or 32 bytes (a blank key gives 16 zero bytes); the IV's to 16 bytes.
 */
public final class AesCipher {
    static final String ZERO_IV = "0000000000000000";

    private AesCipher() {
    }

    /** Encrypts with the SDK's usual IV "0000000000000000"; null on failure. */
    public static String encrypt(String content, String key) {
        try {
            return crypt(Cipher.ENCRYPT_MODE, content, key, ZERO_IV);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** The plain text of Base64 {@code data}, or null where it can't be decrypted. */
    public static String decrypt(String data, String key, String iv) {
        try {
            return crypt(Cipher.DECRYPT_MODE, data, key, iv);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    static String crypt(int mode, String text, String key, String iv) throws GeneralSecurityException {
        byte[] keyBytes = bytes(key);
        keyBytes = Arrays.copyOf(keyBytes, keyBytes.length <= 16 ? 16 : keyBytes.length <= 24 ? 24 : 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(bytes(iv), 16)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.encodeToString(cipher.doFinal(bytes(text)), Base64.NO_WRAP);
        }
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
