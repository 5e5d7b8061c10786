/*
 * Keeps one AES key per alias for callers that encrypt local data. Each alias gets an RSA key pair
 * in the Android keystore; a newly generated AES key string is RSA-encrypted with its public key,
 * and the Base64 result is stored in shared preferences under the same alias. createCipher(mode,
 * alias, iv) decrypts that stored string with the private key, rebuilds the key and returns an
 * AES/CBC cipher, first generating the pair and stored key when either the preference entry or the
 * keystore alias is missing. A one-time probe generates a throwaway key under a test alias; if
 * that throws, encryption counts as unsupported for this instance, so createCipher returns null
 * and ensureKeyExists returns false.
 */
package com.mibetro.common.crypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.mibetro.common.Log;
import com.mibetro.common.settings.SharedPreferencesHelper;

import mibetro.enterprise.library.crypto.AesCbcWithIntegrity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

public class KeyManager {

    private final static String TAG = KeyManager.class.getSimpleName();

    /**
     * Alias used only by the capability probe in failsOnGenerateKey; its key is deleted and
     * regenerated on the first probe of each instance.
     */
    private static final String KEYSTORE_TEST_KEY_ALIAS = "com.mibetro.customerportal.test";

    public static final String KEYSTORE_PROVIDER = "AndroidKeyStore";

    /**
     * Mode of the ciphers returned to callers; with AES/CBC the IV given to createCipher must be
     * one 16-byte block.
     */
    private static final String AES_MODE = "AES/CBC/PKCS5Padding";

    /**
     * Must match the ECB block mode and PKCS#1 padding that ensureRsaKeyPairExists authorizes for
     * the key pair.
     */
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    private static final String RSA_PROVIDER_OPEN_SSL = "AndroidOpenSSL";

    /**
     * Provider passed to Cipher.getInstance for both RSA encryption and decryption.
     */
    private static final String RSA_PROVIDER_BC_WORKAROUND = "AndroidKeyStoreBCWorkaround";

    /**
     * Holds, per alias, the Base64 RSA-encrypted AES key string; an entry can only be decrypted
     * while the keystore still has the same alias.
     */
    private final SharedPreferences _prefs;

    /**
     * Android keystore, loaded once in the constructor; it holds the RSA key pairs, and their
     * private keys are used only through it.
     */
    private final KeyStore _store;

    private final Context _context;

    /**
     * Cached probe result: null until failsOnGenerateKey first runs, then fixed for the life of
     * this instance.
     */
    private Boolean _failsOnGenerateKey = null;

    /**
     * Wraps every checked failure from keystore loading or preference lookup in a
     * RuntimeException, so callers need no throws clause.
     */
    public static KeyManager create(Context context) {
        try {
            return new KeyManager(context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public KeyManager(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        _context = context;
        _prefs = SharedPreferencesHelper.getCryptKeysPrefs(context);

        // An AndroidKeyStore instance must be loaded before it can be queried; it takes a null
        // stream because there is no keystore file to read.
        _store = KeyStore.getInstance(KEYSTORE_PROVIDER);
        _store.load(null);
    }

    private Cipher createCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        return Cipher.getInstance(RSA_MODE, RSA_PROVIDER_BC_WORKAROUND);
    }

    private void ensureRsaKeyPairExists(String alias) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {

        // An existing pair is left untouched, so repeated calls for one alias keep earlier
        // encrypted key strings decryptable.
        if (!_store.containsAlias(alias)) {
            Log.d(TAG, "Creating keystore alias: " + alias);

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 30 /* this key doesn't expire for 30 years */);

            KeyPairGenerator gen = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER);
            // Authorizes the pair for encryption and decryption only with ECB and PKCS#1 padding,
            // exactly what RSA_MODE requests.
            gen.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setCertificateSubject(new X500Principal("CN=" + alias))
                    .setCertificateSerialNumber(BigInteger.TEN)
                    .setCertificateNotBefore(start.getTime())
                    .setCertificateNotAfter(end.getTime())
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build());
            // The returned pair is ignored; the keystore keeps it under alias, and later lookups
            // fetch it by that name.
            gen.generateKeyPair();
        }
    }

    private boolean failsOnGenerateKey() {

        // Only the first call per instance runs the probe; later calls return the cached answer.
        if (_failsOnGenerateKey != null) {
            return _failsOnGenerateKey;
        }

        try {
            // Deleting first forces a real generation, since ensureRsaKeyPairExists would
            // otherwise reuse an existing pair and key creation would not be tested.
            deleteKey(KEYSTORE_TEST_KEY_ALIAS);
            generateKey(KEYSTORE_TEST_KEY_ALIAS);
            _failsOnGenerateKey = false;
        } catch (Exception e) {
            Log.e(TAG, "Failed to generate keys in keystore");
            _failsOnGenerateKey = true;
        }
        return _failsOnGenerateKey;
    }

    public static byte[] fromBase64(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * Returns the string form of a new key set, which getAesKeys later turns back into keys with
     * AesCbcWithIntegrity.keys.
     */
    private String generateAesKeys() throws NoSuchAlgorithmException {
        return AesCbcWithIntegrity.generateKey().toString();
    }

    /**
     * Reuses or creates the RSA pair, makes a new AES key string, encrypts it, and stores it under
     * alias, replacing any earlier value; data encrypted with the replaced AES key can no longer
     * be decrypted through this class.
     */
    private String generateKey(String alias) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {

        ensureRsaKeyPairExists(alias);

        String base64AesKey = generateAesKeys();
        String encryptedBase64Keys = rsaEncrypt(base64AesKey, alias);

        // apply() writes to disk later, but the in-memory preferences change at once, so the
        // following contains and getString calls see the new value.
        _prefs.edit().putString(alias, encryptedBase64Keys).apply();

        return encryptedBase64Keys;
    }

    /**
     * Returns null when the probe failed. Otherwise it rebuilds the AES key, generating one first
     * when either store lacks the alias, so a lost preference or keystore entry yields a new key
     * instead of an error.
     */
    private SecretKey getAesKeys(String alias) {

        try {
            if (!isEncryptionSupported()) {
                return null;
            }

            String encryptedBase64Keys;
            // Both halves are needed: a stored string without its private key cannot be decrypted,
            // and a key pair without a stored string has nothing to decrypt.
            if (!_prefs.contains(alias) || !_store.containsAlias(alias)) {
                encryptedBase64Keys = generateKey(alias);
            } else {
                encryptedBase64Keys = _prefs.getString(alias, null);
            }

            String base64Keys = rsaDecrypt(encryptedBase64Keys, alias);
            AesCbcWithIntegrity.SecretKeys keys = AesCbcWithIntegrity.keys(base64Keys);
            // Only the confidentiality key of the set is returned; the cipher built from it is
            // plain AES/CBC.
            return keys.getConfidentialityKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean isEncryptionSupported() {
        return !failsOnGenerateKey();
    }

    /**
     * True only when both the stored string and the keystore pair exist; keystore access errors
     * become a RuntimeException.
     */
    private boolean keyExists(String alias) {
        try {
            return _prefs.contains(alias) && _store.containsAlias(alias);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to access keystore", e);
        }
    }

    private String rsaDecrypt(String encryptedBase64, String alias) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {

        // Reverses rsaEncrypt(String, String): Base64 decode, RSA decrypt, then UTF-8 decode back
        // to the AES key string.
        byte[] encrypted = fromBase64(encryptedBase64);
        byte[] decrypted = rsaDecrypt(encrypted, alias);
        return new String(decrypted, "UTF-8");
    }

    private byte[] rsaDecrypt(byte[] encrypted, String alias) throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {

        // No protection parameter is passed; the cast assumes alias holds a key pair as created by
        // ensureRsaKeyPairExists.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) _store.getEntry(alias, null);

        Cipher output = createCipher();
        output.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());

        // Reads until -1 because the cipher's final block is produced only when the underlying
        // stream is exhausted.
        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encrypted), output);
        ArrayList<Byte> values = new ArrayList<Byte>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i);
        }
        return bytes;
    }

    private String rsaEncrypt(String input, String alias) throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {
        byte[] encrypted = rsaEncrypt(input.getBytes("UTF-8"), alias);
        return toBase64(encrypted);
    }

    private byte[] rsaEncrypt(byte[] input, String alias) throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {

        // The public key comes from the certificate stored with the private entry, so encryption
        // and decryption must use the same alias.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) _store.getEntry(alias, null);

        Cipher cipher = createCipher();
        cipher.init(Cipher.ENCRYPT_MODE, entry.getCertificate().getPublicKey());

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(bs, cipher);
        cipherOutputStream.write(input);
        // close() runs the cipher's final step; without it the RSA output would never reach bs.
        cipherOutputStream.close();
        return bs.toByteArray();
    }

    /**
     * NO_WRAP keeps the result on one line and matches the flag fromBase64 decodes with.
     */
    public static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public Cipher createCipher(int mode, String alias, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {

        // Failures inside getAesKeys surface as RuntimeException, not as the declared checked
        // exceptions.
        SecretKey keys = getAesKeys(alias);
        // Null means the probe found the keystore unusable, so callers must handle a null cipher.
        if (keys == null) {
            return null;
        }

        Cipher cipher = Cipher.getInstance(AES_MODE);
        // Decryption must use the same iv that was used for encryption; an iv that is not 16 bytes
        // is rejected here.
        cipher.init(mode
                , keys, new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * Removes the stored string and then the keystore pair; if either is missing, the next
     * getAesKeys generates a new key.
     */
    public void deleteKey(String alias) {
        try {
            Log.d(TAG, "Removing keystore alias: " + alias);
            _prefs.edit().remove(alias).apply();
            _store.deleteEntry(alias);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to access keystore", e);
        }
    }

    /**
     * Returns true only when it created a key during this call; false when encryption is
     * unsupported or the key already exists.
     */
    public boolean ensureKeyExists(String alias) {
        try {
            if (isEncryptionSupported() && !keyExists(alias)) {
                generateKey(alias);
                return true;
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException("Failed to create key", e);
        }
    }
}
