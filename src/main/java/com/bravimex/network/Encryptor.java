/*
 * Turns a plain string into Base64 cipher text using a key derived from a key string. Each call
 * builds its own digest and cipher, so calls share no state.
 */
package com.bravimex.network;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the android id sent to the config server: AES/CBC/PKCS5Padding with the MD5 of the key
 * string as key, Base64 without line breaks; the scheme the weather core's CryptoUtil decrypts.
 * Returns null when encryption fails.
 */
public class Encryptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] IV = "1269571569384021".getBytes(UTF8);

    public static String encrypt(String key, String plain) {
        try {
            // MD5 always gives 16 bytes, so a key string of any length becomes an AES-128 key.
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(IV));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // A null key or null plain text also ends here, as a NullPointerException.
            return null;
        }
    }
}
