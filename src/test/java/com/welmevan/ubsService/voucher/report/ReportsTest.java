/*
 * Makes a one-card sale with sell, then checks each report. The sales tab rejects a missing date
 * and then lists the server's sale. The local stock tab and the stock screens reached from two
 * sale result screens all show STOCK_ROW. A home tile opens the report screen with the toolbar's
 * print item visible. Printed reports and the last-voucher reprint are read from the Jobs.printer
 * stream. sell and open are static so ReportsQpayTest can reuse them.
 */
package com.welmevan.ubsService.voucher.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.subDealer.activity.SubDealerOrderResultActivity;
import com.welmevan.ubsService.voucher.activity.VoucherResultActivity;
import com.welmevan.ubsService.voucher.service.DownloadAsync;
import com.welmevan.ubsService.voucher.service.MakeOrderAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The reports of a cashier who has sold one of two Alpha Recharge 5 vouchers,
 * opened from MainActivity's drawer and toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /** Alpha Recharge 5: one sold, one available, as the stock report's row shows them. */
    static final String STOCK_ROW = "Alpha Recharge - 5.0|1|1|";

    private Context context;
    /**
     * Replaced with a fresh stream between the two print jobs in
     * stockAndReconciliationReportsArePrinted.
     */
    private ByteArrayOutputStream printed;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = Jobs.startServer();
        Jobs.activate(context);
        printed = Jobs.printer();
        main = Jobs.home(context);
        sell(context);
    }

    @After
    public void tearDown() {
        Jobs.stopServer();
    }

    /**
     * Orders two vouchers, downloads them into SQLite and marks the first one printed, as
     * EVoucherConfirmActivity does for a sale of one card.
     */
    static Voucher sell(Context context) throws Exception {
        String lang = Untility.getLang(context);
        // The order's answer is not read; the order only has to exist on the server before the
        // download.
        Jobs.call(l -> new MakeOrderAsync(l, 1), context, ServiceConstants.getMakeOrderRequestInfo("101", "5", "2", lang));
        // The listener's result is cast to the voucher list; an error answer would fail here with
        // ClassCastException.
        ArrayList<Voucher> vouchers = (ArrayList<Voucher>) Jobs.call(l -> new DownloadAsync(l, 2), context,
                ServiceConstants.getDenominationRequestList("101", lang));
        DatabaseController.getInstance(context).insertVoucherData(vouchers);
        // The name is set on the first voucher before it is marked, since the reports and reprint
        // are matched on Alpha Recharge.
        vouchers.get(0).setProductName("Alpha Recharge");
        DatabaseController.getInstance(context).updateVoucherForPrinting(vouchers.get(0), 5);
        return vouchers.get(0);
    }

    /** Picks an entry of the drawer, or of the toolbar, and gives the screen it opens. */
    static Activity open(MainActivity main, int item) throws Exception {
        // The stock print item sits in the toolbar menu and is clicked there; every other id is
        // treated as a drawer entry.
        if (item == R.id.print_stock_report)
            shadowOf(main).clickMenuItem(item);
        else
            Jobs.drawer(main, item);
        Jobs.idle();
        // Robolectric only records started activities, so the helper builds the one named by the
        // intent and runs it through setup. It returns null when the click started none, as for
        // entries that swap a fragment.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    private String rows(View page) {
        ListView list = (ListView) page.findViewById(android.R.id.list);
        // A ListView creates row views only when laid out, so it is measured and laid out at 480
        // by 2000 pixels first; rows below that height would be missing from the text.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return texts(list);
    }

    private static String texts(View view) {
        // A TextView adds its text and a |, and a group adds its children depth first; a row of
        // TextViews reading Alpha Recharge - 5.0, 1 and 1 yields STOCK_ROW.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /**
     * Opens the reports screen and selects the tab, then returns the view of the matching page
     * fragment. Position 0 is the local stock page and any other position the sales page. If the
     * pager holds no such fragment, it throws AssertionError.
     */
    private View tab(int position) throws Exception {
        open(main, R.id.nav_reports);
        Fragment reports = Jobs.screen(main);
        ((TabLayout) reports.getView().findViewById(R.id.tab_layout)).getTabAt(position).select();
        Jobs.idle();
        for (Fragment page : reports.getChildFragmentManager().getFragments()) {
            if (position == 0 ? page instanceof LocalStockReportActivity1 : page instanceof SalesReportActivity)
                return page.getView();
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void salesReportListsTheServersSalesBetweenTwoDates() throws Exception {
        View page = tab(1);
        EditText from = (EditText) page.findViewById(R.id.txt_from_date);
        page.findViewById(R.id.btn_search).performClick();
        // Searching before any date is picked sets date_not_available as the error of the from
        // field.
        assertEquals(context.getString(R.string.date_not_available), String.valueOf(from.getError()));

        Jobs.pickToday(from);
        Jobs.pickToday(page.findViewById(R.id.txt_to_date));
        page.findViewById(R.id.btn_search).performClick();
        // The rows come from a server call, so the test polls until the list has text.
        Jobs.waitFor(() -> !rows(page).isEmpty());
        // The order of two Alpha Recharge 5 vouchers in sell comes to 10.000, the amount the row
        // must show.
        assertTrue(rows(page), rows(page).contains("10.000|"));
    }

    @Test
    public void localStockReportCountsSoldAndAvailablePerDenomination() throws Exception {
        // The tab page and the stock screens reached from both sale result screens must show the
        // same row.
        assertTrue(rows(tab(0)), rows(tab(0)).contains(STOCK_ROW));
        assertTrue(rows(stockAfter(new VoucherResultActivity())).contains(STOCK_ROW));
        assertTrue(rows(stockAfter(new SubDealerOrderResultActivity())).contains(STOCK_ROW));
    }

    /** Opens a sale's result screen and clicks its button; gives the screen that opens. */
    private Fragment after(Fragment result, int button) {
        // Fragment.getArguments returns null when no Bundle was set, so the result screen gets an
        // empty one.
        result.setArguments(new Bundle());
        // Added to the back stack like a navigation step, so Jobs.screen sees it as the current
        // screen.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, result)
                .addToBackStack(null).commit();
        Jobs.idle();
        result.getView().findViewById(button).performClick();
        return Jobs.screen(main);
    }

    /** Opens a sale's result screen and clicks its stock report button. */
    private View stockAfter(Fragment result) {
        Fragment stock = after(result, R.id.btnStockReport);
        assertTrue(stock instanceof LocalStockReportActivity);
        return stock.getView();
    }

    @Test
    // A screen tall enough for the home menu's sales report tile to be laid out.
    @Config(qualifiers = "h900dp")
    public void salesReportTileOpensFromTheMainMenuAfterASale() {
        Fragment menu = after(new VoucherResultActivity(), R.id.btnMainMenu);
        menu.getView().findViewById("SALES_REPORT".hashCode()).performClick();
        assertTrue(Jobs.screen(main) instanceof ReportMainActivity);
        // After the report screen opens, the toolbar must show the print_stock_report item that
        // open clicks.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.print_stock_report).isVisible());
    }

    @Test
    public void stockAndReconciliationReportsArePrinted() throws Exception {
        open(main, R.id.nav_reports);
        // The assertion expects the stock print screen to finish as soon as its print job is done.
        assertTrue(open(main, R.id.print_stock_report).isFinishing());
        String text = printed.toString("ISO-8859-1");
        // In this build a row is Alpha Recharge-5.0, spaces and a tab before each count, unlike
        // the line break that the QPay build prints.
        assertTrue(text, text.matches("(?s).*Stock Report.*Alpha Recharge-5\\.0 +\t1 +\t1 .*"));
        // the print job closed the printer's connection: a fresh one for the next report
        printed = Jobs.printer();
        // The reconciliation print screen is built directly; setup runs it, and its print job
        // writes to the new stream.
        Robolectric.buildActivity(PrintLocaReconciliationReportActivity.class).setup();
        text = printed.toString("ISO-8859-1");
        assertTrue(text, text.matches("(?s).*Reconciliation Report.*Alpha Recharge-5\\.0 +\t1 +\t1 .*"));
    }

    @Test
    public void lastVoucherIsReprinted() throws Exception {
        open(main, R.id.nav_print_last_voucher);
        String text = printed.toString("ISO-8859-1");
        // The pattern fixes the receipt's order: product name, denomination, the reprint mark,
        // then the serial.
        assertTrue(text, text.matches("(?s).*Alpha Recharge.*Denomination : 5\\.0.*PIN RE-PRINT.*Serial: A050000001.*"));
    }
}
