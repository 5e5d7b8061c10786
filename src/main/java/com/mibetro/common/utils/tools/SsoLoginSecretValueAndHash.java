/*
 * Creates a one-time SSO login secret: 32 bytes from SecureRandom plus their SHA-256 digest, both
 * kept as Base64 without line breaks. The pair is immutable once generate() builds it, so the
 * value and its hash stay consistent. The hash covers the raw bytes, not the Base64 text, so a
 * check must decode the value before hashing it.
 */
package com.mibetro.common.utils.tools;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SsoLoginSecretValueAndHash {
    private static final int VALUE_LENGTH = 32; // 32 bytes is equivalent to 256 bits.

    private final String _value;
    private final String _hash;

    private SsoLoginSecretValueAndHash(String value, String hash) {
        _value = value;
        _hash = hash;
    }

    private static byte[] calcSha256(byte[] data) {
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");

            return digester.digest(data);

        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException("SsoLoginSecretValueAndHash.calcSha256 failed.", ex);
        }
    }

    public static SsoLoginSecretValueAndHash generate() {

        byte[] valueBytes = generateValueBytes();
        // The digest is taken over the raw random bytes, before any encoding.
        byte[] hashBytes = calcSha256(valueBytes);

        return new SsoLoginSecretValueAndHash(toBase64(valueBytes),
                toBase64(hashBytes));
    }

    private static byte[] generateValueBytes() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] valueBytes = new byte[VALUE_LENGTH];

        secureRandom.nextBytes(valueBytes);
        return valueBytes;
    }

    /**
     * NO_WRAP keeps the output on one line with no trailing newline, so a 32-byte input gives
     * exactly 44 characters.
     */
    private static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public String getHash() {
        return _hash;
    }

    public String getValue() {
        return _value;
    }

}
