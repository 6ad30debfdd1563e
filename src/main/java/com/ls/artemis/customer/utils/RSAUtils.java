/*
 * The private key is loaded once from the classpath file and cached in a static field; each
 * decryption uses a new Cipher with that key.
 */
package com.ls.artemis.customer.utils;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;

/**
 * RSA 解密：页面用模块公钥（RSA/PKCS#1 v1.5，Base64 输出，如 JSEncrypt）加密的文本，用私钥解密。
 * 密钥对见 classpath 下的 rsa-key.properties。
 */
public class RSAUtils {

	public static final String KEY_FILE = "rsa-key.properties";

	private static PrivateKey privateKey;

	private static synchronized PrivateKey getPrivateKey() throws Exception {
		// The first caller reads and parses the key under the class lock, and later callers get
		// the cached one; if loading throws, the field stays null and the next call tries again.
		if (privateKey == null) {
			Properties keys = new Properties();
			try (InputStream in = RSAUtils.class.getClassLoader().getResourceAsStream(KEY_FILE)) {
				keys.load(in);
			}
			// The property must hold a Base64 PKCS#8 key; surrounding whitespace is trimmed, and a
			// missing file or property ends in an exception.
			byte[] encoded = Base64.getDecoder().decode(keys.getProperty("rsa.private.key").trim());
			privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
		}
		return privateKey;
	}

	public static String decryptStringByJs(String encrypttext) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());
		// The input is trimmed before Base64 decoding, and the decrypted bytes are read as UTF-8.
		return new String(cipher.doFinal(Base64.getDecoder().decode(encrypttext.trim())), "UTF-8");
	}
}
