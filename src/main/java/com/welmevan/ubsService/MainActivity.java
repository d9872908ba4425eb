/*
 * Hosts the main screen after login: a toolbar, a navigation drawer whose items are shown or
 * hidden by cashier role and stored settings, and a content frame where feature fragments are
 * swapped in. The static cashierName is the shared session state. getCashierName starts
 * LoginActivity whenever that name is empty, and most lifecycle methods stop early in that case.
 * Drawer choices either clear the fragment back stack and add one fragment, or start a separate
 * activity, and an emptied back stack leads back to the voucher sales menu. checkSession enforces
 * the idle timeout from settings, and a repeating alarm drives BroadcastReceiverService until
 * logout cancels it.
 */
package com.welmevan.ubsService;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmevan.ubsService.common.AboutUs;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.evd.activity.EVDMenuActivity;
import com.welmevan.ubsService.subDealer.activity.SubDealerMenuActivity;
import com.welmevan.ubsService.systemServices.BroadcastReceiverService;
import com.welmevan.ubsService.voucher.activity.MainVoucherMenuActivity;
import com.welmevan.ubsService.voucher.activity.VoucherBalanceInquiryActivity;
import com.welmevan.ubsService.voucher.report.PrintLastPrintedVoucherReportActivity;
import com.welmevan.ubsService.voucher.report.PrintLocalSalesStockReportActivity;
import com.welmevan.ubsService.voucher.report.ReportMainActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate once a cashier name is present; being static, it refers to the most recently
     * created MainActivity.
     */
    public static Activity mainActivity;
    /**
     * Assigned in onCreate only for the Bluetooth printer type; onStart uses it to ask for
     * Bluetooth to be turned on.
     */
    public BluetoothAdapter mBluetoothAdapter;
    public String PrintName;
    public boolean mBconnect = false;
    public int state;
    public SettingActivity settingActivity;
    public static String printerName = "";
    public static String cashierName;
    public static final String adminUserCode = "admin";
    public static final String superUserCode = "super";
    /**
     * Request code sent with the Bluetooth enable request in onStart.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private MenuItem balance_inquiry_toolbar, print_stock_report;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * Broadcast intent for the recurring alarm, kept so openLogoutActivity can cancel that alarm.
     */
    private PendingIntent pendingIntent;
    private TextView txt_username;
    private int[] menuTitleIcons;
    /**
     * True only while openSalesActivity clears the back stack, so onBackStackChanged does not
     * reopen the sales menu from inside that clearing.
     */
    private boolean openingSales;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemOperation.setAppVersion(MainActivity.this);

        try {
            // getCashierName starts LoginActivity when no cashier is set; returning here leaves
            // this activity with no layout and also skips the theme lines after the try block.
            if (!InputValidation.isNotEmptyString(getCashierName(this))) {
                return;
            }
            mainActivity = this;
            if (!InputValidation.isNotEmptyString(cashierName)) {
                openLogoutActivity();
            }
            // The stored language code picks the layout: exactly "en" gets the plain layout, and
            // any other code gets the _ar one.
            if (MyApplication.getLanguage(this).equals("en")) {
                setContentView(R.layout.activity_main_new_layout);
            } else {
                setContentView(R.layout.activity_main_new_layout_ar);
            }

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar becomes the support action bar, so the options menu and the activity
            // title go to it.
            setSupportActionBar(toolbar);
            // change action bar color
            toolbar.setBackgroundColor(getResources().getColor(ApplicationClientsVersion.getToolbarColor(this)));

            // Initializing the NavigationView
            navigationView = (NavigationView) findViewById(R.id.navigation_view);

            // Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                // This method will trigger on item Click of navigation menu
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    return navigationItemSelected(menuItem);
                }
            });
            // create Drawer Layout
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

            // Initializing Drawer Layout and ActionBarToggle
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    // code here will execute once the drawer is closed
                    super.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    // Code here will execute once drawer is opened
                    super.onDrawerOpened(drawerView);
                }

            };
            // The toggle ties the toolbar's drawer button to the drawer; syncState then draws that
            // button to match whether the drawer is open.
            drawerLayout.setDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();

            // Must run after the NavigationView is found, since it shows or hides that view's menu
            // items.
            applyPermissionMatrix(navigationView.getMenu());
            // A false printer type means a Bluetooth printer. With no adapter, returning here
            // skips the toolbar items, title, user name, alarm and sales screen, though the theme
            // lines after the try still run.
            if (!ApplicationClientsVersion.getPrinterType(MainActivity.this)) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(this, "Bluetooth is not available",
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
            balance_inquiry_toolbar = toolbar.getMenu().findItem(R.id.balance_inquiry_toolbar);
            print_stock_report = toolbar.getMenu().findItem(R.id.print_stock_report);
            // set title
            this.setTitle(ApplicationClientsVersion.getAppName(MainActivity.this));

            // Registered before openSalesActivity, so the back-stack changes it causes reach
            // onBackStackChanged.
            getSupportFragmentManager().addOnBackStackChangedListener(this);
            // set user name
            setUserName();
            //set logo in drawer
            final View view = navigationView.getHeaderView(0);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView4);
            imageView.setImageDrawable(ApplicationClientsVersion.getLogo(this));
            setRecurringAlarm(this);
            navigationView.getMenu().findItem(R.id.nav_home).setCheckable(true);
            // Starts on the voucher sales menu, which becomes the single back-stack entry.
            openSalesActivity();

        } catch (Exception ex) {
            // A failure during setup is only printed, so the screen may be left partly built.
            ex.printStackTrace();
        }
        View mainScreenID = findViewById(R.id.mainScreenID);
        ApplicationClientsVersion.setTheme(mainScreenID, this);
    }

    /**
     * Handles a drawer tap. It flips the item's checked state, closes the drawer, resets the
     * toolbar to show only the balance inquiry button, and opens the chosen screen. Returning
     * true, even for unknown items, tells the NavigationView to show the item as selected.
     */
    private boolean navigationItemSelected(MenuItem menuItem) {
        if (menuItem.isChecked()) {
            menuItem.setChecked(false);
        } else {
            menuItem.setChecked(true);
        }
        //Closing drawer on item click
        drawerLayout.closeDrawers();
        manageToolbarButtons(true, false);
        // The EVD item is shown again on every tap while settings enable it, so turning that
        // setting on appears without recreating the activity.
        if (Setting.getInstance(this).getIsEVDEnabled()) {
            try {
                navigationView.getMenu().findItem(R.id.nav_evd).setVisible(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        switch (menuItem.getItemId()) {
            case R.id.nav_home:
                openSalesActivity();
                return true;
            case R.id.nav_balance_inquiry:
                openBalanceInquiryActivity();
                return true;
            case R.id.nav_evd:
                openEVDActivity();
                return true;
            case R.id.nav_sub_dealer:
                openSubdealerActivity();
                return true;
            case R.id.nav_reports:
                openReportActivity();
                return true;
            case R.id.nav_print_last_voucher:
                openPrintLastVoucherActivity();
                return true;
            case R.id.nav_setting:
                openSettingsActivity();
                return true;
            case R.id.nav_update:
                openReloadActivity();
                return true;
            case R.id.nav_about:
                openAboutUsActivity();
                return true;
            case R.id.nav_users:
                openUsersManagmentActivity();
                return true;

            case R.id.nav_signout:
                openLogoutActivity();
                return true;
            default:
                return true;
        }
    }

    private void setUserName() {
        View view = navigationView.getHeaderView(0);
        txt_username = (TextView) view.findViewById(R.id.txt_username);
        txt_username.setText(getCashierName(this));
    }

    @Override
    public void onBackPressed() {
        // With no cashier set, this only starts LoginActivity and the back press is ignored.
        if (!InputValidation.isNotEmptyString(getCashierName(this))) {
            return;
        }
        try {
            // An open drawer takes the back press first.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return;
            }
        } catch (Exception ignored) {
        }
        // Fragment screens here are opened after clearing the stack, so the count is usually 1 and
        // back does nothing. With 0, the exit dialog shows over a freshly opened sales menu. Above
        // 1, the fragment manager pops one entry.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            backEventCloseProcessing();
            openSalesActivity();
        } else if (count == 1) {
            // the last fragment stays on screen
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks whether to exit. The negative button, labelled close, finishes the activity, while the
     * positive button, labelled cancel, only dismisses the dialog.
     */
    public void backEventCloseProcessing() {

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.confirmation);
            builder.setMessage(R.string.are_you_sure);
            builder.setNegativeButton(R.string.close,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            builder.setPositiveButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });
            builder.show();
        } catch (Exception ex) {
            Log.d("MainActivty", ex.getMessage());
        }
    }

    /**
     * Sets drawer item visibility from the cashier role and settings; items not touched here keep
     * the visibility from the menu resource. Example: cashier admin is not the super user, so
     * balance inquiry, reports and last voucher are hidden, sub-dealer and EVD show only if
     * settings enable them, and update shows. The super user also gets EVD when
     * Setting.checkSetting() returns false.
     */
    public void applyPermissionMatrix(Menu menu) {
        menu.findItem(R.id.nav_home).setCheckable(true);
        menu.findItem(R.id.nav_home).setChecked(true);
        if (!getCashierName(MainActivity.this).equals(MainActivity.getSuperUserCode(MainActivity.this))) {
            if (Setting.getInstance(MainActivity.this).getIsSubDealer()) {
                menu.findItem(R.id.nav_sub_dealer).setVisible(true);
            }
        }

        if (getCashierName(MainActivity.this).equals(MainActivity.getSuperUserCode(MainActivity.this))) {
            if (!Setting.checkSetting()) {
                menu.findItem(R.id.nav_evd).setVisible(true);
            } else {
                if (Setting.getInstance(MainActivity.this).getIsEVDEnabled()) {
                    menu.findItem(R.id.nav_evd).setVisible(true);
                }
            }
        } else {
            if (Setting.getInstance(MainActivity.this).getIsEVDEnabled()) {
                menu.findItem(R.id.nav_evd).setVisible(true);
            }
        }

        if (!getCashierName(MainActivity.this).equals(MainActivity.getSuperUserCode(MainActivity.this))) {
            menu.findItem(R.id.nav_balance_inquiry).setVisible(false);
            menu.findItem(R.id.nav_reports).setVisible(false);
            menu.findItem(R.id.nav_print_last_voucher).setVisible(false);
        }

        if (getCashierName(MainActivity.this).equals(MainActivity.getSuperUserCode(MainActivity.this))) {
            menu.findItem(R.id.nav_setting).setVisible(true);
            menu.findItem(R.id.nav_users).setVisible(true);
        }

        if (getCashierName(MainActivity.this).equals(MainActivity.getAdminUserCode(MainActivity.this))
                || getCashierName(MainActivity.this).equals(MainActivity.getSuperUserCode(MainActivity.this))) {
            menu.findItem(R.id.nav_update).setVisible(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!InputValidation.isNotEmptyString(getCashierName(this))) {
            return false;
        }

        // This inflates the toolbar's menu, since the toolbar is the support action bar; the
        // buttons are then set to balance inquiry shown and stock report hidden.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        manageToolbarButtons(true, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!InputValidation.isNotEmptyString(getCashierName(this))) {
            return false;
        }
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.balance_inquiry_toolbar:
                this.openBalanceInquiryActivity();
                return true;
            case R.id.print_stock_report:
                this.openPrintLocalStockActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackStackChanged() {
        // A timed-out session has already opened the logout, so nothing else is done.
        if (checkSession()) {
            return;
        }
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            // setTitle is rerun with the current title so that its session and cashier checks
            // repeat.
            setTitle(this.getTitle());
            // Without this guard, each pop made by openSalesActivity's own clearing would re-enter
            // openSalesActivity.
            if (!openingSales) {
                openSalesActivity();
            }
        }

    }

    // Returns true when the session has timed out and the logout was opened;
    // passing true keeps the last event time unchanged
    public boolean checkSession(boolean... updateLastEvent) {
        Date currDate = new Date();
        Date lastEvent = Params.getLastEvent();
        // Example: with a 15-minute timeout, 899999 ms since the last event gives 899999 / 1000 /
        // 60 = 14 whole minutes, which is still valid; 900000 ms gives 15 and opens the logout.
        long diff = currDate.getTime() - lastEvent.getTime();
        int maxSessionTimeOutInMinutes = Setting.getInstance(this).getUserSessionTimeout();
        // A timeout of zero or less turns the check off, and the last event time is then not
        // refreshed either.
        if (maxSessionTimeOutInMinutes <= 0) {
            return false;
        }
        if ((diff / 1000 / 60) >= maxSessionTimeOutInMinutes) {
            openLogoutActivity();
            return true;
        }
        if (updateLastEvent == null || updateLastEvent.length <= 0 || !updateLastEvent[0]) {
            // Marking now as the last activity restarts the idle countdown.
            Params.lastEvent = currDate;
        }
        return false;
    }

    private void openUsersManagmentActivity() {
        // As with the other fragment screens, the back stack is cleared first, so the new fragment
        // becomes its single entry and back stays on it.
        clearBackStackFragments();
        UsersListActivity usersListActivity = new UsersListActivity();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, usersListActivity)
                .addToBackStack(UsersListActivity.TAG)
                .commit();
    }

    private void openSettingsActivity() {
        try {
            clearBackStackFragments();
            // The new fragment is kept in settingActivity; a failure here shows as a toast
            // prefixed with this class's name.
            settingActivity = new SettingActivity();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, settingActivity)
                    .addToBackStack(SettingActivity.TAG)
                    .commit();
        } catch (Exception ex) {
            Toast.makeText(this, TAG + " - " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void openPrintLastVoucherActivity() {
        // Opens as its own activity, so the fragment back stack is untouched.
        Intent intent = new Intent(MainActivity.this, PrintLastPrintedVoucherReportActivity.class);
        startActivity(intent);
    }

    private void openPrintLocalStockActivity() {
        Intent intent = new Intent(MainActivity.this, PrintLocalSalesStockReportActivity.class);
        startActivity(intent);
    }

    private void openReportActivity() {
        clearBackStackFragments();
        // Reports show the stock report button next to balance inquiry, unless the cashier is the
        // super user.
        manageToolbarButtons(false, true);
        ReportMainActivity reportMainActivity = new ReportMainActivity();
        reportMainActivity.setMainActivity(this);
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, reportMainActivity)
                .addToBackStack(ReportMainActivity.TAG)
                .commit();
    }

    /**
     * The balance inquiry button shows when isVisible is true. The stock report button shows only
     * when isSalesReports is true and the cashier is not the super user. Failures, such as a missing
     * item, are only printed.
     */
    public void manageToolbarButtons(boolean isVisible, boolean isSalesReports) {
        try {
            String userName = MainActivity.getCashierName(this);
            String superUser = MainActivity.getSuperUserCode(this);
            if (userName.equals(superUser)) {
                isSalesReports = false;
            }
            toolbar.getMenu().findItem(R.id.balance_inquiry_toolbar).setVisible(isVisible);
            toolbar.getMenu().findItem(R.id.print_stock_report).setVisible(isSalesReports);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    private void openSubdealerActivity() {
        clearBackStackFragments();
        SubDealerMenuActivity subDealerMenuActivity = new SubDealerMenuActivity();
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, subDealerMenuActivity)
                .addToBackStack(SubDealerMenuActivity.TAG)
                .commit();
    }

    private void openEVDActivity() {
        clearBackStackFragments();
        EVDMenuActivity evdActivity = new EVDMenuActivity();
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, evdActivity)
                .addToBackStack(EVDMenuActivity.TAG)
                .commit();
    }

    private void openBalanceInquiryActivity() {
        clearBackStackFragments();
        VoucherBalanceInquiryActivity voucherBalanceInquiryActivity = new VoucherBalanceInquiryActivity();
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, voucherBalanceInquiryActivity)
                .addToBackStack(VoucherBalanceInquiryActivity.TAG)
                .commit();

    }

    private void openSalesActivity() {
        // Raised while clearing so the pops don't make onBackStackChanged open this screen again;
        // finally lowers the flag even if a pop throws.
        openingSales = true;
        try {
            clearBackStackFragments();
        } finally {
            openingSales = false;
        }
        MainVoucherMenuActivity mainVoucherMenuActivity = new MainVoucherMenuActivity();
        mainVoucherMenuActivity.setMainActivity(this);
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, mainVoucherMenuActivity)
                .addToBackStack(MainVoucherMenuActivity.TAG)
                .commit();

    }

    /**
     * Pops entries one at a time with immediate execution until the stack is empty. The loop stops
     * early if a pop reports that nothing was popped, so it cannot spin forever.
     */
    private void clearBackStackFragments() {
        while (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            boolean isPopBackStackImmediate = this.getSupportFragmentManager().popBackStackImmediate();
            if (!isPopBackStackImmediate) {
                return;
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Each title change counts as activity for checkSession, and a timed-out session opens the
        // logout instead of setting the title.
        if (checkSession()) {
            return;
        }
        if (!InputValidation.isNotEmptyString(getCashierName(this))) {
            return;
        }
        if (title != null) {
            // Concatenating with an empty string turns the CharSequence into a plain String; a
            // null title is ignored.
            super.setTitle("" + title);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The only effect is getCashierName's own: with no cashier set, it starts LoginActivity.
        if (!InputValidation.isNotEmptyString(getCashierName(this))) {
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // As in onPostCreate, the check only triggers the login start when no cashier is set.
        if (!InputValidation.isNotEmptyString(getCashierName(this))) {
            return;
        }
    }

    private void openReloadActivity() {
        Intent syncIntent = new Intent(this, SyncActivity.class);
        // Passes the mode extra "RELOAD" for SyncActivity to read.
        syncIntent.putExtra("mode", "RELOAD");
        startActivity(syncIntent);
    }

    public void openLogoutActivity() {
        // Runs only while a cashier is signed in, so repeated calls after logout do nothing.
        if (InputValidation.isNotEmptyString(MainActivity.cashierName)) {
            try {
                // A set pendingIntent shows that setRecurringAlarm ran, so the back stack is
                // cleared and that alarm cancelled.
                if (pendingIntent != null) {
                    clearBackStackFragments();
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Clearing the name makes later getCashierName calls start LoginActivity; this
            // activity itself is not finished here.
            cashierName = null;

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void openAboutUsActivity() {
        Intent intent = new Intent(this, AboutUs.class);
        startActivity(intent);
    }

    public void sendMessage(View view) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!InputValidation.isNotEmptyString(getCashierName(this))) {
            return;
        }
        // Only the Bluetooth printer type needs the adapter, and nothing is asked if onCreate
        // found none. A disabled adapter brings up the system prompt to turn it on, tagged with
        // REQUEST_ENABLE_BT.
        if (!ApplicationClientsVersion.getPrinterType(MainActivity.this)) {
            if (mBluetoothAdapter == null) {
                return;
            }
            // If BT is not on, request that it be enabled.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no cashier set, getCashierName starts LoginActivity and the method returns.
        if (!InputValidation.isNotEmptyString(getCashierName(this))) {
            return;
        }
        if (!InputValidation.isNotEmptyString(getCashierName(this))) {
            openLogoutActivity();
        }
    }

    /**
     * Returns the fixed admin code; LoginActivity is started only if the check on it fails or
     * throws.
     */
    public static String getAdminUserCode(Activity startActivity) {
        try {
            if (!InputValidation.isNotEmptyString(adminUserCode)) {
                startActivity.startActivity(new Intent(startActivity, LoginActivity.class));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            startActivity.startActivity(new Intent(startActivity, LoginActivity.class));
        }
        return adminUserCode;
    }

    /**
     * Same pattern as getAdminUserCode, for the super user code.
     */
    public static String getSuperUserCode(Activity startActivity) {
        try {
            if (!InputValidation.isNotEmptyString(superUserCode)) {
                startActivity.startActivity(new Intent(startActivity, LoginActivity.class));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            startActivity.startActivity(new Intent(startActivity, LoginActivity.class));
        }
        return superUserCode;
    }

    /**
     * Schedules BroadcastReceiverService to fire repeatedly, starting today at 12:30 local time.
     * Only hour and minute are set, so seconds and milliseconds come from the current time. If
     * that time has already passed, AlarmManager fires the first alarm right away.
     */
    private void setRecurringAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.setTimeZone(tz);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 30);

        // The receiver's static owner field is pointed at this activity before the broadcast is
        // scheduled.
        BroadcastReceiverService.owner = this;
        Intent downloader = new Intent(context, BroadcastReceiverService.class);
        downloader.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // makes a new one, which openLogoutActivity later cancels through the field.
        pendingIntent = PendingIntent.getBroadcast(context, 0, downloader, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // repeats every 30 seconds from 12:30
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 30000, pendingIntent);

    }


    /**
     * Returns the static cashier name as it is, possibly null or empty; when it is empty,
     * LoginActivity is first started from the given activity. If that throws, login is started
     * again and the name is set to empty.
     */
    public static String getCashierName(Activity activity) {
        try {
            if (!InputValidation.isNotEmptyString(MainActivity.cashierName)) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        } catch (Exception ex) {
            Log.d(TAG, "catch mmmmmmmmmmmmmmmmm" + ex.getMessage());
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            cashierName = "";
        }
        return cashierName;
    }

    /**
     * Context variant with the same check, but a failure only logs and blanks the name, without a
     * second login start.
     */
    public static String getCashierName(Context context) {
        try {
            if (!InputValidation.isNotEmptyString(MainActivity.cashierName)) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            Log.d(TAG, "catch mmmmmmmmmmmmmmmmm" + ex.getMessage());
            cashierName = "";
        }
        return cashierName;
    }

    /**
     * The view argument is ignored; the keyboard is hidden for this whole activity through
     * SystemOperation.
     */
    public void hideKeyboard(View view) {
        SystemOperation.hideKeyboard(this);
    }
}
