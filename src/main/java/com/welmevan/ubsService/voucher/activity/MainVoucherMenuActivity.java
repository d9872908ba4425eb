/*
 * Home menu for voucher work. It builds a grid of buttons whose set depends on the logged-in
 * cashier and the configured purchase mode, and routes each tap to a screen. Buttons are keyed by
 * a string, and the shared listener matches the tapped view id against each key's hash to call the
 * matching launcher. Most launchers replace the content frame with a new fragment and add it to
 * the back stack under that fragment's tag, while printing the last voucher starts a separate
 * activity. The host activity captured in onAttach supplies the context, title and fragment
 * manager.
 */
package com.welmevan.ubsService.voucher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.EVoucherVendorsListActivity;
import com.welmevan.ubsService.LoginActivity;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.component.CustomGridViewAdapterItem;
import com.welmevan.ubsService.component.Item;
import com.welmevan.ubsService.component.ItemButton;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.Vendor;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.voucher.report.PrintLastPrintedVoucherReportActivity;
import com.welmevan.ubsService.voucher.report.ReportMainActivity;

import java.util.ArrayList;

public final class MainVoucherMenuActivity extends Fragment {

	public static final String TAG = MainVoucherMenuActivity.class
			.getSimpleName();
	private GridView mainServiceList;
	CustomGridViewAdapterItem customGridAdapter;
	public MainActivity mainActivity;
	ArrayList<Item> gridArray = new ArrayList<Item>();
	private FragmentActivity myContext;
	/**
	 * Shared by all grid buttons; a key with no branch here does nothing when tapped.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Grid items are identified by the hash code of their type key
			int self = v.getId();
			if ("E_VOUCHER_PURCHASING".hashCode() == self) {

				launchVoucherActivity("E_VOUCHER_PURCHASING");

			} else if ("E_VOUCHER_SELLING".hashCode() == self) {
				launchVoucherActivity("E_VOUCHER_SELLING");
			} else if ("Balance_inquiry".hashCode() == self) {

				launchBalanceInquiry();

			} else if ("E_VOUCHER_RESEND_LAST_ORDER".hashCode() == self) {
				launchResendLastTransaction();
			} else if ("PRINT_LAST_VOUCHER".hashCode() == self) {
				launchPrintLastVoucherReportActivity();
			} else if ("SALES_REPORT".hashCode() == self) {
				openReportActivity();
			} else if ("SETTING".hashCode() == self) {
				launchVoucherSettingActivity();
			} else if ("UPLOAD".hashCode() == self) {
				launchUploadActivity();
			} else if ("DIRECT_TOPUP".hashCode() == self) {
				launchTopupUssdActivity();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.mian_voucher_menu_activity,
				container, false);
		mainServiceList = (GridView) rootView
				.findViewById(R.id.mainVocuherMenuList);
		myContext.setTitle(ApplicationClientsVersion.getEvoucherDashboard(getContext()));
		populateServiceList();

		Setting.getInstance(myContext);
		// Here a failed settings check only warns; the menu is still built and usable.
		if (Setting.checkSetting() == false) {
			Toast.makeText(myContext,
					getString(R.string.check_device_settings),
					Toast.LENGTH_SHORT).show();
		}

		return rootView;
	}

	/**
	 * Routes by vendor count. With no vendors, a toast is shown and nothing opens. With exactly
	 * one, the vendor list is skipped and the product grid opens with that vendor's id and name.
	 * With several, the vendor list opens carrying only the operation type.
	 */
	private void launchVoucherActivity(String operationType) {
		Fragment nextFrag = null;
		Bundle data = new Bundle();

		data.putString("VOCUHER_OPERATION_TYPE", operationType);
		DatabaseController dbController = DatabaseController
				.getInstance(myContext);
		ArrayList<Vendor> vendorList = dbController.getVendorList();
		if (vendorList.size() == 0) {
			Toast.makeText(myContext,
					myContext.getString(R.string.no_data_found),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (vendorList.size() == 1) {
			nextFrag = new EVoucherProductsActivity();
			Vendor vendor = vendorList.get(0);
			data.putString("VOCUHER_SELECTED_VENDOR", vendor.getVendorId()
					+ "");
			data.putString("VOCUHER_SELECTED_VENDOR_NAME",
					vendor.getVendorLatinName() + "");
			nextFrag.setArguments(data);
			myContext.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, nextFrag)
					.addToBackStack(EVoucherProductsActivity.TAG).commit();
		} else {
			nextFrag = new EVoucherVendorsListActivity();
			nextFrag.setArguments(data);
			myContext.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, nextFrag)
					.addToBackStack(EVoucherVendorsListActivity.TAG).commit();
		}
	}

	private void launchBalanceInquiry() {
		VoucherBalanceInquiryActivity activity = new VoucherBalanceInquiryActivity();
		myContext.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, activity)
				.addToBackStack(VoucherBalanceInquiryActivity.TAG).commit();
	}

	private void launchSoftwareUpdateActivity() {
	}

	private void launchTopupUssdActivity() {
		myContext.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new TopupUssdActivity())
				.addToBackStack(TopupUssdActivity.TAG).commit();
	}

	private void launchResendLastTransaction() {
		VoucherResendLastTransActivity activity = new VoucherResendLastTransActivity();
		myContext.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, activity)
				.addToBackStack(VoucherResendLastTransActivity.TAG).commit();
	}

	/**
	 * Starts a separate activity rather than a fragment transaction, so it is not added to this
	 * fragment back stack.
	 */
	private void launchPrintLastVoucherReportActivity() {
		Intent goTONext = new Intent(myContext,
				PrintLastPrintedVoucherReportActivity.class);

		startActivity(goTONext);
	}

	private void launchVoucherSettingActivity() {
		VoucherSettingActivity activity = new VoucherSettingActivity();
		myContext.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, activity)
				.addToBackStack(VoucherSettingActivity.TAG).commit();
	}

	private void launchUploadActivity() {
		UploadActivity activity = new UploadActivity();
		myContext.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, activity)
				.addToBackStack(UploadActivity.TAG).commit();
	}

	/**
	 * Returns early when the fragment has no fragment manager, that is, when it is not attached.
	 */
	private void populateServiceList() {
		if (this.getFragmentManager() == null) {
			return;
		}
		gridArray.clear();
		Setting settings = Setting.getInstance(null);
		// Any exception while reading the cashier, role codes or settings sends the user to login;
		// the adapter is still set with the buttons added before the failure.
		try {

			// Every cashier other than the super user gets selling and print-last-voucher, plus
			// resend-last unless the purchase mode is OFFLINE_ONLY, compared ignoring case.
			if (!MainActivity.getCashierName(myContext).equals(
					MainActivity.getSuperUserCode(myContext))) {
				gridArray.add(new ItemButton(getString(R.string.direct_purchase), "E_VOUCHER_SELLING",R.drawable.sell_blue));
				
				if (!settings.getPurchaseMode()
						.equalsIgnoreCase("OFFLINE_ONLY")) {
					gridArray.add(new ItemButton(getString(R.string.resend_last_transaction),
							"E_VOUCHER_RESEND_LAST_ORDER", R.drawable.resend_last_trans_blue));
				}

				gridArray.add(new ItemButton(getString(R.string.print_last_voucher),
						"PRINT_LAST_VOUCHER", R.drawable.printer3_blue));
			}
			// The admin cashier also gets stock upload, and purchase only when the mode is
			// ONLINE_OFFLINE; with mode OFFLINE_ONLY neither purchase nor resend appears.
			if (MainActivity.getCashierName(myContext).equals(
					MainActivity.getAdminUserCode(myContext))) {
				if (settings.getPurchaseMode()
						.equalsIgnoreCase("ONLINE_OFFLINE")) {
					gridArray.add(new ItemButton(getString(R.string.purchase),
							"E_VOUCHER_PURCHASING", R.drawable.purchase_blue));
				}

				gridArray.add(new ItemButton(getResources().getString(
						R.string.update_stock), "UPLOAD", R.drawable.updates_blue));

			}

			// Balance inquiry, sales report and the USSD top-up are likewise for every cashier
			// except the super user.
			if (!MainActivity.getCashierName(myContext).equals(
					MainActivity.getSuperUserCode(myContext))) {
				gridArray.add(new ItemButton(getResources().getString(R.string.balance_inquiry),
						"Balance_inquiry", R.drawable.money_bag_blue));

				gridArray.add(new ItemButton(
						getString(R.string.sales_report_report),
						"SALES_REPORT", R.drawable.report_blue_2));

				gridArray.add(new ItemButton(getString(R.string.direct_topup),
						"DIRECT_TOPUP", R.drawable.card_blue));
			}

			// The super user gets the settings button and, by the checks above, none of the
			// selling, report or top-up buttons.
			if (MainActivity.getCashierName(myContext).equals(
					MainActivity.getSuperUserCode(myContext))) {
				gridArray.add(new ItemButton(getResources().getString(R.string.setting),
						"SETTING", R.drawable.settings_blue));
			}
		} catch (Exception ex) {
			Intent intent = new Intent(myContext, LoginActivity.class);

			myContext.startActivity(intent);
		}
		// The adapter receives the shared listener, so taps arrive at the hash-code dispatch
		// above.
		customGridAdapter = new CustomGridViewAdapterItem(myContext,
				R.layout.row_grid_item, gridArray, listener);
		mainServiceList.setAdapter(customGridAdapter);

	}

	/**
	 * Updates the host's toolbar buttons and hands the host to the report fragment before pushing
	 * it.
	 */
	private void openReportActivity() {
		// The home menu is always shown in MainActivity's content frame, whichever screen opened it.
		mainActivity = (MainActivity) myContext;
		mainActivity.manageToolbarButtons(false, true);
		ReportMainActivity activity = new ReportMainActivity();
		activity.setMainActivity(mainActivity);
		myContext.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, activity)
				.addToBackStack(ReportMainActivity.TAG).commit();
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before the super call so that onCreateView can use it for the title, toasts and
		// the database.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * Sets the host reference; openReportActivity overwrites this field with the cast host, so a
	 * value set here is replaced on that path.
	 */
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
}
