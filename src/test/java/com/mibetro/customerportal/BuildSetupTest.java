/*
 * Checks build wiring: a resource id constant has its pinned value and resolves to its entry name
 * through the built resources, and a generated SSO secret's hash is the SHA-256 of its decoded
 * value.
 */
package com.mibetro.customerportal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;


import com.mibetro.common.utils.tools.SsoLoginSecretValueAndHash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class BuildSetupTest {

    @Test
    public void committedIdsResolveThroughTheBuiltResources() {
        Context context = RuntimeEnvironment.getApplication();
        // Pinning the numeric id fails the test if the generated R class assigns this id a
        // different value.
        assertEquals(0x7f0a0186, R.id.login_step1_company);
        assertEquals("login_step1_company", context.getResources().getResourceEntryName(R.id.login_step1_company));
    }

    @Test
    public void ssoSecretHashIsTheSha256OfTheDecodedValue() throws Exception {
        SsoLoginSecretValueAndHash secret = SsoLoginSecretValueAndHash.generate();
        // Value and hash are both Base64 without line wraps; the value decodes to 32 bytes, and
        // hashing those raw bytes, not the Base64 text, must give the decoded hash.
        byte[] value = Base64.decode(secret.getValue(), Base64.NO_WRAP);
        assertEquals(32, value.length);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(value),
                Base64.decode(secret.getHash(), Base64.NO_WRAP));
    }
}
