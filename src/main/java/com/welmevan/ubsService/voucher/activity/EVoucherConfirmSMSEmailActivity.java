/*
 * Confirmation screen for an e-voucher order delivered by SMS or e-mail. It shows the card,
 * quantity, product, vendor, viewing method and delivery address from its fragment arguments, and
 * on Confirm sends the order in the background through MakeCustomerOrderAsync. While the request
 * runs, the data panel is swapped for a progress panel. The result comes back through the
 * IServiceListener callbacks, which either restore the panel with an error message or clear this
 * purchase flow from the back stack and show VoucherResultActivity. The host activity captured in
 * onAttach is the context for every toast, title and fragment transaction.
 */
package com.welmevan.ubsService.voucher.activity;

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
import android.widget.TableRow;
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
import com.welmevan.ubsService.voucher.service.MakeCustomerOrderAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

public class EVoucherConfirmSMSEmailActivity extends Fragment implements View.OnClickListener, IServiceListener {
    public static final String TAG = EVoucherConfirmSMSEmailActivity.class.getSimpleName();
    /**
     * Host activity set in onAttach, which runs before onCreateView, so the title, toasts and the
     * service call can use it.
     */
    private FragmentActivity myContext;

    private TableRow viewingMethodInfoRow;

    private TableRow deliveryInfoRow;

    private Button btnBack;

    private Button btnConfirm;

    private TextView txtProductType;

    private TextView txtVendor;

    private TextView txtCardType;

    private TextView txtNumOfCards;

    private TextView txtViewingMethod;

    private TextView txtDeliveryAddress;

    private TextView txtMessage;

    private TextView txtProgressStatus;

    /**
     * Background order task; makeOrder creates a new instance for each confirmation because an
     * AsyncTask can be executed only once.
     */
    private MakeCustomerOrderAsync orderAsync;

    /**
     * Only one of the data panel and the progress panel is meant to be visible: makeOrder shows
     * progress, and the error, failure and success paths switch back.
     */
    private FrameLayout dataLayout;

    private FrameLayout progressLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.evoucher_confirm_activity, container, false);
        myContext.setTitle(getString(R.string.evoucher_confirm));
        buildUI(rootView);

        // Fills the labels from the fragment arguments, so the caller must set arguments before
        // this fragment is shown.
        callIntent();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dismisses any soft keyboard left open by the previous input screen, using the focused
        // view's window token; with no focused view nothing is hidden.
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = myContext.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void buildUI(View v) {
        viewingMethodInfoRow = (TableRow) v.findViewById(R.id.row_viewing_method);
        deliveryInfoRow = (TableRow) v.findViewById(R.id.row_delivery_info);
        txtCardType = (TextView) v.findViewById(R.id.lbl_denomination);
        txtNumOfCards = (TextView) v.findViewById(R.id.lbl_confirm_num_of_cards);
        txtProductType = (TextView) v.findViewById(R.id.lbl_card_product);
        txtVendor = (TextView) v.findViewById(R.id.lbl_vendor);
        txtViewingMethod = (TextView) v.findViewById(R.id.lbl_viewing_method);
        txtDeliveryAddress = (TextView) v.findViewById(R.id.lbl_delivery_address);
        txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        btnBack = (Button) v.findViewById(R.id.btn_confirm_back);
        btnConfirm = (Button) v.findViewById(R.id.btn_confirm);
        progressLayout = (FrameLayout) v.findViewById(R.id.progress_layout);
        txtProgressStatus = (TextView) v.findViewById(R.id.lbl_progress_status);
        dataLayout = (FrameLayout) v.findViewById(R.id.panel_inquiry);
        btnConfirm.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        deliveryInfoRow.setVisibility(View.VISIBLE);
        orderAsync = new MakeCustomerOrderAsync(this, 1);
    }

    /**
     * Each label shows the string argument under its key, so a missing key leaves that label
     * empty; both the viewing-method and delivery rows are forced visible for this SMS/e-mail
     * flow.
     */
    private void callIntent() {
        txtCardType.setText(getArguments().getString("cardType"));
        txtNumOfCards.setText(getArguments().getString("numOfCards"));
        txtProductType.setText(getArguments().getString("productName"));
        txtVendor.setText(getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));
        viewingMethodInfoRow.setVisibility(View.VISIBLE);
        txtViewingMethod.setText(getArguments().getString("SELECTED_VIEWING_METHOD"));
        txtDeliveryAddress.setText(getArguments().getString("VIEWING_METHOD_DELIVERY_ADDRESS"));
        deliveryInfoRow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Confirm starts the order; either back button pops this screen off the back stack
        // immediately without sending anything.
        if (v.getId() == R.id.btn_confirm) {
            confirm();
        } else if (v.getId() == R.id.btn_confirm_back || v.getId() == R.id.btn_title_bar_back) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    private void confirm() {
        makeOrder();
    }

    @Override
    public void onServiceSuccess(Object info, int commandType) {
        // A null fragment manager means the fragment is no longer attached, so late results are
        // dropped instead of touching a detached view.
        if (getFragmentManager() == null) {
            return;
        }
        // Only the command id 1 that makeOrder registers is handled; for it, the status string
        // picks one of three paths.
        if (info != null && commandType == 1) {
            Order order = (Order) info;
            // Status "0": a success toast, then the result screen with the success message.
            if (order.getStatus().equalsIgnoreCase("0")) {
                Toast.makeText(myContext, getString(R.string.order_sent), Toast.LENGTH_LONG).show();
                nextActivity(getString(R.string.operation_done_successfuly1));
            } else if (order.getStatus().equalsIgnoreCase("18")) {
                Intent goToActivity = new Intent(myContext, SyncActivity.class);
                goToActivity.putExtra("mode", "RELOAD");
                startActivity(goToActivity);
                Toast.makeText(myContext, order.getMessage(), Toast.LENGTH_LONG).show();
                nextActivity(order.getMessage());
            } else {
                Toast.makeText(myContext, order.getMessage(), Toast.LENGTH_LONG).show();
                showErrorMsg(order.getMessage());
            }

        }
    }

    @Override
    public void onServiceFailed(ErrorMessageInfo mesage) {
        if (getFragmentManager() == null) {
            return;
        }
        // The failure text is built as "(status) message"; for status 500 and message "Timeout"
        // the toast and label read "(500) Timeout".
        Toast.makeText(myContext, "(" + mesage.getStatus() + ") " + mesage.getMessage(), Toast.LENGTH_LONG).show();
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        showErrorMsg("(" + mesage.getStatus() + ") " + mesage.getMessage());
    }

    private void makeOrder() {
        Setting.getInstance(myContext);
        // When the device settings check fails, only a toast is shown and no request is built or
        // sent.
        if (Setting.checkSetting() == false) {
            try {
                Toast.makeText(myContext, getString(R.string.check_device_settings), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(myContext, getString(R.string.check_device_settings), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        String denomiantion = getArguments().getString("cardType");
        String productId = getArguments().getString("productId");
        String qty = getArguments().getString("numOfCards");
        // Maps the localized label chosen earlier back to the service value: equal to the sms
        // string, ignoring case, gives "SMS", and anything else gives "EMAIL"; the argument must
        // be present for this call to work.
        String viewingMethod = getArguments().getString("SELECTED_VIEWING_METHOD").equalsIgnoreCase(
                getString(R.string.sms)) ? "SMS" : "EMAIL";
        String deliveryAdress = getArguments().getString("VIEWING_METHOD_DELIVERY_ADDRESS");

        // The data panel is hidden and the progress panel shown before the task starts; each
        // callback path reverses this.
        dataLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        setProgressStatus(getString(R.string.uploading_vouchers));

        orderAsync = new MakeCustomerOrderAsync(this, 1);

        // Runs on the shared thread pool rather than the default serial executor, so it is not
        // queued behind other AsyncTasks; the request carries product id, denomination, quantity,
        // method, address and the app language.
        orderAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myContext, ServiceConstants
                .getMakeCustomerOrderRequestInfo("" + productId, denomiantion, qty, viewingMethod, deliveryAdress,
                        (Untility.getLang(myContext))));
    }

    /**
     * Used by every error path: restores the data panel and puts the message in the on-screen
     * label.
     */
    private void showErrorMsg(String msg) {
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        txtMessage.setText(msg);
    }

    private void setProgressStatus(String message) {
        txtProgressStatus.setText(message);

    }

    /**
     * Passes the message, card type, product name and vendor id and name on to the result screen.
     */
    private void nextActivity(String message) {
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        setProgressStatus("");
        Fragment nextFrag = new VoucherResultActivity();

        Bundle data = new Bundle();
        data.putString("MESSAGE", message);
        data.putString("cardType", getArguments().getString("cardType"));
        String productId = getArguments().getString("productId");
        String denomiantion = getArguments().getString("cardType");
        data.putString("productName", getArguments().getString("productName"));
        data.putString("VOCUHER_SELECTED_VENDOR", getArguments().getString("VOCUHER_SELECTED_VENDOR"));
        data.putString("VOCUHER_SELECTED_VENDOR_NAME", getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));

        nextFrag.setArguments(data);

        FragmentManager fm = myContext.getSupportFragmentManager();

        // Pops the back-stack entry at index 1 and every entry above it, so the screens pushed
        // after the first entry are discarded and Back from the result screen lands below them;
        // the stack must hold at least two entries here.
        fm.popBackStack(this.getFragmentManager().getBackStackEntryAt(1).getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // The result screen is pushed as its own entry only after that pop.
        fm.beginTransaction().replace(R.id.content_frame, nextFrag).addToBackStack(VoucherResultActivity.TAG).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Throws when the session has no cashier, which sends the user back to login
            MainActivity.cashierName.equals("");
        } catch (Exception ex) {
            Intent goTONext = new Intent(myContext, LoginActivity.class);
            startActivity(goTONext);
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }
}
