/*
 * Builds a one-time password and DES-encrypts it through EncryptionUtil. The plain text joins the
 * first four characters of a secret, a number derived from a timestamp's calendar fields, a day
 * value adjusted by an offset, and a position string. The two public entry points differ only in
 * their key: the normal path uses EncryptionUtil.ENCRIPTED_KEY, which must be set first, and the
 * registration path uses EncryptionUtil.KEY. A non-negative time argument replaces the device
 * clock.
 */
package com.welmevan.ubsService.dataAccess.util;

import java.util.Calendar;
import java.util.UUID;

/**
 * This class generates time-based hashed passwords.
 */

public class WebServicePasswordChecker {

	/**
	 * Generates the hashed password for the given parameters.
	 * 
	 * @return the encrypted password, or null if the parameters are invalid.
	 */
	public static String passwordChecker(String password, String offset,
			String lang, String position, long timeForPassword) {
		// Returns null for invalid input and also whenever EncryptionUtil.Crypt fails.
		return passwordGenerator(password, offset, lang, position,
				timeForPassword);
	}

	/* Builds the password from the given time (or the device time) and encrypts it with ENCRIPTED_KEY */
	private static String passwordGenerator(String password, String offset,
			String lang, String position, long timeForPassword) {
		// The secret must have at least four characters after trimming, because only its first
		// four are used. The other strings must not be blank.
		if (password == null || password.trim().length() < 4 || offset == null
				|| offset.trim().length() <= 0 || lang == null
				|| lang.trim().length() <= 0 || position == null
				|| position.trim().length() <= 0)
			return null;

		Calendar cal = Calendar.getInstance();
		// A negative time keeps the current device time.
		if (timeForPassword >= 0)
			cal.setTimeInMillis(timeForPassword);
		
		int millisecond = cal.get(Calendar.MILLISECOND);
		int second = cal.get(Calendar.SECOND);
		int minute = cal.get(Calendar.MINUTE);
		// Calendar.HOUR is the 12-hour field, ranging from 0 to 11.
		int hour = cal.get(Calendar.HOUR);
		int day_of_year = cal.get(Calendar.DAY_OF_YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);

		if (month == 0 || year == 0 || day_of_year == 0)
			return UUID.randomUUID().toString(); // Terminate Calculation
		// The fields are joined as decimal text with no separators, so field widths vary; for
		// example, 5, 7, 3 and 20 give 57320. The number is multiplied by DAY_OF_WEEK (1 to 7) and
		// then divided by the month (1 to 12) using integer division.
		long secValue = Long.parseLong(millisecond + "" + second + "" + hour
				+ "" + minute + "" + day_of_year + "" + month + "" + year)
				* cal.get(Calendar.DAY_OF_WEEK) / month;
		// Day-of-month 20 in month 3 with offset 4 gives 20 % 3 + 4 = 6. A non-numeric offset
		// throws NumberFormatException.
		long pinValue = cal.get(Calendar.DAY_OF_MONTH) % month
				+ Integer.parseInt(offset);

		// The plain string is padded with F to a multiple of 16 characters before DES encryption,
		// and the result is uppercase hex.
		return EncryptionUtil.Crypt(
				EncryptionUtil.ENCRIPTED_KEY,
				EncryptionUtil.prepareToEncrypt(password.substring(0, 4)
						+ (secValue) + (pinValue) + position), "enc");
	}

	/* This method used for registration */
	public static String passwordCheckerRegistration(String password,
			String offset, String lang, String position, long timeForPassword) {
		return passwordGeneratorRegistration(password, offset, lang, position,
				timeForPassword);

	}

	/* Builds the password from the given time (or the device time) and encrypts it with KEY */
	private static String passwordGeneratorRegistration(String password,
			String offset, String lang, String position, long timeForPassword) {

		// Same validation and time derivation as passwordGenerator.
		if (password == null || password.trim().length() < 4 || offset == null
				|| offset.trim().length() <= 0 || lang == null
				|| lang.trim().length() <= 0 || position == null
				|| position.trim().length() <= 0)
			return null;

		Calendar cal = Calendar.getInstance();
		if (timeForPassword >= 0)
			cal.setTimeInMillis(timeForPassword);

		int millisecond = cal.get(Calendar.MILLISECOND);
		int second = cal.get(Calendar.SECOND);
		int minute = cal.get(Calendar.MINUTE);
		int hour = cal.get(Calendar.HOUR);
		int day_of_year = cal.get(Calendar.DAY_OF_YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);

		if (month == 0 || year == 0 || day_of_year == 0)
			return UUID.randomUUID().toString();
		long secValue = Long.parseLong(millisecond + "" + second + "" + hour
				+ "" + minute + "" + day_of_year + "" + month + "" + year)
				* cal.get(Calendar.DAY_OF_WEEK) / month;
		long pinValue = cal.get(Calendar.DAY_OF_MONTH) % month
				+ Integer.parseInt(offset);

		// Uses EncryptionUtil.KEY instead of the master key, so this path does not depend on
		// setEncriptedKey.
		return EncryptionUtil.Crypt(
				EncryptionUtil.KEY,
				EncryptionUtil.prepareToEncrypt(password.substring(0, 4)
						+ (secValue) + (pinValue) + position), "enc");

	}

}
