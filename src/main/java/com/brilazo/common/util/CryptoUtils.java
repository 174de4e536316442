/*
 * Encrypts and decrypts strings with AES, using the MD5 digest of a key string as a 16-byte AES
 * key, and passes the cipher text as Base64. Both public methods build a new Cipher through
 * cipher() on every call, so concurrent calls share no cipher state. Every failure becomes "".
 */
package com.brilazo.common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Form fields sent to the server: AES/ECB/PKCS5Padding with the MD5 of the key (the device id,
 * which also travels in plain as "imei"), as Base64 text with no line breaks.
 */
public class CryptoUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String key, String plain) {
		// null and empty input both give "" without encrypting.
		if (TextUtils.isEmpty(plain)) {
			return "";
		}
		try {
			// A failure also gives "", so callers cannot tell it apart from empty input.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** Gives "" for text that was not encrypted with this key. */
	public static String decrypt(String key, String cipherText) {
		if (TextUtils.isEmpty(cipherText)) {
			return "";
		}
		try {
			// trim drops surrounding whitespace and line breaks before Base64 decoding.
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText.trim(), Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// String.valueOf turns a null key into the text "null", so a key is always derived.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(md5, "AES"));
		return cipher;
	}
}
