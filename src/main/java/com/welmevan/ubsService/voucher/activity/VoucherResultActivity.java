/*
 * Shows the outcome of a voucher operation and offers the next navigation step. callIntent fills
 * the message, card count, product and denomination from the argument bundle passed by the
 * previous screen. Every click first trims the back stack down to its bottom entry. It then
 * replaces the content frame with either the main voucher menu or the local stock report, each
 * added to the back stack.
 */
package com.welmevan.ubsService.voucher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.voucher.report.LocalStockReportActivity;

import java.util.ArrayList;

public class VoucherResultActivity extends Fragment implements View.OnClickListener {

	public static final String TAG = VoucherResultActivity.class
			.getSimpleName();
	private FragmentActivity myContext;
	private Button btnBack;
	private Button btnMainMenu;
	private Button btnStockReport;
	private TextView txtResult;
	private TextView txtDenom;
	private TextView txtService;
	private TextView txtNoofCards;
	private ArrayList<Voucher> data = new ArrayList<Voucher>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.voucher_result_activity,
				container, false);

		myContext.setTitle(getString(R.string.Result));

		buildUI(rootView);
		callIntent();
		return rootView;
	}

	private void buildUI(View rootView) {
		txtResult = (TextView) rootView.findViewById(R.id.txtResult);

		txtDenom = (TextView) rootView.findViewById(R.id.txtDenom);

		txtNoofCards = (TextView) rootView.findViewById(R.id.txtNoOfCards);
		txtService = (TextView) rootView.findViewById(R.id.txtService);
		btnBack = (Button) rootView.findViewById(R.id.btnStartNewOperation);
		btnMainMenu = (Button) rootView.findViewById(R.id.btnMainMenu);
		btnStockReport = (Button) rootView.findViewById(R.id.btnStockReport);

		TextView txtCurrency=(TextView) rootView.findViewById(R.id.textView3);
		// The currency label shows the name from the client version helper.
		txtCurrency.setText(ApplicationClientsVersion.getCurrencyName(getContext()));

		btnMainMenu.setOnClickListener(this);
		btnStockReport.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	private void callIntent() {
		// Expects the MESSAGE, numOfCards, productName and cardType keys in the arguments.
		Bundle extra = getArguments();
		txtResult.setText(extra.getString("MESSAGE"));
		txtNoofCards.setText(extra.getString("numOfCards"));
		txtService.setText(extra.getString("productName"));
		txtDenom.setText(extra.getString("cardType"));
	}

	/**
	 * Popping entry 1 inclusive removes it and every entry above it. For example, with five
	 * entries (0 to 4) only entry 0 is left. At least two entries must exist, or
	 * getBackStackEntryAt throws. The pop is queued, and the transaction committed below runs
	 * after it.
	 */
	@Override
	public void onClick(View v) {
		// Clear the back stack down to the second entry before navigating
		getFragmentManager().popBackStack(
				getFragmentManager().getBackStackEntryAt(1).getId(),
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// New operation, main menu and title-bar back all open MainVoucherMenuActivity; only the
		// stock report button leads elsewhere.
		if (v.getId() == R.id.btnStartNewOperation) {
			MainVoucherMenuActivity fragment = new MainVoucherMenuActivity();
			myContext.getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment)
					.addToBackStack(MainVoucherMenuActivity.TAG).commit();

		}
		else if (v.getId() == R.id.btnMainMenu) {
			MainVoucherMenuActivity fragment = new MainVoucherMenuActivity();
			myContext.getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment)
					.addToBackStack(MainVoucherMenuActivity.TAG).commit();

		}
		else if (v.getId() == R.id.btnStockReport) {
			LocalStockReportActivity fragment = new LocalStockReportActivity();

			myContext.getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment)
					.addToBackStack(LocalStockReportActivity.TAG).commit();

		}
		else if (v.getId() == R.id.btn_title_bar_back) {
			MainVoucherMenuActivity fragment = new MainVoucherMenuActivity();
			myContext.getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment)
					.addToBackStack(MainVoucherMenuActivity.TAG).commit();

		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a FragmentActivity; onCreateView and onClick both rely on this
		// reference.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

}
