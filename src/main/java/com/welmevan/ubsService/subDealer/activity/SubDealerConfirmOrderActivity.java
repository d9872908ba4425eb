/*
 * Shows a confirmation screen for a voucher order placed for a sub-dealer merchant, and sends the
 * order when the user confirms. The fragment arguments carry the card type, card count, vendor
 * name, product name and id, and the merchant name, id and terminal id. callIntent shows five of
 * these, and makeOrder sends card type, product id, count, merchant id and terminal id. makeOrder
 * first checks the device settings, then swaps the data panel for the progress panel and runs
 * MakeSubdealerMerchantOrderAsync with this fragment as its listener. The reply either moves on to
 * SubDealerOrderResultActivity or restores this screen with an error text.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmevan.ubsService.LoginActivity;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.SyncActivity;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Order;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.subDealer.service.MakeSubdealerMerchantOrderAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

public class SubDealerConfirmOrderActivity extends Fragment implements
        View.OnClickListener, IServiceListener {

    public static final String TAG = "SubDealerConfirmOrderActivity";

    /**
     * Host activity, set in onAttach before the view exists; every toast, the title and the
     * back-stack work go through it.
     */
    private FragmentActivity myContext;
    private TextView txtCardType, txtMerchantName, lbl_vendor, txtNumOfCards,
            txtProductType, txtProgressStatus, txtMessage;
    private Button btnBack, btnConfirm;

    /**
     * Holds the latest order task; each confirm tap creates a new one and overwrites it.
     */
    private MakeSubdealerMerchantOrderAsync orderAsync;
    /**
     * The data and progress panels take turns: makeOrder shows progress, and every reply path
     * shows data again.
     */
    private FrameLayout progressLayout, dataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.subdealer_confirm_order,
                container, false);
        myContext.setTitle(getString(R.string.evoucher_confirm));

        // buildUI must run first, because callIntent fills the labels it looks up.
        buildUI(rootView);
        callIntent();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Closes any soft keyboard left open by the previous screen's input once this screen is
        // visible.
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) myContext
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        View focus = myContext.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (null != focus) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void buildUI(View rootView) {
        txtCardType = (TextView) rootView.findViewById(R.id.lbl_denomination);
        txtMerchantName = (TextView) rootView.findViewById(R.id.txt_merchant);
        txtNumOfCards = (TextView) rootView
                .findViewById(R.id.lbl_confirm_num_of_cards);
        lbl_vendor = (TextView) rootView.findViewById(R.id.lbl_vendor);
        txtProductType = (TextView) rootView.findViewById(R.id.lbl_card_product);

        txtMessage = (TextView) rootView.findViewById(R.id.txtMessage);

        btnBack = (Button) rootView.findViewById(R.id.btn_confirm_back);
        btnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);

        progressLayout = (FrameLayout) rootView
                .findViewById(R.id.progress_layout);
        txtProgressStatus = (TextView) rootView
                .findViewById(R.id.lbl_progress_status);
        dataLayout = (FrameLayout) rootView.findViewById(R.id.panel_inquiry);

        btnConfirm.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    private void callIntent() {
        Bundle extras = getArguments();
        // All five values are read with getString, so the caller must store them as strings; a
        // missing or non-string value yields null and leaves the label empty.
        txtCardType.setText(extras.getString("cardType"));
        txtMerchantName.setText(extras.getString("SUB_DEALER_MERCHANT_NAME"));
        txtNumOfCards.setText(extras.getString("numOfCards"));
        // The vendor name is only shown here; it is not part of the request or of the result
        // screen's arguments.
        lbl_vendor.setText(extras.getString("VOCUHER_SELECTED_VENDOR_NAME"));
        txtProductType.setText(extras.getString("productName"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            confirm();
        } else if (v.getId() == R.id.btn_confirm_back) {
            // Returns to the screen below this one without sending anything.
            getFragmentManager().popBackStackImmediate();
        } else if (v.getId() == R.id.btn_title_bar_back) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    private void confirm() {
        makeOrder();
    }

    @SuppressWarnings("unused")
    @Override
    public void onServiceSuccess(Object result, int columnId) {
        // A reply that arrives after the fragment is detached finds no fragment manager and is
        // ignored.
        if (getFragmentManager() == null)
            return;

        if (result != null) {
            // 1 matches the id given to MakeSubdealerMerchantOrderAsync in makeOrder.
            if (columnId == 1) {
                Order order = (Order) result;
                // Status "0" is accepted: the local success text becomes the result message.
                if (order.getStatus().equalsIgnoreCase("0")) {
                    Toast.makeText(
                            myContext,
                            getString(R.string.operation_done_successfuly1),
                            Toast.LENGTH_LONG).show();
                    nextActivity(getString(R.string.operation_done_successfuly1));
                } else if (order.getStatus().equalsIgnoreCase("20")) {
                    // Status "20" starts SyncActivity in RELOAD mode, yet the flow still moves to
                    // the result screen with the server's message.
                    Intent i = new Intent(myContext, SyncActivity.class);
                    i.putExtra("mode", "RELOAD");
                    startActivity(i);

                    Toast.makeText(myContext, order.getMessage(),
                            Toast.LENGTH_LONG).show();
                    nextActivity(order.getMessage());
                } else {
                    // Any other status stays on this screen, with the server message in txtMessage
                    // and the data panel back in view.
                    Toast.makeText(myContext, order.getMessage(),
                            Toast.LENGTH_LONG).show();
                    showErrorMsg(order.getMessage());
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onServiceFailed(ErrorMessageInfo errorMsg) {
        if (getFragmentManager() == null)
            return;
        // Formats the error as "(status) message"; for example status 7 with message "Busy" shows
        // "(7) Busy".
        Toast.makeText(myContext,
                "(" + errorMsg.getStatus() + ") " + errorMsg.getMessage(),

                Toast.LENGTH_LONG).show();
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        // This screen has no animated icon, so unlike the balance-transfer screen there is none to
        // stop.
        showErrorMsg("(" + errorMsg.getStatus() + ") " + errorMsg.getMessage());
    }

    private void makeOrder() {
        Setting.getInstance(myContext);
        // When the settings check fails, a short toast is shown and the method returns without
        // sending a request; the catch path does the same if showing the toast throws.
        if (!Setting.checkSetting()) {
            try {
                Toast.makeText(myContext, getString(R.string.check_device_settings),
                        Toast.LENGTH_SHORT).show();

                return;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(myContext, getString(R.string.check_device_settings),
                        Toast.LENGTH_SHORT).show();

                return;
            }
        }
        // The product id is sent as the vendor id; the product name and vendor name are shown only
        // and are not sent.
        Bundle extras = getArguments();
        String cardType = extras.getString("cardType");
        String vendorId = extras.getString("productId");
        String unitCount = extras.getString("numOfCards");
        String merchantId = extras.getString("SUB_DEALER_MERCHANT_ID");
        String merchantTerminalId = extras
                .getString("SUB_DEALER_MERCHANT_TERMINAL_ID");
        dataLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // The in-progress text stays in the progress panel until nextActivity clears it.
        setProgressStatus(getString(R.string.in_progress));
        // 1 is the columnId that onServiceSuccess checks before reading the reply as an Order.
        orderAsync = new MakeSubdealerMerchantOrderAsync(this, 1);
        orderAsync.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                myContext,
                ServiceConstants.getMakeSubdealerMerchantOrderRequestInfo("" + vendorId,
                        cardType, unitCount, merchantId, merchantTerminalId,
                        Untility.getLang(myContext)));
    }


    /**
     * Used for both a rejected order and a failed call; the message replaces any earlier text in
     * txtMessage.
     */
    private void showErrorMsg(String msg) {
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        txtMessage.setText(msg);
    }

    private void setProgressStatus(String string) {
        txtProgressStatus.setText(string);
    }

    /**
     * Forwards card type, card count, product name, and merchant name, id and terminal id to the
     * result screen. MESSAGE holds either the local success text or the server message.
     */
    private void nextActivity(String msg) {
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        // getArguments returns the same bundle each time, so extras and the later getArguments
        // calls read the same values.
        Bundle extras = getArguments();
        // Clears the in-progress text set by makeOrder.
        setProgressStatus("");

        Fragment fragment = new SubDealerOrderResultActivity();


        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", msg);
        bundle.putString("cardType", extras.getString("cardType"));
        bundle.putString("numOfCards", extras.getString("numOfCards"));
        extras.getString("productId");
        extras.getString("cardType");
        bundle.putString("productName", extras.getString("productName"));
        bundle.putString("SUB_DEALER_MERCHANT_NAME",
                getArguments().getString("SUB_DEALER_MERCHANT_NAME"));


        bundle.putString("SUB_DEALER_MERCHANT_ID",
                getArguments().getString("SUB_DEALER_MERCHANT_ID"));
        bundle.putString("SUB_DEALER_MERCHANT_TERMINAL_ID",
                getArguments().getString("SUB_DEALER_MERCHANT_TERMINAL_ID"));
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = myContext.getSupportFragmentManager();


        // Removes the back-stack entry at index 1 and everything above it; with entries [menu,
        // terminals, entry, confirm], only menu is left. This needs at least two entries, or
        // getBackStackEntryAt throws.
        fragmentManager.popBackStack(
                getFragmentManager().getBackStackEntryAt(1).getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Queued after the pop, so the result screen lands directly above the remaining entries,
        // and back from it skips the cleared steps.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(SubDealerOrderResultActivity.TAG)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The call throws when cashierName is null, and the catch then sends the user to
            // LoginActivity.
            MainActivity.cashierName.equals("");
        } catch (Exception e) {
            startActivity(new Intent(myContext, LoginActivity.class));
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws if the host is not a FragmentActivity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

}
