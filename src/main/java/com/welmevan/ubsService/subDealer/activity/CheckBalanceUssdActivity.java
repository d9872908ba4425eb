/*
 * Collects an agent id and PIN, checks both, then starts USSDService and places a phone call to a
 * USSD string that embeds them. onAttach stores the host activity, which onCreateView and onResume
 * later use. buildUI wires Send and Cancel to onClick, which sends Send to sendData and the back
 * and cancel buttons to a back-stack pop. The static txt_output lets setTxt_output write into the
 * most recently built view from outside any instance, and onDestroyView clears it only while it
 * still points at this instance's view.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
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
import com.welmevan.ubsService.voucher.service.USSDService;

public class CheckBalanceUssdActivity extends Fragment implements View.OnClickListener {
    public static final String TAG = CheckBalanceUssdActivity.class.getSimpleName();
    /**
     * Static so that setTxt_output can reach it without an instance. It holds the view of
     * whichever instance ran buildUI last, until that view is destroyed.
     */
    public static TextView txt_output;
    private EditText agent_id;
    private TextInputLayout agent_id_layout;
    private EditText agent_pin;
    private TextInputLayout agent_pin_layout;
    private Button btnSend;
    private Button btn_cancel;
    private FragmentActivity myContext;

    /**
     * Does nothing when no view is alive, because txt_output is null before any buildUI run and
     * after the owning view is destroyed.
     */
    public static void setTxt_output(String output) {
        TextView textView = txt_output;
        if (textView != null) {
            textView.setText(output);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before any view exists, so onCreateView and onResume can rely on it; the cast
        // throws ClassCastException if the host is not a FragmentActivity.
        this.myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.check_balance_ussd_activity, container, false);
        this.myContext.setTitle(getString(R.string.du_check_balance));
        buildUI(view);
        callIntent(view);
        return view;
    }

    private void buildUI(View v) {
        this.agent_id = (EditText) v.findViewById(R.id.agent_id);
        txt_output = (TextView) v.findViewById(R.id.txt_output);
        this.agent_pin_layout = (TextInputLayout) v.findViewById(R.id.agent_pin_layout);
        this.agent_id_layout = (TextInputLayout) v.findViewById(R.id.agent_id_layout);
        this.agent_pin = (EditText) v.findViewById(R.id.agent_pin);
        this.btnSend = (Button) v.findViewById(R.id.btn_send);
        this.btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
        this.btnSend.setOnClickListener(this);
        this.btn_cancel.setOnClickListener(this);
    }

    private void callIntent(View v) {
    }

    @Override
    public void onDestroyView() {
        // The identity check protects a newer instance: if another instance ran buildUI since,
        // txt_output points at that instance's TextView and is left untouched.
        if (getView() != null && txt_output == getView().findViewById(R.id.txt_output)) {
            txt_output = null;
        }
        super.onDestroyView();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v == this.btnSend) {
            sendData();
        } else if (v.getId() == R.id.btn_cards_back || v.getId() == R.id.btn_title_bar_back || v == this.btn_cancel) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Each field is checked on its own, so one pass can show errors on both layouts; the call is
     * placed only when both checks pass.
     */
    private void sendData() {
        try {
            boolean isFormValid = true;
            if (!InputValidation.isValidNumOfCards(this.agent_id, getString(R.string.please_enter_correct_input), this.agent_id_layout)) {
                isFormValid = false;
            } else if (this.agent_id.getText().toString().length() > 0 && new Integer(this.agent_id.getText().toString()).intValue() <= 0) {
                this.agent_id_layout.setError(getString(R.string.please_enter_correct_input));
                isFormValid = false;
            } else {
                // Setting an empty error clears a message left from an earlier failed attempt.
                this.agent_id_layout.setError("");
            }
            if (!InputValidation.isValidNumOfCards(this.agent_pin, getString(R.string.please_enter_correct_input), this.agent_pin_layout)) {
                isFormValid = false;
            } else if (this.agent_pin.getText().toString().length() < 1) {
                this.agent_pin_layout.setError(getString(R.string.please_enter_correct_input));
                isFormValid = false;
            } else {
                this.agent_pin_layout.setError("");
            }
            if (isFormValid) {
                // USSDService is started first, then the call is placed; the last two arguments to
                // dailNumber are empty.
                Intent service = new Intent(getActivity(), USSDService.class);
                getActivity().startService(service);
                dailNumber(this.agent_id.getText().toString(), this.agent_pin.getText().toString(), "", "");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), 0).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.please_enter_correct_input), 0).show();
        }
    }

    /**
     * Only the first two parameters go into the dialled string, which is the fixed prefix, the id,
     * the PIN, a fixed 2, then "#" URI-encoded to %23 so it is not read as a URI fragment. For id
     * 123 and PIN 4567 the URI is tel:*139*102*123*4567*2*%23.
     */
    private void dailNumber(String number_of_national_id, String pin, String trnx_type, String amount) {
        getActivity().startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + ("*139*102*" + number_of_national_id + "*" + pin + "*2*" + Uri.encode("#")))));
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // "input_method" is the input method service name, and flag 1 is SHOW_IMPLICIT, which
            // asks for the keyboard on the id field. Any failure here is only logged.
            InputMethodManager imm = (InputMethodManager) this.myContext.getSystemService("input_method");
            imm.showSoftInput(this.agent_id, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
