/*
 * Collects how many vouchers to order, after showing the vendor, product and denomination it was
 * given, and then forwards everything to a confirmation screen. onAttach keeps the host activity,
 * onCreateView inflates the layout, buildUI binds the views, and callIntent fills the labels from
 * the arguments bundle. Pressing send runs sendData, which validates the count and builds a new
 * bundle. It then replaces this fragment with one of two confirmation fragments, chosen from the
 * operation type and the viewing method. The arguments must be set before the view is created,
 * because every step reads them.
 */
package com.welmevan.ubsService.voucher.activity;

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
import com.welmevan.ubsService.common.Params;

public class NumOfCardsActivity extends Fragment implements View.OnClickListener {
	public static final String TAG = NumOfCardsActivity.class.getSimpleName();
	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is ready when
	 * the title is set here and when sendData uses the fragment manager.
	 */
	private FragmentActivity myContext;
	private EditText txtNumOfCards;
	private Button btnBack;
	private Button btnSend;
	private TextInputLayout txt_amount_layout;
	private TextView lblNumOfCards;
	private TextView lbl_vendor;
	private TextView txtProductType;
	private TextView txtDenominationType;
	private String operationType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.evoucher_cards_num_activity, container, false);
		myContext.setTitle(getString(R.string.num_of_cards));
		buildUI(rootView);
		callIntent(rootView);
		return rootView;
	}

	private void buildUI(View rootView) {
		// The card count is typed into the field whose id is txt_amount, and its errors are shown
		// on txt_amount_layout.
		txtNumOfCards = (EditText) rootView.findViewById(R.id.txt_amount);
		txt_amount_layout = (TextInputLayout) rootView.findViewById(R.id.txt_amount_layout);
		btnBack = (Button) rootView.findViewById(R.id.btn_cards_back);
		lblNumOfCards = (TextView) rootView.findViewById(R.id.lbl_email);
		lbl_vendor = (TextView) rootView.findViewById(R.id.lbl_vendor);
		btnSend = (Button) rootView.findViewById(R.id.btn_send);
		txtProductType = (TextView) rootView.findViewById(R.id.lbl_card_product);
		txtDenominationType = (TextView) rootView.findViewById(R.id.lbl_denomination);

		// Both buttons share this fragment's onClick, which tells them apart by view id.
		btnSend.setOnClickListener(this);
		btnBack.setOnClickListener(this);

	}

	private void callIntent(View rootView) {
		// A missing arguments bundle throws here; a missing key only leaves the matching label
		// empty.
		operationType = getArguments().getString("VOCUHER_OPERATION_TYPE");

		getArguments().getString("VOCUHER_OPERATION_TYPE").equalsIgnoreCase("BALANCE_TRANSFER");
		// The denomination label shows the cardType argument, which sendData passes on under the
		// same key.
		txtDenominationType.setText(getArguments().getString("cardType"));

		lbl_vendor.setText(getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));
		txtProductType.setText(getArguments().getString("productName"));

	}

	@Override
	public void onClick(View v) {
		// Send goes through validation; either back id pops this screen at once and returns to the
		// previous one.
		if (v.getId() == R.id.btn_send) {
			sendData();
		} else if (v.getId() == R.id.btn_cards_back || v.getId() == R.id.btn_title_bar_back) {
			getFragmentManager().popBackStackImmediate();
		}
	}

	/**
	 * The SMS / e-mail cap applies only to E_VOUCHER_SELLING. Integer.parseInt is reached only after
	 * isValidNumOfCards returned true, and it throws for any text that is not a valid int, for
	 * example 3000000000.
	 */
	private void sendData() {
		// This is the first gate; the SMS / e-mail cap below is checked only when it passes.
		boolean isOk = InputValidation.isValidNumOfCards(txtNumOfCards, getString(R.string.please_enter_num_of_cards),
				txt_amount_layout);

		if (isOk) {
			// check that the number of cards sent by SMS is not more than the allowed maximum
			if (getArguments().getString("VOCUHER_OPERATION_TYPE").equals("E_VOUCHER_SELLING")) {
				// Both viewing-method comparisons ignore case. For example, if the cap were 50, 51
				// cards by e-mail sets the error and stops here, while printer selling has no cap.
				if ((getArguments().getString("SELECTED_VIEWING_METHOD").equalsIgnoreCase(getString(R.string.sms))
						|| getArguments().getString("SELECTED_VIEWING_METHOD").equalsIgnoreCase(getString(R.string.email)))
						&& Integer.parseInt(txtNumOfCards.getText().toString()) > Params.MAX_SMS_EMAIL_VOUCHER_ORDER) {
					isOk = false;
					txt_amount_layout.setError(getString(R.string.max_sms_email_order));
				}
			}
		}

		if (isOk) {
			// The next screen gets only the keys copied here plus numOfCards, so any key it needs
			// must be added to this list.
			Bundle bundle = new Bundle();
			bundle.putString("numOfCards", txtNumOfCards.getText().toString());

			bundle.putString("VOCUHER_OPERATION_TYPE",
					getArguments().getString("VOCUHER_OPERATION_TYPE"));
			bundle.putString("productName", getArguments().getString("productName"));
			bundle.putString("productId", getArguments().getString("productId"));

			bundle.putString("cardType", getArguments().getString("cardType"));
			bundle.putString("VOCUHER_SELECTED_VENDOR",
					getArguments().getString("VOCUHER_SELECTED_VENDOR"));
			bundle.putString("VOCUHER_SELECTED_VENDOR_NAME",
					getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));

			bundle.putString("VIEWING_METHOD_SMS", getArguments().getString("VIEWING_METHOD_SMS"));
			bundle.putString("VIEWING_METHOD_PRINTER",
					getArguments().getString("VIEWING_METHOD_PRINTER"));
			bundle.putString("SELECTED_VIEWING_METHOD",
					getArguments().getString("SELECTED_VIEWING_METHOD"));
			bundle.putString("VIEWING_METHOD_DELIVERY_ADDRESS",
					getArguments().getString("VIEWING_METHOD_DELIVERY_ADDRESS"));

			// Purchasing always goes to the general confirmation, whatever the viewing method; for
			// other operations a printer method goes there too.
			if (getArguments().getString("VOCUHER_OPERATION_TYPE")
					.equals("E_VOUCHER_PURCHASING")) {

				Fragment fragment = new EVoucherConfirmActivity();
				fragment.setArguments(bundle);
				// addToBackStack lets the back button return to this count screen with its
				// arguments intact.
				myContext.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
						.addToBackStack(EVoucherConfirmActivity.TAG).commit();

			} else if (getArguments().getString("SELECTED_VIEWING_METHOD")
					.equalsIgnoreCase(getString(R.string.printer1))) {

				Fragment fragment = new EVoucherConfirmActivity();
				fragment.setArguments(bundle);

				myContext.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
						.addToBackStack(EVoucherConfirmActivity.TAG).commit();

			} else {

				// Every remaining viewing method, including SMS, e-mail and any unmatched value,
				// uses the SMS / e-mail confirmation.
				Fragment fragment = new EVoucherConfirmSMSEmailActivity();
				fragment.setArguments(bundle);

				myContext.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
						.addToBackStack(EVoucherConfirmSMSEmailActivity.TAG).commit();

			}
		}
	}

	/**
	 * Checks that at most one viewing method is set, appending the set ones
	 * to the buffer.
	 */
	private boolean onlyOneViewingMethod(String SMS, String printer, String email, StringBuffer errorMessageBuffer) {
		// Empty values are not counted, so zero or one set method returns true. For example, SMS
		// and e-mail both set gives a count of 2 and returns false, and the buffer holds both
		// strings with no separator.
		boolean result = false;
		int counter = 0;
		if (InputValidation.isNotEmptyString(SMS)) {
			errorMessageBuffer.append(SMS);
			counter++;
		}

		if (InputValidation.isNotEmptyString(printer)) {
			errorMessageBuffer.append(printer);
			counter++;
		}

		if (InputValidation.isNotEmptyString(email)) {
			errorMessageBuffer.append(email);
			counter++;
		}

		if (counter <= 1) {
			result = true;
		}

		return result;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a FragmentActivity; any other host throws
		// ClassCastException.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {

			// The keyboard is requested implicitly for the count field; a failure is only logged,
			// so the screen still resumes.
			InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(txtNumOfCards, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}
}
