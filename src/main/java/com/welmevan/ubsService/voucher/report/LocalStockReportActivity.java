/*
 * Fragment that lists voucher stock per product from the local database. onAttach stores the host
 * activity, which onCreateView then uses for the title, the adapter and the database lookup.
 * buildUI binds the list to an adapter over the empty initial list, and fillData replaces both
 * list and adapter with the query result. The title bar back button pops the fragment back stack.
 */
package com.welmevan.ubsService.voucher.report;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.voucher.adapters.LocalStockReportAdapter;

import java.util.ArrayList;

public class LocalStockReportActivity extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {


	public static final String TAG = "LocalStockReportActivity";
	private ArrayList<Voucher> data = new ArrayList<Voucher>();
	private ListView list;
	private LocalStockReportAdapter adapter;
	private FragmentActivity myContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.local_stock_report_list_activity, container,
				false);
		// myContext is set in onAttach, which the fragment lifecycle runs before onCreateView, so
		// it is not null here.
		myContext.setTitle(getString(R.string.stock_report));
		buildUI(view);
		// fillData must run after buildUI because it uses the list view that buildUI looks up.
		fillData();

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {

		String productId = data.get(position).getProductId() + "";

	}

	private void buildUI(View view) {

		list = (ListView) view.findViewById(android.R.id.list);
		list.setOnItemClickListener(this);
		adapter = new LocalStockReportAdapter(myContext, data);
		list.setAdapter(adapter);

	}

	private void fillData() {
		// The query returns a new list object, so the adapter built in buildUI still points at the
		// old empty list; a new adapter is therefore created and set.
		data = DatabaseController.getInstance(myContext)
				.getVoucherListByProductReport(false);

		adapter = new LocalStockReportAdapter(myContext, data);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_title_bar_back) {


			myContext.getSupportFragmentManager().popBackStack();
		
		}


	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a FragmentActivity; the stored reference is used for
		// the title, adapters, database and back stack.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

}
