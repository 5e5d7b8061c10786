/*
 * Checks KeyManager against Robolectric's Android context. ensureKeyExists returns true only when
 * it creates a key, and a manager created later finds and uses the same key. After deleteKey a new
 * key is made, and ciphertext from the old key no longer decrypts to the original text.
 */
package com.mibetro.common.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/** Issue 6: KeyManager creates an AES key wrapped by a key store RSA pair and reads the same key back later. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyManagerTest {
    /**
     * All ciphers share one IV, so encrypt and decrypt runs differ only in the key that the alias
     * resolves to.
     */
    private static final byte[] IV = new byte[16];
    private final Context _context = RuntimeEnvironment.getApplication();

    /**
     * Gets a cipher for the alias from the manager and passes the whole input through doFinal in a
     * single call.
     */
    private static byte[] run(KeyManager keys, int mode, String alias, byte[] data) throws Exception {
        return keys.createCipher(mode, alias, IV).doFinal(data);
    }

    @Test
    public void keyIsCreatedOnceAndReReadByALaterManager() throws Exception {
        KeyManager first = KeyManager.create(_context);
        assertTrue(first.ensureKeyExists("kmt.reread"));
        // A second call on an existing alias creates nothing and returns false.
        assertFalse(first.ensureKeyExists("kmt.reread"));
        byte[] secret = run(first, Cipher.ENCRYPT_MODE, "kmt.reread", "pin 1234".getBytes(StandardCharsets.UTF_8));

        // A fresh manager on the same context must find the stored key instead of making a new
        // one.
        KeyManager later = KeyManager.create(_context);
        assertFalse(later.ensureKeyExists("kmt.reread"));
        assertEquals("pin 1234", new String(run(later, Cipher.DECRYPT_MODE, "kmt.reread", secret), StandardCharsets.UTF_8));
    }

    @Test
    public void deletedKeyIsReplacedSoOldDataNoLongerOpens() throws Exception {
        KeyManager keys = KeyManager.create(_context);
        keys.ensureKeyExists("kmt.deleted");
        byte[] secret = run(keys, Cipher.ENCRYPT_MODE, "kmt.deleted", "pin 1234".getBytes(StandardCharsets.UTF_8));

        keys.deleteKey("kmt.deleted");
        assertTrue(keys.ensureKeyExists("kmt.deleted"));
        // A replaced key either produces different bytes or throws; the test fails only if the old
        // text comes back.
        try {
            assertNotEquals("pin 1234", new String(run(keys, Cipher.DECRYPT_MODE, "kmt.deleted", secret), StandardCharsets.UTF_8));
        } catch (GeneralSecurityException expected) {
            // a wrong key usually breaks the padding
        }
    }
}
