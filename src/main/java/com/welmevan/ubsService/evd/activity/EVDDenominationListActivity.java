/*
 * Lists the denominations stored locally for the product in the arguments and forwards the chosen
 * value as AMOUNT to EVDConfirmRequestActivity. A choice comes either from a row click, which uses
 * the row position, or from a button inside a row, which uses the button's view id as the index
 * into data, so both rely on data being in adapter order. A null or empty result shows
 * no_data_found and pops this screen. The scrolldown image moves the list down by one row.
 */
package com.welmevan.ubsService.evd.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.Denomination;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.voucher.adapters.ImageCardsListAdapter;

import java.util.ArrayList;

public class EVDDenominationListActivity extends ListFragment implements View.OnClickListener {

    public static final String TAG = EVDDenominationListActivity.class.getSimpleName();

    private FragmentActivity myContext;
    private ListView list;
    private ImageCardsListAdapter adapter;
    private ImageView scrolldown;
    private ArrayList<Denomination> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.evd_denom_list_activity, container, false);
        // productName must be in the arguments or this throws; toString on a String returns the
        // same string.
        myContext.setTitle(getArguments().getString("productName").toString());
        buildUI(rootView);
        fillData();

        return rootView;
    }

    private void buildUI(View rootView) {

        list = (ListView) rootView.findViewById(android.R.id.list);
        scrolldown = ((ImageView) rootView.findViewById(R.id.scrolldown));
        adapter = new ImageCardsListAdapter(myContext, R.layout.common_list_item_image, data, listener);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemListener);
        scrolldown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "list.getFirstVisiblePosition()" + list.getFirstVisiblePosition());


                // Selecting the first visible position plus one shifts the list by one row, e.g.
                // from row 3 to row 4.
                int index = list.getFirstVisiblePosition();
                list.setSelection(index + 1);
            }
        });
    }


    /**
     * Clears the current list and adapter, then replaces data with the list the database returns
     * for productId. Null and empty results both toast no_data_found and pop the back stack,
     * leaving the adapter empty; otherwise the adapter is refilled from the new list.
     */
    private void fillData() {
        if (data != null) {
            data.clear();
        }
        adapter.clear();

        data = DatabaseController.getInstance(myContext).getEVDDenomDataByProduct(getArguments().getString("productId"));

        if (data == null) {
            Toast.makeText(getActivity(), R.string.no_data_found, Toast.LENGTH_LONG).show();
            FragmentManager manager = getActivity().getSupportFragmentManager();
            manager.popBackStack();
            return;
        } else if (data.size() == 0) {
            Toast.makeText(getActivity(), R.string.no_data_found, Toast.LENGTH_LONG).show();
            FragmentManager manager = getActivity().getSupportFragmentManager();
            manager.popBackStack();
            return;
        }
        adapter.addAll(data);
        adapter.notifyDataSetChanged();


    }


    /**
     * The incoming arguments bundle is reused, so every key carried from earlier screens, such as
     * productId and productName, travels on with AMOUNT added. Since the bundle object is shared,
     * AMOUNT also shows up in this fragment's own arguments.
     */
    private void nextActivity( String selectedAmount) {
        Bundle args = getArguments();
        args.putString("AMOUNT", selectedAmount);

        FragmentManager fragmentManager = myContext.getSupportFragmentManager();
        Fragment nextFragment = new EVDConfirmRequestActivity();
        nextFragment.setArguments(args);

        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, nextFragment)
                .addToBackStack(EVDConfirmRequestActivity.TAG)
                .commit();


    }


    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view's id is the index into data, so this picks the right row only when
            // the id equals the row position; id 2 selects data.get(2).
            String selectedAmount = data.get(v.getId()).getValue() + "";

            nextActivity( selectedAmount);


        }
    };

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Adding "" converts the value to its string form before it is put into the bundle.
            String selectedAmount = data.get(position).getValue() + "";

            nextActivity( selectedAmount);

        }
    };


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_bar_back) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = myContext.getCurrentFocus();

        if (view != null)
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }



    @Override
    public void onAttach(Activity activity) {
        // The cast needs a FragmentActivity host; any other activity type throws
        // ClassCastException here.
        this.myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

}
