/*
 * Requests the voucher account balance from a service and shows the balance, date and time, with a
 * button to print it. onCreateView builds the UI and then either starts VoucherBalanceInquiryAsync
 * with service code 2 or redraws a balance saved in the instance state. The reply arrives through
 * the IServiceListener callbacks: success feeds setData, which stores balanceBean for printing and
 * saving; failure shows the status and message and leaves the screen. printMobiWire builds a
 * balance receipt directly on the Printer device from the terminal settings.
 */
package com.welmevan.ubsService.voucher.activity;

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

import com.nbbse.mobiprint3.Printer;
import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.MyApplication;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.Util;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.BalanceInquiry;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.io.InCubePrinter;
import com.welmevan.ubsService.voucher.service.ServiceConstants;
import com.welmevan.ubsService.voucher.service.VoucherBalanceInquiryAsync;

import java.util.Date;

public class VoucherBalanceInquiryActivity extends Fragment implements
		IServiceListener, View.OnClickListener {
	public static final String TAG = VoucherBalanceInquiryActivity.class
			.getSimpleName();
	private FragmentActivity myContext;
	private TextView txtCurrantBalance,txtBalanceType;
	private TextView txtDate;
	private TextView txtTime;

	private FrameLayout inquiryFrame;
	private ImageView loading_image;

	/**
	 * Stays null until setData receives a non-null reply; the print button and onSaveInstanceState
	 * read it.
	 */
	private BalanceInquiry balanceBean;

	public MyApplication context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(
				R.layout.evoucher_balance_inquiry_activity, container, false);

		myContext.setTitle(getString(R.string.balance_inquiry));

		buildUI(rootView);

		// The request goes out on first creation. After recreation the saved bean is shown
		// instead, so no second inquiry is sent. A bean saved before the reply arrived is null,
		// and then the request goes out again.
		if (savedInstanceState == null
				|| savedInstanceState.getParcelable("data") == null) {
			callService();
		} else {
			setData((BalanceInquiry) savedInstanceState
					.getParcelable("data"));
		}

		// The application object must be MyApplication, or this cast throws.
		context = (MyApplication) myContext.getApplicationContext();

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved even while null; onCreateView reads a null value as a sign to send the request
		// again.
		outState.putParcelable("data", balanceBean);
	}

	private void buildUI(View rootView) {

		txtCurrantBalance = (TextView) rootView
				.findViewById(R.id.txt_current_balance);

		txtDate = (TextView) rootView.findViewById(R.id.txt_date);
		txtTime = (TextView) rootView.findViewById(R.id.txt_time);
		TextView lblDate = (TextView) rootView.findViewById(R.id.lbl_date);

		inquiryFrame = (FrameLayout) rootView.findViewById(R.id.panel_inquiry);
		loading_image = (ImageView) rootView.findViewById(R.id.loading_image);

		Button printButton = (Button) rootView.findViewById(R.id.btn_print);
		printButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Print does nothing until a balance has arrived. Any printing error is logged and
				// shown as a toast with its message.
				if (VoucherBalanceInquiryActivity.this.balanceBean != null) {

					try {
						InCubePrinter
								.printVoucherBalanceInquiryReport(
										VoucherBalanceInquiryActivity.this.myContext,
										VoucherBalanceInquiryActivity.this.balanceBean);
					} catch (Exception e) {
						Log.d(TAG, String.valueOf(e.getMessage()));
						Toast.makeText(
								VoucherBalanceInquiryActivity.this.myContext,
								e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// For any language other than "en", the date label is set to 25sp.
		if (!MyApplication.getLanguage(myContext).equals("en")) {
			lblDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		}

		TextView txtCurrency=(TextView) rootView.findViewById(R.id.lbl_current_balance);
		txtCurrency.setText(ApplicationClientsVersion.getCurrencyNameSign(getContext()));
	}

	private void setData(BalanceInquiry balanceBean) {

		if (balanceBean != null) {
			this.balanceBean = balanceBean;
			String s = balanceBean.getCurrentBalance();
			txtCurrantBalance.setText(s);

			// getDate is parsed as milliseconds since the epoch. A non-numeric value throws
			// NumberFormatException here.
			Date date = new Date(Long.parseLong(balanceBean.getDate()));
			String dateFormat = InputValidation.formatDate1(date, false);
			txtDate.setText(dateFormat);

			String timeFormat = InputValidation.formatTime(date);
			txtTime.setText(timeFormat);
		}
	}

	/**
	 * Hides the result panel and starts the loading animation until a callback arrives.
	 */
	private void callService() {
		inquiryFrame.setVisibility(View.GONE);
		SystemOperation.animateIcon(myContext, loading_image);
		// Service code 2 is what onServiceSuccess checks, so the two must stay equal.
		voucherBalanceInquiryAsync = new VoucherBalanceInquiryAsync(this, 2);

		voucherBalanceInquiryAsync.execute(myContext,
				ServiceConstants.getBalanceInquiryRequestList(Untility
						.getLang(myContext)));
	}

	@Override
	public void onServiceSuccess(Object obj, int serviceCode) {
		// A null fragment manager means the fragment is no longer attached, so the late reply is
		// dropped.
		if (getFragmentManager() == null) {
			return;
		}
		if (serviceCode == 2) {
			BalanceInquiry balanceInquiry = (BalanceInquiry) obj;
			setData(balanceInquiry);
			// Stops the animation, hides the loader and only then shows the filled panel.
			SystemOperation.stopAnimateIcon(myContext, loading_image);
			loading_image.setVisibility(View.GONE);

			inquiryFrame.setVisibility(View.VISIBLE);
		}
	}

	VoucherBalanceInquiryAsync voucherBalanceInquiryAsync;

	/**
	 * Returns true only when the printer reports status 1. Any other status shows a toast with the
	 * status text, and any exception, including failed settings, shows its message. Both of those
	 * cases return false.
	 */
	public boolean printMobiWire(BalanceInquiry inquiry) {
		Setting setting = Setting.getInstance(myContext);
		Printer printer;

		try {
			if (!Setting.checkSetting()) {
				// Throwing here routes the settings failure into the catch below, which turns it
				// into a toast.
				throw new Exception(getString(R.string.check_device_settings));
			}

			printer = Printer.getInstance();
			printer.printFormattedTextPrepare();

			// The header is centred to width 12 and printed as its own block before the body block
			// is prepared.
			printer.addString(
					Util.getCenterText(setting.getVoucherHeader(), 12) + "\n",
					3, false);
			printer.printFormattedText();
			printer.printFormattedTextPrepare();
			Date d = new Date();
			StringBuilder sb = new StringBuilder();
			sb.append("TERMINAL:").append(setting.getTerminalId());
			sb.append(" | MERCHANT:").append(setting.getMerchantId());
			sb.append("\nMERCHANT NAME:").append(setting.getCode());
			sb.append("\nTEL: ").append(setting.getPhone());
			sb.append("\nDATE: ")
					.append(InputValidation.formatDate(d, false) + " TIME:"
							+ InputValidation.formatTime(d));
			sb.append("\n -----------------------------\n");
			printer.addString(sb.toString(), 1, true);

			// The builder is emptied and reused for the balance line, which is centred to width
			// 32.
			sb.setLength(0);
			sb.append(
					Util.getCenterText(
							"Current Balance: "
									+ inquiry.getCurrentBalance(), 32)).append(
					"\n");
			printer.addString(sb.toString(), 1, true);
			printer.addString(" -----------------------------\n", 1,
					true);

			printer.addString("Cashier ID: "
					+ MainActivity.getCashierName(myContext), 1,
					true);
			printer.printFormattedText();
			printer.printEndLine();

			if (printer.getPrinterStatus() == 1) {
				Toast.makeText(myContext,
						getString(R.string.printing_operation_finished),
						Toast.LENGTH_SHORT).show();
				return true;
			} else {
				Toast.makeText(myContext, getString(R.string.printing_failed)
						+ ", "
						+ SystemOperation.getPrinterStatus(VoucherBalanceInquiryActivity.this,
								printer.getPrinterStatus()), Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		} catch (Exception ex) {
			Toast.makeText(myContext, ex.getMessage(), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	@Override
	public void onServiceFailed(ErrorMessageInfo responseMessage) {
		if (getFragmentManager() == null) {
			return;
		}
		Toast.makeText(myContext,
				"(" + responseMessage.getStatus() + ") "
						+ responseMessage.getMessage(), Toast.LENGTH_LONG)
				.show();
		// Leaving the screen on failure is best effort; an exception from the pop is only printed.
		try {
			getFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back button is handled here.
		if (v.getId() == R.id.btn_title_bar_back) {
			getFragmentManager().popBackStackImmediate();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}
}
