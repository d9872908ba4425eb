/*
 * Maps the running app's package name onto per-brand settings: display strings, download details,
 * server hosts, ports and HTTPS flags, database name and version, colors, drawables, a style and a
 * printer flag. getApplicationId reads the package name once and caches it in a static field.
 * Every other method calls it, often once per branch, and compares the result against the
 * APPLICATION_ID_* constants in a fixed order, returning the first match. A package name that
 * matches none falls through to a default: an empty string, zero, false, null for the logo, or a
 * shared fallback resource for colors, backgrounds and the style. The cache is process-wide and is
 * written only by getApplicationId, so the first successful lookup decides the brand for every
 * later call.
 */
package com.welmevan.ubsService;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.welmevan.ubsService.common.InputValidation;

/**
 * Has only static members, so callers use it without an instance; adding a brand means a new ID
 * constant plus a branch in each getter, or that getter returns its default.
 */
public class ApplicationClientsVersion {
    /**
     * Cached package name of the running app. It is null until getApplicationId first succeeds,
     * and only getApplicationId writes it.
     */
    private static String APPLICATION_ID;
    /**
     * The only public ID constant; the other three are private, so outside code can compare
     * against this one alone.
     */
    public static String APPLICATION_ID_ESCO = "com.welmevan.esco.pay";
    private static String APPLICATION_ID_IPINAK = "com.welmevan.iPinak";
    private static String APPLICATION_ID_LIMITLESS = "com.welmevan.orangeService";
    private static String APPLICATION_ID_QPAY = "com.welmevan.qpayApp";

    /**
     * Returns the cached package name, filling the cache on first use. Each getter below goes
     * through here, so the package manager is queried only while the cache is still judged empty.
     */
    public static String getApplicationId(Context context) {
        try {
            // The lookup runs only while InputValidation judges the cached value empty. Once it
            // holds a name, later calls return at once without touching the package manager.
            if (!InputValidation.isNotEmptyString(APPLICATION_ID)) {
                // Asks the package manager for this app's own package info; the flag 0 requests no
                // extra fields, and only packageName is kept.
                APPLICATION_ID = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            }
        } catch (Exception ex) {
            // Any failure in the lookup is printed and then sends the user to LoginActivity
            // through the given context; APPLICATION_ID keeps whatever it held before.
            ex.printStackTrace();
            Intent loginActivity = new Intent(context, LoginActivity.class);
            context.startActivity(loginActivity);
        }
        // If the first lookup failed, this returns the still-unset field rather than a package
        // name.
        return APPLICATION_ID;
    }

    /**
     * Picks the brand's app-name string resource; for example, package "com.welmevan.qpayApp"
     * matches APPLICATION_ID_QPAY and yields R.string.app_name_qpay.
     */
    public static String getAppName(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return context.getString(R.string.app_name_qpay);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return context.getString(R.string.app_name_limitless);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return context.getString(R.string.app_name_ipinak);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return context.getString(R.string.app_name_esco);
        }

        // An unknown package name gets an empty string, not an exception.
        return "";
    }

    /**
     * Same branch order as getAppName, resolving the brand's currency-name string resource;
     * unknown packages get "".
     */
    public static String getCurrencyName(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return context.getString(R.string.currency_name_qpay);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return context.getString(R.string.currency_name_limitless);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return context.getString(R.string.currency_name_ipinak);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return context.getString(R.string.currency_name_esco);
        }
        return "";
    }

    /**
     * Resolves the brand's currency sign string resource, with "" for an unknown package.
     */
    public static String getCurrencyNameSign(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return context.getString(R.string.currency_name_sign_qpay);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return context.getString(R.string.currency_name_sign_limitless);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return context.getString(R.string.currency_name_sign_ipinak);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return context.getString(R.string.currency_name_sign_esco);
        }

        return "";
    }

    /**
     * Resolves the brand's currency-name-only string resource, with "" for an unknown package.
     */
    public static String getCurrencyNameOnly(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return context.getString(R.string.currency_name_only_qpay);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return context.getString(R.string.currency_name_only_limitless);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return context.getString(R.string.currency_name_only_ipinak);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return context.getString(R.string.currency_name_only_esco);
        }

        return "";
    }

    /**
     * Resolves the brand's e-voucher dashboard string resource, with "" for an unknown package.
     */
    public static String getEvoucherDashboard(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return context.getString(R.string.evoucher_dashboard_qpay);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return context.getString(R.string.evoucher_dashboard_limitless);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return context.getString(R.string.evoucher_dashboard_ipinak);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return context.getString(R.string.evoucher_dashboard_esco);
        }

        return "";
    }

    /**
     * Returns the brand's logo drawable. Context.getDrawable(int) exists only from API 21
     * (LOLLIPOP), so older devices go through Resources.getDrawable(int).
     */
    public static Drawable getLogo(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.logo_qpay);
            } else {
                return context.getDrawable(R.drawable.logo_qpay);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.logo_limitless);
            } else {
                return context.getDrawable(R.drawable.logo_limitless);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.logo_ipinak);
            } else {
                return context.getDrawable(R.drawable.logo_ipinak);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            // The ESCO branch uses the Resources call on every API level, without the version
            // check used by the other brands.
            return context.getResources().getDrawable(R.drawable.logo_esco);
        }
        // Unlike the color and background getters, an unknown package yields null here, so callers
        // must handle a missing logo.
        return null;
    }

    /**
     * Returns a fixed about-screen line. The QPAY, LIMITLESS and IPINAK branches return the same
     * text; only ESCO differs, and unknown packages get "".
     */
    public static String getAboutScreenMessage(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "Powered By www.vendor.example";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "Powered By www.vendor.example";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "Powered By www.vendor.example";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "Copyright(C) 2018 client.example";
        }
        return "";
    }

    /**
     * Returns the brand's remote APK download location as a literal string; ESCO's path sits one
     * directory level higher than the other three.
     */
    public static String getAPKLink(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "http://www.vendor.example/apk/apk/QPay.apk";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "http://www.vendor.example/apk/apk/LIMITLESS.apk";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "http://www.vendor.example/apk/apk/iPinak.apk";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "http://www.vendor.example/apk/esco.apk";
        }
        return "";
    }

    /**
     * Local file name for the downloaded APK, one per brand, with "" for an unknown package.
     */
    public static String getAPKLocalFileName(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "QPay_APP.apk";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "LIMITLESS_APP.apk";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "iPinak_APP.apk";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "ESCO_APP.apk";
        }
        return "";
    }

    /**
     * Primary server host per brand. LIMITLESS and IPINAK return the same host, so those two
     * brands share a server.
     */
    public static String getPrimaryServerIp(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "203.0.113.10";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "203.0.113.20";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "203.0.113.20";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "203.0.113.30";
        }
        return "";
    }

    /**
     * Backup host per brand. For QPAY, LIMITLESS and IPINAK it equals the primary host from
     * getPrimaryServerIp; only ESCO gets a separate backup.
     */
    public static String getBackupServerIp(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "203.0.113.10";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "203.0.113.20";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "203.0.113.20";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "203.0.113.40";
        }
        return "";
    }

    /**
     * EVD primary host; each brand returns the same value as getPrimaryServerIp.
     */
    public static String getEVDPrimaryServerIp(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "203.0.113.10";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "203.0.113.20";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "203.0.113.20";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "203.0.113.30";
        }
        return "";
    }

    /**
     * EVD backup host; each brand returns the same value as getBackupServerIp, so only ESCO's
     * differs from its primary.
     */
    public static String getEVDBackupServerIp(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "203.0.113.10";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "203.0.113.20";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "203.0.113.20";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "203.0.113.40";
        }
        return "";
    }

    /**
     * Port is returned as a string, for example "9095" for QPAY and "9080" for ESCO. An unknown
     * package yields "", which Integer.parseInt would reject with NumberFormatException if a
     * caller parses it.
     */
    public static String getPrimaryServerPort(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "9095";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "8009";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "8009";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "9080";
        }
        return "";
    }

    /**
     * Same per-brand ports as getPrimaryServerPort.
     */
    public static String getEVDPrimaryServerPort(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "9095";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "8009";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "8009";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "9080";
        }
        return "";
    }

    /**
     * Backup port per brand; the values match the primary ports, so primary and backup differ at
     * most by host.
     */
    public static String getBackupServerPort(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "9095";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "8009";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "8009";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "9080";
        }
        return "";
    }

    /**
     * EVD backup port; the values match the other three port getters.
     */
    public static String getEVDBackupServerPort(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "9095";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "8009";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "8009";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "9080";
        }
        return "";
    }

    /**
     * Database name per brand, so each build keeps its own database; "" for an unknown package.
     */
    public static String getSystemDb(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return "QPay";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return "ORANGEAPP";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return "iPinak";
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return "ESCOX";
        }
        return "";
    }

    /**
     * Database version per brand: 1 for QPAY, 10 for LIMITLESS and IPINAK, 2 for ESCO, and 0 when
     * the package matches none.
     */
    public static int getDBVersion(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return 1;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return 10;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return 10;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return 2;
        }
        return 0;
    }

    /**
     * Only ESCO uses HTTPS to its primary server; the other brands and unknown packages get false.
     */
    public static boolean getPrimaryServerHTTPS(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return true;
        }
        return false;
    }

    /**
     * EVD primary HTTPS flag, matching getPrimaryServerHTTPS brand for brand.
     */
    public static boolean getEVDPrimaryServerHTTPS(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return true;
        }
        return false;
    }

    /**
     * Backup HTTPS flag; again true for ESCO alone.
     */
    public static boolean getBackupServerHTTPS(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return true;
        }
        return false;
    }

    /**
     * EVD backup HTTPS flag; again true for ESCO alone.
     */
    public static boolean getEVDBackupServerHTTPS(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the button text color to an ARGB int. Context.getColor(int) exists only from API 23
     * (M), so older devices read it through Resources.getColor(int). Every brand and the fallback
     * resolve R.color.white.
     */
    public static int getButtonTextColor(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return context.getResources().getColor(R.color.white);
            } else {
                return context.getColor(R.color.white);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return context.getResources().getColor(R.color.white);
            } else {
                return context.getColor(R.color.white);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return context.getResources().getColor(R.color.white);
            } else {
                return context.getColor(R.color.white);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            // The ESCO branch reads the color through Resources on all API levels instead of
            // checking the version.
            return context.getResources().getColor(R.color.white);
        }
        // An unknown package still gets white, so this getter never returns a missing value.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return context.getResources().getColor(R.color.white);
        } else {
            return context.getColor(R.color.white);
        }
    }

    /**
     * Resolved edit-text color: IPINAK gets white, while QPAY, LIMITLESS, ESCO and unknown
     * packages get black_overlay.
     */
    public static int getEditTextColor(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return context.getResources().getColor(R.color.black_overlay);
            } else {
                return context.getColor(R.color.black_overlay);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            // LIMITLESS reads through Resources on every API level, as ESCO does below.
            return context.getResources().getColor(R.color.black_overlay);
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return context.getResources().getColor(R.color.white);
            } else {
                return context.getColor(R.color.white);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return context.getResources().getColor(R.color.black_overlay);
        }
        // Fallback for an unknown package is black_overlay, resolved by API level.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return context.getResources().getColor(R.color.black_overlay);
        } else {
            return context.getColor(R.color.black_overlay);
        }
    }

    /**
     * Resolved text-view color: babyblue for QPAY, orange_c for LIMITLESS, white for IPINAK, and
     * black_overlay for ESCO and unknown packages.
     */
    public static int getTextViewColor(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return context.getResources().getColor(R.color.babyblue);
            } else {
                return context.getColor(R.color.babyblue);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return context.getResources().getColor(R.color.orange_c);
            } else {
                return context.getColor(R.color.orange_c);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return context.getResources().getColor(R.color.white);
            } else {
                return context.getColor(R.color.white);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            // ESCO skips the API-level check and always reads through Resources.
            return context.getResources().getColor(R.color.black_overlay);
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return context.getResources().getColor(R.color.black_overlay);
        } else {
            return context.getColor(R.color.black_overlay);
        }
    }

    /**
     * Button background drawable. LIMITLESS and IPINAK have their own drawables, while QPAY, ESCO
     * and unknown packages share R.drawable.button.
     */
    public static Drawable getButtonBG(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.button);
            } else {
                return context.getDrawable(R.drawable.button);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.limitless_button_bg);
            } else {
                return context.getDrawable(R.drawable.limitless_button_bg);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.ipinak_button_bg);
            } else {
                return context.getDrawable(R.drawable.ipinak_button_bg);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            // ESCO reuses QPAY's button drawable through Resources on every API level.
            return context.getResources().getDrawable(R.drawable.button);
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(R.drawable.button);
        } else {
            return context.getDrawable(R.drawable.button);
        }
    }

    /**
     * List-item background. QPAY, ESCO and the fallback share button_service; LIMITLESS and IPINAK
     * use their prefixed variants.
     */
    public static Drawable getListItemsBG(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.button_service);
            } else {
                return context.getDrawable(R.drawable.button_service);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.limitless_button_service);
            } else {
                return context.getDrawable(R.drawable.limitless_button_service);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.ipinak_button_service);
            } else {
                return context.getDrawable(R.drawable.ipinak_button_service);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return context.getResources().getDrawable(R.drawable.button_service);
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(R.drawable.button_service);
        } else {
            return context.getDrawable(R.drawable.button_service);
        }
    }

    /**
     * Report table header background, chosen the same way as getListItemsBG: shared for QPAY, ESCO
     * and the fallback, prefixed for LIMITLESS and IPINAK.
     */
    public static Drawable getReportListHeaderBG(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.border_report_table_header);
            } else {
                return context.getDrawable(R.drawable.border_report_table_header);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.limitless_border_report_table_header);
            } else {
                return context.getDrawable(R.drawable.limitless_border_report_table_header);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.ipinak_border_report_table_header);
            } else {
                return context.getDrawable(R.drawable.ipinak_border_report_table_header);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return context.getResources().getDrawable(R.drawable.border_report_table_header);
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(R.drawable.border_report_table_header);
        } else {
            return context.getDrawable(R.drawable.border_report_table_header);
        }
    }

    /**
     * Report table row background, following the same brand-to-drawable pattern as the header
     * getter.
     */
    public static Drawable getReportListDetailBG(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.border_report_table);
            } else {
                return context.getDrawable(R.drawable.border_report_table);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.limitless_border_report_table);
            } else {
                return context.getDrawable(R.drawable.limitless_border_report_table);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.ipinak_border_report_table);
            } else {
                return context.getDrawable(R.drawable.ipinak_border_report_table);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return context.getResources().getDrawable(R.drawable.border_report_table);
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(R.drawable.border_report_table);
        } else {
            return context.getDrawable(R.drawable.border_report_table);
        }
    }

    /**
     * Page background. ESCO and unknown packages reuse qpay_page_bg, so only LIMITLESS and IPINAK
     * get their own.
     */
    public static Drawable getPageBG(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.qpay_page_bg);
            } else {
                return context.getDrawable(R.drawable.qpay_page_bg);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.limitless_page_bg);
            } else {
                return context.getDrawable(R.drawable.limitless_page_bg);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.ipinak_page_bg);
            } else {
                return context.getDrawable(R.drawable.ipinak_page_bg);
            }
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return context.getResources().getDrawable(R.drawable.qpay_page_bg);
        }
        if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(R.drawable.qpay_page_bg);
        } else {
            return context.getDrawable(R.drawable.qpay_page_bg);
        }
    }




    /**
     * Returns a style resource id, not a resolved style; every branch and the fallback return
     * R.style.Qpay_TextInputLayout.
     */
    public static int getStyleForTextInputLayout(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return R.style.Qpay_TextInputLayout;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return R.style.Qpay_TextInputLayout;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return R.style.Qpay_TextInputLayout;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return R.style.Qpay_TextInputLayout;
        }
        return R.style.Qpay_TextInputLayout;
    }

    /**
     * Returns a color resource id, not a resolved ARGB int as getButtonTextColor does, so callers
     * must resolve it themselves. For example, IPINAK maps to R.color.pink and an unknown package
     * to R.color.red.
     */
    public static int getToolbarColor(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return R.color.red;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return R.color.orange_c;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return R.color.pink;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return R.color.colorPrimaryDark;
        }
        return R.color.red;
    }

    /**
     * Applies the style from getStyleForTextInputLayout as the context's theme. Android themes
     * only views inflated after the call, so this must run before the layout is inflated to affect
     * it. Any exception is printed and swallowed, leaving the current theme in place.
     */
    public static void setTheme(View activity, Context context) {
        try {
            context.setTheme(getStyleForTextInputLayout(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The printer flag is true only for QPAY; every other brand and unknown packages get false.
     */
    public static boolean getPrinterType(Context context) {
        if (getApplicationId(context).equals(APPLICATION_ID_QPAY)) {
            return true;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_LIMITLESS)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_IPINAK)) {
            return false;
        }
        if (getApplicationId(context).equals(APPLICATION_ID_ESCO)) {
            return false;
        }
        return false;
    }


}
