/*
 * Synchronises vouchers and then prints a reconciliation report. onCreateView snapshots the
 * per-product report and starts an upload as request 1. Its callback marks the uploaded vouchers
 * and starts one download per product as request 2, then a second upload runs as request 3.
 * Success and failure callbacks share the counter count, which drives the progress bar and decides
 * each next stage. When count reaches the product count plus 2, nextOperation compares the report
 * before and after, opens the print activity and pops this screen.
 */
package com.welmevan.ubsService.voucher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.voucher.report.PrintLocaReconciliationReportActivity;
import com.welmevan.ubsService.voucher.service.DownloadAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;
import com.welmevan.ubsService.voucher.service.UploadDataAsync;

import java.util.ArrayList;

public class UploadActivity extends Fragment implements IServiceListener, View.OnClickListener {
	public static final String TAG = UploadActivity.class.getSimpleName();
	private FragmentActivity myContext;

	/**
	 * Kept as a field because the request 1 success handler reads its voucher list.
	 */
	private UploadDataAsync uploadAsync;
	private UploadDataAsync uploadAsync2;
	private DownloadAsync downloadAsync;

	private ProgressBar progress;
	private TextView txtStatus;
	private Button btnBack;

	/**
	 * Counts finished requests, both successes and tolerated failures; it is the progress value
	 * and the stage trigger.
	 */
	private int count;

	private ArrayList<Product> productList = new ArrayList<Product>();
	private ArrayList<Voucher> itemsListBeforeUpload;
	private ArrayList<Voucher> itemsListAfterUpload;

	public static boolean printReconcilationReport;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.upload_activity, container, false);
		getActivity().setTitle(getString(R.string.upload_title));
		buildUI(rootView);

		// This report is taken before any upload, so it can be compared with the report taken once
		// the sync ends.
		itemsListBeforeUpload = DatabaseController.getInstance(getActivity()).getVoucherListByProductReport(false);

		callService();
		return rootView;
	}

	private void buildUI(View rootView) {
		progress = (ProgressBar) rootView.findViewById(R.id.upload_progress);
		progress.setProgress(0);
		txtStatus = (TextView) rootView.findViewById(R.id.txt_status);

		btnBack = (Button) rootView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		downloadAsync = new DownloadAsync(this, 2);
	}

	private void callService() {
		uploadAsync = new UploadDataAsync(this, 1);
		txtStatus.setText(getString(R.string.uploading_vouchers));
		uploadAsync.execute(myContext, ServiceConstants.getUploadDataList());
	}

	@Override
	public void onServiceSuccess(Object object, int requestType) {

		// Once the fragment is detached there is no fragment manager, so callbacks that arrive
		// after leaving are ignored.
		if (getFragmentManager() == null) {
			return;
		}

		count++;
		progress.setProgress(count);
		// The product list is loaded on the first callback, which also sets the progress maximum.
		loadProducts();

		if (requestType == 1) {
			// The vouchers of the first upload are marked with 1, and those marked rows are
			// deleted in nextOperation.
			DatabaseController.getInstance(null).updateUploadedVoucher(1, uploadAsync.getVoucherList());
			downloadVouchers();

		} else if (requestType == 2) {

			ArrayList items = (ArrayList) object;
			// A null or empty download result inserts nothing, but it still counts toward
			// completion.
			if (items != null && items.size() > 0)
				DatabaseController.getInstance(getActivity()).insertVoucherData(items);

		}

		// For example, with 3 products: the first upload makes count 1, and the downloads make it
		// 2 to 4. At 4 (3+1) the second upload starts, and its callback makes 5 (3+2), which
		// finishes the sync. With no products, count 1 starts the second upload at once.
		if (productList != null && count == productList.size() + 1) {
			Log.d(TAG, "count == productList.size() + 1 -uploadAsync2.execut----->" + count);
			uploadAsync2 = new UploadDataAsync(this, 3);
			txtStatus.setText(getString(R.string.uploading_vouchers));
			uploadAsync2.execute(myContext, ServiceConstants.getUploadDataList());

		}
		if (productList != null && count == productList.size() + 2) {
			Log.d(TAG, "count == productList.size() + 2 ----->" + count);
			nextOperation();

		}

	}

	@Override
	public void onServiceFailed(ErrorMessageInfo errorMessageInfo) {
		Log.d(TAG, "count = ----->" + count + "---- in ErrorMessageInfo --------------" + errorMessageInfo);
		if (getFragmentManager() == null) {
			return;
		}

		// Counting on failure as well keeps a tolerated failure from stalling the stage triggers.
		count++;
		// these statuses do not stop the synchronization
		if (errorMessageInfo.getStatus().equalsIgnoreCase("3")
				|| errorMessageInfo.getStatus().equalsIgnoreCase("5")
				|| errorMessageInfo.getStatus().equalsIgnoreCase("0"))
		{
			loadProducts();

			// A tolerated failure of the first upload still starts the downloads when products
			// exist.
			if (count == 1 && productList.size() > 0) {

				progress.setProgress(count);
				downloadVouchers();

			} else if (productList != null && count == productList.size() + 1) {

				progress.setProgress(count);
				uploadAsync2 = new UploadDataAsync(this, 3);
				txtStatus.setText(getString(R.string.uploading_vouchers));
				uploadAsync2.execute(myContext, ServiceConstants.getUploadDataList());

			} else {
				// Other tolerated failures go to nextOperation, which finishes the sync only on
				// the final count.
				nextOperation(errorMessageInfo);
			}

		} else {

			// Any other status stops here: the progress bar is hidden, the message and status are
			// shown, and the back button appears.
			progress.setVisibility(View.GONE);
			txtStatus.setText(errorMessageInfo.getMessage() + "(" + errorMessageInfo.getStatus() + ")");
			btnBack.setVisibility(View.VISIBLE);

		}
	}

	private void loadProducts() {
		// An empty product table is queried again on every callback, and the maximum then stays at
		// 2.
		if (productList.size() == 0) {
			productList = DatabaseController.getInstance(getActivity()).getProductList();
			// progress steps: first upload + one download per product + second upload
			progress.setMax(productList.size() + 2);
		}
	}

	private void downloadVouchers() {
		txtStatus.setText(getString(R.string.download_vouchers));
		for (Product product : productList) {
			// Each product gets its own request 2 task; completion is tracked through count, not
			// this field.
			downloadAsync = new DownloadAsync(this, 2);
			downloadAsync.execute(myContext,
					ServiceConstants.getDenominationRequestList("" + product.getProductId(), Untility.getLang(myContext)));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back || v.getId() == R.id.btn_title_bar_back) {
			// popBackStack schedules the pop rather than running it immediately.
			getFragmentManager().popBackStack();
		}
	}

	private void nextOperation(ErrorMessageInfo... errorMessageInfo) {
		// A status 3 or 5 that arrives before all downloads have counted returns without changing
		// the status text.
		if (errorMessageInfo.length > 0 && errorMessageInfo[0] != null
				&& (errorMessageInfo[0].getStatus().equalsIgnoreCase("3")
						|| errorMessageInfo[0].getStatus().equalsIgnoreCase("5")))
		{

			if (productList != null && count < productList.size() + 1) {

				return;
			}
		}
		if (errorMessageInfo.length > 0 && errorMessageInfo[0] != null) {
			txtStatus.setText(errorMessageInfo[0].getMessage() + "\n" + getString(R.string.printing_in_process));
		} else {
			txtStatus.setText(getString(R.string.operation_done) + "\n" + getString(R.string.printing_in_process));
		}
		// runs only once, after the last request
		if (productList != null && count == productList.size() + 2) {
			// Deletes the vouchers that were marked with 1 after the first upload.
			DatabaseController.getInstance(null).deleteUploadedVoucher(1);

			itemsListAfterUpload = DatabaseController.getInstance(getActivity()).getVoucherListByProductReport(false);
			// Subtract the after upload reconciliation report data from before
			// upload list

			for (Voucher itemBeforeUpload : itemsListBeforeUpload) {
				for (Voucher itemAfterUpload : itemsListAfterUpload) {
					if (itemBeforeUpload.getProductName().equals(itemAfterUpload.getProductName())
							&& itemBeforeUpload.getProductValue().equals(itemAfterUpload.getProductValue())) {
						// Rows are matched on product name and value, and only the first match is
						// used. For example, sold 10 before and 4 after gives 6; abs makes the
						// order of subtraction irrelevant. Non-numeric text makes parseInt throw.
						itemBeforeUpload.setSoldVoucher("" + Math.abs(Integer.parseInt(itemBeforeUpload.getSoldVoucher())
								- Integer.parseInt(itemAfterUpload.getSoldVoucher())));
						itemBeforeUpload.setAvailableVoucher(
								"" + Math.abs(Integer.parseInt(itemBeforeUpload.getAvailableVoucher())
										- Integer.parseInt(itemAfterUpload.getAvailableVoucher())));
						break;// No need further iterations
					}
				}

			}

			// The list goes to the report activity through its static field, not the intent; the
			// extra carries the string "true".
			PrintLocaReconciliationReportActivity.dataList = itemsListBeforeUpload;

			Intent intent = new Intent(getActivity(), PrintLocaReconciliationReportActivity.class);
			intent.putExtra("USE_CASHE_DATA_LIST", "true");
			startActivity(intent);

			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
			// The upload screen is popped after the report activity is launched.
			getFragmentManager().popBackStack();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a FragmentActivity.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}
}
