/*
 * Fragment that shows the selected sub-dealer merchant and asks for a card count, then forwards
 * the count and the merchant ID and name to EVoucherConfirmActivity. The order matches the other
 * sub-dealer screens: onAttach stores the host, onCreateView sets the title, buildUI finds views
 * and wires the send and back buttons, and callIntent fills the merchant label from the arguments.
 * Unlike SubDealerNumOfCardsActivity, no product, denomination or vendor is read or passed on.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.voucher.activity.EVoucherConfirmActivity;

public class SubDealerOrderActivity extends Fragment implements View.OnClickListener {

    public static final String TAG = SubDealerOrderActivity.class.getSimpleName();
    /**
     * Host activity from onAttach; null before attachment, and used for the title and the
     * transaction.
     */
    private FragmentActivity myContext;
    private EditText txtNumOfCards;
    private TextView lblSelectedMerchant;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.subdealer_sub_dealer_order, container, false);
        myContext.setTitle(getString(R.string.num_of_cards));
        buildUI(view);
        callIntent(view);
        return view;
    }

    private void buildUI(View view) {
        txtNumOfCards = (EditText) view.findViewById(R.id.txt_num_of_cards);
        Button btnBack = (Button) view.findViewById(R.id.btn_cards_back);
        lblSelectedMerchant = (TextView) view.findViewById(R.id.lbl_selected_merchant);
        Button btnSelect = (Button) view.findViewById(R.id.btn_send);
        btnSelect.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    private void callIntent(View view) {
        // Arguments must be set before this fragment is shown; a missing merchant name key gives
        // null text.
        lblSelectedMerchant.setText(getArguments().getString("SUB_DEALER_MERCHANT_NAME"));
    }

    @Override
    public void onClick(View v) {
        // Send validates and moves on; either back id pops the top back-stack entry at once.
        if (v.getId() == R.id.btn_send) {
            sendData();
        } else if (v.getId() == R.id.btn_cards_back || v.getId() == R.id.btn_title_bar_back) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    private void sendData() {
        // Uses the two-argument overload; no TextInputLayout is looked up in this layout.
        boolean validNumOfCards = InputValidation.isValidNumOfCards(txtNumOfCards, getString(R.string.please_enter_num_of_cards));

        if (validNumOfCards) {

            // Only three keys are forwarded; the merchant terminal ID is not among them.
            Bundle bundle = new Bundle();

            bundle.putString("numOfCards", txtNumOfCards.getText().toString());
            bundle.putString("SUB_DEALER_MERCHANT_ID", getArguments().getString("SUB_DEALER_MERCHANT_ID"));
            bundle.putString("SUB_DEALER_MERCHANT_NAME", getArguments().getString("SUB_DEALER_MERCHANT_NAME"));

            Fragment fragment = new EVoucherConfirmActivity();
            fragment.setArguments(bundle);
            // The confirm screen replaces this one in content_frame and goes on the back stack, so
            // back returns here.
            myContext.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(EVoucherConfirmActivity.TAG)
                    .commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

}
