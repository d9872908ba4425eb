/*
 * Collects an MSISDN and an amount typed by the user, checks both through InputValidation, and on
 * success adds them to the incoming arguments as MSISDN and AMOUNT before replacing itself with
 * EVDConfirmRequestActivity on the back stack. On resume it asks for the soft keyboard on the
 * MSISDN field.
 */
package com.welmevan.ubsService.evd.activity;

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

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;

public class EVDDetailsInputActivity extends Fragment implements View.OnClickListener {

    public static final String TAG = EVDDetailsInputActivity.class.getSimpleName();

    private FragmentActivity myContext;
    private TextInputLayout msisdn_layout, amount_layout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.evd_info_input_form, container, false);
        myContext.setTitle(getString(R.string.trans_info));
        buildUI(rootView);
        callIntent(rootView);
        return rootView;
    }


    private void buildUI(View rootView) {

        msisdn_layout = (TextInputLayout) rootView.findViewById(R.id.msisdn_layout);
        amount_layout = (TextInputLayout) rootView.findViewById(R.id.amount_layout);

        Button btn_back = (Button) rootView.findViewById(R.id.btn_cards_back);
        Button btn_send = (Button) rootView.findViewById(R.id.btn_send);

        btn_send.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    private void callIntent(View rootView) {
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            sendData();
        } else if (v.getId() == R.id.btn_cards_back || v.getId() == R.id.btn_title_bar_back) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    private void sendData() {
        boolean goFlag;

        // Each validator gets the error text to show on its own layout when the input fails.
        goFlag = InputValidation.isValidMSISDN(getString(R.string.ten_digit_len), msisdn_layout);


        // The amount check comes before && goFlag, so it always runs and shows its error even
        // after the MSISDN has already failed.
        goFlag = InputValidation.isValidDouble(getString(R.string.plz_check_your_input), amount_layout) && goFlag;


        if (goFlag) {
            // getArguments() must be non-null here. Values from earlier screens stay in the reused
            // bundle, and AMOUNT is the typed text rather than a listed denomination value.
            Bundle args = getArguments();
            args.putString("MSISDN", msisdn_layout.getEditText().getText().toString());
            args.putString("AMOUNT", amount_layout.getEditText().getText().toString());

            Fragment nextFragment = new EVDConfirmRequestActivity();
            nextFragment.setArguments(args);


            myContext.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, nextFragment)
                    .addToBackStack(EVDConfirmRequestActivity.TAG)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            InputMethodManager imm;
            imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT is only a request that the system may ignore; any exception, such as a
            // missing edit text, is printed and resume carries on.
            imm.showSoftInput(msisdn_layout.getEditText(), InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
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
