/*
 * End-to-end Robolectric tests of voucher sales. Before each test the server is started, the
 * terminal activated, the home screen opened and the printer captured, in that order. The helpers
 * pick and order walk the menu entry, vendor, denomination, delivery method and card count, and
 * results are awaited with Jobs.waitFor. The server's own state is read by reflection on
 * EVoucherServer's static dealer: the merchant balance, the voucher list and lastId. The tests use
 * these to check what the terminal uploaded and to time the upload race. Local stock and sold
 * vouchers are read through DatabaseController.
 */
package com.welmevan.ubsService.voucher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.UploadVoucher;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.voucher.report.PrintLocaReconciliationReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import evoucherserver.EVoucherServer;

/**
 * Selling e-vouchers from the home menu of a signed-in, synced admin: printed, by SMS / e-mail,
 * from local stock, and the upload of what was sold; merchant 1001 starts with 1000 on the server
 * stand-in, a daily limit of 500, and Alpha Recharge 5 vouchers A050000001... in stock.
 */
@RunWith(RobolectricTestRunner.class)
public class SellVouchersTest {
    private Context context;
    private MainActivity main;
    private ByteArrayOutputStream printed;

    @Before
    public void openHome() throws Exception {
        context = Jobs.startServer();
        Jobs.activate(context);
        main = Jobs.home(context);
        printed = Jobs.printer();
    }

    @After
    public void stop() {
        Jobs.stopServer();
    }

    private Fragment screen() {
        return Jobs.screen(main);
    }

    /**
     * Generic, so callers can assign the result to an EditText or a TextInputLayout without a
     * cast.
     */
    private <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    /** Picks the home menu's entry, Alpha Mobile (its one product, Alpha Recharge) and denomination 5. */
    private void pick(String entry) {
        tap(entry.hashCode());
        // Id 0 is the first entry on each of the next two screens: the vendor, then the
        // denomination.
        tap(0);
        tap(0);
    }

    /** Picks, then the viewing method (when that screen comes) and the number of cards. */
    private void order(String entry, int viewingMethod, String cards) {
        pick(entry);
        // Only some entries ask for a delivery method. Purchasing goes straight to the card count,
        // which is why it passes 0, an unused value.
        if (screen() instanceof ViewingMethodActivity) {
            tap(viewingMethod);
            tap(R.id.btn_send);
        }
        type(R.id.txt_amount, cards);
        tap(R.id.btn_send);
    }

    /** Taps a view the screen shows. */
    private void tap(int id) {
        View view = view(id);
        // Asserts the view is visible, so a test cannot click a field that belongs to a delivery
        // option not chosen.
        assertTrue(view.isShown());
        view.performClick();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void confirmAndWaitForResult() throws Exception {
        tap(R.id.btn_confirm);
        Jobs.waitFor(() -> screen() instanceof VoucherResultActivity);
    }

    private static Object dealer() {
        // The server's dealer object, read by reflection. uploadsAVoucherSoldWhileTheUploadRuns
        // also locks on it to hold back the server's answer.
        return ReflectionHelpers.getStaticField(EVoucherServer.class, "dealer");
    }

    /** The merchant's balance on the server, in thousandths. */
    private static long balance() {
        Map<String, ?> merchants = ReflectionHelpers.getField(dealer(), "merchants");
        // Balances are in thousandths, so the starting 1000 reads as 1000000.
        return ReflectionHelpers.<Long>getField(merchants.get(Jobs.MERCHANT), "balance");
    }

    /** The status the terminal last uploaded for the server's voucher serial. */
    private static String uploadedStatus(String serial) {
        for (Object voucher : ReflectionHelpers.<List<?>>getField(dealer(), "vouchers")) {
            if (serial.equals(ReflectionHelpers.getField(voucher, "serial")))
                return ReflectionHelpers.getField(voucher, "status");
        }
        // Null when the server holds no voucher with that serial.
        return null;
    }

    private String stock() {
        // The local stock of product 101 vouchers at value 5000.0, returned as a string.
        return DatabaseController.getInstance(context).getVoucherListCount("101", "5000.0", null, 4);
    }

    private void sellPrinted(String cards) throws Exception {
        order("E_VOUCHER_SELLING", R.id.rbPrinter, cards);
        confirmAndWaitForResult();
        assertEquals(context.getString(R.string.operation_done_successfuly1), text(R.id.txtResult));
    }

    @Test
    public void sellsPrintedVouchers() throws Exception {
        sellPrinted("2");
        // Two vouchers of 5 each leave 1000000 - 10000 = 990000.
        assertEquals(990000, balance());
        // the PINs as the server encrypted them for the terminal, decrypted and printed
        String ticket = printed.toString("ISO-8859-1");
        assertTrue(ticket, ticket.contains("111-122-223-333-44") && ticket.contains("Serial: A050000002")
                && ticket.contains("EXP. Date: 12/2030"));
        Vector<UploadVoucher> sold = DatabaseController.getInstance(context).getVoucherList(0);
        assertEquals(2, sold.size());
        // Sold vouchers stay in the local list with status 5 until they are uploaded.
        assertEquals(5, sold.get(0).getStatus());
    }

    @Test
    public void refusedOrderShowsTheServersError() throws Exception {
        // 101 x 5 passes the daily limit of 500
        order("E_VOUCHER_SELLING", R.id.rbPrinter, "101");
        tap(R.id.btn_confirm);
        Jobs.waitFor(() -> text(R.id.txtMessage).length() > 0);
        // The server's code and message show on the confirm screen, and the balance stays at
        // 1000000.
        assertEquals("(5) Daily limit exceeded", text(R.id.txtMessage));
        assertTrue(screen() instanceof EVoucherConfirmActivity);
        assertEquals(1000000, balance());
    }

    @Test
    public void sellsByEmailAfterRefusingBadAddresses() throws Exception {
        pick("E_VOUCHER_SELLING");
        tap(R.id.rbSMS);
        // Not a valid mobile number, so the SMS field's layout shows the error and the screen
        // stays.
        type(R.id.txt_mob, "079-000");
        tap(R.id.btn_send);
        assertEquals(context.getString(R.string.please_enter_correct_input), ((TextInputLayout) view(R.id.txt_mob_layout)).getError());
        tap(R.id.rbEmail);
        // Once e-mail is chosen, the same amount field takes the address; an address with no
        // top-level domain is refused.
        type(R.id.txt_amount, "buyer@example");
        tap(R.id.btn_send);
        assertTrue(screen() instanceof ViewingMethodActivity);
        type(R.id.txt_amount, "buyer@example.com");
        tap(R.id.btn_send);
        // Six cards is over the limit for SMS or e-mail delivery, while one card passes below.
        type(R.id.txt_amount, "6");
        tap(R.id.btn_send);
        assertEquals(context.getString(R.string.max_sms_email_order), ((TextInputLayout) view(R.id.txt_amount_layout)).getError());
        type(R.id.txt_amount, "1");
        tap(R.id.btn_send);
        assertEquals("buyer@example.com", text(R.id.lbl_delivery_address));
        confirmAndWaitForResult();
        assertEquals(context.getString(R.string.operation_done_successfuly1), text(R.id.txtResult));
        // One card: 1000000 - 5000 = 995000.
        assertEquals(995000, balance());
    }

    @Test
    public void sellsFromStockAndOrdersOnlyTheShortfall() throws Exception {
        // Buying one voucher into stock charges 5 and adds one local voucher.
        order("E_VOUCHER_PURCHASING", 0, "1");
        confirmAndWaitForResult();
        assertEquals("1", stock());
        assertEquals(995000, balance());
        tap(R.id.btnMainMenu);
        order("E_VOUCHER_SELLING", R.id.rbPrinter, "2");
        // The order screen shows the one voucher already in stock.
        assertEquals("1", text(R.id.txt_local_stock));
        confirmAndWaitForResult();
        // Only the one missing voucher is bought, 995000 - 5000 = 990000, and the stock is used
        // up.
        assertEquals(990000, balance());
        assertEquals("0", stock());
        assertTrue(printed.toString("ISO-8859-1").contains("Serial: A050000002"));
    }

    @Test
    public void uploadsSoldVouchers() throws Exception {
        sellPrinted("1");
        tap(R.id.btnMainMenu);
        tap("UPLOAD".hashCode());
        // UploadActivity ends by opening the reconciliation report of what it sent
        Jobs.started(main, PrintLocaReconciliationReportActivity.class.getName());
        // The server recorded status 5 for the sold voucher, and nothing is left locally to
        // upload.
        assertEquals("5", uploadedStatus("A050000001"));
        assertEquals(0, DatabaseController.getInstance(context).getVoucherList(0).size());
    }

    @Test
    public void uploadsAVoucherSoldWhileTheUploadRuns() throws Exception {
        // Two vouchers are bought into stock, and selling one below leaves one in stock.
        order("E_VOUCHER_PURCHASING", 0, "2");
        confirmAndWaitForResult();
        tap(R.id.btnMainMenu);
        sellPrinted("1");
        tap(R.id.btnMainMenu);
        // The loop below waits for lastId to move off this value, which signals that the server
        // has answered the upload.
        int lastId = ReflectionHelpers.getField(dealer(), "lastId");
        // the server answers the upload only once the screen has started it; the last stock
        // voucher is sold after that answer and before the app takes it in
        synchronized (dealer()) {
            // Holding the dealer's lock keeps the server from answering until the screen has
            // started the upload.
            tap("UPLOAD".hashCode());
            Jobs.idle();
        }
        // Polls at most 1000 times, 10 ms apart, which is about ten seconds.
        for (int i = 0; i < 1000 && lastId == ReflectionHelpers.<Integer>getField(dealer(), "lastId"); i++)
            Thread.sleep(10);
        Voucher sold = DatabaseController.getInstance(context).getVoucherList("101", "5000.0", null, 4).get(0);
        // The last stock voucher is sold with status 5 after the server's answer but before the
        // app takes that answer in.
        DatabaseController.getInstance(context).updateVoucherForPrinting(sold, 5);
        Jobs.started(main, PrintLocaReconciliationReportActivity.class.getName());
        // The server must end up with this voucher's status too, so a sale made during the upload
        // is still sent.
        assertEquals("5", uploadedStatus(sold.getSerial()));
    }
}
