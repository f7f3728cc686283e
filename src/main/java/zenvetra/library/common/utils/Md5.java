/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters, or an empty string if
 * hashing throws.
 */
package zenvetra.library.common.utils;

import java.security.MessageDigest;

/**
 * MD5摘要, 输出32位小写十六进制
 */
public class Md5 {

	public static String string2MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder result = new StringBuilder();
			for (byte b : digest) {
				result.append(String.format("%02x", b & 0xff));
			}
			return result.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
