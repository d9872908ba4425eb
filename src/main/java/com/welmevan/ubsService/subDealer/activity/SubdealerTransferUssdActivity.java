/*
 * Shows a form for an amount and a target number. When both pass validation and the stored sender
 * id and PIN are present, it starts USSDService and dials a USSD string through a call intent. The
 * output TextView is held in a static field, so setTxt_output can write text into the live view
 * from outside the fragment. onDestroyView clears that field again. myContext is assigned in
 * onAttach and is read later in onCreateView and onResume.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.voucher.service.USSDService;

public class SubdealerTransferUssdActivity extends Fragment implements View.OnClickListener {
    public static final String TAG = "SubdealerTransferUssdActivity";
    /**
     * Assigned in onAttach, which runs before onCreateView, so it is already set when the title is
     * applied and when the input method service is looked up.
     */
    private FragmentActivity myContext;
    private Button btnSend, btn_cancel;
    private EditText txt_amount;
    /**
     * Static so setTxt_output can reach it from outside the fragment. It refers to the view from
     * the latest onCreateView, until that view is destroyed.
     */
    public static TextView txt_output;
    private EditText txt_target_number;
    private TextInputLayout txt_amount_layout, txt_target_number_layout;

    public SubdealerTransferUssdActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        /**
         * Here we define inflater for subdealer_transfer_ussd_activity xml file
         */
        View myView = inflater.inflate(R.layout.subdealer_transfer_ussd_activity, container, false);
        myContext.setTitle(getString(R.string.du_subdealer_transfer));
        buildUI(myView);
        callIntent(myView);

        /**
         * Here we inflate xml layout for return
         */
        return myView;
    }

    /**
     * this method define our control in activity
     */
    private void buildUI(View v) {


        txt_amount = (EditText) v.findViewById(R.id.txt_amount);
        txt_output = (TextView) v.findViewById(R.id.txt_output);
        txt_target_number = (EditText) v.findViewById(R.id.txt_target_number);
        txt_amount_layout = (TextInputLayout) v.findViewById(R.id.txt_amount_layout);
        txt_target_number_layout = (TextInputLayout) v.findViewById(R.id.txt_target_number_layout);
        // we declare the listener when click for aur button
        btnSend = (Button) v.findViewById(R.id.btn_send);
        btn_cancel = (Button) v.findViewById(R.id.btn_cancel);

        btnSend.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

    }

    @Override
    public void onDestroyView() {
        // Clears the static reference only if it still points to this fragment's own view. A newer
        // instance may already have stored its view there, and that reference must stay.
        if (getView() != null && txt_output == getView().findViewById(R.id.txt_output)) {
            txt_output = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // btnSend and btn_cancel are matched by reference. The back ids are matched by id, and any
        // of them pops this fragment off the back stack.
        if (v == btnSend) {

            sendData();

        } else if (v.getId() == R.id.btn_cards_back || v.getId() == R.id.btn_title_bar_back
                || v == btn_cancel) {
            getFragmentManager().popBackStackImmediate();
        }


    }

    private void sendData() {
        // processing and checking logic in valid data and if the data is correct we dial the USSD code

        try {
            // Each amount branch sets the flag outright. The target-number and sender checks that
            // follow can only set it to false, so one failed check blocks dialing.
            boolean flag = true;
            if (InputValidation.isValidNumOfCards(txt_amount,
                    getString(R.string.please_enter_correct_input),
                    txt_amount_layout)) {
                if (txt_amount.getText().toString().length() > 0) {
                    // Parsing throws NumberFormatException for non-digits or values outside the
                    // int range, and the catch below shows a toast. For example, "0" sets the
                    // field error and "50" clears it.
                    if (new Integer(txt_amount.getText().toString()) <= 0) {
                        txt_amount_layout.setError(getString(R.string.please_enter_correct_input));
                        flag = false;
                    } else {
                        txt_amount_layout.setError("");
                        flag = true;
                    }
                } else {
                    // An empty amount that passed isValidNumOfCards is accepted here with no field
                    // error.
                    txt_amount_layout.setError("");
                    flag = true;
                }

            } else {
                flag = false;
            }

            if (InputValidation.isValidNumOfCards(txt_target_number,
                    getString(R.string.please_enter_correct_input),
                    txt_target_number_layout)) {

                // The target number only needs at least one character. Its format is whatever
                // isValidNumOfCards accepts.
                if (txt_target_number.getText().toString().length() >= 1) {

                    txt_target_number_layout.setError("");
                } else {
                    txt_target_number_layout.setError(getString(R.string.please_enter_correct_input));

                    flag = false;
                }

            } else {
                flag = false;
            }


            String senderId = Setting.getInstance(getActivity()).getSendersID();
            String senderPin = Setting.getInstance(getActivity()).getSendersPin();

            // Missing device settings block dialing even when both fields are valid, and the user
            // is told to check the settings.
            if (!InputValidation.isNotEmptyString(senderId) ||
                    !InputValidation.isNotEmptyString(senderPin)) {
                Toast.makeText(getActivity(), getString(R.string
                        .pls_check_device_setting), Toast.LENGTH_SHORT).show();
                flag = false;
            }


            if (flag) {
                // The service is started before the call intent is sent.
                getActivity().startService(new Intent(getActivity(), USSDService.class));
                dailNumber(txt_amount.getText().toString(), txt_target_number.getText().toString(), senderId, senderPin);
            }

        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), getString(R.string.please_enter_correct_input), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();

        }


    }

    private void dailNumber(String amount, String targetNumber, String senderId, String senderPin) {

        // Uri.encode turns "#" into "%23". Left raw in a tel: URI, everything after "#" would be
        // parsed as a fragment and dropped from the number.
        String hash = Uri.encode("#");

        // The target number is inserted twice. For example, id "11", PIN "22", target "555" and
        // amount "10" give "*139*103*11*22*555*555*2*10%23".
        String sendData = "*139*103*"+ senderId+"*"+ senderPin+"*" +
                targetNumber +"*"
                + targetNumber +"*2*"
                + amount + hash;

        // ACTION_CALL dials at once without showing the dialer, so the app needs the CALL_PHONE
        // permission.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sendData));
        getActivity().startActivity(callIntent);
    }


    private void callIntent(View view) {

    }

    @Override
    public void onAttach(Activity activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);

    }


    public static void setTxt_output(String s) {

        // Does nothing while no view is live, for example between onDestroyView and the next
        // onCreateView.
        if (txt_output != null)
            txt_output.setText(s);

    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            InputMethodManager imm = (InputMethodManager) myContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Asks for the soft keyboard on the amount field. Any exception is only logged, so
            // onResume still finishes.
            imm.showSoftInput(txt_amount, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
