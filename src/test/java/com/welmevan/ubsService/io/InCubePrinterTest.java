package com.welmevan.ubsService.io;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.dataAccess.entity.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InCubePrinterTest {

    @Test
    public void voucherReachesTheBluetoothPrinterInOrder() throws Exception {
        Jobs.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        Jobs.activate(context);
        ByteArrayOutputStream printer = Jobs.printer();
        Product product = new Product();
        product.setEncType("DES");

        assertTrue(InCubePrinter.printVoucher(product, Jobs.voucher("12345678901234"), context, "  PIN", true, true, false));

        String printed = printer.toString("ISO-8859-1");
        int name = printed.indexOf("Alpha Recharge"), value = printed.indexOf("Denomination : 5.0"),
                pin = printed.indexOf("123-456-789-012-34");
        assertTrue(printed, name >= 0 && name < value && value < pin);
    }
}
