/*
 * Shows every EVD vendor as a round logo button, dealing the buttons across three columns, and
 * opens the product list of the tapped vendor if it has products. Each button's view id is its
 * index in vendors, and the shared listener turns a click back into a vendor through that index.
 * The vendors list therefore has to stay as it was built until the click. onAttach supplies
 * myContext, which is used for the title, the database and the fragment manager.
 */
package com.welmevan.ubsService.evd.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.component.CircleImageView;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.entity.Vendor;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import java.util.ArrayList;

public class EVDVendorsListActivity extends Fragment {

	public static final String TAG = "EVDVendorsListActivity";
	private FragmentActivity myContext;
	/**
	 * The listener indexes this list by view id, so its order must match the order in which the
	 * buttons were created.
	 */
	private ArrayList<Vendor> vendors;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.evd_vendor_list, container, false);
		myContext.setTitle(getString(R.string.vendors));
		createVendorLayout(view);
		return view;
	}

	private void createVendorLayout(View view) {
		LinearLayout col1Layout = (LinearLayout) view
				.findViewById(R.id.normal_vendors_col1);
		LinearLayout col2Layout = (LinearLayout) view
				.findViewById(R.id.normal_vendors_col2);
		LinearLayout col3Layout = (LinearLayout) view
				.findViewById(R.id.normal_vendors_col3);

		if (vendors != null) {
			vendors.clear();
		}

		vendors = DatabaseController.getInstance(myContext)
				.getEVDVendorList();
		// Vendors are dealt in turn to the three columns. With 7 vendors, col1 gets indexes 0, 3
		// and 6, col2 gets 1 and 4, and col3 gets 2 and 5.
		for (int i = 0; i < vendors.size(); i += 3) {
			// Each logo is loaded at 140 by 140 through SystemOperation.getImage, which is given
			// the "/.UBS/.evdvendors/" folder and a default icon resource.
			Bitmap image = SystemOperation
					.getImage(vendors.get(i).getVendorLogo(),
							"/.UBS/.evdvendors/", this,
							R.drawable.default_prodcut_icon_60, 140, 140);
			col1Layout.addView(createVendorOption(i, image));

			if ((i + 1) < vendors.size()) {
				image = SystemOperation.getImage(vendors.get(i + 1)
						.getVendorLogo(), "/.UBS/.evdvendors/", this,
						R.drawable.default_prodcut_icon_60, 140, 140);
				col2Layout.addView(createVendorOption(i + 1, image));
			}

			if (i + 2 < vendors.size()) {
				image = SystemOperation.getImage(vendors.get(i + 2)
						.getVendorLogo(), "/.UBS/.evdvendors/", this,
						R.drawable.default_prodcut_icon_60, 140, 140);
				col3Layout.addView(createVendorOption(i + 2, image));
			}
		}
	}

	private CircleImageView createVendorOption(int index, Bitmap image) {
		CircleImageView mCIV = new CircleImageView(getActivity()) {
			// The measured size is taken straight from the measure specs, whatever their mode, so
			// the view fills the space its parent offers.
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				setMeasuredDimension(
						MeasureSpec.getSize(widthMeasureSpec),
						MeasureSpec.getSize(heightMeasureSpec));
			}
		};
		mCIV.setImageBitmap(image);
		// The list index becomes the view id, which lets the listener find the vendor again.
		mCIV.setId(index);
		mCIV.setBorderWidth(0);
		mCIV.setBackgroundColor(0);
		mCIV.setPadding(0, 0, 0, 5);
		// 200 by 200 here is in pixels, not density-independent units.
		mCIV.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
		mCIV.setOnClickListener(listener);
		return mCIV;
	}
	
View.OnClickListener listener = new View.OnClickListener() {

	@Override
	public void onClick(View view) {
		// The field vendors is read in this line and the two puts below, before the local list
		// further down hides it.
		String id= "" + vendors.get(view.getId()).getVendorId();
		Log.d(TAG, "V------------"+view.getId());
		FragmentManager fragmentManager = myContext
				.getSupportFragmentManager();
		Bundle arguments = new Bundle();						
		arguments.putString("EVD_SELECTED_VENDOR_ID", vendors.get(view.getId()).getVendorId()+"");
		arguments.putString("EVD_SELECTED_VENDOR_NAME", vendors.get(view.getId()).getVendorLatinName()+"");
		// This local list holds the chosen vendor's products and hides the vendors field for the
		// rest of the method.
		ArrayList<Product> vendors = DatabaseController.getInstance(myContext).getEVDProductList(id);
		// A vendor with a null or empty product list gets a toast and no navigation, so
		// EVDProductsActivity never opens with an empty grid.
		if(vendors != null && vendors.size()!= 0){
			Fragment newFragment = new EVDProductsActivity();
			newFragment.setArguments(arguments);
			fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).addToBackStack(EVDProductsActivity.TAG).commit();
		}else{
			Toast.makeText(getActivity(), R.string.no_product_for_vendor, Toast.LENGTH_LONG).show();
		}		
	}
};

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onAttach(Activity activity) {
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

}
