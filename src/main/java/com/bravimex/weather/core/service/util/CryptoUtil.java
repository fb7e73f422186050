/*
 * Turns Base64 text into plain UTF-8 text with one AES/CBC decryption, using a key derived from
 * the given string; any failure surfaces as an exception from decrypt.
 */
package com.bravimex.weather.core.service.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the uuid that the weather server's whitelist answer carries: Base64 of
 * AES/CBC/PKCS5Padding, the key being the MD5 of the key string (16 bytes) and the IV the one the
 * upgrade library's CryptoUtil uses.
 */
public class CryptoUtil {

    private static final byte[] IV = "1269571569384021".getBytes(Charset.forName("UTF-8"));

    public static String decrypt(String cipherText, String key) throws Exception {
        // MD5 always yields 16 bytes, so the AES key is 128-bit whatever the length of the key
        // string.
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(IV));
        // The decoded bytes must fill whole 16-byte blocks, and a wrong key usually fails the
        // padding check; both throw from doFinal and reach the caller through throws Exception.
        byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(plain, Charset.forName("UTF-8"));
    }
}
