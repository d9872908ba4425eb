/*
 * Builds the sub-dealer menu grid and routes each tapped item to the next screen.
 * populateServiceList fills gridArray with ItemButtons, each holding an icon, a label and a key
 * string. It hands them, together with the shared click listener, to CustomGridViewAdapterItem.
 * The listener matches the tapped view's id against each key's hashCode and calls one of four
 * launch methods. Each launch method puts a new fragment into content_frame and adds it to the
 * back stack under that fragment's TAG, so back returns here.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.component.CustomGridViewAdapterItem;
import com.welmevan.ubsService.component.Item;
import com.welmevan.ubsService.component.ItemButton;

import java.util.ArrayList;

/**
 * Sub-dealer main menu. It is a grid of five operations, and each one opens its own screen.
 */
public final class SubDealerMenuActivity extends Fragment {
    public static final String TAG = "SubDealerMenuActivity";


    private GridView mainServiceList;
    CustomGridViewAdapterItem customGridAdapter;
    ArrayList<Item> gridArray = new ArrayList<Item>();
    /**
     * Host activity, set in onAttach; it supplies the title, the adapter context and the support
     * fragment manager used by every launch method.
     */
    private FragmentActivity myContext;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.subdealer_main_menu,
                container, false);

        // Must be found before populateServiceList runs, which attaches the adapter to it.
        mainServiceList = (GridView) rootView.findViewById(R.id.menuList);
        myContext.setTitle(getString(R.string.sub_dealer));
        populateServiceList();
        return rootView;
    }


    /**
     * Both merchant operations open this same list screen; SUB_DEALER_OPERATION_TYPE in its
     * arguments tells it which one was chosen.
     */
    private void launchSubDealerMerchantActivity(String type) {

        Fragment fragment = new SubdealerMerchantsListActivity();

        Bundle bundle = new Bundle();
        bundle.putString("SUB_DEALER_OPERATION_TYPE", type);


        fragment.setArguments(bundle);
        myContext
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(
                        SubdealerMerchantsListActivity.TAG)
                .commit();
    }

    /**
     * Passes the chosen key on as SUB_DEALER_OPERATION_TYPE, the same way the merchant list gets
     * it.
     */
    private void launchCheckBalanceUssdActivity(String type) {

        Fragment fragment = new CheckBalanceUssdActivity();

        Bundle bundle = new Bundle();
        bundle.putString("SUB_DEALER_OPERATION_TYPE", type);


        fragment.setArguments(bundle);
        myContext
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(
                        CheckBalanceUssdActivity.TAG)
                .commit();
    }

    private void launchduSubDealerTransferActivity(String type) {

        Fragment fragment = new SubdealerTransferUssdActivity();

        Bundle bundle = new Bundle();
        bundle.putString("SUB_DEALER_OPERATION_TYPE", type);


        fragment.setArguments(bundle);
        myContext
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(
                        SubdealerTransferUssdActivity.TAG)
                .commit();
    }


    /**
     * The order item opens this terminal list with an empty bundle, so its arguments are non-null
     * but hold no operation type.
     */
    private void launchSubDealerTerminalActivity() {

        Fragment fragment = new SubdealerTerminalsListActivity();

        Bundle bundle = new Bundle();


        fragment.setArguments(bundle);
        myContext
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(
                        SubdealerTerminalsListActivity.TAG)
                .commit();
    }


    private void populateServiceList() {
        // Returns before building the grid when the fragment is not attached.
        if (getFragmentManager() == null)
            return;
        // gridArray is a field that outlives the view, so it is emptied first. Without this, every
        // new view would append the items again.
        gridArray.clear();

        // Three bitmaps are decoded and shared: the merchant icon serves two items, and the
        // transfer icon serves two more.
        Bitmap orderMerchantIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.orders_90);
        Bitmap balanceInquriyMerchantIcon = BitmapFactory.decodeResource(
                getResources(), R.drawable.merchant_90);
        Bitmap balanceTransferMerchantIcon = BitmapFactory.decodeResource(
                getResources(), R.drawable.transfer_balance_90);

        // Items appear in the order they are added. Each key string is also what the listener
        // hashes to tell items apart, so a key changed here must change there too.
        gridArray.add(new ItemButton(orderMerchantIcon, getString(R.string.merchant_transfer),
                "SUB_DEALER_ORDER", R.drawable.orders_90));
        gridArray.add(new ItemButton(balanceInquriyMerchantIcon, getString(R.string.merchant_balance_inquiry),
                "SUB_DEALER_BALANCE_INQUIRY", R.drawable.merchant_90));
        gridArray.add(new ItemButton(balanceTransferMerchantIcon, getString(R.string.balance_transfer),
                "SUB_DEALER_TRANSFER", R.drawable.transfer_balance_90));
        gridArray.add(new ItemButton(balanceInquriyMerchantIcon, getString(R.string.du_check_balance),
                "SUB_DEALER_CHECK_BALANCE_USSD", R.drawable.merchant_90));
        gridArray.add(new ItemButton(balanceTransferMerchantIcon, getString(R.string.du_subdealer_transfer),
                "SUB_DEALER_TRANSFER_USSD", R.drawable.transfer_balance_90));


        // The adapter gets the same listener for every item, which then tells items apart by view
        // id.
        customGridAdapter = new CustomGridViewAdapterItem(myContext,
                R.layout.row_grid_item, gridArray, listener);

        mainServiceList.setAdapter(customGridAdapter);
    }


    /**
     * Created as a field initializer, so it exists before onCreateView hands it to the adapter.
     */
    View.OnClickListener listener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            // Matching works only if the adapter gives each item view the hashCode of its key as
            // its id. The order item opens the terminal list, not the merchant list, and an id
            // that matches no key does nothing.
            if ("SUB_DEALER_ORDER".hashCode() == v.getId()) {
                launchSubDealerTerminalActivity();
            } else if ("SUB_DEALER_BALANCE_INQUIRY".hashCode() == v.getId()) {
                launchSubDealerMerchantActivity("SUB_DEALER_BALANCE_INQUIRY");
            } else if ("SUB_DEALER_TRANSFER".hashCode() == v.getId()) {
                launchSubDealerMerchantActivity("SUB_DEALER_TRANSFER");
            } else if ("SUB_DEALER_TRANSFER_USSD".hashCode() == v.getId()) {
                launchduSubDealerTransferActivity("SUB_DEALER_TRANSFER_USSD");
            } else if ("SUB_DEALER_CHECK_BALANCE_USSD".hashCode() == v.getId()) {
                launchCheckBalanceUssdActivity("SUB_DEALER_CHECK_BALANCE_USSD");
            }
        }
    };

    @Override
    public void onAttach(Activity act) {
        // Set before any view is built; the cast throws if the host is not a FragmentActivity.
        myContext = (FragmentActivity) act;
        super.onAttach(act);
    }

}
