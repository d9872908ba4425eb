/*
 * First step of a balance transfer: it shows the merchant name from the arguments and takes an
 * amount. After validation it hands the amount, merchant id, terminal id and name to
 * SubDealerConfirmBalanceTransferActivity, which it puts on the back stack. The arguments must
 * hold SUB_DEALER_MERCHANT_NAME, SUB_DEALER_MERCHANT_ID and SUB_DEALER_MERCHANT_TERMINAL_ID.
 * onAttach stores the host activity that onCreateView, sendData and onResume use.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;

public class SubDealerBalanceTransferActivity extends Fragment implements View.OnClickListener {
    public static final String TAG = SubDealerBalanceTransferActivity.class.getSimpleName();
    private TextInputLayout amount_to_be_trans_layout;
    private FragmentActivity myContext;
    private EditText txtAmountToBeTransfered;
    private TextView txtMerchant;

    @Override
    public void onAttach(Activity activity) {
        this.myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.subdealer_balance_transfer, container, false);
        this.myContext.setTitle(getString(R.string.balance_transfer));
        buildUI(view);
        callIntent(view);
        return view;
    }

    private void buildUI(View v) {
        this.txtAmountToBeTransfered = (EditText) v.findViewById(R.id.amount_to_be_trans);
        this.amount_to_be_trans_layout = (TextInputLayout) v.findViewById(R.id.amount_to_be_trans_layout);
        Button backButton = (Button) v.findViewById(R.id.btn_cards_back);
        this.txtMerchant = (TextView) v.findViewById(R.id.txt_merchant);
        Button issueVoucherButton = (Button) v.findViewById(R.id.btn_send);
        issueVoucherButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void callIntent(View v) {
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // argument bundle or this throws NullPointerException.
        this.txtMerchant.setText(getArguments().getString("SUB_DEALER_MERCHANT_NAME"));
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Send and the back button are registered in buildUI; the title bar back id is matched as
        // well.
        if (v.getId() == R.id.btn_send) {
            sendData();
        } else if (v.getId() == R.id.btn_cards_back || v.getId() == R.id.btn_title_bar_back) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    private void sendData() {
        // The amount field is checked with isValidNumOfCards using the amount label as the error
        // text. When the check fails, nothing is pushed and the user stays on this screen.
        if (InputValidation.isValidNumOfCards(this.txtAmountToBeTransfered, getString(R.string.amount_to_be_trans), this.amount_to_be_trans_layout)) {
            Bundle b = new Bundle();
            b.putString("SUB_DEALER_TRANSFER_AMOUNT", this.txtAmountToBeTransfered.getText().toString());
            b.putString("SUB_DEALER_MERCHANT_ID", getArguments().getString("SUB_DEALER_MERCHANT_ID"));
            b.putString("SUB_DEALER_MERCHANT_TERMINAL_ID", getArguments().getString("SUB_DEALER_MERCHANT_TERMINAL_ID"));
            b.putString("SUB_DEALER_MERCHANT_NAME", getArguments().getString("SUB_DEALER_MERCHANT_NAME"));
            SubDealerConfirmBalanceTransferActivity goPrintVoucher = new SubDealerConfirmBalanceTransferActivity();
            goPrintVoucher.setArguments(b);
            // Replacing the content frame and adding to the back stack under the confirm screen's
            // TAG lets Back return to this screen.
            this.myContext.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, goPrintVoucher).addToBackStack(SubDealerConfirmBalanceTransferActivity.TAG).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Asks for the keyboard on the amount field with flag 1, SHOW_IMPLICIT; failures are
            // only logged.
            InputMethodManager imm = (InputMethodManager) this.myContext.getSystemService("input_method");
            imm.showSoftInput(this.txtAmountToBeTransfered, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
