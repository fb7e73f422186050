/*
 * Hashes a string's bytes with SHA-1 into 40 uppercase hex digits, and throws DigestException when
 * the algorithm is unavailable.
 */
package com.bravimex.weather.core.service.util;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Digest {
	public static String sha1Hex(String info) throws DigestException {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// getBytes() uses the platform default charset, so non-ASCII input may hash
			// differently across runtimes.
			digest.update(info.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					// Appends the int 0 as the character "0", which pads bytes below 0x10 to two
					// digits.
					hexString.append(0);
				}
				hexString.append(shaHex);
			}

			return hexString.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		throw new DigestException("签名错误！");
	}
}
