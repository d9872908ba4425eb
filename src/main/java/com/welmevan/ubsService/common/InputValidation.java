package com.welmevan.ubsService.common;

import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Input checks. The field checks show the given message as the error of the field's
 * TextInputLayout (or of the EditText itself when no layout is given), clear it when the field is
 * good, and return whether it is good.
 */
public class InputValidation {

	private static final String DATE_PATTERN = "dd/MM/yyyy";
	private static final String TIME_PATTERN = "HH:mm:ss";

	public static boolean isNotEmptyString(CharSequence value) {
		return value != null && value.toString().trim().length() > 0;
	}

	/**
	 * A flag sent as text counts as set only when it reads "true".
	 */
	public static boolean isNotEmptyBoolean(String value) {
		return isNotEmptyString(value) && Boolean.parseBoolean(value.trim());
	}

	/**
	 * Empty or null counts become "0".
	 */
	public static String getDefault(String value) {
		return isNotEmptyString(value) ? value : "0";
	}

	public static boolean isNotEmptyNumber(EditText field, String error) {
		return isNotEmptyNumber(field, error, null);
	}

	public static boolean isNotEmptyNumber(EditText field, String error, TextInputLayout layout) {
		return show(isNotEmptyString(field.getText()), field, layout, error);
	}

	/**
	 * Digits only: counts, amounts, phone numbers, ids and PINs.
	 */
	public static boolean isValidNumOfCards(EditText field, String error) {
		return isValidNumOfCards(field, error, null);
	}

	public static boolean isValidNumOfCards(EditText field, String error, TextInputLayout layout) {
		return show(field.getText().toString().trim().matches("\\d+"), field, layout, error);
	}

	/**
	 * The password and its confirmation must be equal.
	 */
	public static boolean isValidPassword(EditText password, EditText confirm, TextInputLayout layout, String error) {
		return show(password.getText().toString().equals(confirm.getText().toString()), confirm, layout, error);
	}

	/**
	 * The default password is not accepted as a new one.
	 */
	public static boolean isAcceptedPassword(EditText password, String error, TextInputLayout layout) {
		return show(!password.getText().toString().equals(Params.DEFAULT_USER_PASSWORD), password, layout, error);
	}

	public static boolean isValidEmaill(EditText field, String error) {
		return show(Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches(), field, null, error);
	}

	/**
	 * The layout's number must have exactly ten digits.
	 */
	public static boolean isValidMSISDN(String error, TextInputLayout layout) {
		EditText field = layout.getEditText();
		return show(field.getText().toString().trim().matches("\\d{10}"), field, layout, error);
	}

	/**
	 * The layout's amount must be a number above zero.
	 */
	public static boolean isValidDouble(String error, TextInputLayout layout) {
		EditText field = layout.getEditText();
		boolean good;
		try {
			good = Double.parseDouble(field.getText().toString().trim()) > 0;
		} catch (NumberFormatException e) {
			good = false;
		}
		return show(good, field, layout, error);
	}

	/**
	 * Date in English digits, as printed on receipts.
	 */
	public static String formatDate(Date date, boolean withTime) {
		return new SimpleDateFormat(withTime ? DATE_PATTERN + " " + TIME_PATTERN : DATE_PATTERN, Locale.ENGLISH).format(date);
	}

	/**
	 * Date in the device's language, as shown on screen.
	 */
	public static String formatDate1(Date date, boolean withTime) {
		return new SimpleDateFormat(withTime ? DATE_PATTERN + " " + TIME_PATTERN : DATE_PATTERN, Locale.getDefault()).format(date);
	}

	public static String formatTime(Date date) {
		return new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH).format(date);
	}

	/**
	 * A field that is not editable still shows its text but takes no focus or typing.
	 */
	public static void setEditable(EditText field, boolean editable) {
		field.setFocusable(editable);
		field.setFocusableInTouchMode(editable);
		field.setCursorVisible(editable);
	}

	private static boolean show(boolean good, EditText field, TextInputLayout layout, String error) {
		if (layout != null) {
			layout.setError(good ? null : error);
		} else {
			field.setError(good ? null : error);
		}
		return good;
	}
}
