/*
 * Shows the products of one vendor as a grid of icon buttons and sends a tapped product to the
 * next screen. onAttach stores the host activity in myContext, and onCreateView then uses it for
 * the title, the database lookup and the grid adapter. The vendor comes from the
 * "EVD_SELECTED_VENDOR_ID" argument. The loaded productList is kept so that onClick can match a
 * clicked view's id against product ids. Products whose HAS_DENOMINATION is "true" open the
 * denomination list, and all others open the details input screen.
 */
package com.welmevan.ubsService.evd.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.component.CustomGridViewAdapterItem;
import com.welmevan.ubsService.component.Item;
import com.welmevan.ubsService.component.ItemButton;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import java.util.ArrayList;

public class EVDProductsActivity extends Fragment implements View.OnClickListener {

	public static final String TAG = "EVDProductsActivity";
	private GridView mainServiceList;
	private ArrayList<Item> gridArray = new ArrayList<Item>();
	private FragmentActivity myContext;
	private ArrayList<Product> productList;

	public EVDProductsActivity() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.evd_services_list, container, false);
		myContext.setTitle(getString(R.string.products_menu));
		buildUI(v);
		populateServiceList();
		return v;
	}

	private void buildUI(View view) {
		mainServiceList = (GridView) view.findViewById(R.id.gridview_list);
	}

	private void populateServiceList() {
		// Clearing first keeps a rebuilt view, such as one shown again from the back stack, from
		// doubling the grid items.
		gridArray.clear();
		productList = DatabaseController.getInstance(myContext)
				.getEVDProductList(getArguments().getString("EVD_SELECTED_VENDOR_ID"));
		for (Product prodcut : productList) {
			Bitmap bitmap = SystemOperation.getImage(prodcut.getLogUrl(),"/.UBS/.evdproducts/",this, R.drawable.default_prodcut_icon_90,100,100);
			BitmapDrawable iconImage = new BitmapDrawable(getResources(), bitmap);
			// callNextActivity later compares a clicked view's id with getProductId, so the
			// product id given to each item is the value that has to lead back to its product.
			gridArray.add(new ItemButton(bitmap, prodcut.getProductLatinDesc(),prodcut.getProductId()+"", 0, iconImage));
		}
		
		CustomGridViewAdapterItem customGridAdapter = new CustomGridViewAdapterItem(
				myContext, R.layout.row_grid_item, gridArray, this,false);
		mainServiceList.setAdapter(customGridAdapter);
	}

	public void onClick(View v) {
		int buttonNumber = v.getId();
		// Runs on every click, including the title bar back button; a view id that equals no
		// product id just falls through the loop with no navigation.
		callNextActivity(buttonNumber);
		if(v.getId() == R.id.btn_title_bar_back ){
			getFragmentManager().popBackStackImmediate();
		}
	}
	
	private void callNextActivity(int buttonNumber) {
		Fragment newFragment = null;
		// The same Bundle this fragment received is reused, so the vendor id and name travel on to
		// the next screen along with the product keys added below.
		Bundle args = getArguments();
		for (Product product : productList) {
			if(product.getProductId()==buttonNumber){
				args.putString("productId", product.getProductId()+"");
				args.putString("productName", product.getProductLatinDesc());
				args.putString("HAS_DENOMINATION",product.getHasDenomination());
				// The comparison is exact and case-sensitive: only the string "true" picks the
				// denomination list, and values such as "TRUE" or "false" open
				// EVDDetailsInputActivity.
				if(!product.getHasDenomination().equals("true")){
					newFragment = new EVDDetailsInputActivity();				
					newFragment.setArguments(args);
					myContext.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.content_frame, newFragment)
							.addToBackStack(EVDDetailsInputActivity.TAG).commit();
				}else {
					newFragment = new EVDDenominationListActivity();
					newFragment.setArguments(args);
					myContext.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.content_frame, newFragment)
							.addToBackStack(EVDDenominationListActivity.TAG).commit();
				}
				// Stops at the first product with a matching id, so a duplicate id later in the
				// list is never used.
				break;
			}
		}
	}

	public void onAttach(Activity activity) {
		// The cast requires the host to be a FragmentActivity, because the support fragment
		// manager and setTitle are called on it.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}
}
