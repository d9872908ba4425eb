/*
 * Applies the stored language override to the app's resources at startup, turns off HTTP
 * keep-alive for the process, and logs when external storage is not mounted. The language code is
 * read from default shared preferences under one key, falling back to Params.DEFAULT_LANG.
 * MainActivity reads the same key to choose between its "en" layout and the other one.
 */
package com.welmevan.ubsService;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.welmevan.ubsService.common.Params;

import java.util.Locale;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        try {
            // The language is applied first, before super.onCreate; a failure here is only printed
            // and startup goes on.
            this.updateLanguage(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // With http.keepAlive set to false, HttpURLConnection does not reuse connections
            // across requests in this process.
            System.setProperty("http.keepAlive", "false");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onCreate();
        try {
            String state = Environment.getExternalStorageState();
            // A missing SD card is only logged, and startup continues.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Log.d("MyApp", "No SDCARD");
            }
        } catch (Exception ex) {
            Log.d("MyApp", ex.getMessage());
        }
    }

    // for changing language

    public static void updateLanguage(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String lang = prefs.getString("lang_locale_override", Params.DEFAULT_LANG);
        updateLanguage(ctx, lang);
    }

    public static String getLanguage(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String lang = prefs.getString("lang_locale_override", Params.DEFAULT_LANG);
        return lang;
    }

    public static void updateLanguage(Context ctx, String lang) {
        Configuration cfg = new Configuration();
        // An empty or null code falls back to Params.DEFAULT_LANG.
        if (TextUtils.isEmpty(lang))
            cfg.locale = new Locale(Params.DEFAULT_LANG);
        else
            cfg.locale = new Locale(lang);
        // The new Configuration carries only the locale, and the null metrics argument keeps the
        // current display metrics.
        ctx.getResources().updateConfiguration(cfg, null);
    }
}
