/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, and passes
 * ciphertext around as Base64 text. The key is the first 16 bytes of a SHA-256 digest of a
 * passphrase. The static block derives a key when the class loads, and init replaces it with one
 * built from a caller's password. Cipher, key and IV live in shared static fields, so a decrypt
 * call re-keys the class for every later encrypt call, and all callers share one Cipher.
 */
package com.welmevan.ubsService.dataAccess.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {
	private static Cipher cipher;
	private static SecretKeySpec key;
	private static AlgorithmParameterSpec spec;

	static {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update("AES_PASSPHRASE_PLACEHOLDER".getBytes("UTF-8"));

			// Keeping only 16 of the 32 digest bytes gives a 128-bit AES key.
			byte[] keyBytes = new byte[16];
			System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			key = new SecretKeySpec(keyBytes, "AES");
			spec = getIV();
		} catch (Exception e) {
			// On failure the exception is only printed, and the fields stay unset.
			e.printStackTrace();
		}
	}

	public static void init(String password) {

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(password.getBytes("UTF-8"));

			byte[] keyBytes = new byte[16];
			System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			key = new SecretKeySpec(keyBytes, "AES");
			spec = getIV();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure here is rethrown unchecked, so the caller sees it.
			throw new IllegalStateException(e);
		}

	}

	public static AlgorithmParameterSpec getIV() {
		// The array is one AES block long, and every call yields an IV with the same contents.
		byte[] iv = new byte[16];
		AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);

		return ivSpec;
	}

	public static String encrypt(String message) throws Exception {

		// Initializing again before each use resets the cipher to the stored key and IV, even if a
		// previous decrypt left it in decrypt mode.
		cipher.init(Cipher.ENCRYPT_MODE, key, spec);
		byte[] encrypted = cipher.doFinal(message.getBytes("UTF-8"));

		// Flag 0 is Base64.DEFAULT, which breaks long output into lines.
		return new String(android.util.Base64.encode(encrypted, 0), "UTF-8");
	}

	public static String decrypt(String password, String encryptedMsg)
			throws Exception {
		// init overwrites the shared key, so this password also governs any encrypt call made
		// afterwards.
		init(password);
		cipher.init(Cipher.DECRYPT_MODE, key, spec);
		byte[] message = android.util.Base64.decode(encryptedMsg, 0);
		byte[] decrypted = cipher.doFinal(message);

		return new String(decrypted, "UTF-8");
	}
}
