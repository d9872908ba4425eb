/*
 * Prints the stock, reconciliation and last-voucher reports after the sale that ReportsTest.sell
 * makes. The text is matched in the printed buffer of the com.nbbse.mobiprint3 Printer singleton.
 * That buffer lives as long as the process, so each test reads only what was appended after start,
 * its length at the end of setUp.
 */
package com.welmevan.ubsService.voucher.report;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nbbse.mobiprint3.Printer;
import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In the QPay build the reports print on the terminal's built-in printer. */
@RunWith(RobolectricTestRunner.class)
public class ReportsQpayTest {

    private MainActivity main;
    private int start;

    @Before
    public void setUp() throws Exception {
        Context context = Jobs.startServer();
        Jobs.activate(context);
        main = Jobs.home(context);
        ReportsTest.sell(context);
        // Taken after sell, so output from earlier tests in this process falls before start.
        start = Printer.getInstance().printed.length();
    }

    @After
    public void tearDown() {
        Jobs.stopServer();
    }

    private static String printed(int start) {
        return Printer.getInstance().printed.substring(start);
    }

    @Test
    public void stockAndReconciliationReportsArePrinted() throws Exception {
        ReportsTest.open(main, R.id.nav_reports);
        ReportsTest.open(main, R.id.print_stock_report);
        Robolectric.buildActivity(PrintLocaReconciliationReportActivity.class).setup();
        // A row reads Alpha Recharge-5.0, spaces, a line break, then the sold and available
        // counts, 1 and 1, split by a tab; the dot is escaped to match only a dot.
        String row = "Alpha Recharge-5\\.0 +\n +1 +\t1 ";
        // (?s) lets . cross line breaks, so one pattern spans both reports and requires the stock
        // report first.
        assertTrue(printed(start), printed(start).matches("(?s).*Stock Report.*" + row + ".*Reconciliation Report.*" + row + ".*"));
    }

    @Test
    public void lastVoucherIsReprinted() throws Exception {
        ReportsTest.open(main, R.id.nav_print_last_voucher);
        assertTrue(printed(start), printed(start).matches("(?s).*Alpha Recharge.*Denomination : 5\\.0.*PIN RE-PRINT.*Serial: A050000001.*"));
    }
}
