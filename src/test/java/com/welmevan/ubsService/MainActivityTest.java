/*
 * Tests MainActivity against a local server that setUp starts and tearDown stops, on a terminal
 * activated before each test. The helpers sign in through LoginActivity and build the main screen
 * from the intent that results. They then pick drawer entries and report the class of whichever
 * activity was started or fragment shown, and visible joins the titles of the shown menu items.
 * The tests cover which drawer entries each kind of user sees, the toolbar balance, the inactivity
 * alarm, sign-out, and back with nothing on screen.
 */
package com.welmevan.ubsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.welmevan.ubsService.common.AboutUs;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.evd.activity.EVDMenuActivity;
import com.welmevan.ubsService.subDealer.activity.SubDealerMenuActivity;
import com.welmevan.ubsService.voucher.activity.MainVoucherMenuActivity;
import com.welmevan.ubsService.voucher.activity.VoucherBalanceInquiryActivity;
import com.welmevan.ubsService.voucher.report.PrintLastPrintedVoucherReportActivity;
import com.welmevan.ubsService.voucher.report.ReportMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Date;

/** The main screen's drawer, toolbar, session check, sign-out and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = Jobs.startServer();
        Jobs.activate(context);
    }

    @After
    public void tearDown() {
        Jobs.stopServer();
    }

    /** Signs in on LoginActivity and opens the main screen it leads to. */
    private static MainActivity signIn(String userCode, String password) {
        Intent next = Jobs.login(userCode, password);
        // Fails early if the login leads elsewhere, for example to SyncActivity when the terminal
        // has no recent sync.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Jobs.idle();
        // getNextStartedActivity removes the intent it returns, so this empty loop drains every
        // pending start and open later sees only the one its own click causes.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the Bluetooth request of onStart
        }
        return main;
    }

    /** A cashier of the terminal that synced a minute ago, so login goes straight to main. */
    private MainActivity cashier() {
        // Order matters: the cashier must exist and the sync time must be recent before login,
        // otherwise signIn's check for MainActivity fails.
        Jobs.addCashier(context);
        Jobs.syncedAMinuteAgo(context);
        return signIn("7", "2468");
    }

    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
    }

    /** Picks a drawer entry; gives the class of the screen it opened (activity or fragment). */
    private static Class<?> open(MainActivity main, int item) {
        Jobs.drawer(main, item);
        Intent started = shadowOf(main).getNextStartedActivity();
        // An intent with no component maps to null. A drawer entry that starts no activity is
        // taken to have swapped a fragment, whose class Jobs.screen gives.
        if (started != null)
            return started.getComponent() == null ? null : classOf(started);
        return Jobs.screen(main).getClass();
    }

    /**
     * Lets callers compare classes with assertEquals; a name that cannot be loaded fails the test
     * as an AssertionError instead of surfacing a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Joins the titles of visible items in menu order with commas, and nav_home gets no leading
     * comma; with visible items home, A and B the result is "home,A,B".
     */
    private static String visible(Menu menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                titles.append(menu.getItem(i).getItemId() == R.id.nav_home ? "" : ",").append(menu.getItem(i).getTitle());
        return titles.toString();
    }

    @Test
    public void superUserDrawerOpensEveryScreen() {
        MainActivity main = signIn(MainActivity.superUserCode, Jobs.superPassword());
        assertEquals(MainVoucherMenuActivity.class, open(main, R.id.nav_home));
        // Home is shown as a fragment pushed on the back stack, leaving exactly one entry.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(VoucherBalanceInquiryActivity.class, open(main, R.id.nav_balance_inquiry));
        assertEquals(EVDMenuActivity.class, open(main, R.id.nav_evd));
        assertEquals(ReportMainActivity.class, open(main, R.id.nav_reports));
        assertEquals(PrintLastPrintedVoucherReportActivity.class, open(main, R.id.nav_print_last_voucher));
        assertEquals(SettingActivity.class, open(main, R.id.nav_setting));
        assertEquals(SyncActivity.class, open(main, R.id.nav_update));
        assertEquals(AboutUs.class, open(main, R.id.nav_about));
        assertEquals(UsersListActivity.class, open(main, R.id.nav_users));
        // Here the sub-dealer entry stays hidden, unlike on the terminal that the next test
        // activates with the sub-dealer flag set.
        assertFalse(drawer(main).findItem(R.id.nav_sub_dealer).isVisible());
    }

    @Test
    public void cashierOfSubDealerSeesOnlyHisEntries() {
        // Re-activates as terminal 6001 with the last argument, the sub-dealer flag, set to true.
        Jobs.activate(context, "6001", "2001", "SN200001", "1A2B3C4D5E6F7081", true);
        MainActivity main = cashier();
        Menu menu = drawer(main);
        // The cashier's drawer then lists exactly home, EVD, sub-dealer, about and sign-out, in
        // that order.
        assertEquals(context.getString(R.string.label_home) + "," + context.getString(R.string.evd) + ","
                + context.getString(R.string.sub_dealer) + "," + context.getString(R.string.label_about) + ","
                + context.getString(R.string.label_sign_out), visible(menu));
        assertEquals(SubDealerMenuActivity.class, open(main, R.id.nav_sub_dealer));
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        // The drawer header shows the signed-in cashier's code.
        assertEquals("7", ((TextView) navigation.getHeaderView(0).findViewById(R.id.txt_username)).getText().toString());
    }

    @Test
    public void toolbarBalanceButtonShowsTheBalance() throws Exception {
        MainActivity main = cashier();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.balance_inquiry_toolbar).isVisible());
        assertTrue(shadowOf(main).clickMenuItem(R.id.balance_inquiry_toolbar));
        // The balance arrives from the server asynchronously, so the test polls until the balance
        // fragment is shown and its text holds 1000.
        Jobs.waitFor(() -> Jobs.screen(main) instanceof VoucherBalanceInquiryActivity
                && ((TextView) main.findViewById(R.id.txt_current_balance)).getText().toString().contains("1000"));
        // back leaves the balance screen for the home menu
        main.onBackPressed();
        assertTrue(Jobs.screen(main) instanceof MainVoucherMenuActivity);
    }

    @Test
    public void idleSessionIsSentBackToLoginByTheAlarm() throws Exception {
        MainActivity main = cashier();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Fires the session alarm by hand; while the last event is recent, no screen is started.
        alarms.peekNextScheduledAlarm().operation.send();
        Jobs.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Moving the last event 61 minutes back (61 × 60000 ms = 3,660,000 ms) makes the next
        // firing start LoginActivity and clear cashierName.
        Params.lastEvent = new Date(System.currentTimeMillis() - 61 * 60000);
        alarms.peekNextScheduledAlarm().operation.send();
        Jobs.idle();
        assertEquals(LoginActivity.class, classOf(shadowOf(main).getNextStartedActivity()));
        assertNull(MainActivity.cashierName);
    }

    @Test
    public void signOutReturnsToLogin() {
        MainActivity main = cashier();
        assertEquals(LoginActivity.class, open(main, R.id.nav_signout));
        assertNull(MainActivity.cashierName);
        // Signing out also cancels the session alarm, so none is left scheduled.
        assertEquals(0, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void backWithNoScreenAsksBeforeLeaving() {
        // without a Bluetooth adapter the main screen opens no home menu
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = cashier();
        // Nothing is on the back stack, so back has nothing to pop and asks for confirmation
        // instead.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the one that confirms leaving: once it is pressed, the activity
        // is finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Jobs.idle();
        assertTrue(main.isFinishing());
    }
}
