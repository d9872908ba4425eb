/*
 * Shows a read-only summary of an electronic voucher order built from the fragment's arguments,
 * and on confirm sends it through EVDMakeOrderAsync with request id 1. While the request runs, the
 * data panel is hidden and the progress panel shown; onServiceSuccess and onServiceFailed, called
 * back through IServiceListener, bring the data panel back. Status "0" or "20" moves on to
 * EVDRequestResultActivity with a message, while any other status or a failure shows the message
 * inline in txtMessage. myContext is set in onAttach and must be in place before onCreateView
 * runs.
 */
package com.welmevan.ubsService.evd.activity;

import android.app.Activity;
import android.content.Context;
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
import com.welmevan.ubsService.evd.service.EVDMakeOrderAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

public class EVDConfirmRequestActivity extends Fragment implements View.OnClickListener, IServiceListener {

    public static final String TAG = EVDConfirmRequestActivity.class.getSimpleName();

    /**
     * Host activity captured in onAttach; the title, toasts, keyboard, intents and fragment
     * transactions all go through it.
     */
    private FragmentActivity myContext;
    private FrameLayout dataLayout, progressLayout;
    private TextView lbl_msisdn, lbl_vendor, lbl_product, lbl_amount, txtMessage, txtProgressStatus;
    private TableRow msisdn_row;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.evd_confirm_request, container, false);
        // onAttach runs before onCreateView, so myContext is already set here.
        myContext.setTitle(getString(R.string.evoucher_confirm));
        buildUI(rootView);
        callIntent();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = myContext.getCurrentFocus();

        if (view != null)
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void buildUI(View rootView) {

        msisdn_row = (TableRow) rootView.findViewById(R.id.msisdn_row);

        lbl_amount = (TextView) rootView.findViewById(R.id.lbl_amount);
        lbl_msisdn = (TextView) rootView.findViewById(R.id.lbl_msisdn);
        lbl_vendor = (TextView) rootView.findViewById(R.id.lbl_vendor);
        lbl_product = (TextView) rootView.findViewById(R.id.lbl_product);
        txtMessage = (TextView) rootView.findViewById(R.id.txtMessage);

        Button btn_back = (Button) rootView.findViewById(R.id.btn_confirm_back);
        Button btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);

        progressLayout = (FrameLayout) rootView.findViewById(R.id.progress_layout);
        txtProgressStatus = (TextView) rootView.findViewById(R.id.lbl_progress_status);
        dataLayout = (FrameLayout) rootView.findViewById(R.id.panel_inquiry);

        btn_confirm.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    /**
     * HAS_DENOMINATION must be present, since a null there throws on equals. With "false" the
     * typed MSISDN is shown; any other value, such as "true", hides the whole MSISDN row.
     */
    private void callIntent() {
        lbl_vendor.setText(getArguments().getString("EVD_SELECTED_VENDOR_NAME"));
        lbl_product.setText(getArguments().getString("productName"));
        lbl_amount.setText(getArguments().getString("AMOUNT"));
        if (getArguments().getString("HAS_DENOMINATION").equals("false"))
            lbl_msisdn.setText(getArguments().getString("MSISDN"));
        else
            msisdn_row.setVisibility(View.GONE);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            confirm();
        } else if (v.getId() == R.id.btn_confirm_back || v.getId() == R.id.btn_title_bar_back) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    private void confirm() {
        makeOrder();
    }


    /**
     * The order fields are read again from the arguments rather than from the labels, so MSISDN is
     * sent as stored even when its row is hidden. The value returned by Setting.getInstance is not
     * kept.
     */
    private void makeOrder() {
        Setting.getInstance(myContext);
        String sendTo = getArguments().getString("MSISDN");
        String amount = getArguments().getString("AMOUNT");
        String productId  =getArguments().getString("productId");

        // The success and failure handlers below restore dataLayout and hide progressLayout again.
        dataLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        // The id 1 given here returns as the id argument of onServiceSuccess, where only case 1 is
        // handled. THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
        // instead of waiting in the default serial queue.
        new EVDMakeOrderAsync(this, 1)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myContext, ServiceConstants.getEVDMakeOrderRequestList(sendTo, Untility.getLang(myContext), amount, productId));
    }

    @Override
    public void onServiceSuccess(Object result, int id) {
        // A null fragment manager means the fragment is no longer attached, so a late result is
        // dropped before any view or transaction is touched.
        if (getFragmentManager() == null) {
            return;
        }
        // A null result, or an id other than 1, matches no branch and changes nothing on screen.
        if (result != null) {
            switch (id) {
                case 1:
                    Order order = (Order) result;


                    // Status "0": the local success string is both toasted and passed on as the
                    // result message.
                    if (order.getStatus().equalsIgnoreCase("0")) {
                        Toast.makeText(myContext, getString(R.string.operation_done_successfuly1), Toast.LENGTH_LONG).show();
                        nextActivity(getString(R.string.operation_done_successfuly1));
                    } else if (order.getStatus().equalsIgnoreCase("20")) {
                        Intent intent = new Intent(myContext, SyncActivity.class);
                        intent.putExtra("mode", "RELOAD");
                        startActivity(intent);
                        Toast.makeText(myContext, order.getMessage(), Toast.LENGTH_LONG).show();
                        nextActivity(order.getMessage());
                    } else {
                        Toast.makeText(myContext, order.getMessage(), Toast.LENGTH_LONG).show();
                        showErrorMsg(order.getMessage());
                    }


                    break;
            }
        }
    }


    @Override
    public void onServiceFailed(ErrorMessageInfo errorInfo) {
        if (getFragmentManager() == null) {
            return;
        }
        // Status and message are joined as "(status) message", so status 404 with "Not found"
        // gives "(404) Not found", both toasted and shown inline.
        Toast.makeText(myContext, "(" + errorInfo.getStatus() + ") " + errorInfo.getMessage(), Toast.LENGTH_LONG).show();
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        String message = "(" + errorInfo.getStatus() + ") " + errorInfo.getMessage();
        showErrorMsg(message);
    }


    private void showErrorMsg(String msg) {
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        txtMessage.setText(msg);
    }

    /**
     * popBackStack with the id of entry 1 and POP_BACK_STACK_INCLUSIVE removes that entry and all
     * above it; with five entries (indices 0 to 4) only entry 0 stays before the result fragment
     * is added. The stack needs at least two entries, or getBackStackEntryAt throws.
     */
    private void nextActivity(String msg) {
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        Fragment nextFragment = new EVDRequestResultActivity();
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", msg);
        nextFragment.setArguments(bundle);

        FragmentManager fragmentManager = myContext.getSupportFragmentManager();

        fragmentManager.popBackStack(getFragmentManager().getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, nextFragment)
                .addToBackStack(EVDRequestResultActivity.TAG)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // a missing cashier name means the session is gone, so go back to login
        try {
            MainActivity.cashierName.equals("");
        } catch (Exception e) {
            Intent intent = new Intent(myContext, LoginActivity.class);
            startActivity(intent);
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast needs a FragmentActivity host; any other activity type throws
        // ClassCastException here.
        this.myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

}
