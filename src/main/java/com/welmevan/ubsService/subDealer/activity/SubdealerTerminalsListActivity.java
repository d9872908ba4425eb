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
import com.welmevan.ubsService.SubdealerVendorsListActivity;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.SubdealerMerchant;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.subDealer.adapters.MerchantTerminalsListAdapter;
import com.welmevan.ubsService.subDealer.service.SubdealerTerminalsListAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

import java.util.ArrayList;

/**
 * List of a sub-dealer's merchant terminals. Tapping a row always opens the vendors list for that
 * terminal.
 */
public class SubdealerTerminalsListActivity extends ListFragment implements IServiceListener, View.OnClickListener {

    /**
     * The adapter holds this same list, so loads clear and refill it rather than assign a new one.
     */
    private ArrayList<SubdealerMerchant> data = new ArrayList<>();

    public static final String TAG = "SubdealerTerminalsListActivity";
    private ProgressBar progressBar;
    private ImageView loading_image;
    private FragmentActivity myContext;
    private ListView list;
    private MerchantTerminalsListAdapter adapter;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's id is read as the row position, so the adapter must set each
            // clickable view's id to its index.
            int position = v.getId();
            nextActivity(position);
        }
    };

    public SubdealerTerminalsListActivity() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        /** Here we define inflater for subdealer_terminal_list xml file */
        View myView = inflater.inflate(R.layout.subdealer_terminal_list, container, false);
        // myContext comes from onAttach, which always runs before this method.
        myContext.setTitle(getString(R.string.sub_dealer_list));

        buildUI(myView);

        /** show the loading animation while the terminals list is loaded */
        SystemOperation.animateIcon(getActivity(), loading_image);
        /** First send data to async then send data to service for get data */
        SubdealerTerminalsListAsync asyncTaskCountries  = new SubdealerTerminalsListAsync(this, 2);
        // Result tag 2 must match the case handled in onServiceSuccess, or the terminals are never
        // shown.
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

        adapter = new MerchantTerminalsListAdapter(myContext, data, listener);

        progressBar = (ProgressBar) v.findViewById(R.id.inquiry_progress);
        loading_image = (ImageView) v.findViewById(R.id.loading_image);

        /** each list she has an adapter */
        list.setAdapter(adapter);


    }

    /**
     * this method used to fill our List
     *
     * @param pointsList the loaded terminals
     */
    private void fillData(ArrayList pointsList) {
        // The same list instance is kept, and a new adapter is bound to it on every load.
        data.clear();
        data.addAll(pointsList);
        adapter=null;
        /** Here we create adapter for our list and send data and this class to them to fill list */
        adapter = new MerchantTerminalsListAdapter(myContext,data,listener);
        /** Set the adapter on the list */
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


    private void nextActivity(int position) {

        /** Here we pass the selected terminal to the vendors list fragment */
        FragmentManager fragmentManager = myContext.getSupportFragmentManager();

        Bundle bndlanimation = new Bundle();

        // s is read here, but this screen goes to the vendors list whatever its value.
        String s = getArguments().getString("SUB_DEALER_OPERATION_TYPE");

        bndlanimation.putString("SUB_DEALER_MERCHANT_ID", data.get(position).getMerchantId());
        bndlanimation.putString("SUB_DEALER_MERCHANT_TERMINAL_ID", data.get(position).getTerminalId());
        // The shown name joins both names. For example, "Store" and "Store Co" give "Store - Store
        // Co".
        bndlanimation.putString("SUB_DEALER_MERCHANT_NAME", data.get(position).getMerchantName()
                +" - "+ data.get(position).getLatinName());


        SubdealerVendorsListActivity subdealerVendorsListActivity = new SubdealerVendorsListActivity();
        subdealerVendorsListActivity.setArguments(bndlanimation);
        // Kept on the back stack so back returns to the terminals list.
        fragmentManager.beginTransaction().replace(R.id.content_frame, subdealerVendorsListActivity)
                .addToBackStack(SubdealerVendorsListActivity.TAG).commit();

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
        // With no focused view there is no window token, so the keyboard is left alone.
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
        // The null check above drops a result that comes after detach, so views of a detached
        // fragment are not touched.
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
        // The toast shows the status in parentheses before the message, then the fragment pops
        // itself because no list could be loaded.
        Toast.makeText(myContext, "(" + errorMessage.getStatus() + ") " + errorMessage.getMessage(), Toast.LENGTH_LONG).show();
        try {
            getFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onAttach(Activity activity) {
        // Set before super so onCreateView and the callbacks can use it. The host must be a
        // FragmentActivity or the cast fails.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);

    }

}
