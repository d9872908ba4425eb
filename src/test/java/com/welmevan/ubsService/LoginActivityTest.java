/*
 * Drives LoginActivity under Robolectric through the shared Jobs helpers and checks where each
 * sign-in leads. On a fresh database the default user goes to the reset-password screen, a cashier
 * goes to the sync screen or the main screen depending on the last sync, and bad input shows
 * errors on the TextInputLayouts. setUp runs before every test, so each test starts from a new
 * process state with the application context in hand. The language test also restarts the process
 * to check that the chosen locale persists and reaches MainActivity's drawer.
 */
package com.welmevan.ubsService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** Log in, switch language, reset the default password; all from LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Context context;

    @Before
    public void setUp() {
        // the login screens reach no server
        Jobs.newProcess();
        // The same application context is handed to DatabaseController and
        // ApplicationClientsVersion below, so their answers describe one app state.
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Gives the error text of the TextInputLayout with the given id, or an empty string when none
     * is set, so assertions can compare against "" instead of null.
     */
    private static String error(Activity screen, int layout) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layout)).getError();
        return error == null ? "" : error.toString();
    }

    @Test
    public void firstStartWritesDefaultsAndSendsDefaultUserToResetPassword() {
        // The database starts with no users; the single user seen after the first login shows that
        // this login wrote the defaults.
        assertEquals(0, DatabaseController.getInstance(context).getUsersList().size());
        Intent next = Jobs.login(MainActivity.adminUserCode, "123456");
        // The default admin code with the default password is not let into the app: it is sent to
        // ResetPasswordActivity carrying its code in the USER_CODE extra.
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.adminUserCode, next.getStringExtra("USER_CODE"));
        assertEquals(1, DatabaseController.getInstance(context).getUsersList().size());
        // The first start also fills the voucher and EVD server settings from the primary IPs that
        // ApplicationClientsVersion gives.
        assertEquals(ApplicationClientsVersion.getPrimaryServerIp(context),
                DatabaseController.getInstance(context).getVoucherSetting().getServerIp());
        assertEquals(ApplicationClientsVersion.getEVDPrimaryServerIp(context),
                DatabaseController.getInstance(context).getEVDSetting().getServerIp());
    }

    @Test
    public void emptyOrWrongFieldsShowTheirErrors() {
        // Checks run in order: an empty code fails before the password is looked at, and once a
        // code is typed the empty password gets its own error while the code layout is clear.
        Activity login = Jobs.signIn("", "");
        assertEquals(context.getString(R.string.user_code_not_available), error(login, R.id.txt_user_code_layout));
        login = Jobs.signIn("admin", "");
        assertEquals("", error(login, R.id.txt_user_code_layout));
        assertEquals(context.getString(R.string.password_not_available), error(login, R.id.txt_user_password_layout));
        // A wrong password, and the super user code with the default password, both show the
        // combined user/password error on the code layout rather than the password one.
        login = Jobs.signIn("admin", "654321");
        assertEquals(context.getString(R.string.user_pwd_not_valid), error(login, R.id.txt_user_code_layout));
        login = Jobs.signIn(MainActivity.superUserCode, "123456");
        assertEquals(context.getString(R.string.user_pwd_not_valid), error(login, R.id.txt_user_code_layout));
    }

    @Test
    public void validUserGoesToSyncThenToMainOnceSynced() {
        // A cashier on an activated terminal that has never synced goes to SyncActivity; after a
        // sync is recorded a minute ago, the same login goes straight to MainActivity.
        Jobs.activate(context);
        Jobs.addCashier(context);
        assertEquals(SyncActivity.class.getName(), Jobs.login("7", "2468").getComponent().getClassName());
        Jobs.syncedAMinuteAgo(context);
        assertEquals(MainActivity.class.getName(), Jobs.login("7", "2468").getComponent().getClassName());
    }

    @Test
    public void superUserLogsInWithThePasswordOfTheDay() {
        // The super user needs no stored row, only the password Jobs.superPassword gives; the
        // login also sets MainActivity's static cashierName.
        Intent next = Jobs.login(MainActivity.superUserCode, Jobs.superPassword());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.superUserCode, MainActivity.cashierName);
    }

    @Test
    public void resetPasswordStoresTheNewOne() {
        Intent reset = Jobs.login("admin", "123456");
        // ResetPasswordActivity is built from the very intent the login produced, so it gets the
        // USER_CODE extra naming whose password to change.
        Activity screen = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        ((EditText) screen.findViewById(R.id.txt_password1)).setText("8642");
        ((EditText) screen.findViewById(R.id.txt_confirm_password)).setText("8642");
        screen.findViewById(R.id.btn_signin).performClick();
        assertEquals(SyncActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The old default password is now refused and the new one accepted, so the reset replaced
        // the stored password instead of adding a second user.
        assertEquals(context.getString(R.string.user_pwd_not_valid),
                error(Jobs.signIn("admin", "123456"), R.id.txt_user_code_layout));
        assertEquals(SyncActivity.class.getName(), Jobs.login("admin", "8642").getComponent().getClassName());
    }

    @Test
    public void languageButtonSwitchesToArabicAndKeepsIt() {
        // setup() takes the activity through create, start and resume, so the permission request
        // it makes on opening is already pending.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // the cashier answers the permission request that the screen makes when it opens
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // The reply copies the request's extras and reports 0, which is
        // PackageManager.PERMISSION_GRANTED, for each of the two permissions.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(request)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0, 0}));
        login.findViewById(R.id.lang).performClick();
        // Idles so the queued work from the click has run before the buttons are read.
        Jobs.idle();
        // the screen comes back in Arabic, its button now offering English
        Configuration ar = new Configuration();
        // The expected label is read from the app's own resources under an Arabic configuration,
        // so the translation is not written into the test.
        ar.setLocale(new Locale("ar"));
        String arabic = context.createConfigurationContext(ar).getString(R.string.label_sign_in);
        assertEquals(arabic, ((Button) controller.get().findViewById(R.id.btn_signin)).getText().toString());
        assertEquals("EN", ((Button) controller.get().findViewById(R.id.lang)).getText().toString());
        // the next start keeps Arabic, and the main screen takes its right-to-left layout
        Jobs.newProcess();
        // A fresh LoginActivity after the process reset still shows Arabic, so the choice was
        // stored and not only held in memory.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(arabic, ((Button) login.findViewById(R.id.btn_signin)).getText().toString());
        Jobs.activate(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.login(MainActivity.superUserCode, Jobs.superPassword())).setup().get();
        // getRawLayoutDirection is hidden from the public API, so it is called by reflection; it
        // gives the direction set on the drawer itself, not the resolved one.
        assertEquals(View.LAYOUT_DIRECTION_RTL, (int) ReflectionHelpers.callInstanceMethod(main.findViewById(R.id.drawer), "getRawLayoutDirection"));
    }
}
