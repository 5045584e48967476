/*
 * Hashes a string with MD5 and renders the 16 digest bytes as 32 lower-case hex characters. The
 * JVM is required to provide MD5, so the checked exception is rethrown unchecked.
 */
package net.tr.wxtheme.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/** Lower-case hex digest of the UTF-8 bytes, e.g. "" gives d41d8cd98f00b204e9800998ecf8427e. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a negative byte such as -1 into 255, so it prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
