/*
 * Returns the SHA-1 digest of a string as 40 uppercase hex characters, turning a missing algorithm
 * into a DigestException.
 */
package com.common.upgrade.jwt.digest;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名工具类
 */
public class Sha1Util {

	/**
	 * SHA1加密
	 * 
	 * @param data
	 *            需加密的数据
	 */
	public static String sign(String data) throws DigestException {
		String sign = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// getBytes uses the platform default charset, so the same text can hash differently
			// across charsets.
			md.update(data.getBytes());

			byte[] sha1Bytes = md.digest();

			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < sha1Bytes.length; i++) {
				int val = sha1Bytes[i] & 0xff;
				// Pads values below 0x10 so each byte yields two characters, e.g. 0x0a gives 0A.
				if (val < 0x10) {
					hexValue.append(0);
				}
				hexValue.append(Integer.toHexString(val));
			}
			sign = hexValue.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new DigestException("签名错误！");
		}
		return sign;
	}
}
