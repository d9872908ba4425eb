/*
 * Checks that printing a voucher decrypts its PIN and writes the voucher's name, denomination and
 * grouped PIN to the printer stream in that order. The voucher is built the way a server would
 * send it: a DES product, a voucher key encrypted under the terminal's master key, and a PIN
 * encrypted under that voucher key.
 */
package com.welmevan.ubsService.io;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.util.Cryptography;
import com.welmevan.ubsService.dataAccess.util.EncryptionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** InCubePrinter prints through ZQPrinter and rego.printlib to the Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class InCubePrinterTest {

    @Test
    public void voucherReachesTheBluetoothPrinterInOrder() throws Exception {
        Jobs.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        Jobs.activate(context);
        // Taken before printing, so the stream holds all that printVoucher writes.
        ByteArrayOutputStream printer = Jobs.printer();
        Product product = new Product();
        product.setEncType("DES");
        // an Alpha Recharge 5 voucher as the server hands it to terminal 5001: its PIN under a
        // key that goes along under the master key
        String key = "1122334455667788";
        Voucher voucher = new Voucher();
        voucher.setProductName("Alpha Recharge");
        // 5000.0 prints as "Denomination : 5.0", so the value is given in thousandths.
        voucher.setProductValue(5000.0);
        voucher.setSerial("S-0001");
        voucher.setEncryptionKey(Cryptography.Crypt(Jobs.MASTER_KEY, key, "enc"));
        // prepareToEncrypt readies the 14-digit PIN for encryption; once printed it shows in
        // groups of three, as 123-456-789-012-34.
        voucher.setPin1(Cryptography.Crypt(key, EncryptionUtil.prepareToEncrypt("12345678901234"), "enc"));

        assertTrue(InCubePrinter.printVoucher(product, voucher, context, "  PIN", true, true, false));

        String printed = printer.toString("ISO-8859-1");
        int name = printed.indexOf("Alpha Recharge"), value = printed.indexOf("Denomination : 5.0"),
                pin = printed.indexOf("123-456-789-012-34");
        // Each text must be found and must come after the one before it; the whole printout is the
        // failure message.
        assertTrue(printed, name >= 0 && name < value && value < pin);
    }
}
