/*
 * Opens the balance inquiry from its home menu tile and waits for the server's balance of 1000.000
 * to fill the field. It then presses print and checks the bytes written to the stream returned by
 * Jobs.printer.
 */
package com.welmevan.ubsService.voucher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** The voucher balance from the home menu (the toolbar's button: MainActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class VoucherBalanceInquiryActivityTest {

    @After
    public void stop() {
        Jobs.stopServer();
    }

    @Test
    public void homeMenuShowsTheServersBalanceAndPrintsIt() throws Exception {
        Context context = Jobs.startServer();
        Jobs.activate(context);
        // The printer stream is taken before the home screen opens, so the later print press
        // writes into printed.
        ByteArrayOutputStream printed = Jobs.printer();
        MainActivity main = Jobs.home(context);

        Jobs.screen(main).getView().findViewById("Balance_inquiry".hashCode()).performClick();
        Fragment inquiry = Jobs.screen(main);
        TextView balance = inquiry.getView().findViewById(R.id.txt_current_balance);
        // The balance is filled in after the click rather than during it, so the test polls until
        // the field is non-empty instead of reading it at once.
        Jobs.waitFor(() -> balance.getText().length() > 0);
        assertEquals("1000.000", balance.getText().toString());
        inquiry.getView().findViewById(R.id.btn_print).performClick();
        // ISO-8859-1 maps each byte to one character, so the printed bytes compare as text; the
        // full output is the failure message.
        assertTrue(printed.toString("ISO-8859-1"), printed.toString("ISO-8859-1").contains("Current Balance: 1000.000"));
    }
}
