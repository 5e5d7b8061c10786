/*
 * Stand-in for the Android key store that the platform installs as JCA providers into every app
 * process: "AndroidKeyStore" (a KeyStore and an RSA KeyPairGenerator backed by the device's
 * hardware/system keystore service) and "AndroidKeyStoreBCWorkaround" (the ciphers that run with
 * its keys). A JVM has neither. Here the pairs are plain JDK RSA pairs held in memory for the life
 * of the JVM, and the cipher is the JDK's own. Only what com.mibetro.common.crypt.KeyManager uses
 * is here. The KeyGenParameterSpec is read reflectively (getKeystoreAlias), so no android class is
 * needed: the providers are JVM-global while android classes live in a test host's class loader.
 */
package com.mibetro.stubs.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    public static final String BC_WORKAROUND_NAME = "AndroidKeyStoreBCWorkaround";

    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    /** The device's default size for RSA keys whose spec gives none. */
    private static final int RSA_KEY_SIZE = 2048;

    /**
     * Pairs live only in this map for the life of the JVM and are shared by every Store and
     * generator. Android's key store keeps them on the device across processes.
     */
    private static final Map<String, KeyStore.PrivateKeyEntry> entries =
            Collections.synchronizedMap(new LinkedHashMap<String, KeyStore.PrivateKeyEntry>());

    /**
     * Only the KeyStore and an RSA KeyPairGenerator are registered here. Android's AndroidKeyStore
     * provider also generates EC, AES and HMAC keys.
     */
    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Android key store stand-in");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", RsaKeyPairGenerator.class.getName());
    }

    /** Adds both providers, as the platform does at process start. A provider already there is kept. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        if (Security.getProvider(BC_WORKAROUND_NAME) == null) {
            Provider workaround = new Provider(BC_WORKAROUND_NAME, "1.0", "Android key store cipher stand-in") {
            };
            workaround.put("Cipher." + RSA_MODE, RsaCipher.class.getName());
            Security.addProvider(workaround);
        }
    }

    public static final class Store extends KeyStoreSpi {

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // nothing to read: the entries live in memory
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            return entries.get(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry != null ? entry.getPrivateKey() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry != null ? entry.getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry != null ? entry.getCertificate() : null;
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (entries) {
                return Collections.enumeration(new ArrayList<String>(entries.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Android returns the date the entry was created; here this throws.
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Android imports keys under an alias through the set methods. Here every setter
            // throws, so entries come only from RsaKeyPairGenerator.
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // Android finds the alias that holds the given certificate; here this throws.
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("not used by the app");
        }
    }

    /** Generates a pair and keeps it under the alias of the KeyGenParameterSpec it was initialized with. */
    public static final class RsaKeyPairGenerator extends KeyPairGeneratorSpi {

        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("the key store needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            try {
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException("not a KeyGenParameterSpec: " + params, e);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) {
                throw new IllegalStateException("not initialized");
            }
            try {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // The size is always 2048 here, and every setting of the spec but its alias is
                // ignored, including purposes, paddings, validity and key size. Android generates
                // the pair as the spec says and uses 2048 only as the RSA default.
                gen.initialize(RSA_KEY_SIZE);
                KeyPair pair = gen.generateKeyPair();
                // The stored private key is a plain JDK key whose encoded bytes can be read.
                // Android's key store keys stay inside the keystore and give no encoded form.
                entries.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(),
                        new Certificate[] { new StoreCertificate(pair.getPublic(), alias) }));
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The self-signed certificate of a pair, reduced to what the app reads: its public key. */
    static final class StoreCertificate extends Certificate {

        private final PublicKey publicKey;

        private final String alias;

        StoreCertificate(PublicKey publicKey, String alias) {
            super("X.509");
            this.publicKey = publicKey;
            this.alias = alias;
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // Android's certificate is a real self-signed X.509 one that can be encoded and
            // verified. Here only getPublicKey works.
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public void verify(PublicKey key) throws CertificateException {
            throw new CertificateException("not used by the app");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws CertificateException {
            throw new CertificateException("not used by the app");
        }

        @Override
        public String toString() {
            return "key store certificate of " + alias;
        }
    }

    /** RSA/ECB/PKCS1Padding with the key store's keys, run by the JDK's own cipher. */
    public static final class RsaCipher extends CipherSpi {

        private final Cipher cipher;

        public RsaCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, java.security.NoSuchProviderException {
            cipher = Cipher.getInstance(RSA_MODE, "SunJCE");
        }

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            throw new NoSuchAlgorithmException("only " + RSA_MODE);
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            throw new NoSuchPaddingException("only " + RSA_MODE);
        }

        @Override
        protected int engineGetBlockSize() {
            return cipher.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return cipher.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        // javax.crypto.Cipher passes a null input for calls without one; its public methods refuse null.

        @Override
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return input == null ? null : cipher.update(input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException {
            return input == null ? 0 : cipher.update(input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws IllegalBlockSizeException, BadPaddingException {
            return input == null ? cipher.doFinal() : cipher.doFinal(input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return input == null ? cipher.doFinal(output, outputOffset)
                    : cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }
}
