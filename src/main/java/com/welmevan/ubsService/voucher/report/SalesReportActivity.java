/*
 * Runs a sales report for a chosen date range and lists the results. Touching either date field
 * opens a picker, and the picked date goes to the field that matches the process id, 1 for from
 * and 2 for to. Search validates both fields, shows a non-cancelable progress dialog and runs
 * SalesReportAsync with request type 2, building the request from the two dates and the app
 * language. The IServiceListener callbacks then either load the returned list or show the error
 * and empty it, and both dismiss the dialog. The dates and the current list are saved under
 * FROM_DATE, TO_DATE and LIST and restored in onCreateView.
 */
package com.welmevan.ubsService.voucher.report;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.SalesReport;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.voucher.adapters.SalesReportAdapter;
import com.welmevan.ubsService.voucher.service.SalesReportAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

import java.util.ArrayList;

public class SalesReportActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener,IServiceListener{

	public static final String TAG = SalesReportActivity.class.getSimpleName();


	private ImageButton btnSearch;
	private ProgressDialog progress;
	private EditText txtFromDate,txtToDate;

	private ListView list;
	private SalesReportAsync reportAsync;
	/**
	 * Starts empty so the adapter has a list before any search; fileData replaces this list
	 * instead of adding to it.
	 */
	private ArrayList<SalesReport> data=new ArrayList<SalesReport>();
	private SalesReportAdapter adapter;

	/**
	 * Passes each picked date to setFromToDate together with the id given to the picker.
	 */
	private DatePickerFragmentv4.IDatePickerListener listener = new DatePickerFragmentv4.IDatePickerListener() {
		@Override
		public void setDate(String date, int processId) {
			setFromToDate(date, processId);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.sales_report_list_activity, container, false);

		// setBackground exists from API 16 onward; older devices need the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			view.findViewById(R.id.border_report_table_header_id).setBackground(ApplicationClientsVersion.getReportListHeaderBG(getContext()));
		}else{
			view.findViewById(R.id.border_report_table_header_id).setBackgroundDrawable(ApplicationClientsVersion.getReportListHeaderBG(getContext()));
		}

		buildUI(view);

		// Restores the dates every time, but the list only when one was saved.
		if(savedInstanceState!=null){
			txtFromDate.setText(savedInstanceState.getString("FROM_DATE"));
			txtToDate.setText(savedInstanceState.getString("TO_DATE"));
			ArrayList<SalesReport> saved=savedInstanceState.getParcelableArrayList("LIST");
			if(saved!=null){
				fileData(saved);
			}
		}

		return view;
	}

	private void buildUI(View view){
		list=(ListView)view.findViewById(android.R.id.list);
		list.setOnItemClickListener(this);

		adapter=new SalesReportAdapter(getActivity(), data);

		list.setAdapter(adapter);

		txtFromDate=(EditText)view.findViewById(R.id.txt_from_date);
		txtToDate=(EditText)view.findViewById(R.id.txt_to_date);

		// Focus is turned off so the keyboard never opens, and dates can only arrive through the
		// picker started in onTouch.
		txtFromDate.setOnTouchListener(this);
		txtFromDate.setClickable(false);
		txtFromDate.setFocusable(false);
		txtFromDate.setFocusableInTouchMode(false);

		txtToDate.setOnTouchListener(this);
		txtToDate.setClickable(false);
		txtToDate.setFocusable(false);
		txtToDate.setFocusableInTouchMode(false);


		btnSearch=(ImageButton)view.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);

		// search() replaces this instance with a new one before each run.
		reportAsync=new SalesReportAsync(this,2);

		// A single dialog is reused for every search and is dismissed by the service callbacks.
		progress = new ProgressDialog(getActivity());
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("FROM_DATE", txtFromDate.getText().toString());
		outState.putString("TO_DATE",txtToDate.getText().toString());
		// Saves the same list the adapter shows, because fileData keeps the two in step.
		outState.putParcelableArrayList("LIST",data);
	}

	@Override
	public void onClick(View v) {

		if(v.getId()==R.id.btn_search)
		{
			search();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Reacts only to ACTION_DOWN, so one tap opens one picker. Returning false lets the view
		// handle the event as usual. A view with neither id gets flag 0, which setFromToDate
		// ignores.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int flag = 0;
			if (v.getId() == R.id.txt_from_date)
				flag = 1;
			else if (v.getId() == R.id.txt_to_date)
				flag = 2;
			DatePickerFragmentv4 dateFrg = new DatePickerFragmentv4();
			dateFrg.setListener(listener);
			dateFrg.setProcessId(flag);
			// Shown through the activity's platform fragment manager, not the support one.
			dateFrg.show(getActivity().getFragmentManager(), "datePicker");
		}
		return false;

	}
	private void setFromToDate(String date,int processId) {
		if (processId == 1) {
			txtFromDate.setText(date);
		} else if (processId == 2) {
			txtToDate.setText(date);
		}
	}

	private void search(){
		if(isValidCrit()){
			startProgress();
			// The 2 here must match the requestType that onServiceSuccess checks.
			reportAsync=new SalesReportAsync(this,2);
			reportAsync.execute(getActivity(), ServiceConstants.getSalesReportRequestList(txtFromDate.getText().toString(),txtToDate.getText().toString(), Untility.getLang(getActivity())));
		}
	}

	private boolean isValidCrit(){

		// The && stops at the first failure, so an empty from-date reports only that field and the
		// to-date is not checked.
		return InputValidation.isNotEmptyNumber(txtFromDate, getString(R.string.date_not_available)) && InputValidation.isNotEmptyNumber(txtToDate, getString(R.string.date_not_available)) ;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

	}

	/**
	 * Builds a new adapter over the given list and sets it on the ListView, so the data field, the
	 * adapter and the saved state all refer to the same list.
	 */
	private void fileData(ArrayList<SalesReport> data){
		Log.d(TAG, "List of data ---->" + data);
		this.data=data;
		adapter=new SalesReportAdapter(getActivity(), this.data);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onServiceSuccess(Object result, int requestType) {
		Log.d(TAG, " onServiceSuccess------>" + result);
		// A null fragment manager means the fragment is no longer attached, so the result is
		// dropped without touching views.
		if (getFragmentManager() == null) return;
		// Results with any other request type are ignored, and the dialog stays up for them.
		if(requestType==2)
		{
			fileData((ArrayList<SalesReport>)result);
			progress.dismiss();
		}
	}

	@Override
	public void onServiceFailed(ErrorMessageInfo result) {
		Log.d(TAG, " ErrorMessageInfo------>" + result);
		if (getFragmentManager() == null) return;
		progress.dismiss();
		Toast.makeText(getActivity(), result.getMessage()+"("+result.getStatus()+")", Toast.LENGTH_LONG).show();
		// Clears the previous results so a failed search doesn't leave stale rows on screen.
		this.fileData(new ArrayList<SalesReport>());
	}


	/**
	 * The dialog cannot be cancelled by the user, so it closes only through the service callbacks.
	 */
	public void startProgress() {
		progress.setMessage(getString(R.string.please_wait));
		progress.setProgressStyle(2);
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.show();
		// The thread counts i from 0 to 100 in steps of 5, one step every 200 ms, which is 20
		// steps or about 4 seconds. It never updates the dialog.
		new Thread() {
			@Override
			public void run() {
				int i = 0;
				while (i < 100) {
					try {
						sleep(200);
						i += 5;
					} catch (InterruptedException e) {
						Log.d(TAG, String.valueOf(e.getMessage()));
					}
				}
			}
		}.start();
	}

}
