/*
 * ListFragment that lists the denominations of the chosen product and, on selection, opens
 * SubDealerNumOfCardsActivity with that denomination value as cardType. fillData loads
 * denominations for the productId argument through DatabaseController into data and the
 * ImageCardsListAdapter; with no rows it shows a toast and pops itself off the back stack.
 * Selection comes from a row click (by position) or from the adapter's listener (by view id), and
 * both index into data, so data and the adapter's rows must keep the same order. The scroll-down
 * image moves the list one row, and onStart hides the soft keyboard.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

public class SubDelearDenominationListActivity extends ListFragment implements View.OnClickListener {

    public static final String TAG = SubDelearDenominationListActivity.class.getSimpleName();
    private FragmentActivity myContext;
    private ListView list;
    private ImageCardsListAdapter adapter;
    /**
     * fillData clears this list and then replaces it with the database result, so clicks index
     * into the list that was last loaded, not the instance first given to the adapter.
     */
    private ArrayList<Denomination> data = new ArrayList<>();
    private ImageView scrolldown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.subdealer_denom_list, container, false);
        String productName = getArguments().getString("productName");
        // productName must be in the arguments, since toString is called on it.
        myContext.setTitle(productName.toString());
        buildUI(view);
        fillData();
        return view;
    }

    private void buildUI(View view) {
        // android.R.id.list is the id ListFragment looks for in the inflated layout.
        list = (ListView) view.findViewById(android.R.id.list);
        scrolldown = (ImageView) view.findViewById(R.id.scrolldown);
        adapter = new ImageCardsListAdapter(myContext, R.layout.common_list_item_image, data, listener);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemListener);
        scrolldown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "list.getFirstVisiblePosition()" + list.getFirstVisiblePosition());
                // Selecting the row after the first visible one scrolls by one row per tap; for
                // example, first visible row 3 selects row 4.
                int pos = list.getFirstVisiblePosition();
                list.setSelection(pos + 1);

            }
        });

    }

    private void fillData() {

        // The adapter is cleared whatever data holds, so a repeat call never shows stale rows.
        if (data != null)
            data.clear();
        adapter.clear();

        DatabaseController controller = DatabaseController.getInstance(myContext);
        // productId must be present in the arguments, since toString is called on it.
        data = controller.getDenomDataByProduct(getArguments().getString("productId").toString());
        // With no denominations, the user gets a toast and this screen is popped, returning to the
        // product grid; return skips filling the adapter.
        if (data == null || data.size() == 0) {
            Toast.makeText(getActivity(), R.string.no_data_found, Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStack();
            return;

        }

        adapter.addAll(data);
        adapter.notifyDataSetChanged();

    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Position is the clicked row, used directly as the index into data; the value's
            // string form becomes cardType.
            String cardType = "" + data.get(position).getValue();
            nextActivity(cardType);
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The clicked view's id is used as the index into data, so the adapter has to set each
            // view's id to its row position.
            String cardType = "" + data.get(v.getId()).getValue();
            nextActivity(cardType);

        }
    };

    private void nextActivity(String cardType) {


        // Forwards cardType, product and viewing-method keys, merchant and vendor keys;
        // SELECTED_VIEWING_METHOD and the delivery address are not set here.
        Bundle bundle = new Bundle();
        bundle.putString("cardType", cardType);
        bundle.putString("productName", getArguments().getString("productName"));
        bundle.putString("productId", getArguments().getString("productId"));
        bundle.putString("VIEWING_METHOD_SMS", getArguments().getString("VIEWING_METHOD_SMS"));
        bundle.putString("VIEWING_METHOD_PRINTER", getArguments().getString("VIEWING_METHOD_PRINTER"));
        bundle.putString("SUB_DEALER_MERCHANT_ID", getArguments().getString("SUB_DEALER_MERCHANT_ID"));
        bundle.putString("SUB_DEALER_MERCHANT_TERMINAL_ID", getArguments().getString("SUB_DEALER_MERCHANT_TERMINAL_ID"));
        bundle.putString("SUB_DEALER_MERCHANT_NAME", getArguments().getString("SUB_DEALER_MERCHANT_NAME"));
        bundle.putString("VOCUHER_SELECTED_VENDOR", getArguments().getString("VOCUHER_SELECTED_VENDOR"));
        bundle.putString("VOCUHER_SELECTED_VENDOR_NAME", getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));

        Fragment fragment = new SubDealerNumOfCardsActivity();
        fragment.setArguments(bundle);
        myContext.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(SubDealerNumOfCardsActivity.TAG)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar back id is handled, popping this screen at once.
        if (v.getId() == R.id.btn_title_bar_back) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, after the view is created.
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // only hide when some view has focus
        View view = myContext.getCurrentFocus();
        if (view != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown by explicit request open.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity; buildUI, fillData and nextActivity all use it
        // through myContext.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }
}
