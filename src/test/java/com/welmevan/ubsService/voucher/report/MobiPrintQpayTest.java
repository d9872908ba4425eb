package com.welmevan.ubsService.voucher.report;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nbbse.mobiprint3.Printer;
import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.entity.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The QPay build prints on the terminal's built-in printer. */
@RunWith(RobolectricTestRunner.class)
public class MobiPrintQpayTest {

    @Test
    public void voucherReachesTheBuiltInPrinterInOrder() throws Exception {
        Jobs.newProcess();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Setting setting = Jobs.activate(activity);
        Printer printer = Printer.getInstance();
        int start = printer.printed.length();
        Product product = new Product();
        product.setEncType("DES");

        assertTrue(PrintLastPrintedVoucherReportActivity.printVoucherViaMobiWire(product, printer, setting,
                Jobs.voucher("12345678901234"), activity, "  PIN", false, false));

        String printed = printer.printed.substring(start);
        int name = printed.indexOf("Alpha Recharge"), value = printed.indexOf("Denomination : 5.0"),
                pin = printed.indexOf("123-456-789-012-34");
        assertTrue(printed, name >= 0 && name < value && value < pin);
    }
}
