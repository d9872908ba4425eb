/*
 * Fills a report list with one row per SalesReport, showing its transaction type, date and amount
 * in three columns. Rows are inflated from sales_report_list_item or reused. Each row's border
 * background is set again from ApplicationClientsVersion every time the row is bound.
 */
package com.welmevan.ubsService.voucher.adapters;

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
import com.welmevan.ubsService.dataAccess.entity.SalesReport;

import java.util.ArrayList;

public class SalesReportAdapter extends BaseAdapter
{

    private Activity activity;
    private ArrayList<SalesReport> data;
    private LayoutInflater inflater = null;

    /***
     * Constructor to initialize list view data
     * @param a Activity
     * @param d ArrayList of SalesReport Objects
     */
    public SalesReportAdapter(Activity a, ArrayList<SalesReport> d)
    {
        activity = a;
        data = d;
        // Each instance keeps its own inflater, obtained from the given activity.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return data.size();
    }

    public Object getItem(int position)
    {
        // Returns the boxed position rather than the SalesReport at that position.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * This method is used to manage elements of list
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        // The item is inflated with a null parent, so layout parameters on its root are not
        // applied by the inflater; recycled views skip inflation entirely.
        if (vi == null)
            vi = inflater.inflate(R.layout.sales_report_list_item, null);
        // The background is set on every bind, not only at inflation, so a reused row always
        // carries the drawable returned now.
        LinearLayout linearLayoutDetailBackground = (LinearLayout) vi.findViewById(R.id.border_report_table_id);
        // setBackground exists only from API 16 (Jelly Bean); older devices get the same drawable
        // through the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            linearLayoutDetailBackground.setBackground(ApplicationClientsVersion.getReportListDetailBG(activity));
        else
            linearLayoutDetailBackground.setBackgroundDrawable(ApplicationClientsVersion.getReportListDetailBG(activity));
        // Setting values to UI element of list item
        SalesReport salesReport = data.get(position);
        ((TextView) vi.findViewById(R.id.lbl_cal1)).setText(salesReport.getTransType());
        ((TextView) vi.findViewById(R.id.lbl_cal2)).setText(salesReport.getTransDate());
        ((TextView) vi.findViewById(R.id.lbl_cal3)).setText(salesReport.getTransAmount());
        return vi;
    }
}
