/*
 * Fragment that fetches a balance through a background service call, shows the amount with its
 * date and time, and can print it. onAttach stores the host activity first. onCreateView then
 * builds the views and either restores the BalanceInquiry saved under the data key or starts
 * EVDBalanceInquiryAsync with request number 2. The result comes back through onServiceSuccess or
 * onServiceFailed. The loaded bean is kept in balanceBean, which feeds both the print button and
 * onSaveInstanceState.
 */
package com.welmevan.ubsService.evd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.MyApplication;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.BalanceInquiry;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.evd.service.EVDBalanceInquiryAsync;
import com.welmevan.ubsService.io.InCubePrinter;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

import java.util.Date;

public class EVDBalanceInquiryActivity extends Fragment implements
		IServiceListener, View.OnClickListener {

	public static final String TAG = "EVDBalanceInquiryActivity";

	/**
	 * Host activity captured in onAttach. It serves as the context for the UI, toasts, printing
	 * and the service call.
	 */
	private FragmentActivity myContext;

	private FrameLayout inquiryFrame;
	private TextView txtCurrantBalance, txtDate, txtTime;
	private ImageView loading_image;
	private BalanceInquiry balanceBean;
	public MyApplication context;
	private TextView txtBalanceType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View parentView = inflater.inflate(
				R.layout.evd_balance_inquiry_activity, container, false);
		// This works because onAttach has already set myContext.
		myContext.setTitle(getString(R.string.balance_inquiry));
		buildUI(parentView);

		// A fresh start, or a saved state without a loaded balance, sends a new request. Otherwise
		// the saved bean is shown without calling the service.
		if (savedInstanceState == null
				|| savedInstanceState.getParcelable("data") == null)
			callService();
		else
			setData((BalanceInquiry) savedInstanceState.getParcelable("data"));

		context = (MyApplication) myContext.getApplicationContext();

		return parentView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores null if the request had not finished, so onCreateView fetches again after
		// recreation.
		outState.putParcelable("data", balanceBean);
	}
	
	private void buildUI(View parentView) {
		txtCurrantBalance = (TextView) parentView
				.findViewById(R.id.txt_current_balance);
		txtDate = (TextView) parentView.findViewById(R.id.txt_date);
		txtTime = (TextView) parentView.findViewById(R.id.txt_time);
		TextView lblDate = (TextView) parentView.findViewById(R.id.lbl_date);
		

		inquiryFrame = (FrameLayout) parentView
				.findViewById(R.id.panel_inquiry);

		loading_image = (ImageView) parentView.findViewById(R.id.loading_image);

		Button btnPrint = (Button) parentView.findViewById(R.id.btn_print);
		btnPrint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button does nothing until a balance has loaded. Printer errors are logged
				// and shown as a short toast.
				if (balanceBean != null) {
					try {
						InCubePrinter.printEVDBalanceInquiryReport(myContext,
								balanceBean);
					} catch (Exception e) {
						Log.d(TAG, String.valueOf(e.getMessage()));
						Toast.makeText(myContext, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Any language other than English gets a 25sp date label.
		if (!MyApplication.getLanguage(myContext).equals("en")){
			lblDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		}

		
		TextView txtEvdCurrency = (TextView) parentView
				.findViewById(R.id.lbl_current_balance);
		// The balance label shows the client's currency name or sign.
		txtEvdCurrency.setText(ApplicationClientsVersion
				.getCurrencyNameSign(getContext()));

	}

	private void setData(BalanceInquiry data) {

		if (data != null) {
			balanceBean = data;

			txtCurrantBalance.setText(data.getCurrentBalance());

			// The bean's date is epoch milliseconds held as text, and a non-numeric value throws
			// NumberFormatException.
			Date date = new Date(Long.parseLong(data.getDate()));
			txtDate.setText(InputValidation.formatDate1(date, false));
			txtTime.setText(InputValidation.formatTime(date));

		}
	}

	private void callService() {
		// Hides the result panel and animates the loading icon until onServiceSuccess reverses
		// both.
		inquiryFrame.setVisibility(View.GONE);
		SystemOperation.animateIcon(myContext, loading_image);

		// Request number 2 comes back as serviceNumber in onServiceSuccess and selects the branch
		// that handles it.
		new EVDBalanceInquiryAsync(this, 2)
				.execute(
						myContext,
						ServiceConstants
								.getEVDBalanceInquiryRequestList(Untility
										.getLang(myContext)));
	}

	@Override
	public void onServiceSuccess(Object result, int serviceNumber) {
		// A null fragment manager means the fragment is no longer attached, so a late callback is
		// dropped instead of touching views.
		if (getFragmentManager() == null)
			return;

		switch (serviceNumber) {
		case 2:
			setData((BalanceInquiry) result);
			SystemOperation.stopAnimateIcon(myContext, loading_image);
			loading_image.setVisibility(View.GONE);
			inquiryFrame.setVisibility(View.VISIBLE);
			break;

		}
	}

	@Override
	public void onServiceFailed(ErrorMessageInfo error) {
		if (getFragmentManager() == null)
			return;

		// Shows the status and the message, so status 12 with message X reads (12) X. It then
		// leaves this screen by popping the back stack.
		Toast.makeText(myContext,
				"(" + error.getStatus() + ") " + error.getMessage(),
				Toast.LENGTH_LONG).show();
		try {
			getFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		// Only the title-bar back button is handled.
		if (view.getId() == R.id.btn_title_bar_back)
			getFragmentManager().popBackStackImmediate();
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach, so myContext is ready for every later lifecycle method.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

}
