/*
 * Robolectric tests of the sub-dealer menu. Each test starts the server, activates a terminal with
 * a given identity and sub-dealer flag, opens MainActivity and works the fragment on screen.
 * Merchant lists, balance inquiries, transfers and voucher orders wait for the server's answer
 * before the screen is read. USSD entries are checked by the tel: intent they start and by a reply
 * fed in through Jobs. The field main is set by signIn and replaced when a test rebuilds the
 * activity. Every lookup helper reads it, so signIn must run first.
 */
package com.welmevan.ubsService.subDealer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.SubdealerMerchant;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.function.Function;

/**
 * Terminal 6001 of sub-dealer 2001 serves its merchants 2101 and 2102 from the
 * sub-dealer menu, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SubDealerMenuActivityTest {
    private MainActivity main;

    @After
    public void stop() {
        // Stops the server that signIn started.
        Jobs.stopServer();
    }

    /** Activates the terminal, signs in and syncs; the drawer offers the sub-dealer menu or not. */
    private void signIn(String terminal, String merchant, String serial, String key, boolean subDealer) throws Exception {
        // The server must be running before activation, which registers the terminal with it.
        Context context = Jobs.startServer();
        Jobs.activate(context, terminal, merchant, serial, key, subDealer);
        main = Jobs.home(context);
        // After sync the drawer shows the sub-dealer entry exactly when the terminal was activated
        // as a sub-dealer.
        assertEquals(subDealer, menuItem().isVisible());
    }

    private MenuItem menuItem() {
        // The item is looked up again on each call, because main may have been replaced.
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_sub_dealer);
    }

    /** Terminal 6001 of sub-dealer 2001 signs in and opens the sub-dealer menu from the drawer. */
    private void openSubDealerMenu() throws Exception {
        signIn("6001", "2001", "SN200001", "1A2B3C4D5E6F7081", true);
        openMenu();
    }

    private void openMenu() {
        Jobs.drawer(main, R.id.nav_sub_dealer);
    }

    private Fragment screen() {
        return Jobs.screen(main);
    }

    private void click(int id) {
        // Looks the id up on the activity rather than the fragment, so ids from the drawer menu
        // and from the screen both resolve.
        main.findViewById(id).performClick();
        Jobs.idle();
    }

    /** Taps a row's text in the list on screen once the server's answer has filled it. */
    private void pick(int row) throws Exception {
        ListView list = screen().getView().findViewById(android.R.id.list);
        // Rows are laid out only after the server replies, so the wait is for more children than
        // the index.
        Jobs.waitFor(() -> list.getChildCount() > row);
        // Inside each row the clickable text has the row index as its id, so row 0's text has id
        // 0.
        list.getChildAt(row).findViewById(row).performClick();
        Jobs.idle();
    }

    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) screen().getView().findViewById(id)).setText(text);
    }

    /** Opens a merchant's balance inquiry from the menu and gives the balance once shown. */
    private String balanceOf(int merchantRow) throws Exception {
        click("SUB_DEALER_BALANCE_INQUIRY".hashCode());
        pick(merchantRow);
        Jobs.waitFor(() -> text(R.id.txt_current_balance).length() > 0);
        return text(R.id.txt_current_balance);
    }

    /** What the list on screen holds once the server's answer has filled it. */
    private String rows(Function<SubdealerMerchant, String> field) throws Exception {
        ListView list = screen().getView().findViewById(android.R.id.list);
        // Waits for at least one row. The rows are then read from the adapter rather than from
        // laid-out views, so rows off screen count too.
        Jobs.waitFor(() -> list.getAdapter().getCount() > 0);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.append(field.apply((SubdealerMerchant) list.getAdapter().getItem(i))).append(';');
        return rows.toString();
    }

    private void back() {
        main.onBackPressed();
        Jobs.idle();
    }

    @Test
    public void listsMerchantsAndTheirTerminals() throws Exception {
        openSubDealerMenu();
        click("SUB_DEALER_TRANSFER".hashCode());
        assertEquals("2101 North Kiosk;2102 South Kiosk;", rows(m -> m.getMerchantId() + " " + m.getLatinName()));
        back();
        click("SUB_DEALER_ORDER".hashCode());
        // The order list shows the same merchants by their terminals, 6101 and 6102.
        assertEquals("6101 North Kiosk;6102 South Kiosk;", rows(m -> m.getTerminalId() + " " + m.getMerchantName()));
    }

    @Test
    public void showsAndPrintsMerchantBalance() throws Exception {
        openSubDealerMenu();
        ByteArrayOutputStream printed = Jobs.printer();
        // Row 0 is merchant 2101, North Kiosk, which starts with 100.000.
        assertEquals("100.000", balanceOf(0));
        click(R.id.btn_print);
        String slip = printed.toString("ISO-8859-1");
        assertTrue(slip, slip.contains("Merchant: North Kiosk") && slip.contains("Current Balance: 100"));
    }

    @Test
    public void transfersBalanceToMerchant() throws Exception {
        openSubDealerMenu();
        click("SUB_DEALER_TRANSFER".hashCode());
        pick(0);
        // An empty amount and a fractional amount are both refused, and the transfer screen stays.
        for (String bad : new String[] {"", "2.5"}) {
            type(R.id.amount_to_be_trans, bad);
            click(R.id.btn_send);
            assertTrue(screen() instanceof SubDealerBalanceTransferActivity);
        }
        type(R.id.amount_to_be_trans, "25");
        click(R.id.btn_send);
        click(R.id.btn_confirm);
        Jobs.waitFor(() -> screen() instanceof SubDealerBalanceTransferResultActivity);
        assertEquals(main.getString(R.string.operation_done_successfuly1), text(R.id.txtResult));
        click(R.id.btnStartNewOperation);
        // 100.000 plus the 25 transferred gives 125.000.
        assertEquals("125.000", balanceOf(0));
    }

    @Test
    public void ordersVouchersForMerchant() throws Exception {
        openSubDealerMenu();
        click("SUB_DEALER_ORDER".hashCode());
        pick(0);
        ViewGroup vendors = screen().getView().findViewById(R.id.normal_vendors_col1);
        vendors.getChildAt(0).performClick();
        Jobs.idle();
        // Picks the first product of the vendor chosen just before.
        pick(0);
        type(R.id.txt_num_of_cards, "2");
        click(R.id.btn_send);
        click(R.id.btn_confirm);
        Jobs.waitFor(() -> screen() instanceof SubDealerOrderResultActivity);
        assertEquals(main.getString(R.string.operation_done_successfuly1), text(R.id.txtResult));
        // The result shows the product, the denomination 3.0 and the number of cards.
        assertEquals("Beta Card 3.0 x2", text(R.id.txtService) + " " + text(R.id.txtDenom) + " x" + text(R.id.txtNoOfCards));
        click(R.id.btnStartNewOperation);
        // Two cards of 3.0 cost 6, so 100.000 drops to 94.000.
        assertEquals("94.000", balanceOf(0));
    }

    @Test
    public void dialsUssdAndShowsReply() throws Exception {
        openSubDealerMenu();
        click("SUB_DEALER_CHECK_BALANCE_USSD".hashCode());
        type(R.id.agent_id, "1234");
        type(R.id.agent_pin, "5678");
        click(R.id.btn_send);
        // The dialled code carries the agent id and PIN, and its final # is encoded as %23 in the
        // tel: URI.
        assertEquals("tel:*139*102*1234*5678*2*%23", shadowOf(main).getNextStartedActivity().getDataString());
        // The reply is fed back while the USSD screen is still showing, and that screen prints it.
        Jobs.ussdReply("Your balance is 70");
        assertEquals("Your balance is 70", text(R.id.txt_output));

        // The USSD transfer takes the sender id and PIN from the stored settings, so they are
        // saved before the screen opens.
        Setting setting = Setting.getInstance(main);
        setting.setSendersID("77");
        setting.setSendersPin("4321");
        DatabaseController.getInstance(main).insertUpdateSetting(setting);
        back();
        click("SUB_DEALER_TRANSFER_USSD".hashCode());
        type(R.id.txt_amount, "50");
        type(R.id.txt_target_number, "0790000003");
        click(R.id.btn_send);
        // Sender 77 and PIN 4321 from the settings, the target number twice, then the amount 50.
        assertEquals("tel:*139*103*77*4321*0790000003*0790000003*2*50%23",
                shadowOf(main).getNextStartedActivity().getDataString());
        Jobs.ussdReply("50 transferred");
        assertEquals("50 transferred", text(R.id.txt_output));
    }

    /** Terminal 5001's merchant is no sub-dealer: no menu after sync, and the server refuses it. */
    @Test
    public void refusesTerminalOfNoSubDealer() throws Exception {
        // The terminal and merchant from Jobs, activated without sub-dealer rights, so the drawer
        // hides the entry after sync.
        signIn(Jobs.TERMINAL, Jobs.MERCHANT, Jobs.SERIAL, Jobs.MASTER_KEY, false);
        // a flag stored before the server took the merchant's sub-dealer rights back
        Setting.getInstance(main).setIsSubDealer(true);
        // The rebuilt activity reads the flag set above, so the drawer shows the entry again.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(menuItem().isVisible());
        openMenu();
        click("SUB_DEALER_BALANCE_INQUIRY".hashCode());
        Jobs.waitFor(() -> screen() instanceof SubDealerMenuActivity);
        // The server refuses with code 20, and the toast appears once the screen is back on the
        // menu.
        assertEquals("(20) Not an authorized sub-dealer", ShadowToast.getTextOfLatestToast());

        // the same refusal, once the app has gone to the background, leaves the list open
        ShadowToast.reset();
        // Clicked without idling, so the request is still running when the state is saved.
        main.findViewById("SUB_DEALER_BALANCE_INQUIRY".hashCode()).performClick();
        // onSaveInstanceState is called directly, as the system does when the app goes to the
        // background. The refusal then arrives, and the merchant list must stay on screen.
        ReflectionHelpers.callInstanceMethod(main, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, new Bundle()));
        Jobs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(screen() instanceof SubdealerMerchantsListActivity);
    }
}
