/*
 * Hashes a string to a 32-character lowercase hex digest; a missing MD5 provider, which Java
 * platforms must supply, becomes an unchecked exception.
 */
package com.common.upgrade.jwt.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lowercase hex of the platform-default bytes, like Sha1Util.
 */
public class Md5Util {

	public static String md5(String data) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(data.getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// The mask turns a negative byte such as -1 into 255, printed as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
