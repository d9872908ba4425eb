package com.welmevan.ubsService.voucher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VoucherBalanceInquiryActivityTest {

    @After
    public void stop() {
        Jobs.stopServer();
    }

    @Test
    public void homeMenuAndToolbarShowTheServersBalanceAndPrintIt() throws Exception {
        Context context = Jobs.startServer();
        Jobs.activate(context);
        ByteArrayOutputStream printed = Jobs.printer();
        MainActivity main = Jobs.home(context);

        screen(main).getView().findViewById("Balance_inquiry".hashCode()).performClick();
        Fragment inquiry = screen(main);
        TextView balance = inquiry.getView().findViewById(R.id.txt_current_balance);
        Jobs.waitFor(() -> balance.getText().length() > 0);
        assertEquals("1000.000", balance.getText().toString());
        inquiry.getView().findViewById(R.id.btn_print).performClick();
        assertTrue(printed.toString("ISO-8859-1"), printed.toString("ISO-8859-1").contains("Current Balance: 1000.000"));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.balance_inquiry_toolbar).isVisible());
        assertTrue(shadowOf(main).clickMenuItem(R.id.balance_inquiry_toolbar));
        TextView again = screen(main).getView().findViewById(R.id.txt_current_balance);
        Jobs.waitFor(() -> again.getText().length() > 0);
        assertTrue(screen(main) instanceof VoucherBalanceInquiryActivity);
    }

    static Fragment screen(MainActivity main) {
        Jobs.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
