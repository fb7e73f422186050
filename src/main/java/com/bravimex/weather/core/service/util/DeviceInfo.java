/*
 * Computes the colon-separated, uppercase SHA-1 fingerprint of this app's first signing
 * certificate, read through the package manager, and returns null if the package lookup or the
 * digest algorithm fails.
 */
package com.bravimex.weather.core.service.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceInfo {

    @SuppressLint("PackageManagerGetPackageInfo")
    public static String getSignatureFingerprint(Context context) {
        String signatureFingerprint = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = packageinfo.signatures;

            // Only the first signature is hashed; any further signers play no part in the result.
            Signature sign = signs[0];
            byte[] byteSign = sign.toByteArray();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            byte[] signBytes = messageDigest.digest(byteSign);

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < signBytes.length; i++) {
                // Masking with 0xFF turns a signed byte such as -1 into 255, giving "FF" rather
                // than a sign-extended value.
                String shaHex = Integer.toHexString(signBytes[i] & 0xFF).toUpperCase(Locale.US);
                // Single-digit values are padded, so byte 0x0A becomes "0A" and every byte yields
                // exactly two hex digits.
                if (shaHex.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(shaHex);
                hexString.append(":");
            }

            signatureFingerprint = hexString.toString();

            // Drops the colon appended after the last byte, so a 20-byte digest gives 20 × 2
            // digits plus 19 colons, 59 characters.
            signatureFingerprint = signatureFingerprint.substring(0,
                    signatureFingerprint.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signatureFingerprint;
    }
}
