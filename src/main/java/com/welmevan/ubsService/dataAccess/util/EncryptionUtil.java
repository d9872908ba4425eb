/*
 * Encrypts and decrypts short text with single-block DES in ECB mode without padding, keyed by a
 * hex string held in one of two public static fields. Encryption takes the text's default-charset
 * bytes and returns uppercase hex. Callers therefore pad the text first with prepareToEncrypt.
 * Decryption takes hex and turns each resulting byte directly into one char. The class also holds
 * hex helpers and a formatter that strips F and inserts dashes.
 */
package com.welmevan.ubsService.dataAccess.util;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptionUtil {

	/**
	 * Hex master key, set through setEncriptedKey and used by WebServicePasswordChecker's normal
	 * password path.
	 */
	public static String ENCRIPTED_KEY = "";
	/**
	 * Hex key used by WebServicePasswordChecker's registration path.
	 */
	public static String KEY = "0000000000000000";

	public static final String ENCRIPTED_MODE = "enc";
	public static final String DECRIPTED_MODE = "dec";

	// ************************************************************************************************************************************
	public static void setEncriptedKey(String encriptedKey) {
		ENCRIPTED_KEY = encriptedKey;
	}

	// ************************************************************************************************************************************
	public static String prepareToEncrypt(String temp) {
		// Appends F until the length is a multiple of 16. For example, a 21-character string gets
		// 11 Fs and reaches 32. Null and already aligned strings pass through unchanged.
		if (temp != null && (temp.length() % 16) != 0) {
			while ((temp.length() % 16) != 0) {
				temp += "F";
			}
		}

		return temp;
	}

	// ************************************************************************************************************************************
	public static synchronized String Crypt(String hexKey, String hexData,
			String mode) {
		try {
			// The key must decode to at least 8 bytes for DESKeySpec. Otherwise the exception is
			// printed and null is returned.
			byte[] dKey = hexToBytes(hexKey);

			KeySpec myDesKeySpec = new DESKeySpec(dKey);
			SecretKey myDesKey = SecretKeyFactory.getInstance("DES")
					.generateSecret(myDesKeySpec);
			Cipher myCipher = Cipher.getInstance("DES/ECB/NoPadding");

			if (mode.equals("enc")) {
				myCipher.init(Cipher.ENCRYPT_MODE, myDesKey);
				// The bytes come from the platform default charset. The hex round trip on the next
				// line gives back the same bytes, so the cipher sees the raw text bytes, and their
				// count must be a multiple of 8.
				byte byStep[] = hexData.getBytes(); // ASCI
				byte[] result = myCipher.doFinal(hexToBytes(bytesToHex(byStep)));
				return bytesToHex(result);

			} else if (mode.equals("dec")) {
				myCipher.init(Cipher.DECRYPT_MODE, myDesKey);
				byte[] result = myCipher.doFinal(hexToBytes(hexData));
				// Bytes become characters one per byte, without any charset decoding.
				return byteToString(result);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached for an unknown mode or after any exception.
		return null;
	}

	public static synchronized String byteToString(byte[] MessageB) {
		String short_single_byte = "";
		// Casting a signed byte to char sign-extends it, so bytes above 0x7F become chars from
		// U+FF80 to U+FFFF.
		for (int i = 0; i < MessageB.length; i++) {
			// convert each byte to a char and append it
			short_single_byte += (char) MessageB[i];
		}
		return short_single_byte;
	}

	// ************************************************************************************************************************************
	public static synchronized byte[] hexToBytes(String hexa) {
		if (hexa == null)
			return null;
		if (hexa.length() < 2)
			return null;
		// Uses two hex digits per byte and drops an odd last digit. Null, or a string shorter than
		// two characters, yields null.
		byte result[] = new byte[hexa.length() / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte) Integer.parseInt(hexa.substring(2 * i,
					2 * (i + 1)), 16);
		return result;
	}

	// ************************************************************************************************************************************
	public static synchronized String bytesToHex(byte[] bytes) {
		// Unlike Cryptography.bytesToHex, a null array throws NullPointerException here.
		StringBuffer return_value = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String byteHex = byteToHex(bytes[i]);
			return_value.append(byteHex.toUpperCase());
		}
		return return_value.toString();
	}

	// ************************************************************************************************************************************
	public static synchronized String byteToHex(byte singleByte) {
		// The unsigned shift and the mask pick out the high nibble, then the low one. For example,
		// byte 0xA7 (-89) gives 0xA and 0x7, which form a7.
		return new StringBuffer().append(
				toHexChar((singleByte >>> 4) & 0xF)).append(
				toHexChar(singleByte & 0xF)).toString();
	}

	// ************************************************************************************************************************************
	public static synchronized char toHexChar(int i) {
		// 0 to 9 map to ASCII 48 onward, and 10 to 15 map to lowercase a to f from ASCII 97.
		return i >= 0 && i <= 9 ? (char) (i + 48) : (char) ((i - 10) + 97);
	}

	// ************************************************************************************************************************************
	public static synchronized String removePaddingWithDash(String value) {
		// Every F is removed, not only trailing ones, before the text is grouped into threes.
		String temp = value.replace("F", "");

		if (temp.length() < 8) { // ** No Modification
			return temp;
		} else if (temp.length() < 12) { // ** Add Two Dashes
			// For example, 12345678 gives 123-456-78.
			return temp.substring(0, 3) + "-" + temp.substring(3, 6) + "-"
					+ temp.substring(6);
		} else { // ** Add Four Dashes
			// For example, 123456789012345 gives 123-456-789-012-345.
			return temp.substring(0, 3) + "-" + temp.substring(3, 6) + "-"
					+ temp.substring(6, 9) + "-" + temp.substring(9, 12) + "-"
					+ temp.substring(12);
		}
	}

}
