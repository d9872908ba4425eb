/*
 * Fragment that shows the outcome of an order: the message, card count, product name and
 * denomination come from arguments, and the currency label comes from ApplicationClientsVersion.
 * Every click first pops the back stack down to its first entry, then, by button, opens the
 * sub-dealer menu, the main voucher menu or the local stock report as a new back-stack entry in
 * content_frame. onAttach must run first so myContext exists for the title and the transactions.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.voucher.activity.MainVoucherMenuActivity;
import com.welmevan.ubsService.voucher.report.LocalStockReportActivity;

import java.util.ArrayList;

public class SubDealerOrderResultActivity extends Fragment implements View.OnClickListener {

    public static final String TAG = SubDealerOrderResultActivity.class.getSimpleName();
    private FragmentActivity myContext;
    private ArrayList<Voucher> data = new ArrayList<>();
    private TextView txtNoofCards;
    private TextView txtDenom;
    private TextView txtService;
    private TextView txtResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.sub_dealer_order_result_activity, container, false);
        myContext.setTitle(getString(R.string.Result));
        buildUI(rootView);
        callIntent();

        return rootView;
    }

    private void buildUI(View view) {
        txtResult = (TextView) view.findViewById(R.id.txtResult);
        txtDenom = (TextView) view.findViewById(R.id.txtDenom);
        txtNoofCards = (TextView) view.findViewById(R.id.txtNoOfCards);
        txtService = (TextView) view.findViewById(R.id.txtService);
        Button btnStartNewOperation = (Button) view.findViewById(R.id.btnStartNewOperation);
        Button btnMainMenu = (Button) view.findViewById(R.id.btnMainMenu);
        // The view with id textView3 gets the currency name that ApplicationClientsVersion returns
        // for this context.
        TextView txtCurrency = (TextView) view.findViewById(R.id.textView3);
        txtCurrency.setText(ApplicationClientsVersion.getCurrencyName(getContext()));
        btnMainMenu.setOnClickListener(this);
        btnStartNewOperation.setOnClickListener(this);
        // The stock report button is wired without keeping a reference; all three buttons share
        // this fragment's onClick.
        view.findViewById(R.id.btnStockReport).setOnClickListener(this);
    }

    private void callIntent() {
        // Keys match those the order flow forwards: numOfCards, productName and cardType (the
        // denomination value), with MESSAGE holding the result text.
        txtResult.setText(getArguments().getString("MESSAGE"));
        txtNoofCards.setText(getArguments().getString("numOfCards"));
        txtService.setText(getArguments().getString("productName"));
        txtDenom.setText(getArguments().getString("cardType"));
    }

    @Override
    public void onClick(View v) {

        // Pops the entry at index 1 and everything above it, leaving only entry 0 before the next
        // screen is added. Example: with entries 0 to 4, entries 1 to 4 go and the new fragment
        // becomes entry 1. At least two entries must exist for index 1 to be read; the pop is
        // queued, ahead of the commit below.
        getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Any other view id still triggers the pop above but opens no new screen.
        if (v.getId() == R.id.btnStartNewOperation) {
            Fragment fragment = new SubDealerMenuActivity();
            myContext.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(SubDealerMenuActivity.TAG)
                    .commit();
        } else if (v.getId() == R.id.btnMainMenu) {
            Fragment fragment = new MainVoucherMenuActivity();
            myContext.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(MainVoucherMenuActivity.TAG)
                    .commit();
        } else if (v.getId() == R.id.btnStockReport) {
            Fragment fragment = new LocalStockReportActivity();
            myContext.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(LocalStockReportActivity.TAG)
                    .commit();

        } else if (v.getId() == R.id.btn_title_bar_back) {
            // The title bar back id leads to the main voucher menu, the same as btnMainMenu, not
            // to the previous screen.
            Fragment fragment = new MainVoucherMenuActivity();
            myContext.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(MainVoucherMenuActivity.TAG)
                    .commit();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }
}
