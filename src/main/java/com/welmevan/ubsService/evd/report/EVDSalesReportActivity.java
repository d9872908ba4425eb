/*
 * A fragment that lets the user pick a from date and a to date, validates them, and loads EVD
 * sales report rows into a list through EVDSalesReportAsync. Search opens a progress dialog and
 * runs a new task, and the task reports back through onServiceSuccess or onServiceFailed, which
 * close the dialog and replace the list. The dates and the loaded rows are written to the instance
 * state and restored in onCreateView. onAttach has to run before onCreateView, because the title
 * is set through the activity it stores.
 */
package com.welmevan.ubsService.evd.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.component.DatePickerFragmentv4;
import com.welmevan.ubsService.dataAccess.entity.EVDSalesReport;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.evd.adapters.EVDSalesReportAdapter;
import com.welmevan.ubsService.evd.service.EVDSalesReportAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

import java.util.ArrayList;

public class EVDSalesReportActivity extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener,
		IServiceListener {
	public static final String TAG = "EVDSalesReportActivity";
	private FragmentActivity myContext;
	private ImageButton btnSearch;
	private EditText txtFromDate, txtToDate;
	private ProgressDialog progress;
	private ListView list;
	private EVDSalesReportAdapter adapter;
	private ArrayList<EVDSalesReport> data = new ArrayList<EVDSalesReport>();
	private EVDSalesReportAsync reportAsync;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.evd_sales_report_list_activity,
				container, false);

		View layout = view.findViewById(R.id.border_report_table_header_id);
		if (Build.VERSION.SDK_INT >= 16) {
			layout.setBackground(ApplicationClientsVersion.getReportListHeaderBG(getContext()));
		} else {
			layout.setBackgroundDrawable(ApplicationClientsVersion.getReportListHeaderBG(getContext()));
		}
		// myContext is set in onAttach, which the framework calls before onCreateView.
		myContext.setTitle(getString(R.string.sales_report_report));
		buildUI(view);
		// Restoring runs after buildUI so the fields and the list exist, and the keys match the
		// ones written in onSaveInstanceState.
		if (savedInstanceState != null) {
			txtFromDate.setText(savedInstanceState.getString("FROM_DATE"));
			txtToDate.setText(savedInstanceState.getString("TO_DATE"));
			ArrayList<EVDSalesReport> saved = savedInstanceState.getParcelableArrayList("LIST");
			if (saved != null) {
				fileData(saved);
			}
		}
		return view;
	}

	private void buildUI(View v) {
		list = (ListView) v.findViewById(android.R.id.list);
		list.setOnItemClickListener(this);
		// The adapter wraps the same list held in data; fileData later replaces both the list and
		// the adapter together.
		adapter = new EVDSalesReportAdapter(getActivity(), data);
		list.setAdapter(adapter);

		txtFromDate = (EditText) v.findViewById(R.id.txt_from_date);
		txtToDate = (EditText) v.findViewById(R.id.txt_to_date);

		// Making the date fields non-focusable keeps the keyboard closed, so a touch only reaches
		// onTouch, which opens a date picker.
		txtFromDate.setOnTouchListener(this);
		txtFromDate.setClickable(false);
		txtFromDate.setFocusable(false);
		txtFromDate.setFocusableInTouchMode(false);

		txtToDate.setOnTouchListener(this);
		txtToDate.setClickable(false);
		txtToDate.setFocusable(false);
		txtToDate.setFocusableInTouchMode(false);

		btnSearch = (ImageButton) v.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);

		reportAsync = new EVDSalesReportAsync(this, 2);
		progress = new ProgressDialog(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("FROM_DATE", this.txtFromDate
				.getText().toString());
		outState.putString("TO_DATE", this.txtToDate.getText()
				.toString());
		outState.putParcelableArrayList("LIST", this.data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			search();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// handled stays false, so the touch is not consumed and the field still gets the event
		// after the picker is shown.
		boolean handled = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Maps the touched field to a process id, 1 for the from date and 2 for the to date;
			// any other view gets 0, which setFromToDate ignores.
			int id = v.getId() == R.id.txt_from_date ? 1
					: (v.getId() == R.id.txt_to_date ? 2 : 0);

			DatePickerFragmentv4 datePickerFr = new DatePickerFragmentv4();
			datePickerFr.setListener(listener);
			datePickerFr.setProcessId(id);
			// The picker is shown through the activity's framework FragmentManager, not the
			// support one.
			datePickerFr.show(EVDSalesReportActivity.this.getActivity()
					.getFragmentManager(), "datePicker");
		}
		return handled;
	}

	/**
	 * The picker returns the chosen date with the process id set in onTouch, which decides the
	 * field it fills.
	 */
	private DatePickerFragmentv4.IDatePickerListener listener = new DatePickerFragmentv4.IDatePickerListener() {
		public void setDate(String date, int processId) {
			EVDSalesReportActivity.this.setFromToDate(date, processId);
		}
	};

	private void setFromToDate(String date, int processId) {
		if (processId == 1) { // FROM DATE
			txtFromDate.setText(date);
		} else if (processId == 2) { // TO DATE
			txtToDate.setText(date.toString());
		}
	}

	private void search() {
		if (isValidCrit()) {
			startProgress();
			// A new task is built for every search because an AsyncTask can be executed only once;
			// process id 2 is the value onServiceSuccess checks for.
			reportAsync = new EVDSalesReportAsync(this, 2);
			// The context and a request list built from both dates and the app language are passed
			// to the task as its parameters.
			reportAsync.execute(
					getActivity(),
					ServiceConstants.getEVDSalesReportRequestList(
							txtFromDate.getText().toString(), txtToDate
									.getText().toString(), Untility.getLang(getActivity())));
		}
	}

	private boolean isValidCrit() {
		// && short-circuits, so the to-date field is checked only when the from-date field passes.
		return InputValidation.isNotEmptyNumber(txtFromDate,
				getString(R.string.date_not_available))
				&& InputValidation.isNotEmptyNumber(txtToDate,
				getString(R.string.date_not_available));
	}

	private void fileData(ArrayList<EVDSalesReport> data) {
		Log.d(TAG, "List of data ---->" + data);
		// Replaces the list reference and builds a new adapter on it, so the list view shows the
		// new rows instead of the old list the previous adapter still held.
		this.data = data;
		adapter = new EVDSalesReportAdapter(getActivity(), this.data);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onServiceSuccess(Object result, int processId) {
		Log.d(TAG, " onServiceSuccess------>" + result);
		// Once the fragment is detached, getFragmentManager returns null and the callback returns
		// before touching views or the dialog.
		if (getFragmentManager() == null)
			return;
		// Only process id 2 updates the list and closes the dialog.
		if (processId == 2) {
			fileData((ArrayList<EVDSalesReport>) result);
			progress.dismiss();
		}
	}

	@Override
	public void onServiceFailed(ErrorMessageInfo info) {
		Log.d(TAG, " ErrorMessageInfo------>" + info);
		if (getFragmentManager() == null)
			return;
		progress.dismiss();
		Toast.makeText(getActivity(),
				info.getMessage() + "(" + info.getStatus() + ")",
				Toast.LENGTH_LONG).show();
		// On failure the list is replaced with an empty one, so earlier rows are not left on
		// screen.
		fileData(new ArrayList<EVDSalesReport>());
	}

	public void startProgress() {
		progress.setMessage(getString(R.string.please_wait));
		progress.setProgressStyle(2);
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.show();
		final int totalProgressTime = 100;
		// The thread only sleeps: 20 steps of 200 ms, adding 5 each time up to 100, for about 4
		// seconds. It never updates or closes the dialog; only the service callbacks close it. On
		// an interrupt the message is logged and the step is retried without adding 5.
		final Thread t = new Thread() {
			@Override
			public void run() {
				int jumpTime = 0;
				while (jumpTime < totalProgressTime) {
					try {
						sleep(200);
						jumpTime += 5;
					} catch (InterruptedException e) {
						Log.d(TAG, String.valueOf(e.getMessage()));
					}
				}
			}
		};
		t.start();
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host activity to be a FragmentActivity.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}
}
