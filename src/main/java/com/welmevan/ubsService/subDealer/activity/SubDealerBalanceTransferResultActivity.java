/*
 * Final screen of a balance transfer: it shows the MESSAGE argument and offers two ways out. Each
 * click first unwinds the back stack from its second entry, inclusive. It then pushes either the
 * sub-dealer menu or the main voucher menu onto what is left.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.voucher.activity.MainVoucherMenuActivity;

public class SubDealerBalanceTransferResultActivity extends Fragment implements View.OnClickListener {
    public static final String TAG = SubDealerBalanceTransferResultActivity.class.getSimpleName();
    private FragmentActivity myContext;
    private TextView txtResult;

    @Override
    public void onAttach(Activity activity) {
        this.myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.sub_dealer_balance_transfer_result_activity, container, false);
        this.myContext.setTitle(getString(R.string.Result));
        buildUI(view);
        callIntent();
        return view;
    }

    private void buildUI(View v) {
        this.txtResult = (TextView) v.findViewById(R.id.txtResult);
        Button btnStartNewOperation = (Button) v.findViewById(R.id.btnStartNewOperation);
        Button btnMainMenu = (Button) v.findViewById(R.id.btnMainMenu);
        btnMainMenu.setOnClickListener(this);
        btnStartNewOperation.setOnClickListener(this);
    }

    private void callIntent() {
        // A missing MESSAGE key gives null, which the TextView shows as empty text.
        String result = getArguments().getString("MESSAGE");
        this.txtResult.setText(result);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Flag 1 is POP_BACK_STACK_INCLUSIVE, so entry 1 and everything above it, this screen
        // included, are removed. With entries [A, B, C, D] only A is left before the new screen is
        // added. This needs at least two back-stack entries, or getBackStackEntryAt throws.
        getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(1).getId(), 1);
        if (view.getId() == R.id.btnStartNewOperation) {
            SubDealerMenuActivity subDealerMenuActivity = new SubDealerMenuActivity();
            this.myContext.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, subDealerMenuActivity).addToBackStack(SubDealerMenuActivity.TAG).commit();
        } else if (view.getId() == R.id.btnMainMenu) {
            MainVoucherMenuActivity mainVoucherMenu = new MainVoucherMenuActivity();
            this.myContext.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mainVoucherMenu).addToBackStack(MainVoucherMenuActivity.TAG).commit();
        } else if (view.getId() == R.id.btn_title_bar_back) {
            MainVoucherMenuActivity mainVoucherMenu2 = new MainVoucherMenuActivity();
            this.myContext.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mainVoucherMenu2).addToBackStack(MainVoucherMenuActivity.TAG).commit();
        }
    }
}
