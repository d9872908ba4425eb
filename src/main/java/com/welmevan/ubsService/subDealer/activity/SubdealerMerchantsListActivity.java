package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.SubdealerMerchant;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.subDealer.adapters.MerchantListAdapter;
import com.welmevan.ubsService.subDealer.service.SubdealerMerchantsListAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

import java.util.ArrayList;

/**
 * List of the sub-dealer's merchants. Tapping a row opens the transfer or balance-inquiry screen,
 * chosen by the SUB_DEALER_OPERATION_TYPE argument.
 */
public class SubdealerMerchantsListActivity extends ListFragment implements IServiceListener, View.OnClickListener {

    /**
     * The adapter holds this same list, so it is cleared and refilled in place instead of being
     * replaced.
     */
    private ArrayList<SubdealerMerchant> data = new ArrayList<>();

    public static final String TAG = "SubdealerMerchantsListActivity";
    private ProgressBar progressBar;
    private ImageView loading_image;
    private FragmentActivity myContext;
    private ListView list;
    private MerchantListAdapter adapter;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's id is used as the row position, so the adapter must give each
            // clickable view its row index as id.
            int position = v.getId();
            nextActivity(position);
        }
    };

    public SubdealerMerchantsListActivity() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        /** Here we define inflater for subdealer_merchant_list xml file */
        View myView = inflater.inflate(R.layout.subdealer_merchant_list, container, false);
        // myContext is set in onAttach, which runs before onCreateView, so it is available here.
        myContext.setTitle(getString(R.string.sub_dealer_list));

        buildUI(myView);

        /** show the loading animation while the merchants list is loaded */
        SystemOperation.animateIcon(getActivity(), loading_image);
        /** First send data to async then send data to service for get data */
        SubdealerMerchantsListAsync asyncTaskCountries  = new SubdealerMerchantsListAsync(this, 2);
        // The tag 2 passed to the task must match the case in onServiceSuccess, or the loaded list
        // is ignored.
        asyncTaskCountries .execute(myContext, ServiceConstants
                .getSubdealerMerchantsListRequestList(Untility.getLang(myContext)) );


        /** Here we inflate xml layout for return */
        return myView;
    }


    /**
     * this method define our control in activity
     */
    private void buildUI(View v) {

        /** here we get defined control on xml layout by id  */
        list = (ListView) v.findViewById(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                nextActivity(position);

            }
        });

        adapter = new MerchantListAdapter(myContext, data, listener);

        progressBar = (ProgressBar) v.findViewById(R.id.inquiry_progress);
        loading_image = (ImageView) v.findViewById(R.id.loading_image);

        /** each list she has an adapter */
        list.setAdapter(adapter);


    }

    /**
     * this method used to fill our List
     *
     * @param pointsList the loaded merchants
     */
    private void fillData(ArrayList pointsList) {
        // The list instance is kept and a fresh adapter is bound to it on every load.
        data.clear();
        data.addAll(pointsList);
        adapter=null;
        /** Here we create adapter for our list and send data and this class to them to fill list */
        adapter = new MerchantListAdapter(myContext,data,listener);
        /** Set the adapter on the list */
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


    private void nextActivity(int position) {

        /** Here we pass the selected merchant to the next fragment depending on the operation type */
        FragmentManager fragmentManager = myContext.getSupportFragmentManager();

        Bundle bndlanimation = new Bundle();

        // The caller must put SUB_DEALER_OPERATION_TYPE in the arguments. Any value other than the
        // two handled below leaves this screen unchanged.
        String s = getArguments().getString("SUB_DEALER_OPERATION_TYPE");

        bndlanimation.putString("SUB_DEALER_MERCHANT_ID", data.get(position).getMerchantId());
        // No terminal is chosen on this screen, so the terminal key is still sent, with an empty
        // value.
        bndlanimation.putString("SUB_DEALER_MERCHANT_TERMINAL_ID", "");
        bndlanimation.putString("SUB_DEALER_MERCHANT_NAME", data.get(position).getLatinName());


        if (s.equals("SUB_DEALER_TRANSFER")) {
            SubDealerBalanceTransferActivity subDealerBalanceTransferActivity = new SubDealerBalanceTransferActivity();
            subDealerBalanceTransferActivity.setArguments(bndlanimation);
            // Added to the back stack so pressing back returns to this list.
            fragmentManager.beginTransaction().replace(R.id.content_frame, subDealerBalanceTransferActivity)
                    .addToBackStack(SubDealerBalanceTransferActivity.TAG).commit();

        } else if (s.equals("SUB_DEALER_BALANCE_INQUIRY")) {

            MerchantBalanceInquiryActivity merchantBalanceInquiryActivity = new MerchantBalanceInquiryActivity();
            merchantBalanceInquiryActivity.setArguments(bndlanimation);
            fragmentManager.beginTransaction().replace(R.id.content_frame, merchantBalanceInquiryActivity)
                    .addToBackStack(MerchantBalanceInquiryActivity.TAG).commit();

        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_title_bar_back) {
            /** this code invoked when back clicked and used to pop from back stack */
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * in this method hide keypad when start this activity
     */
    @Override
    public void onStart() {
        super.onStart();
        hideKeyboard();
    }

    /**
     * this method used to hide keypad programmatically
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = myContext.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus. Then there is no window token and
        // nothing to hide.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onServiceSuccess(Object result, int requestTag) {

        /** this error check for getFragmentManager method for can guarantee that activity added to this fragment */
        if (this.getFragmentManager() == null)
            return;


        SystemOperation.stopAnimateIcon(myContext, loading_image);
        loading_image.setVisibility(View.GONE);
        // The null check above drops a result that arrives after the fragment is detached, before
        // any view is touched.
        switch (requestTag) {

            case 2:
                fillData((ArrayList) result);
                break;
            default:
                break;
        }

    }

    @Override
    public void onServiceFailed(ErrorMessageInfo errorMessage) {
        /** this error check for getFragmentManager method for can guarantee that activity added to this fragment */
        if (this.getFragmentManager() == null)
            return;


        SystemOperation.stopAnimateIcon(myContext, loading_image);
        loading_image.setVisibility(View.GONE);
        // Shows the status before the message, for example "(404) Not found", then leaves this
        // screen because the list could not load.
        Toast.makeText(myContext, "(" + errorMessage.getStatus() + ") " + errorMessage.getMessage(), Toast.LENGTH_LONG).show();
        try {
            getFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so every later callback can use it. The cast requires the host to be
        // a FragmentActivity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);

    }

}
