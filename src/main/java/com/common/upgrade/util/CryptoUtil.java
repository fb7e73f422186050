/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64 text
 * from an in-class encoder. The encoder maps every 3 input bytes to 4 alphabet characters and pads
 * a final 1 or 2 bytes with '='. It also adds a space after every 15 groups.
 */
package com.common.upgrade.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具类
 */
public class CryptoUtil {


    /**
     * Aes加密
     *
     * @param password 密码，AES算法规定必须为16字节
     * @param content  加密内容
     */
    public static String encryptAes(String password, String content) {
        // Any checked failure is printed and gives a null return; a key whose byte length is not a
        // valid AES key size fails in init.
        try {
            //定义加密算法，提供要使用的初始向量
            IvParameterSpec enIv = new IvParameterSpec(new String("1269571569384021").getBytes());
            //初始化
            SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes(), "AES");
            // CBC needs an IV one block long, which is 16 bytes for AES.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, enIv);
            //加密,并Base64
            return encodeBase64(cipher.doFinal(content.getBytes("utf-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }


    //以下为自定义BASE64加密算法

    private static final char[] BASE64_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();


    /**
     * binaryData must not be null. Example: 5 bytes are 40 bits, so there is 1 full triplet (40 /
     * 24) and 16 bits are left over. That gives 4 characters, then 3 characters and one '=', for 8
     * in all.
     */
    public static String encodeBase64(byte[] binaryData) {

        int lengthDataBits = binaryData.length * 8;
        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        // The capacity is only a starting size; the buffer grows as needed.
        StringBuffer encodedData = new StringBuffer(binaryData.length * 3 / 2);
        int encodedIndex = 0;
        int dataIndex = 0;
        int i = 0;

        for (i = 0; i < numberTriplets; i++) {
            // index of the first byte after this triplet
            dataIndex = i * 3 + 3;
            byte b1 = binaryData[i * 3];
            byte b2 = binaryData[i * 3 + 1];
            byte b3 = binaryData[i * 3 + 2];

            int val1 = b1 & 0xFF;
            int val2 = b2 & 0xFF;
            int val3 = b3 & 0xFF;

            // Packs the three bytes into 24 bits; each shift below takes 6 of them as an alphabet
            // index. Example: 0x4D 0x61 0x6E give 0x4D616E, which splits into 19, 22, 5 and 46, so
            // the output is "TWFu".
            int val = ((val1) << 16) | ((val2) << 8) | (val3);

            encodedData.append(BASE64_ALPHABET[(val >> 18) & 0x3f]);
            encodedData.append(BASE64_ALPHABET[(val >> 12) & 0x3f]);
            encodedData.append(BASE64_ALPHABET[(val >> 6) & 0x3f]);
            encodedData.append(BASE64_ALPHABET[(val) & 0x3f]);
            // After every 15 groups (60 characters), insert a space.

            encodedIndex++;
            // The space follows the 15th group even when that group is the last one, so a 45-byte
            // input ends with a space.
            if (encodedIndex >= 15) {
                encodedData.append(" ");
                encodedIndex = 0;
            }
        }

        // Remaining bytes to be padded with pad characters.

        if (fewerThan24bits == 16) {
            // Two leftover bytes are 16 bits, written as three characters and one '='; the shift
            // leaves the low 2 bits of the third index zero.
            byte b1 = binaryData[dataIndex];
            byte b2 = binaryData[dataIndex + 1];
            int val1 = b1 & 0xFF;
            int val2 = b2 & 0xFF;
            int val = (val1 << 16) | (val2 << 8);

            encodedData.append(BASE64_ALPHABET[val >> 18 & 0x3f]);
            encodedData.append(BASE64_ALPHABET[(val >> 12) & 0x3f]);
            encodedData.append(BASE64_ALPHABET[(val >> 6) & 0x3f]);
            encodedData.append("=");
        } else if (fewerThan24bits == 8) {
            // One leftover byte is written as two characters and "=="; when nothing is left over,
            // no padding is added.
            byte b1 = binaryData[dataIndex];
            int val1 = b1 & 0xFF;
            int val = val1 << 16;
            encodedData.append(BASE64_ALPHABET[(val >> 18) & 0x3f]);
            encodedData.append(BASE64_ALPHABET[(val >> 12) & 0x3f]);
            encodedData.append("==");
        }

        return encodedData.toString();
    }

}
