/*
 * Recovers a clear PIN from hex-encoded input. First a caller-supplied encrypted key is
 * DES-decrypted under the key stored by setEncriptedKey, which gives a working key. The PIN is
 * then decrypted with that working key, either through AESCrypt or with single-block DES in ECB
 * mode. The hex helpers in this class convert strings to bytes and back. DES results are cut at
 * the first F, the same filler character that EncryptionUtil.prepareToEncrypt appends.
 */
package com.welmevan.ubsService.dataAccess.util;

import com.welmevan.ubsService.common.InputValidation;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Cryptography {

	private static String ENCRIPTED_KEY = "";

	private final static String TAG = "Cryptography";

	// *************************************************************************************************************
	public static synchronized String Crypt(String hexKey, String hexData,
			String mode) {
		// Decodes both hex strings and builds a DES key from the first 8 key bytes. It then makes
		// one DES/ECB pass without padding, so the data must be a multiple of 8 bytes, that is 16
		// hex digits. Any exception, such as a short key or misaligned data, is printed and turned
		// into null.
		try {
			byte[] aesKey = hexToBytes(hexKey);
			byte[] inputData = hexToBytes(hexData);

			KeySpec myDesKeySpec = new DESKeySpec(aesKey);
			SecretKey myDesKey = SecretKeyFactory.getInstance("DES")
					.generateSecret(myDesKeySpec);
			Cipher myCipher = Cipher.getInstance("DES/ECB/NoPadding");
			// A mode other than enc or dec leaves the cipher uninitialized, so doFinal throws and
			// the method returns null.
			if (mode.equals("enc"))
				myCipher.init(Cipher.ENCRYPT_MODE, myDesKey);
			else if (mode.equals("dec"))
				myCipher.init(Cipher.DECRYPT_MODE, myDesKey);
			byte[] result = myCipher.doFinal(inputData);
			return bytesToHex(result);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return null;
		}
	}

	// *************************************************************************************************************
	public static synchronized byte[] hexToBytes(String hexa) {
		// Null, or a string shorter than two characters, yields null. An odd last digit is
		// dropped, so ABC gives the single byte 0xAB. A non-hex pair throws NumberFormatException.
		if (hexa == null)
			return null;
		if (hexa.length() < 2)
			return null;
		byte result[] = new byte[hexa.length() / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte) Integer.parseInt(hexa.substring(2 * i,
					2 * (i + 1)), 16);
		return result;
	}

	// *************************************************************************************************************

	public static String prepareToDecrypt(String temp) {
		// Keeps everything before the first uppercase F, so 1234FFFF becomes 1234. Null, or a
		// string with no F, is returned unchanged.
		if (temp == null || (temp != null && temp.indexOf("F") == -1))
			return temp;

		return temp.substring(0, temp.indexOf("F"));
	}

	// *************************************************************************************************************
	public static synchronized String bytesToHex(byte bytes[]) {
		if (bytes == null) {
			return null;
		} else {
			int len = bytes.length;
			String data = "";
			for (int i = 0; i < len; i++) {
				// Values below 0x10 get a leading zero so that each byte maps to exactly two
				// digits. For example, 0x0A gives 0a, which is uppercased to 0A at the end.
				if ((0xff & bytes[i]) < 0x10) {
					data += "0" + Integer.toHexString((0xFF & bytes[i]));
				} else {
					data += Integer.toHexString((0xFF & bytes[i]));
				}
			}
			return data.toUpperCase();
		}
	}

	// *************************************************************************************************************
	public static String getClearPin(String keyHex, String encrypted,
			String encryptionAlgorithm) throws Exception {
		// Without a key, a fixed 16-digit default is decrypted in its place.
		if (!InputValidation.isNotEmptyString(keyHex))
			keyHex = "0000000000000000";
		// The working key comes back as hex. It is used as-is, either as the AESCrypt passphrase
		// or as the DES key below.
		String key = Crypt(ENCRIPTED_KEY, keyHex, "dec");
		if (key == null)
			throw new Exception("Key decryption failed");
		// ** AES Decrypted
		if (InputValidation.isNotEmptyString(encryptionAlgorithm)
				&& encryptionAlgorithm.equalsIgnoreCase("AES"))
			return AESCrypt.decrypt(key, encrypted);

		// DES path: the PIN hex is decrypted with the working key and then cut at its filler.
		String temp = Crypt(key, encrypted, "dec");
		if (temp == null)
			throw new Exception("PIN decryption failed");

		return prepareToDecrypt(temp);
	}

	// *************************************************************************************************************
	public static void setEncriptedKey(String encriptedKey) {
		ENCRIPTED_KEY = encriptedKey;
	}
}
