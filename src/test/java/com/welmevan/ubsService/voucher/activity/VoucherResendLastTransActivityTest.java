/*
 * Checks the resend-last-order tile in three states. With no order yet, it toasts "(3) No previous
 * transaction" and the voucher menu returns. After an order placed through MakeOrderAsync, it
 * toasts order_sent and the resend screen stays. With the server stopped and the activity's state
 * saved, the failure toast beginning "(2) " still arrives and the resend screen stays open.
 */
package com.welmevan.ubsService.voucher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.Order;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.voucher.service.MakeOrderAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoucherResendLastTransActivityTest {

    @After
    public void stop() {
        Jobs.stopServer();
    }

    @Test
    public void resendsTheLastOrderOrShowsThatThereIsNone() throws Exception {
        Context context = Jobs.startServer();
        Jobs.activate(context);
        MainActivity main = Jobs.home(context);

        resend(main);
        // The return to the voucher menu is not immediate after the click, so the test waits for
        // it before checking the toast.
        Jobs.waitFor(() -> Jobs.screen(main) instanceof MainVoucherMenuActivity);
        assertEquals("(3) No previous transaction", ShadowToast.getTextOfLatestToast());

        // An order placed directly on the server gives the resend tile a last transaction to send.
        Object order = Jobs.call(l -> new MakeOrderAsync(l, 1), main,
                ServiceConstants.getMakeOrderRequestInfo("101", "5", "2", Untility.getLang(main)));
        assertTrue(String.valueOf(order), order instanceof Order);

        resend(main);
        Jobs.waitFor(() -> main.getString(R.string.order_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Jobs.screen(main) instanceof VoucherResendLastTransActivity);

        // a failure that arrives once the app has gone to the background leaves the screen open
        main.onBackPressed();
        // With the server stopped, the next resend fails and takes the failure path.
        Jobs.stopServer();
        resend(main);
        // Invoked by reflection as the system does when the app goes to the background; after this
        // call, committing a fragment transaction throws IllegalStateException, so the failure
        // must leave the screen as it is.
        ReflectionHelpers.callInstanceMethod(main, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, new Bundle()));
        Jobs.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("(2) "));
        assertTrue(Jobs.screen(main) instanceof VoucherResendLastTransActivity);
    }

    /**
     * Finds the resend tile by the hash code of its key on whichever screen is current, so that
     * screen must show the tile.
     */
    private static void resend(MainActivity main) {
        Jobs.screen(main).getView()
                .findViewById("E_VOUCHER_RESEND_LAST_ORDER".hashCode()).performClick();
    }
}
