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
import com.welmevan.ubsService.dataAccess.entity.Voucher;

import java.util.ArrayList;

/**
 * This class is used to manage elements of the local stock report list
 */
public class LocalStockReportAdapter extends BaseAdapter
{

    private Activity activity;
    private ArrayList<Voucher> data;
    /**
     * Per instance, so each adapter keeps the inflater from its own
     * activity.
     */
    private LayoutInflater inflater = null;

    /***
     * Constructor to initialize list view data
     * @param a Activity
     * @param d ArrayList of Voucher Objects
     */
    public LocalStockReportAdapter(Activity a, ArrayList<Voucher> d)
    {
        // d must not be null, since getCount reads its size.
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return data.size();
    }

    public Object getItem(int position)
    {
        // Returns the position, not the voucher; callers needing the voucher must index their own
        // list.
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
        if (vi == null)
            vi = inflater.inflate(R.layout.local_stock_report_list_item, null);
        // The background is reapplied on every bind, recycled or not, so every row takes its
        // drawable from ApplicationClientsVersion.
        LinearLayout linearLayoutDetailBackground = (LinearLayout) vi.findViewById(R.id.border_report_table_id);
        // setBackground needs API 16; older devices fall back to setBackgroundDrawable with the
        // same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            linearLayoutDetailBackground.setBackground(ApplicationClientsVersion.getReportListDetailBG(activity));
        else
            linearLayoutDetailBackground.setBackgroundDrawable(ApplicationClientsVersion.getReportListDetailBG(activity));
        // Setting values to UI element of list item
        Voucher voucher = data.get(position);
        ((TextView) vi.findViewById(R.id.lbl_cal1)).setText(voucher.getProductName()+" - "+ voucher.getProductValue());
        ((TextView) vi.findViewById(R.id.lbl_cal2)).setText(voucher.getSoldVoucher());
        ((TextView) vi.findViewById(R.id.lbl_cal3)).setText(voucher.getAvailableVoucher());
        return vi;
    }
}
