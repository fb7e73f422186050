/*
 * Hashes text to a 32-character lowercase hex string; the same input always gives the same output.
 */
package com.bravimex.weather.core.service.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * One-way encoding of the device uuid (package name + signing fingerprint) sent to the weather
 * server: the lowercase MD5 hex of its UTF-8 bytes.
 */
public class Encoder {

    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0 to 255, so -1 prints as "ff" rather than a
                // negative value; %02x pads 10 to "0a".
                sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this is reached only on a broken
            // runtime; it is rethrown unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
