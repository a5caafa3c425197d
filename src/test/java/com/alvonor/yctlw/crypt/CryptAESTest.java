/*
 * Encrypts a known address with AES in ECB mode with PKCS5 padding under a 16-byte key and
 * Base64-encodes it. It then checks that CryptAES.AES_Decrypt returns the address, and returns
 * null both for text that is not cipher text and for a different key.
 */
package com.alvonor.yctlw.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New QR codes and zip links carry the address AES-encrypted; a text that does not decrypt gives null. */
@RunWith(RobolectricTestRunner.class)
public class CryptAESTest {

    @Test
    public void scannedAddressIsDecryptedAndBadTextGivesNull() throws Exception {
        String key = "0123456789abcdef";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // The 17-byte address pads to 32 bytes, which Base64.DEFAULT writes as 44 characters plus
        // a line break, so the decrypt must accept a trailing newline.
        String text = Base64.encodeToString(
                cipher.doFinal("http://host/a.mp3".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);

        assertEquals("http://host/a.mp3", CryptAES.AES_Decrypt(key, text));
        assertNull(CryptAES.AES_Decrypt(key, "not a code"));
        // A different 16-byte key is expected to fail decryption, and the method must return null
        // rather than throw.
        assertNull(CryptAES.AES_Decrypt("fedcba9876543210", text));
    }
}
