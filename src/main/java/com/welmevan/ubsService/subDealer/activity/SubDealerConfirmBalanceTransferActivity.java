/*
 * Shows a confirmation screen for moving balance to a sub-dealer merchant, and sends the transfer
 * request when the user confirms. The caller puts the merchant name, merchant id and amount in the
 * fragment arguments. callIntent shows the name and amount, and makeOrder reads the id and amount
 * to build the request. makeOrder swaps the data panel for an animated progress panel and starts
 * MerchantBalanceTransferAsync with this fragment as its listener, so the reply arrives in
 * onServiceSuccess or onServiceFailed. If the transfer is accepted, the confirm flow is cleared
 * from the back stack and a result screen is pushed; otherwise the data panel comes back with the
 * error text.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmevan.ubsService.LoginActivity;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.SyncActivity;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Order;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.subDealer.service.MerchantBalanceTransferAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

public class SubDealerConfirmBalanceTransferActivity extends Fragment implements
        View.OnClickListener, IServiceListener {

    public static final String TAG = "SubDealerConfirmBalanceTransferActivity";

    /**
     * Host activity, captured in onAttach; onCreateView and the reply handlers use it for the
     * title, toasts, system services and the support fragment manager, so it must be set before
     * the view is built.
     */
    private FragmentActivity myContext;
    private TextView txtMerchantName, txtProgressStatus,
            txtBalanceToBeTransfer, txtMessage;

    /**
     * Only one of these two panels is meant to be visible: data while idle or after a reply,
     * progress while the request runs.
     */
    private FrameLayout progressLayout, dataLayout;
    private ImageView loading_image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(
                R.layout.subdealer_confirm_balance_transfer, container, false);
        // myContext is already set here because onAttach runs before onCreateView.
        myContext.setTitle(getString(R.string.evoucher_confirm));

        buildUI(rootView);
        // Must follow buildUI, since it writes into the label views that buildUI looks up.
        callIntent();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so a keyboard left open by the previous
        // screen's input is closed.
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) myContext
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        View focus = myContext.getCurrentFocus();
        // getCurrentFocus is null when no view holds focus; then there is no window token to pass,
        // and nothing is hidden.
        if (null != focus) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void buildUI(View rootView) {
        txtMerchantName = (TextView) rootView.findViewById(R.id.txt_merchant);
        txtBalanceToBeTransfer = (TextView) rootView
                .findViewById(R.id.lbl_confirm_balance_to_transfer);


        txtMessage = (TextView) rootView.findViewById(R.id.txtMessage);

        final Button btnBack = (Button) rootView
                .findViewById(R.id.btn_confirm_back);
        final Button btnConfirm = (Button) rootView
                .findViewById(R.id.btn_confirm);

        progressLayout = (FrameLayout) rootView
                .findViewById(R.id.progress_layout);
        txtProgressStatus = (TextView) rootView
                .findViewById(R.id.lbl_progress_status);
        dataLayout = (FrameLayout) rootView.findViewById(R.id.panel_inquiry);
        loading_image = (ImageView) rootView.findViewById(R.id.loading_image);

        btnConfirm.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * Needs an arguments bundle from the caller, or getArguments returns null and the first
     * getString throws; a missing key leaves its label empty.
     */
    private void callIntent() {
        Bundle extras = getArguments();
        txtMerchantName.setText(extras.getString("SUB_DEALER_MERCHANT_NAME"));
        txtBalanceToBeTransfer.setText(extras
                .getString("SUB_DEALER_TRANSFER_AMOUNT"));


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            confirm();
        } else if (v.getId() == R.id.btn_confirm_back) {
            // Pops this screen at once and returns to whatever screen lies below it on the back
            // stack.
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
        // getFragmentManager is null once the fragment is detached, so a reply that arrives after
        // the user has left is dropped instead of touching stale views.
        if (getFragmentManager() == null)
            return;

        if (result != null) {
            // 1 is the id makeOrder passed to MerchantBalanceTransferAsync, and it is echoed back
            // here.
            if (columnId == 1) {
                Order order = (Order) result;
                // Status "0" means the transfer was accepted; the local success text is shown and
                // passed on as the result message.
                if (order.getStatus().equalsIgnoreCase("0")) {
                    Toast.makeText(
                            myContext,
                            getString(R.string.operation_done_successfuly1),
                            Toast.LENGTH_LONG).show();
                    nextActivity(getString(R.string.operation_done_successfuly1));
                } else if (order.getStatus().equalsIgnoreCase("20")) {
                    // Status "20" starts SyncActivity in RELOAD mode and still moves on to the
                    // result screen, carrying the server's message.
                    Intent i = new Intent(myContext, SyncActivity.class);
                    i.putExtra("mode", "RELOAD");
                    startActivity(i);

                    Toast.makeText(myContext, order.getMessage(),
                            Toast.LENGTH_LONG).show();
                    nextActivity(order.getMessage());
                } else {
                    // Any other status keeps this screen, restores the data panel and shows the
                    // server message in txtMessage, so the user can go back or confirm again.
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
        // Status and message are joined as "(status) message"; for example status 5 with message
        // "Denied" gives "(5) Denied", shown both as a toast and in txtMessage.
        Toast.makeText(myContext,
                "(" + errorMsg.getStatus() + ") " + errorMsg.getMessage(),

                Toast.LENGTH_LONG).show();
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        SystemOperation.stopAnimateIcon(myContext, loading_image);
        showErrorMsg("(" + errorMsg.getStatus() + ") " + errorMsg.getMessage());
    }

    private void makeOrder() {
        Setting.getInstance(myContext);
        Bundle extras = getArguments();
        // The merchant id is read only for the request and is never shown; the amount is the same
        // text that callIntent displays.
        String merchantId = extras.getString("SUB_DEALER_MERCHANT_ID");
        String amount = extras.getString("SUB_DEALER_TRANSFER_AMOUNT");
        // The progress panel and its animated icon replace the data panel until a reply comes
        // back.
        dataLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        SystemOperation.animateIcon(myContext, loading_image);
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queuing
        // it on the default serial executor; the context and the request list are its two
        // parameters.
        new MerchantBalanceTransferAsync(this, 1).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                myContext,
                ServiceConstants.getMerchantBalanceTransferRequestList(
                        merchantId, Untility.getLang(myContext), amount));
    }

    /**
     * Resets the panels and stops the icon before setting the text, the same reset that
     * nextActivity does.
     */
    private void showErrorMsg(String msg) {
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        SystemOperation.stopAnimateIcon(myContext, loading_image);
        txtMessage.setText(msg);
    }


    private void nextActivity(String msg) {
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        SystemOperation.stopAnimateIcon(myContext, loading_image);

        Fragment fragment = new SubDealerBalanceTransferResultActivity();


        // The result screen gets the message plus the merchant name, id and amount, copied from
        // this screen's own arguments.
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", msg);
        bundle.putString("SUB_DEALER_MERCHANT_NAME",
                getArguments().getString("SUB_DEALER_MERCHANT_NAME"));


        bundle.putString("SUB_DEALER_MERCHANT_ID",
                getArguments().getString("SUB_DEALER_MERCHANT_ID"));
        bundle.putString("SUB_DEALER_TRANSFER_AMOUNT",
                getArguments().getString("SUB_DEALER_TRANSFER_AMOUNT"));

        fragment.setArguments(bundle);
        FragmentManager fragmentManager = myContext.getSupportFragmentManager();


        // Pops the back-stack entry at index 1 and every entry above it. For example, with entries
        // [menu, list, entry, confirm] at 0 to 3, only menu remains, and the result screen is
        // pushed on top. This throws if there are fewer than two entries.
        fragmentManager.popBackStack(
                getFragmentManager().getBackStackEntryAt(1).getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The pop is queued first and this transaction after it, so they run in that order.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(SubDealerBalanceTransferResultActivity.TAG)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // equals is called only to test cashierName: when it is null the call throws, and the
            // catch opens LoginActivity.
            MainActivity.cashierName.equals("");
        } catch (Exception e) {
            startActivity(new Intent(myContext, LoginActivity.class));
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity, or this cast throws.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

}
