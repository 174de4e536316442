/*
 * Decrypts CryptoUtils output with an independent JCE version of the server's scheme, so any
 * change on the app side to key derivation, cipher mode, padding or text encoding fails this test.
 */
package com.brilazo.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoUtilsTest {

    /** The server's way: AES/ECB/PKCS5 with MD5(imei) as the key, Base64 text. */
    private static String serverDecrypt(String imei, String field) throws Exception {
        // MD5 yields 16 bytes, so the key is an AES-128 key.
        byte[] key = MessageDigest.getInstance("MD5").digest(imei.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // trim removes surrounding whitespace, such as a trailing line break, before Base64
        // decoding.
        return new String(cipher.doFinal(Base64.getDecoder().decode(field.trim())), StandardCharsets.UTF_8);
    }

    @Test
    public void anEncryptedFieldIsReadByTheServerWithTheImeiItTravelsWith() throws Exception {
        String imei = "a1b2c3d4e5f60718";
        // The plain text mixes digits, Chinese and ASCII, so UTF-8 handling is checked on both
        // sides.
        String field = CryptoUtils.encrypt(imei, "13812345678 密码Pw");

        assertEquals("13812345678 密码Pw", serverDecrypt(imei, field));
        assertEquals("13812345678 密码Pw", CryptoUtils.decrypt(imei, field));
    }
}
