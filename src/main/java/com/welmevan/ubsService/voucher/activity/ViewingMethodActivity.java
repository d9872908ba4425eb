/*
 * Shows the screen where the user picks how a voucher is delivered (SMS, printer or email) and
 * enters the matching mobile number or email address, then passes the choice on to
 * NumOfCardsActivity. onAttach stores the host activity in myContext. onCreateView uses it, binds
 * the views in buildUI, and then reads the incoming arguments in callIntent to decide which
 * options to show and preselect. The radio group listener keeps selectedViewingMethod and the
 * visible input rows in step with the checked button. sendData validates the input, adds the
 * method and address to the same argument bundle and opens the next screen with it.
 */
package com.welmevan.ubsService.voucher.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.SystemOperation;

public class ViewingMethodActivity extends Fragment implements
		View.OnClickListener {
	public static final String TAG = ViewingMethodActivity.class
			.getSimpleName();
	private RadioGroup viewingMethodRadioGroup;
	private RadioButton rbEmail, rbPrinter, rbSMS;
	private Button btnBack;
	private Button btnSend;

	private EditText txtEmail;
	private TextView lbl_vendor;
	private EditText txtMobile;
	private TextView txtDenominationType;
	private TextView txtProductType;
	private View rootView;
	private FragmentActivity myContext;
	private TableRow row_email_row1, row_email_row2, row_mob_row2;
	/**
	 * selectedViewingMethod holds the label text of the chosen option and is matched
	 * case-insensitively against string resources; bySMS and onPrinter are argument values whose
	 * non-empty presence enables those two options.
	 */
	private String bySMS, selectedViewingMethod, operationType, onPrinter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.evoucher_viewing_method_activity,
				container, false);

		// myContext is assigned in onAttach, which runs before onCreateView, so it is already set
		// here.
		myContext.setTitle(getString(R.string.viewing_method_1));

		buildUI(rootView);
		// callIntent writes into views that buildUI binds, so it must run after buildUI.
		callIntent(rootView);

		// Consume all touches on the root view
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.d(TAG, view + "  " + view.getId() + " zzzzzzzzzzzzzzz "
						+ event.getAction());
				int action = event.getAction();

				return true;
			}
		});

		return rootView;
	}

	private void buildUI(View rootView) {
		row_email_row1 = (TableRow) rootView.findViewById(R.id.row_email_row1);
		row_email_row2 = (TableRow) rootView.findViewById(R.id.row_email_row2);
		row_mob_row2 = (TableRow) rootView.findViewById(R.id.row_mob_row2);
		txtProductType = (TextView) rootView
				.findViewById(R.id.lbl_card_product);

		txtDenominationType = (TextView) rootView
				.findViewById(R.id.lbl_denomination);
		lbl_vendor = (TextView) rootView.findViewById(R.id.lbl_vendor);
		// The email field is the view with id txt_amount; sendData reads the email address from
		// it.
		txtEmail = (EditText) rootView.findViewById(R.id.txt_amount);
		txtMobile = (EditText) rootView.findViewById(R.id.txt_mob);

		// txt_mob_layout is the wrapper of the mobile field: the selection listener clears its
		// error and isValidNumOfCards receives it.
		txt_mob_layout = (TextInputLayout) rootView
				.findViewById(R.id.txt_mob_layout);

		btnBack = (Button) rootView.findViewById(R.id.btn_cards_back);
		btnSend = (Button) rootView.findViewById(R.id.btn_send);
		viewingMethodRadioGroup = (RadioGroup) rootView
				.findViewById(R.id.rgViewingMethod);
		rbEmail = (RadioButton) rootView.findViewById(R.id.rbEmail);
		rbPrinter = (RadioButton) rootView.findViewById(R.id.rbPrinter);
		rbSMS = (RadioButton) rootView.findViewById(R.id.rbSMS);

		btnSend.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		// The listener is attached before callIntent runs, so the setChecked calls there also fire
		// it and set the row visibility.
		viewingMethodRadioGroup
				.setOnCheckedChangeListener(viewingMethodSelectionListener);
	}

	private void callIntent(View rootView) {
		// Expects the argument bundle from the previous screen; sendData later adds to this same
		// bundle and forwards it.
		Bundle data = getArguments();
		bySMS = data.getString("VIEWING_METHOD_SMS");
		onPrinter = data.getString("VIEWING_METHOD_PRINTER");

		txtDenominationType.setText(data.getString("cardType"));
		lbl_vendor.setText(data.getString("VOCUHER_SELECTED_VENDOR_NAME"));
		txtProductType.setText(data.getString("productName"));

		if (InputValidation.isNotEmptyBoolean(bySMS)) {
			row_mob_row2.setVisibility(View.VISIBLE);
			selectedViewingMethod = getString(R.string.sms);
			rbSMS.setVisibility(View.VISIBLE);
			rbSMS.setChecked(true);
		}
		// This check runs after the SMS one, so when both values are non-empty the printer button
		// ends up checked. The listener then hides the mobile row again, and selectedViewingMethod
		// holds the printer label.
		if (InputValidation.isNotEmptyBoolean(onPrinter)) {
			rbPrinter.setVisibility(View.VISIBLE);
			selectedViewingMethod = getString(R.string.printer1);
			rbPrinter.setChecked(true);
			rbPrinter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks the option by its label text rather than its id. A label that matches none of the sms,
	 * email or printer1 strings stores its text but changes no rows.
	 */
	private RadioGroup.OnCheckedChangeListener viewingMethodSelectionListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int selectedId = group.getCheckedRadioButtonId();

			// Clears any error left by a failed mobile validation whenever the selection changes.
			txt_mob_layout.setError("");
			RadioButton selectedOption = (RadioButton) rootView
					.findViewById(selectedId);

			selectedViewingMethod = selectedOption.getText().toString();
			if (selectedOption.getText().toString()
					.equalsIgnoreCase(getString(R.string.sms))) {
				row_mob_row2.setVisibility(View.VISIBLE);
				row_email_row1.setVisibility(View.GONE);
				row_email_row2.setVisibility(View.GONE);
				txtMobile.requestFocus();
				// Showing the keyboard is best effort: any failure is printed and the row change
				// still stands.
				try {
					InputMethodManager imm = (InputMethodManager) myContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(txtMobile,
							InputMethodManager.SHOW_IMPLICIT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (selectedOption.getText().toString()
					.equalsIgnoreCase(getString(R.string.email))) {
				row_mob_row2.setVisibility(View.GONE);
				row_email_row1.setVisibility(View.VISIBLE);
				row_email_row2.setVisibility(View.VISIBLE);
			}
			if (selectedOption.getText().toString()
					.equalsIgnoreCase(getString(R.string.printer1))) {
				row_mob_row2.setVisibility(View.GONE);
				row_email_row1.setVisibility(View.GONE);
				row_email_row2.setVisibility(View.GONE);
				// The printer option takes no input, so the keyboard is hidden.
				SystemOperation.hideKeyboard(getActivity());
			}
			Log.d(TAG, "selectedOption.getText().toString()"
					+ selectedOption.getText().toString());
			Log.d(TAG, "selectedOption.getText().toString()"
					+ selectedOption.getId());
		}

	};

	private TextInputLayout txt_mob_layout;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			sendData();
		} else if (v.getId() == R.id.btn_cards_back
				|| v.getId() == R.id.btn_title_bar_back) {
			getFragmentManager().popBackStackImmediate();
		}
	}

	/**
	 * Both flags start true, so only email or SMS is validated. For the printer option the check
	 * passes and address stays "".
	 */
	private void sendData() {
		boolean isValidEmail = true, isValidNumOfCards = true;
		String address = "";
		if (selectedViewingMethod
				.equalsIgnoreCase(getString(R.string.email))) {
			isValidEmail = InputValidation.isValidEmaill(txtEmail,
					getString(R.string.please_enter_correct_input));
			if (isValidEmail) {
				address = txtEmail.getText().toString();
			}
		}
		if (selectedViewingMethod.equalsIgnoreCase(getString(R.string.sms))) {
			isValidNumOfCards = InputValidation.isValidNumOfCards(txtMobile,
					getString(R.string.please_enter_correct_input),
					txt_mob_layout);
			if (isValidNumOfCards) {
				address = txtMobile.getText().toString();
			}
		}
		// Each branch stores the address only after its validation passes, so an invalid entry
		// stops navigation here.
		if (isValidEmail && isValidNumOfCards) {
			Bundle bundle = getArguments();
			bundle.putString("SELECTED_VIEWING_METHOD", selectedViewingMethod);
			bundle.putString("VIEWING_METHOD_DELIVERY_ADDRESS", address);
			Fragment fragment = new NumOfCardsActivity();
			fragment.setArguments(bundle);
			// Added to the back stack, so back returns to this screen with its inputs.
			myContext.getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment)
					.addToBackStack(NumOfCardsActivity.TAG).commit();

		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a FragmentActivity, or this cast throws.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}
}
