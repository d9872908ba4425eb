/*
 * Reads the language override from the default shared preferences, falling back to
 * Params.DEFAULT_LANG, and reduces it to ar or en.
 */
package com.welmevan.ubsService.dataAccess.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welmevan.ubsService.common.Params;

public class Untility {

	public static String getLang(Context context) {

		SharedPreferences langPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String str = langPref.getString("lang_locale_override",
				Params.DEFAULT_LANG);
		// Any other stored value, including a non-ar default, maps to en.
		if (str.equals("ar"))
			return "ar";
		return "en";

	}

}
