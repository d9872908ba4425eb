/*
 * Sends a direct top-up through a USSD code dialled as a phone call. The user enters an amount and
 * a target mobile number, and the sender ID and PIN are read from the stored Setting. sendData
 * validates all of these, starts USSDService, then builds the code and places the call. The static
 * txt_output lets code without an instance show result text through setTxt_output, and
 * onDestroyView clears it only when it still belongs to this view.
 */
package com.welmevan.ubsService.voucher.activity;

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

public class TopupUssdActivity extends Fragment implements View.OnClickListener {
	public static final String TAG = TopupUssdActivity.class.getSimpleName();
	private FragmentActivity myContext;

	private EditText txt_amount;
	private EditText txt_target_number;

	private Button btnSend;
	private Button btn_cancel;

	private TextInputLayout txt_amount_layout;
	private TextInputLayout txt_target_number_layout;

	/**
	 * Static, so setTxt_output can write to it without an instance. It holds the view of the most
	 * recently built instance, until that view is destroyed.
	 */
	public static TextView txt_output;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.evoucher_ussd_activity, container, false);
		myContext.setTitle(getString(R.string.direct_topup));
		buildUI(rootView);
		callIntent(rootView);
		return rootView;
	}

	private void buildUI(View rootView) {
		txt_amount = (EditText) rootView.findViewById(R.id.txt_amount);
		txt_output = (TextView) rootView.findViewById(R.id.txt_output);
		txt_target_number = (EditText) rootView.findViewById(R.id.txt_target_number);

		txt_amount_layout = (TextInputLayout) rootView.findViewById(R.id.txt_amount_layout);
		txt_target_number_layout = (TextInputLayout) rootView.findViewById(R.id.txt_target_number_layout);

		btnSend = (Button) rootView.findViewById(R.id.btn_send);
		btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);

		btnSend.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	private void callIntent(View rootView) {

	}

	@Override
	public void onDestroyView() {
		// The reference is cleared only while it still points at this view. A newer instance that
		// has already replaced it keeps its own view, which an unconditional null would lose.
		if (getView() != null && txt_output == getView().findViewById(R.id.txt_output)) {
			txt_output = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Send and cancel are matched by reference; the back ids are matched by id.
		if (v == btnSend) {
			sendData();
		} else if (v.getId() == R.id.btn_cards_back || v.getId() == R.id.btn_title_bar_back || v == btn_cancel) {
			getFragmentManager().popBackStackImmediate();
		}
	}

	private void sendData() {
		try {
			// Each failed check clears isOk, but every check still runs, so all field errors show
			// at once.
			boolean isOk = true;
			// checking the receiving amount
			if (InputValidation.isValidNumOfCards(txt_amount, getString(R.string.please_enter_the_amount),
					txt_amount_layout)) {
				// new Integer throws NumberFormatException for text that is not an int, which is
				// caught below and shown as a toast. For example, "0" or "-5" sets an error, and
				// "10" clears it.
				if (txt_amount.getText().toString().length() > 0 && new Integer(txt_amount.getText().toString()) <= 0) {
					txt_amount_layout.setError(getString(R.string.please_enter_correct_input));
					isOk = false;
				} else {
					txt_amount_layout.setError("");
				}
			} else {
				isOk = false;
			}

			// checking the receiving mobile number
			if (InputValidation.isValidNumOfCards(txt_target_number, getString(R.string.please_enter_mobile),
					txt_target_number_layout)) {
				// Only the length is checked: "12345" fails and "123456" passes.
				if (txt_target_number.getText().toString().length() >= 6) {
					txt_target_number_layout.setError("");
				} else {
					txt_target_number_layout.setError(getString(R.string.please_enter_correct_input));
					isOk = false;
				}
			} else {
				isOk = false;
			}

			String sendersID = Setting.getInstance(getActivity()).getSendersID();
			String sendersPassword = Setting.getInstance(getActivity()).getSendersPin();

			// If either stored credential is empty, a toast asks the user to check the device
			// settings and nothing is dialled.
			if (!InputValidation.isNotEmptyString(sendersID) || !InputValidation.isNotEmptyString(sendersPassword)) {
				Toast.makeText(getActivity(), getString(R.string.pls_check_device_setting), Toast.LENGTH_SHORT).show();
				isOk = false;
			}

			if (isOk) {
				// The service is started before the call is placed.
				Intent myUssdService = new Intent(getActivity(), USSDService.class);
				getActivity().startService(myUssdService);
				dailNumber(txt_amount.getText().toString(), txt_target_number.getText().toString(), sendersID,
						sendersPassword);
			}
		} catch (NumberFormatException ex) {
			Toast.makeText(getActivity(), getString(R.string.please_enter_correct_input), Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
		}

	}

	private void dailNumber(String amount, String reciverMobile, String senderiD, String senderPin) {

		// The fixed prefix is followed by ID, PIN, 1, amount and the mobile number twice, joined
		// by '*'. The '#' is URI-encoded because a raw '#' would end the tel: number. For example,
		// ID 12, PIN 34, amount 10 and mobile 0912345678 give
		// "*139*100*12*34*1*10*0912345678*0912345678%23".
		String number = "*139*100*" + senderiD + "*" + senderPin + "*1*" + amount + "*" + reciverMobile + "*"
				+ reciverMobile + Uri.encode("#");

		// ACTION_CALL dials without showing the dialer and needs the CALL_PHONE permission.
		// Without it, startActivity throws SecurityException, which sendData's catch shows as
		// it is.
		getActivity().startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
	}

	@Override
	public void onAttach(Activity activity) {
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	public static void setTxt_output(String msg) {
		// With no live view this is a no-op, so a message sent after the view is destroyed is
		// dropped.
		if (txt_output != null)
			txt_output.setText(msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {

			// The keyboard is requested for the amount field; a failure is only logged.
			InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(txt_amount, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}
}
