/*
 * RSA helpers with PKCS#1 padding. encrypt turns text into Base64 ciphertext using a Base64 X.509
 * public key, and decrypt reverses this using a Base64 PKCS#8 private key. Both parse the key,
 * initialise a Cipher and pass the bytes to doFinalByBlock, which cuts the input into chunks of at
 * most one RSA block and joins the result of each chunk. Any exception is logged and becomes a
 * null return, so callers must check for null instead of catching.
 */
package com.beldabex.zukelai.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密：密码用公钥加密后提交，本地保存的token为公钥加密后的密文，使用时用私钥解密
 */
public class RSAUtils {
	private static final String TAG = "RSAUtils";
	private static final String ALGORITHM = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	/**
	 * 1024位密钥，每块明文最多117字节，密文128字节
	 */
	private static final int MAX_ENCRYPT_BLOCK = 117;
	/**
	 * Each 117-byte plaintext chunk encrypts to one 128-byte block, so decryption must step by
	 * 128. For example, 200 plaintext bytes split into 117 + 83 and give 256 ciphertext bytes,
	 * which decrypt as two 128-byte blocks.
	 */
	private static final int MAX_DECRYPT_BLOCK = 128;

	/**
	 * 公钥（X.509，Base64）
	 */
	public static String PublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD0XRIVCLNkV7tR92YIos1AQhalZ7BudEXRzhk/KIPzmYgTU8OS3g2dJ+J1esjXP7kWGunB/hxU6W1CR9HkUsS2ET1B1KW5DmQp5qvakSjXiPinJYpkPbDHRvHLQI1bwuFI7uH4reZU9G6daQS3Rz+5JkQlbbw/JdimAkxL/PEPTwIDAQAB";
	/**
	 * 私钥（PKCS#8，Base64）
	 */
	public static String privateKey = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgGIDeCBKOIxLxKWa9QHj3M2BoupgWDAGdBdnE92DiGMLD5qo/EJnMCTc9KbQT9d7lP4lBb/tPWc0uD+IHVcwMZM2aRRmXJMPCPVmqpPKHopm8oUMVsD+CyoenO7uCaZ2ceKuFbO0Nzv0qty5pU6md9kZZvGT0oeGYPxcD3l3INICHo59V3OJbHGHNXHnAIZ01pjxGF+JluHQrc0k1S38d2qOhqCcZlBDZ4iNz/N+s9VHuJV3GsU9V7UCHs+7ejkSwzFIMHN+wcoJKvHggmy9okr6wOXLY/1Itk1VJjvt07ScyswWPa7HzIJ06MSP3xruOnl9v17EvLarZzrXlfGjt9BxQp3SjjfCh45TrAJPOTKJQvYKjFgENZhVweVORL+oEo/A2mQJ3E8OWvo5sEs8H4ZhgK/XYyjDcSYBRHXTMlzHfrkzTKxSDN78K4QBxikAMuOYUH2kDAtZc5NWFKT8xLfw4748uBK1ZfZ/WamynZHC4ntjOvSnZBaCuLO06TNvdKsZClI3S4iaq+ZEFDlhXAr3SdAToOGDo6oMvbF3PPDWsVfF+rLLylCp7ClRdCYvFhMOqVJGujJNSLx+k/DydVTNQt/M0AYxQ1PZODx09+4N2BS9+bSCuCCliHEaWWyO5STglBvLr9LMDZ9EXr8uWKlmchk96xYxIJRobs5MqNke/LrCCQJt+Ot3L6GDxCpPCqNB+FJWYXCUTTNRHbBnrjVGAC/5lQ/yK09POvCW5rCfAVKIIE+801n+qn6H+VAlYCXz3/CUmr8PEocFhSF5+7Uk4ZwkPPJEodPnb1=";

	/**
	 * 公钥加密
	 * @param data 明文
	 * @param publicKey Base64公钥
	 * @param charset 明文编码
	 * @return Base64密文，失败返回null
	 */
	public static String encrypt(String data, String publicKey, String charset) {
		// Null input returns null before any key work. An empty string gives zero bytes, so the
		// block loop never runs and the result is empty.
		if (data == null) {
			return null;
		}
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
			Key key = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// charset decides how the text becomes bytes. An unknown charset name throws, and the
			// method then returns null.
			byte[] bytes = doFinalByBlock(cipher, data.getBytes(charset), MAX_ENCRYPT_BLOCK);
			// NO_WRAP keeps the Base64 output on one line, so it can be stored or posted as a
			// single value.
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtils.e(TAG, "encrypt", e);
			return null;
		}
	}

	/**
	 * 私钥解密
	 * @param data Base64密文，可为null或""（未登录）
	 * @param privateKey Base64私钥
	 * @param charset 明文编码
	 * @return 明文，失败返回null
	 */
	public static String decrypt(String data, String privateKey, String charset) {
		// Both null and "" return null without logging, so an absent stored value is not treated
		// as an error.
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
			Key key = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// The decoded ciphertext must consist of whole 128-byte blocks. A short final block
			// makes doFinal throw, and the method returns null.
			byte[] bytes = doFinalByBlock(cipher, Base64.decode(data, Base64.DEFAULT), MAX_DECRYPT_BLOCK);
			return new String(bytes, charset);
		} catch (Exception e) {
			LogUtils.e(TAG, "decrypt", e);
			return null;
		}
	}

	/**
	 * 分段加解密
	 */
	private static byte[] doFinalByBlock(Cipher cipher, byte[] input, int blockSize) throws Exception {
		// RSA handles only one block per doFinal call, so each chunk gets its own call. doFinal
		// also resets the cipher to its initialised state, so the same instance can process the
		// next chunk.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < input.length; offset += blockSize) {
			// The last chunk takes whatever remains. For example, 130 bytes with block size 117
			// are processed as 117 and then 13.
			int len = Math.min(blockSize, input.length - offset);
			out.write(cipher.doFinal(input, offset, len));
		}
		return out.toByteArray();
	}
}
