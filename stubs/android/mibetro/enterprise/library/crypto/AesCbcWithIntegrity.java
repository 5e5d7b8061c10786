// Stand-in for the maker's crypto library class mibetro.enterprise.library.crypto.AesCbcWithIntegrity
// (not served by any registry). Only what KeyManager calls: generateKey(), keys(String) and
// SecretKeys (getConfidentialityKey(), toString()). Real keys from javax.crypto: a 128-bit AES
// confidentiality key and a 256-bit HmacSHA256 integrity key. The string form is
// "<Base64 AES key>:<Base64 HMAC key>" (Base64 NO_WRAP); keys(String) reads back what
// SecretKeys.toString() writes.
package mibetro.enterprise.library.crypto;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcWithIntegrity {

    private static final String CIPHER = "AES";
    private static final int AES_KEY_LENGTH_BITS = 128;
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final int HMAC_KEY_LENGTH_BITS = 256;

    public static SecretKeys generateKey() throws NoSuchAlgorithmException {
        KeyGenerator aes = KeyGenerator.getInstance(CIPHER);
        aes.init(AES_KEY_LENGTH_BITS);
        KeyGenerator hmac = KeyGenerator.getInstance(HMAC_ALGORITHM);
        hmac.init(HMAC_KEY_LENGTH_BITS);
        return new SecretKeys(aes.generateKey(), hmac.generateKey());
    }

    /**
     * Reads the form SecretKeys.toString() writes.
     */
    public static SecretKeys keys(String keysStr) throws InvalidKeyException {
        String[] parts = keysStr.split(":");
        if (parts.length != 2) {
            throw new InvalidKeyException("Cannot parse aesKey:hmacKey");
        }
        return new SecretKeys(new SecretKeySpec(Base64.decode(parts[0], Base64.NO_WRAP), CIPHER),
                new SecretKeySpec(Base64.decode(parts[1], Base64.NO_WRAP), HMAC_ALGORITHM));
    }

    /**
     * An AES key for encryption and an HMAC key for integrity, kept together.
     */
    public static class SecretKeys {
        private final SecretKey _confidentialityKey;
        private final SecretKey _integrityKey;

        private SecretKeys(SecretKey confidentialityKey, SecretKey integrityKey) {
            _confidentialityKey = confidentialityKey;
            _integrityKey = integrityKey;
        }

        public SecretKey getConfidentialityKey() {
            return _confidentialityKey;
        }

        /**
         * "<Base64 AES key>:<Base64 HMAC key>", the form keys(String) reads.
         */
        @Override
        public String toString() {
            return Base64.encodeToString(_confidentialityKey.getEncoded(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(_integrityKey.getEncoded(), Base64.NO_WRAP);
        }
    }
}
