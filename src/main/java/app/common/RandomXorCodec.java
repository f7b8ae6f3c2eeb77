package app.common;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

public class RandomXorCodec {
	// XORs the bytes with a random key of the same length; the key itself is not kept.
	public static String maskWithRandomKey(String text) {
		byte[] bytes = text.getBytes();
		byte[] key = new byte[bytes.length];
		(new SecureRandom()).nextBytes(key);
		byte[] masked = new byte[bytes.length];

		for (int i = 0; i < bytes.length; ++i) {
			masked[i] = (byte) (bytes[i] ^ key[i]);
		}

		Arrays.toString(key);
		Arrays.toString(masked);
		return Base64.encodeToString(masked, 0);
	}

	// XORs each value with the key value at the same index and reads the results as chars.
	public static String xorToString(int[] values, int[] key) {
		char[] chars = new char[values.length];

		for (int i = 0; i < values.length; ++i) {
			chars[i] = (char) ((byte) values[i] ^ (byte) key[i]);
		}

		return String.valueOf(chars);
	}
}
