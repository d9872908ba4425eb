/*
 * Runs the login screen: it builds the form, switches between Arabic and English, opens the local
 * database and asks for runtime permissions on start. Sign-in checks that both fields are filled,
 * seeds default voucher, user and server rows, then checks the credentials. The super user is
 * checked against a code derived from today's date, and every other user is checked against the
 * database. After a successful login it loads the master encryption key and opens the password
 * reset, sync or main screen, depending on the password, the user and the time since the last
 * sync.
 */
package com.welmevan.ubsService;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.dataAccess.util.EncryptionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends Activity implements View.OnClickListener {
    private ProgressDialog progressBar;

    private Button btnLogin;
    private TextInputLayout txtUserCodeLayout, txtPasswordLayout;
    private EditText txtPassword;
    private EditText txtUserCode;
    private TextView txtForgotPassword;
    private Button txtLang;

    private static boolean done = false;
    /**
     * Static, so it lasts for the whole process and not just one screen; initDB sets it to false
     * after the first successful database open.
     */
    private static boolean firstTime = true;
    /**
     * Set in onCreate, so shouldWeAsk, markAsAsked and findUnAskedPermissions only work once
     * onCreate has run.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any cashier name left from an earlier session before anyone logs in again.
        MainActivity.cashierName = "";
        setContentView(R.layout.login_activity);
        buildUI();
        setTitle(ApplicationClientsVersion.getAppName(this));
        // The button shows the language the user can switch to, so "EN" appears while Arabic is
        // active.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("lang_locale_override", Params.DEFAULT_LANG).equals("ar")) {
            txtLang.setText("EN");
        } else {
            txtLang.setText("\u0639");
        }
        MyApplication.updateLanguage(this);
        initDB();
        // This is the same preferences file that signIn reads LAST_SYNC_TIME from.
        sharedPreferences = getSharedPreferences("com.welmevan.orangeService", Context.MODE_PRIVATE);
        String[] permissions = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS};

        // From API 23 on, both permissions are requested with code 200 each time the screen is
        // created; older versions grant them at install.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, 200);
        }
        SystemOperation.setAppVersion(this);
        ApplicationClientsVersion.setTheme(findViewById(R.id.mainScreenID), this);

    }

    private void buildUI() {
    	ImageView logo = (ImageView) this.findViewById(R.id.imageView2);
        txtUserCode = (EditText) findViewById(R.id.txt_user_code);
        txtUserCodeLayout = (TextInputLayout) findViewById(R.id.txt_user_code_layout);
        txtUserCodeLayout.setErrorEnabled(true);
        txtPassword = (EditText) findViewById(R.id.txt_user_password);
        txtPasswordLayout = (TextInputLayout) findViewById(R.id.txt_user_password_layout);
        txtPasswordLayout.setErrorEnabled(true);
        btnLogin = (Button) findViewById(R.id.btn_signin);
        txtForgotPassword = (TextView) findViewById(R.id.btn_forgot_password);
        txtLang = (Button) findViewById(R.id.lang);
        txtLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLang(v);
            }
        });
        txtUserCode.setText("admin");
        logo.setImageDrawable(ApplicationClientsVersion.getLogo(this));
        btnLogin.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
    }

    /**
     * If the database fails to open, the exception is shown in a dialog and swallowed, so signIn
     * carries on after a failure here.
     */
    private void initDB() {
        try {
            DatabaseController.getInstance(this);
            if (firstTime) {
                firstTime = false;
            }
        } catch (Exception e) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(e.getMessage()).setTitle(e.toString());
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_signin) {
            signIn();
        } else if (v.getId() == R.id.btn_forgot_password) {
            forgotPwd();
        }
    }

    private void forgotPwd() {
    }

    /**
     * Each default-data insert runs only if the previous one returned 1; if any returns something
     * else, the method ends without showing a message.
     */
    private void signIn() {

        initVariables();

        // Because of the ||, the password is only checked when the user code passes, so at most
        // one field error appears per attempt.
        if (!InputValidation.isNotEmptyNumber(txtUserCode, getString(R.string.user_code_not_available), txtUserCodeLayout) || !InputValidation.isNotEmptyNumber(txtPassword, getString(R.string.password_not_available), txtPasswordLayout)) {
            return;
        }

        initDB();

        Params.lastEvent = new Date();

        long ret = 1;
        ret = DatabaseController.getInstance(LoginActivity.this).insertDefaultLastVoucherData();
        if (ret == 1) {
            ret = DatabaseController.getInstance(LoginActivity.this).insertDefaultUsers();
        }

        if (ret == 1) {
            ret = DatabaseController.getInstance(LoginActivity.this).insertDefaultServersSetting(this);
        }


        if (ret == 1) {
            String cashierCode = txtUserCode.getText().toString();
            MainActivity.cashierName = cashierCode;
            boolean valid = false;
            // The super user never goes through the database; its password is the date-based code
            // from generateSuperPassword.
            if (cashierCode.equals(MainActivity.getSuperUserCode(this))) {
                String super_password = generateSuperPassword();
                valid = txtPassword.getText().toString().equals(super_password);
            } else {
                valid = DatabaseController.getInstance(LoginActivity.this).isValidUser(cashierCode, txtPassword.getText().toString());
            }
            if (valid) {
                String passwordForSec = txtPassword.getText().toString();
                // The master key is loaded before leaving this screen, so every screen opened from
                // here has it.
                EncryptionUtil.setEncriptedKey(Setting.getFreshInstance(this).getMasterKey());
                // Any user except the super user whose password is "123456" is sent to reset it,
                // and the user code is passed along.
                if (!cashierCode.equals(MainActivity.getSuperUserCode(this)) && passwordForSec.equals("123456")) {
                    Intent intent = new Intent(this, ResetPasswordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("USER_CODE", cashierCode);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.wlcome)+" "+txtUserCode.getText().toString(), Toast.LENGTH_SHORT).show();

                    // Sync Handling;
                    SharedPreferences shr_prefrs = getSharedPreferences("com.welmevan.orangeService", Context.MODE_PRIVATE);
                    // Holds the last sync time as epoch milliseconds in text form; an empty value
                    // means no sync has been recorded.
                    String str_Last_Sync_Time = shr_prefrs.getString("LAST_SYNC_TIME", "");

                    Date current_time = new Date();

                    if(InputValidation.isNotEmptyString(str_Last_Sync_Time)){
                        // Minutes since the last sync. Example: a sync stored 45 minutes ago gives
                        // 45.
                        long time_Diff = TimeUnit.MILLISECONDS.toMinutes(
                                current_time.getTime() - Long.parseLong(str_Last_Sync_Time));

                        // Sync is required when no interval is set or the interval has passed
                        int sync_Alter_Intervel = Setting.getInstance(this).getLookupSyncTime();

                        // The super user always goes to the main screen. Other users skip sync
                        // only if an interval is set and not yet exceeded. Example: interval 30
                        // with a 20-minute gap opens main, and a 45-minute gap opens sync. An
                        // interval of 0 always opens sync.
                        if(MainActivity.getSuperUserCode(this).equals(cashierCode)
                                || (sync_Alter_Intervel != 0 && time_Diff <= sync_Alter_Intervel))
                            openMainActivity();
                        else
                            openSyncActivty();
                    }else
                    {
                        // With no sync on record, every user except the super user must sync
                        // first.
                        if(!MainActivity.getSuperUserCode(this).equals(cashierCode))
                            openSyncActivty();
                        else
                            openMainActivity();
                    }

                }
            } else {
                // A bad pair shows a single error under the user code field, with no hint about
                // which value was wrong.
                txtUserCodeLayout.setError(getString(R.string.user_pwd_not_valid));
            }
        }
    }

    private void openSyncActivty() {
        Intent mainIntent = new Intent(this, SyncActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Unlike openSyncActivty, this adds NEW_TASK and CLEAR_TOP, so activities above an existing
     * MainActivity are cleared.
     */
    private void openMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    private void initVariables() {
        // Clears the errors from the last attempt so only the new validation results are shown.
        txtUserCodeLayout.setError("");
        txtPasswordLayout.setError("");
    }

    /**
     * Sends the launcher install-shortcut broadcast, pointing at this screen with the app name and
     * qpay_logo icon.
     */
    private void addShortcut() {
        // Adds a home screen shortcut to LoginActivity
        Intent shortcutIntent = new Intent(getApplicationContext(), LoginActivity.class);

        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ApplicationClientsVersion.getAppName(this));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.qpay_logo));

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Builds the same target intent and name as addShortcut, but sends the uninstall action
     * instead.
     */
    private void removeShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), LoginActivity.class);

        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ApplicationClientsVersion.getAppName(this));

        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Flips the stored override between "ar" and "en", applies it, then recreates the screen.
     */
    public void changeLang(View view) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        if (shared.getString("lang_locale_override", Params.DEFAULT_LANG).equals("ar")) {
            txtLang.setText("EN");
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("lang_locale_override", "en");
            editor.commit();
        } else {
            txtLang.setText("\u0639");
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("lang_locale_override", "ar");
            editor.commit();
        }
        // Reads the value back after the commit, so the language applied is the one actually
        // stored.
        String newLang = shared.getString("lang_locale_override", Params.DEFAULT_LANG);
        MyApplication.updateLanguage(this, newLang);
        // The label is set again by comparing with Params.DEFAULT_LANG, which can overrule the
        // label set above.
        if (!newLang.equals(Params.DEFAULT_LANG)) {
            txtLang.setText("EN");
        } else {
            txtLang.setText("\u0639");
        }
        resetScreen(this);
        // Re-runs validation only on fields that already show an error, so fields without errors
        // stay clear.
        if (InputValidation.isNotEmptyString(txtUserCodeLayout.getError()))
            InputValidation.isNotEmptyNumber(txtUserCode, getString(R.string.user_code_not_available), txtUserCodeLayout);
        if (InputValidation.isNotEmptyString(txtPasswordLayout.getError()))
            InputValidation.isNotEmptyNumber(txtPassword, getString(R.string.password_not_available), txtPasswordLayout);
    }

    /**
     * Sets the process default locale and resource configuration directly and updates
     * Params.DEFAULT_LANG. It saves the choice under "languageToLoad" in the "language"
     * preferences, which is a different store from changeLang(View).
     */
    private void changeLang(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Params.DEFAULT_LANG = lang;
        resetScreen(this);
        // Save the selected language
        SharedPreferences.Editor editor = getSharedPreferences("language", Context.MODE_PRIVATE).edit();
        editor.putString("languageToLoad", lang);
        editor.commit();
    }

    /**
     * A null activity is ignored. Older platforms without recreate() get a restart with the same
     * intent and no animation.
     */
    public static void resetScreen(Activity activity) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                activity.recreate();
            } else {
                Intent intent = activity.getIntent();
                activity.overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.finish();
                activity.overridePendingTransition(0, 0);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Does nothing but show a toast when offline. Otherwise it starts UpdateApp on the APK link
     * and shows a spinner the user cannot cancel.
     */
    public void launchNewVersion(View v) {
        try {
            if (!SystemOperation.isOnline(this)) {
                Toast.makeText(this, getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
                return;
            }
            UpdateApp atual = new UpdateApp(this);
            atual.setContext(getApplicationContext());
            VoucherSetting.getInstance(this);
            atual.execute(ApplicationClientsVersion.getAPKLink(this));
            progressBar = new ProgressDialog(this);
            progressBar.setCancelable(false);
            progressBar.setMessage(getString(R.string.file_downloading));
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.failed_update_version), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * progressBar is only created by launchNewVersion, so this must be called after that method
     * has run.
     */
    public void closeProgressBar() {
        progressBar.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the login screen
    }

    /**
     * Uses only the last digit of the month and of the day. Example: March 14 gives month 3 and
     * day 4, then (4 + 3 + 9) * 12 = 192, so the password is "31924".
     */
    private String generateSuperPassword() {
        Calendar now = Calendar.getInstance();

        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DATE);

        month = month % 10;
        day = day % 10;

        // The middle part ranges from 108 (both digits 0) to 324 (both 9), so it is always three
        // digits.
        int xxx = (day + month + 9) * 12;

        String pwd = Integer.toString(month) + Integer.toString(xxx)
                + Integer.toString(day);

        return pwd;
    }

    /**
     * checkSelfPermission is only called on API 23 and above; below that, every permission counts
     * as granted.
     */
    @TargetApi(23)
    private boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * True from API 23 on, the first level with runtime permissions.
     */
    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            int permissionResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
        }
    }

    /**
     * Defaults to true, so a permission never marked is treated as not yet asked.
     */
    private boolean shouldWeAsk(String permission) {
        return (sharedPreferences.getBoolean(permission, true));
    }

    /**
     * Stores false under the permission name, so shouldWeAsk returns false for it from then on.
     */
    private void markAsAsked(String permission) {
        sharedPreferences.edit().putBoolean(permission, false).apply();
    }

    /**
     * Keeps, in the given order, each wanted permission that is not granted and has not been
     * marked as asked; an empty input gives an empty list.
     */
    private
    @NonNull
    ArrayList findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList result = new ArrayList();

        for (String perm : wanted) {
            if (!hasPermission(perm) && shouldWeAsk(perm)) {
                result.add(perm);
            }
        }

        return result;
    }
}
