/*
 * Fragment that shows the local stock report, reaching its host through getActivity() instead of a
 * stored field. onCreateView inflates the shared report layout and binds the list to an adapter
 * over an empty list. It then sets the table header background and loads the voucher rows per
 * product from the local database, rebinding the list. View clicks are accepted but do nothing.
 */
package com.welmevan.ubsService.voucher.report;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.voucher.adapters.LocalStockReportAdapter;

import java.util.ArrayList;

public class LocalStockReportActivity1 extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {


    public static final String TAG = "LocalStockReportActivity1";
    private ArrayList<Voucher> data = new ArrayList<Voucher>();
    private ListView list;
    private LocalStockReportAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.local_stock_report_list_activity, container,
                false);
        buildUI(view);
        View headerContainer = view.findViewById(R.id.border_report_table_header_id);
        // The header background is taken from ApplicationClientsVersion at run time instead of
        // from the layout resource.
        headerContainer.setBackgroundDrawable(ApplicationClientsVersion.getReportListHeaderBG(getContext()));

        // Runs after buildUI because it calls setAdapter on the list view found there.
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
        adapter = new LocalStockReportAdapter(getActivity(), data);
        list.setAdapter(adapter);

    }

    private void fillData() {
        // The database returns a new list, so a new adapter is built over it; the adapter from
        // buildUI would keep showing the old empty list.
        data = DatabaseController.getInstance(getActivity())
                .getVoucherListByProductReport(false);

        adapter = new LocalStockReportAdapter(getActivity(), data);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }

}
