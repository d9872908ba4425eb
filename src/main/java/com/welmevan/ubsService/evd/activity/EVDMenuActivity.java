/*
 * Builds the voucher main menu as a grid whose buttons depend on the role. The super user gets
 * only SETTING, and any other cashier gets sales, resend last transaction, sales report and
 * balance inquiry. Each button is made from a key string, and the shared listener maps the clicked
 * view id back to that key, then replaces content_frame with the matching fragment and adds it to
 * the back stack. The sales button first looks up vendors and skips the vendor list when exactly
 * one exists.
 */
package com.welmevan.ubsService.evd.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.component.CustomGridViewAdapterItem;
import com.welmevan.ubsService.component.Item;
import com.welmevan.ubsService.component.ItemButton;
import com.welmevan.ubsService.dataAccess.entity.Vendor;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.evd.report.EVDSalesReportActivity;

import java.util.ArrayList;

public final class EVDMenuActivity extends Fragment {

    public static final String TAG = EVDMenuActivity.class.getSimpleName();

    private FragmentActivity myContext;
    private GridView mainServiceList;

    /**
     * Cleared at the start of populateServiceList so items are not duplicated when the view is
     * created again.
     */
    ArrayList<Item> gridArray = new ArrayList<>();
    CustomGridViewAdapterItem customGridAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.evd_main_menu, container, false);
        mainServiceList = (GridView) rootView.findViewById(R.id.menuList);


        myContext.setTitle(getString(R.string.evd));
        // Any exception while building the grid is printed and swallowed, so the view is still
        // returned, possibly with an empty grid.
        try {
            populateServiceList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }


    /**
     * Picks the next screen by vendor count. Zero shows no_data_found, one goes straight to
     * EVDProductsActivity with that vendor's id and Latin name as arguments, and two or more open
     * EVDVendorsListActivity with an empty bundle. The list must not be null, or size() throws.
     */
    private void launchVendorsListActivity() {


        ArrayList<Vendor> list = DatabaseController.getInstance(myContext).getEVDVendorList();

        if (list.size() == 0) {
            Toast.makeText(myContext, myContext.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
            return;
        } else if (list.size() == 1) {
            Vendor vendor = list.get(0);

            Bundle args = new Bundle();
            // Adding "" turns both values into strings; vendor id 7 becomes "7", and a null name
            // becomes "null".
            args.putString("EVD_SELECTED_VENDOR_ID", vendor.getVendorId() + "");
            args.putString("EVD_SELECTED_VENDOR_NAME", vendor.getVendorLatinName() + "");

            Fragment nextFragment = new EVDProductsActivity();
            nextFragment.setArguments(args);

            myContext.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, nextFragment)
                    .addToBackStack(EVDProductsActivity.TAG)
                    .commit();
        } else {
            Bundle args = new Bundle();
            Fragment nextFragment = new EVDVendorsListActivity();
            nextFragment.setArguments(args);

            myContext.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, nextFragment)
                    .addToBackStack(EVDVendorsListActivity.TAG)
                    .commit();

        }
    }

    private void resendLastTransactionActivity() {

        Bundle args = new Bundle();


        Fragment nextFragment = new EVDResendLastTransActivity();
        nextFragment.setArguments(args);

        myContext.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, nextFragment)
                .addToBackStack(EVDResendLastTransActivity.TAG)
                .commit();
    }

    private void salesReportActivity() {
        Bundle args = new Bundle();


        Fragment nextFragment = new EVDSalesReportActivity();
        nextFragment.setArguments(args);

        myContext.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, nextFragment)
                .addToBackStack(EVDSalesReportActivity.TAG)
                .commit();
    }

    private void launchBalanceInquiry() {
        Fragment nextFragment = new EVDBalanceInquiryActivity();

        myContext.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, nextFragment)
                .addToBackStack(EVDBalanceInquiryActivity.TAG)
                .commit();
    }

    private void launchEVDSettingActivity() {
        Fragment nextFragment = new EVDSettingActivity();

        myContext.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, nextFragment)
                .addToBackStack(EVDSettingActivity.TAG)
                .commit();
    }

    // grid buttons carry the hash code of their service key as view id
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Each key here must match the key given to the ItemButton in populateServiceList
            // exactly. If two keys shared a hash code, the first matching branch would win.
            if ("EVD_ORDER".hashCode() == v.getId()) {
                launchVendorsListActivity();

            } else if ("SEND_LAST_EVD_TRANSACTION".hashCode() == v.getId()) {
                resendLastTransactionActivity();
            } else if ("SALES_REPORT".hashCode() == v.getId()) {
                salesReportActivity();
            } else if ("SETTING".hashCode() == v.getId()) {
                launchEVDSettingActivity();
            } else if ("Balance_inquiry".hashCode() == v.getId()) {
                launchBalanceInquiry();
            }

        }
    };

    //method to populate service list
    private void populateServiceList() {

        // No fragment manager means the fragment is not attached, so the grid is left as it is.
        if (getFragmentManager() == null) {
            return;
        }

        gridArray.clear();

        String cashierCode = MainActivity.getCashierName(myContext);
        String supperCode = MainActivity.getSuperUserCode(myContext);

        // Both codes are needed; if either is null the grid stays empty and no adapter is set.
        if (cashierCode == null || supperCode == null) {
            return;
        }


        Resources res = getResources();
        // Items appear in the order added, so a regular cashier sees sales, resend, report and
        // then balance inquiry.
        if (!cashierCode.equals(supperCode)) {
            gridArray.add(new ItemButton(getString(R.string.sales), "EVD_ORDER", R.drawable.evd_orders_90));
            gridArray.add(new ItemButton(getString(R.string.resend_last_sms_transaction), "SEND_LAST_EVD_TRANSACTION", R.drawable.resend_last_trans_blue));
            gridArray.add(new ItemButton(getString(R.string.sales_report_report), "SALES_REPORT", R.drawable.sell_blue));
        }


        // The names are looked up again instead of reusing cashierCode and supperCode, so the
        // setting and balance buttons depend on these fresh lookups.
        if (MainActivity.getCashierName(myContext).equals(MainActivity.getSuperUserCode(myContext))) {
            gridArray.add(new ItemButton(res.getString(R.string.setting), "SETTING", R.drawable.settings_blue));
        }


        if (!MainActivity.getCashierName(myContext).equals(MainActivity.getSuperUserCode(myContext))) {
            gridArray.add(new ItemButton(res.getString(R.string.balance_inquiry), "Balance_inquiry", R.drawable.money_bag_blue));
        }


        // The shared listener is passed to the adapter, which is how grid button clicks reach the
        // hash-code dispatch above.
        customGridAdapter = new CustomGridViewAdapterItem(myContext, R.layout.row_grid_item, gridArray, listener);
        mainServiceList.setAdapter(customGridAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast needs a FragmentActivity host; any other activity type throws
        // ClassCastException here.
        this.myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

}
