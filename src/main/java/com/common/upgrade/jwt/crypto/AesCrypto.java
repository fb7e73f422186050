/*
 * Decrypts one Base64 string with a key supplied by the caller. The key's default-charset bytes
 * must be 16, 24 or 32 long. A wrong key or damaged text makes doFinal throw, and the exception
 * goes to the caller; the plaintext is read as UTF-8.
 */
package com.common.upgrade.jwt.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The inverse of util/CryptoUtil.encryptAes: AES/CBC/PKCS5Padding with the same IV, the key's
 * bytes (16) as the key, Base64 text in.
 */
public class AesCrypto {

	public static String decrypt(String cipherText, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
				new IvParameterSpec("1269571569384021".getBytes()));
		return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "utf-8");
	}
}
