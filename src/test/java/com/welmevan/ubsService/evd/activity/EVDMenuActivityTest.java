/*
 * Robolectric end-to-end tests of the EVD menu. Each test starts the server through Jobs,
 * activates the terminal, opens the EVD entry in MainActivity's drawer, and then clicks views in
 * the fragment on screen. Menu entries are found by the hashCode of their key string, which their
 * views carry as id. The field main is shared state: screen, view, text and click all read it, so
 * openEVDMenu must run before any of them. Server replies are awaited with Jobs.waitFor, and each
 * click idles the looper so the next screen is in place.
 */
package com.welmevan.ubsService.evd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.evd.report.EVDSalesReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * The EVD menu's jobs, from MainActivity's drawer, against the server stand-in reached through
 * the app's EVD server settings.
 */
@RunWith(RobolectricTestRunner.class)
public class EVDMenuActivityTest {
    private Context context;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Activation runs after startServer, against the server that is already running, in the
        // context it returns.
        context = Jobs.startServer();
        Jobs.activate(context);
    }

    @After
    public void stop() {
        // Stops the server after each test, so the next @Before can start a new one.
        Jobs.stopServer();
    }

    @Test
    public void sellsATopUpOfADenominationAndTheBalanceDrops() throws Exception {
        openEVDMenu(Jobs.home(context));
        sellFive();
        assertEquals(context.getString(R.string.operation_done_successfuly1), text(R.id.txtResult));
        click(view(R.id.btnMainMenu));
        // The inquiry runs from the menu after the sale: 1000.000 less the 5 sold gives 995.000.
        assertEquals("995.000", balance());
    }

    @Test
    public void wrongMobileNumberStaysOnTheDetails() throws Exception {
        openEVDMenu(Jobs.home(context));
        // Product 202 in the second vendor column asks for both an amount and a mobile number.
        product(R.id.normal_vendors_col2, 202);
        type(R.id.amount_layout, "3");
        // Eight digits is short of the ten the mobile number rule needs, so sending stays on the
        // details screen and shows the error on the layout.
        type(R.id.msisdn_layout, "07912345");
        click(view(R.id.btn_send));
        assertTrue(screen() instanceof EVDDetailsInputActivity);
        assertNotNull(((TextInputLayout) view(R.id.msisdn_layout)).getError());
        type(R.id.msisdn_layout, "0791234567");
        click(view(R.id.btn_send));
        // The confirmation screen shows the corrected number before the request is sent.
        assertEquals("0791234567", text(R.id.lbl_msisdn));
        click(view(R.id.btn_confirm));
        Jobs.waitFor(() -> screen() instanceof EVDRequestResultActivity);
    }

    @Test
    public void showsAndPrintsTheBalance() throws Exception {
        // The capture is taken before printing, so its stream collects everything the print button
        // sends.
        ByteArrayOutputStream printed = Jobs.printer();
        openEVDMenu(Jobs.home(context));
        assertEquals("1000.000", balance());
        click(view(R.id.btn_print));
        // ISO-8859-1 maps each printed byte to one character, so a text search works whatever
        // control bytes surround the line.
        assertTrue(printed.toString("ISO-8859-1").contains("Current Balance: 1000.000"));
    }

    @Test
    public void resendsTheLastTopUpOnceThereIsOne() throws Exception {
        openEVDMenu(Jobs.home(context));
        // No top-up has been sold yet, so there is nothing to resend and the toast begins with
        // code (3).
        click(view("SEND_LAST_EVD_TRANSACTION".hashCode()));
        Jobs.waitFor(() -> screen() instanceof EVDMenuActivity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("(3) "));
        sellFive();
        click(view(R.id.btnMainMenu));
        // Once a sale has been made, the same entry resends it and the toast reports success.
        click(view("SEND_LAST_EVD_TRANSACTION".hashCode()));
        Jobs.waitFor(() -> screen() instanceof EVDMenuActivity);
        assertEquals(context.getString(R.string.success_operation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportsTheTopUpsBetweenTwoDates() throws Exception {
        openEVDMenu(Jobs.home(context));
        sellFive();
        click(view(R.id.btnMainMenu));
        click(view("SALES_REPORT".hashCode()));
        assertTrue(screen() instanceof EVDSalesReportActivity);
        // The from and to dates are both today, so the one sale just made is the only row
        // expected.
        Jobs.pickToday(view(R.id.txt_from_date));
        Jobs.pickToday(view(R.id.txt_to_date));
        click(view(R.id.btn_search));
        ListView list = (ListView) view(android.R.id.list);
        // The list fills only when the server's answer arrives, hence the wait on the adapter's
        // count.
        Jobs.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("TOP-UP Alpha Top-up", ((TextView) row.findViewById(R.id.lbl_cal1)).getText().toString());
        assertEquals("5.000", ((TextView) row.findViewById(R.id.lbl_cal3)).getText().toString());
    }

    @Test
    public void savedSettingsServeTheNextEVDCall() throws Exception {
        // Signs in as super to reach the EVD settings; this activity becomes main.
        main = Robolectric.buildActivity(MainActivity.class, Jobs.login("super", Jobs.superPassword())).setup().get();
        openEVDMenu(main);
        click(view("SETTING".hashCode()));
        assertEquals(String.valueOf(Jobs.PORT), ((EditText) view(R.id.txt_port)).getText().toString());
        ((EditText) view(R.id.txt_port)).setText("1");
        click(view(R.id.btn_setting_save));
        assertTrue(screen() instanceof EVDMenuActivity);

        // A new home activity picks up the saved port, so the balance inquiry reports error (2), a
        // failed connection.
        openEVDMenu(Jobs.home(context));
        click(view("Balance_inquiry".hashCode()));
        Jobs.waitFor(() -> screen() instanceof EVDMenuActivity);
        assertEquals("(2) " + context.getString(R.string.error_in_connect), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets main before anything else, because every later lookup reads it.
     */
    private void openEVDMenu(MainActivity activity) {
        main = activity;
        Jobs.drawer(main, R.id.nav_evd);
        assertTrue(screen() instanceof EVDMenuActivity);
    }

    /** EVD menu, sales, the vendor in the given column of the vendor list, then the product. */
    private void product(int vendorColumn, int productId) {
        click(view("EVD_ORDER".hashCode()));
        // The first child of the vendor column is the vendor that gets tapped.
        click(((ViewGroup) view(vendorColumn)).getChildAt(0));
        assertTrue(screen() instanceof EVDProductsActivity);
        click(view(productId));
    }

    /** Sells Alpha Top-up's second denomination (5), which asks no number, up to the result. */
    private void sellFive() throws Exception {
        product(R.id.normal_vendors_col1, 201);
        // Row 1 of the list is the second denomination, and its clickable view inside the row has
        // id 1.
        click(((ListView) view(android.R.id.list)).getChildAt(1).findViewById(1));
        assertEquals("5.0", text(R.id.lbl_amount));
        // This denomination hides the mobile number row, so no number is typed.
        assertEquals(View.GONE, view(R.id.msisdn_row).getVisibility());
        click(view(R.id.btn_confirm));
        Jobs.waitFor(() -> screen() instanceof EVDRequestResultActivity);
    }

    /** From the EVD menu: the balance inquiry's shown balance. */
    private String balance() throws Exception {
        click(view("Balance_inquiry".hashCode()));
        // Waits until the server's reply fills the balance, so the value is not read while still
        // empty.
        Jobs.waitFor(() -> text(R.id.txt_current_balance).length() > 0);
        return text(R.id.txt_current_balance);
    }

    /**
     * The fragment MainActivity shows right now. A lookup made before a screen change finishes
     * still sees the old screen.
     */
    private Fragment screen() {
        return Jobs.screen(main);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(View view) {
        // Fails with a clear assertion when a view is missing, instead of a NullPointerException.
        assertNotNull(view);
        view.performClick();
        // Idling runs the work the click posted, such as a fragment change, before the next step.
        Jobs.idle();
    }

    private void type(int layout, String text) {
        ((TextInputLayout) view(layout)).getEditText().setText(text);
    }
}
