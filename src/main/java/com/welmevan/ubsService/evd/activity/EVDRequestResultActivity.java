/*
 * Shows the outcome message of an EVD request, passed in the "MESSAGE" argument, and offers to
 * start a new operation or return to the menu. Every click first pops the back stack down through
 * entry 1 and then pushes either the vendor flow or EVDMenuActivity. launchVendorsListActivity
 * picks the next screen from the vendor count: with none it only shows a toast, with one it skips
 * the vendor grid and opens that vendor's products, and with more it opens EVDVendorsListActivity.
 */
package com.welmevan.ubsService.evd.activity;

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
import android.widget.Toast;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.Vendor;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import java.util.ArrayList;

public class EVDRequestResultActivity extends Fragment implements View.OnClickListener{

	public static final String TAG = "EVDRequestResultActivity";
	private FragmentActivity myContext;
	private TextView txtResult;

	public EVDRequestResultActivity() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.evd_request_result_activity,container, false);
		myContext.setTitle(getString(R.string.Result));
		buildUI(v);
		callIntent();
		return v;
	}

	private void buildUI(View view) {
		txtResult = (TextView) view.findViewById(R.id.txtResult);
		Button btnStartNewOperation = (Button) view.findViewById(R.id.btnStartNewOperation);
		Button btnMainMenu = (Button) view.findViewById(R.id.btnMainMenu);
		btnMainMenu.setOnClickListener(this);
		btnStartNewOperation.setOnClickListener(this);
	}

	private void callIntent() {
		Bundle bundle = getArguments();
		txtResult.setText(bundle.getString("MESSAGE"));
	}
	
	@Override
	public void onClick(View v) {
		// Example: with a stack of menu(0), vendors(1), products(2), input(3) and result(4),
		// entries 1 to 4 are removed and only entry 0 remains. The stack must hold at least two
		// entries, or getBackStackEntryAt fails. popBackStack is queued rather than run at once,
		// so it takes effect before the transaction committed afterwards.
		getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if(v.getId() == R.id.btnStartNewOperation){
			launchVendorsListActivity();
		}else if(v.getId() == R.id.btnMainMenu){
			EVDMenuActivity newFragment = new EVDMenuActivity();
			myContext.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, newFragment)
					.addToBackStack(EVDMenuActivity.TAG).commit();
		}else if(v.getId() == R.id.btn_title_bar_back){
			EVDMenuActivity newFragment = new EVDMenuActivity();
			myContext.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, newFragment)
					.addToBackStack(EVDMenuActivity.TAG).commit();			
		}
	}
	
	private void launchVendorsListActivity() {
		ArrayList<Vendor> vendors = DatabaseController.getInstance(myContext)
				.getEVDVendorList();
		// The back stack has already been popped by onClick, so with no vendors the user is left
		// on the reduced stack with only a toast.
		if (vendors.size() == 0) {
			Toast.makeText(myContext,
					myContext.getString(R.string.no_data_found),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (vendors.size() == 1) {
			Vendor vendor = vendors.get(0);
			Bundle args = new Bundle();
			// These keys are the ones EVDProductsActivity and the screens after it read.
			args.putString("EVD_SELECTED_VENDOR_ID", vendor.getVendorId() + "");
			args.putString("EVD_SELECTED_VENDOR_NAME",
					vendor.getVendorLatinName() + "");
			Fragment newFragment = new EVDProductsActivity();
			newFragment.setArguments(args);
			myContext.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, newFragment)
					.addToBackStack(EVDProductsActivity.TAG).commit();
		} else {
			// EVDVendorsListActivity loads the vendors itself and reads no arguments, so an empty
			// Bundle is enough.
			Bundle args = new Bundle();
			Fragment newFragment = new EVDVendorsListActivity();
			newFragment.setArguments(args);
			myContext.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, newFragment)
					.addToBackStack(EVDVendorsListActivity.TAG)
					.commit();
		}

	}

	public void onAttach(Activity activity) {
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

}
