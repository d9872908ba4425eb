/*
 * Binds a list of EVDSalesReport rows to list item views, filling three labels per row with the
 * transaction type, date and amount over a background that suits the device's API level. The list
 * is kept as the same reference the caller passed in, so a caller that changes it must call
 * notifyDataSetChanged or set a new adapter.
 */
package com.welmevan.ubsService.evd.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.EVDSalesReport;

import java.util.ArrayList;

public class EVDSalesReportAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<EVDSalesReport> data;
	private LayoutInflater inflater = null;

	public EVDSalesReportAdapter(Activity a, ArrayList<EVDSalesReport>d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the report, so a caller that needs the row must
		// index its own list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Recycled views are reused as they are; new ones are inflated with no parent, so the
		// parent's layout params are not applied.
		if (convertView == null)
			vi = inflater.inflate(R.layout.evd_sales_report_list_item, null);
		
		LinearLayout layout = (LinearLayout) vi.findViewById(R.id.border_report_table_id);
		// setBackground was added in API 16, so older devices fall back to setBackgroundDrawable
		// with the same drawable.
		if (Build.VERSION.SDK_INT >= 16) {
			layout.setBackground(ApplicationClientsVersion.getReportListDetailBG(activity));
		} else {
			layout.setBackgroundDrawable(ApplicationClientsVersion.getReportListDetailBG(activity));
		}

		EVDSalesReport evdSalesRprt = data.get(position);

		// Setting all values in listview
		TextView label = (TextView)vi.findViewById(R.id.lbl_cal1);
		label.setText(evdSalesRprt.getTransType());
		
		TextView label2 = (TextView)vi.findViewById(R.id.lbl_cal2);
		label2.setText(evdSalesRprt.getTransDate());
		
		TextView label3 = (TextView)vi.findViewById(R.id.lbl_cal3);
		label3.setText(evdSalesRprt.getTransAmount());
		return vi;
	}
}
