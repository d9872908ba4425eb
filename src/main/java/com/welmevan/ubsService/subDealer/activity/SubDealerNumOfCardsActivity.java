/*
 * Fragment screen that shows the denomination, product, merchant and vendor picked on earlier
 * screens and asks for a card count. onAttach stores the host activity in myContext, and
 * onCreateView uses it to set the title. buildUI must run before callIntent, because callIntent
 * writes into the text views that buildUI looks up. On send, the count is validated and, if
 * accepted, copied with the incoming arguments into a new bundle for
 * SubDealerConfirmOrderActivity, which replaces this fragment in content_frame on the back stack.
 * onResume asks the input method to show the keyboard for the count field.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.content.Context;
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

public class SubDealerNumOfCardsActivity extends Fragment implements View.OnClickListener {

    public static final String TAG = SubDealerNumOfCardsActivity.class.getSimpleName();
    /**
     * Host activity, set in onAttach; title changes, fragment transactions and the input method
     * lookup all go through it, so it is null until the fragment is attached.
     */
    private FragmentActivity myContext;
    private EditText txtNumOfCards;
    /**
     * Passed to InputValidation together with the count field and the prompt text.
     */
    private TextInputLayout txt_num_of_cards_layout;
    private TextView txtProductType;
    private TextView txtDenominationType;
    private TextView lbl_vendor, txtMerchant;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.subdealer_num_of_cards, container, false);
        // Relies on onAttach having run already, since myContext is only assigned there.
        myContext.setTitle(getString(R.string.num_of_cards));
        buildUI(view);
        callIntent(view);
        return view;
    }

    private void buildUI(View view) {
        txtNumOfCards = (EditText) view.findViewById(R.id.txt_num_of_cards);
        txt_num_of_cards_layout = (TextInputLayout) view.findViewById(R.id.txt_num_of_cards_layout);
        Button btnBack = (Button) view.findViewById(R.id.btn_cards_back);
        txtMerchant = (TextView) view.findViewById(R.id.txt_merchant);
        lbl_vendor = (TextView) view.findViewById(R.id.lbl_vendor);
        Button btnSelect = (Button) view.findViewById(R.id.btn_send);
        txtProductType = (TextView) view.findViewById(R.id.lbl_card_product);
        txtDenominationType = (TextView) view.findViewById(R.id.lbl_denomination);
        btnSelect.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    private void callIntent(View view) {
        // getArguments() must be non-null, so this fragment has to be created with setArguments,
        // as SubDelearDenominationListActivity does; cardType holds the chosen denomination value
        // and productName the product's Latin description.
        txtDenominationType.setText(getArguments().getString("cardType"));
        txtProductType.setText(getArguments().getString("productName"));
        txtMerchant.setText(getArguments().getString("SUB_DEALER_MERCHANT_NAME"));
        lbl_vendor.setText(getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));
    }

    @Override
    public void onClick(View v) {
        // Send validates and moves forward; either back id pops the top back-stack entry at once,
        // returning to the previous screen.
        if (v.getId() == R.id.btn_send) {
            sendData();
        } else if (v.getId() == R.id.btn_cards_back || v.getId() == R.id.btn_title_bar_back) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    private void sendData() {
        // Only a count that InputValidation accepts is passed on; otherwise the method does
        // nothing further and the user stays here.
        boolean validNumOfCards = InputValidation.isValidNumOfCards(txtNumOfCards, getString(R.string.please_enter_num_of_cards), txt_num_of_cards_layout);

        if (validNumOfCards) {

            // The bundle carries numOfCards plus each incoming key; a key missing from the
            // arguments is forwarded as null. Arriving from SubDelearDenominationListActivity,
            // SELECTED_VIEWING_METHOD and VIEWING_METHOD_DELIVERY_ADDRESS are not set there, so
            // both reach the confirm screen as null.
            Bundle bundle = new Bundle();

            bundle.putString("numOfCards", txtNumOfCards.getText().toString());
            bundle.putString("productName", getArguments().getString("productName"));
            bundle.putString("productId", getArguments().getString("productId"));
            bundle.putString("cardType", getArguments().getString("cardType"));
            bundle.putString("VIEWING_METHOD_SMS", getArguments().getString("VIEWING_METHOD_SMS"));
            bundle.putString("VIEWING_METHOD_PRINTER", getArguments().getString("VIEWING_METHOD_PRINTER"));
            bundle.putString("SELECTED_VIEWING_METHOD", getArguments().getString("SELECTED_VIEWING_METHOD"));
            bundle.putString("VIEWING_METHOD_DELIVERY_ADDRESS", getArguments().getString("VIEWING_METHOD_DELIVERY_ADDRESS"));
            bundle.putString("SUB_DEALER_MERCHANT_ID", getArguments().getString("SUB_DEALER_MERCHANT_ID"));
            bundle.putString("SUB_DEALER_MERCHANT_TERMINAL_ID", getArguments().getString("SUB_DEALER_MERCHANT_TERMINAL_ID"));
            bundle.putString("SUB_DEALER_MERCHANT_NAME", getArguments().getString("SUB_DEALER_MERCHANT_NAME"));
            bundle.putString("VOCUHER_SELECTED_VENDOR", getArguments().getString("VOCUHER_SELECTED_VENDOR"));
            bundle.putString("VOCUHER_SELECTED_VENDOR_NAME", getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));

            Fragment fragment = new SubDealerConfirmOrderActivity();
            fragment.setArguments(bundle);
            // Adding to the back stack means a back press on the confirm screen returns to this
            // one.
            myContext.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(SubDealerConfirmOrderActivity.TAG)
                    .commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity for this cast; it is stored before the superclass
        // call.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Any exception from the service lookup or showSoftInput is printed and swallowed, so
        // resuming continues; SHOW_IMPLICIT makes it a non-forced request.
        try {
            InputMethodManager imgr = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(txtNumOfCards, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
