/*
 * Encrypts and decrypts byte arrays with DES, using a key made from a string's bytes, and converts
 * bytes to and from two-digit lowercase hex. encrypt and decrypt each build a new key spec, secret
 * key and Cipher from the stored bytes, so no cipher state carries over between calls.
 */
package com.drarivik.kbackup.net;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesCipher {
	private byte[] key;

	public DesCipher(String keyText) {
		// The bytes come from the platform default charset. DESKeySpec later needs at least 8 of
		// them and uses only the first 8, so a shorter string fails in encrypt or decrypt with
		// InvalidKeyException.
		key = keyText.getBytes();
	}

	public final byte[] encrypt(byte[] bytes) throws Exception {
		SecureRandom securerandom = new SecureRandom();
		DESKeySpec deskeyspec = new DESKeySpec(key);
		SecretKey secretkey = SecretKeyFactory.getInstance("DES").generateSecret(deskeyspec);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(1, secretkey, securerandom);
		return cipher.doFinal(bytes);
	}

	public final byte[] decrypt(byte data[])  throws Exception {
		SecureRandom securerandom = new SecureRandom();
		DESKeySpec deskeyspec = new DESKeySpec(key);
		SecretKey secretkey = SecretKeyFactory.getInstance("DES").generateSecret(deskeyspec);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(2, secretkey, securerandom);
		return cipher.doFinal(data);
	}

	static String bytesToHex(byte data[]) {
		Object obj = "";
		int i = 0;
		for (int j = data.length; i < j; i++) {
			obj = (new StringBuilder(((String) (obj))))
					.append(String.format("%02x", new Object[] { Byte.valueOf(data[i]) }))
					.toString();
		}

		return ((String) (obj));
	}

	// Expects lowercase hex digits, as produced by bytesToHex.
	static byte[] hexToBytes(String hex) {
		int length;
		byte[] bytes;
		char[] chars;
		int j;

		length = hex.length();
		bytes = new byte[length / 2];
		chars = hex.toCharArray();
		j = 0;
		while (j < length) {
			// Subtracting '0' maps the digits to 0..9 and 'a'..'f' to 49..54, and taking 39 from
			// those gives 10..15. For "7f" that is 7*16 + 15 = 127, and "ff" gives 255, which is
			// stored as byte -1.
			int high = chars[j] - 48;
			if (high > 9) {
				high -= 39;
			}
			int low = chars[j + 1] - 48;
			if (low > 9) {
				low -= 39;
			}
			int value = high*16 + low;
			bytes[j/2] = (byte) value;
			j += 2;
		}

		return bytes;
	}
}
