/*
 * Produces and checks salted PBKDF2-HMAC-SHA256 digests stored as 64 hex characters, and
 * separately gives an unsalted MD5 as 32 upper-case hex characters. getEncryptedPwd and
 * validPasswd share one layout: 16 salt bytes, then a 16-byte derived key, both hex-encoded.
 * validPasswd therefore splits the string at 32 characters and derives the key again with the same
 * salt and iteration count.
 */
package com.ls.artemis.customer.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 摘要：带盐的密码（或验证码）摘要（PBKDF2）及其校验，以及短信平台所需的32位大写MD5
 */
public class Md5 {

	private static final int SALT_LENGTH = 16;

	/**
	 * Stored digests validate only while this count stays the same, since validPasswd derives the
	 * key again with it.
	 */
	private static final int ITERATIONS = 100000;

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 生成带随机盐的摘要：十六进制的 盐 + PBKDF2(明文, 盐)
	 */
	public static String getEncryptedPwd(String password) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		byte[] salt = new byte[SALT_LENGTH];
		// A fresh random salt on each call, so hashing the same password twice gives different
		// strings; check with validPasswd, not with string equality.
		new SecureRandom().nextBytes(salt);
		return toHex(salt) + toHex(pbkdf2(salt, password));
	}

	/**
	 * 校验明文与带盐摘要是否相符
	 */
	public static boolean validPasswd(String password, String encryptedPwd) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		// (16 + 16) * 2 = 64; null or any other length is rejected before the substring calls.
		if (password == null || encryptedPwd == null || encryptedPwd.length() != (SALT_LENGTH + 16) * 2) {
			return false;
		}
		byte[] salt = fromHex(encryptedPwd.substring(0, SALT_LENGTH * 2));
		if (salt == null) {
			return false;
		}
		return MessageDigest.isEqual(pbkdf2(salt, password),
				fromHex(encryptedPwd.substring(SALT_LENGTH * 2)));
	}

	/**
	 * 32位大写MD5
	 */
	public static String getEncryptedPwd32U(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		// The empty salt makes digest plain MD5 of the UTF-8 bytes; 16 bytes give 32 hex
		// characters, upper case because HEX holds A-F.
		return toHex(digest(new byte[0], text));
	}

	private static byte[] pbkdf2(byte[] salt, String text) throws NoSuchAlgorithmException {
		try {
			// 16 * 8 = 128 bits, a 16-byte key, matching the 16 in the length check.
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(text.toCharArray(), salt, ITERATIONS, 16 * 8)).getEncoded();
		} catch (InvalidKeySpecException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] digest(byte[] salt, String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(salt);
		md.update(text.getBytes("UTF-8"));
		return md.digest();
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// High half then low half of the byte; the & 0xF removes sign extension, so byte -1
			// gives "FF".
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Character.digit returns -1 for a non-hex character, which gives null; lower-case a-f
			// is accepted as well, so "7f" and "7F" both give 127.
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			bytes[i] = (byte) (hi * 16 + lo);
		}
		return bytes;
	}
}
