/*
 * Base64 and UTF-8 conversions for the RSA code.
 */
package com.renlato.watchword;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * RSACoder 使用的编码工具
 */
public class RsaUtil {

	/**
	 * BASE64解码，忽略换行
	 */
	public static byte[] decryptBASE64(String key) throws Exception {
		// The MIME decoder skips line separators and other characters outside the Base64 alphabet,
		// so wrapped key text decodes.
		return Base64.getMimeDecoder().decode(key);
	}

	/**
	 * BASE64编码，不含换行（结果放在HTTP头里）
	 */
	public static String encryptBASE64(byte[] key) throws Exception {
		return Base64.getEncoder().encodeToString(key);
	}

	public static String bytesToString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
