/*
 * Shows the denominations of one voucher product and forwards the chosen one to the next purchase
 * screen. onAttach stores the host activity, and onCreateView reads productName and productId from
 * the arguments to set the title and load rows from DatabaseController. A row or button click
 * writes the value into the shared arguments Bundle as cardType. The next fragment is chosen from
 * the operation type, the SMS viewing flag and the purchase mode.
 */
package com.welmevan.ubsService.voucher.activity;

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
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.dataAccess.entity.Denomination;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.voucher.adapters.ImageCardsListAdapter;

import java.util.ArrayList;

public class DenominationListActivity extends ListFragment implements View.OnClickListener {
	/**
	 * Set in onAttach and used by every UI and navigation step, so it must be assigned before
	 * onCreateView runs.
	 */
	private FragmentActivity myContext;
	public static final String TAG = "DenominationListActivity";
	private ListView list;
	private ImageView scrolldown;
	private ImageCardsListAdapter adapter;
	private ArrayList<Denomination> data = new ArrayList<Denomination>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.evoucher_denom_list_activity, container,false);

		// The arguments must include productName; the product name becomes the activity title.
		myContext.setTitle(getArguments().getString("productName").toString());

		buildUI(view);
		fillData();
		
		return view;
	}

	private void buildUI(View view) {
		list = (ListView) view.findViewById(android.R.id.list);
		scrolldown = (ImageView) view.findViewById(R.id.scrolldown);
        // Row buttons use listener, and whole-row taps use itemListener; both resolve to the same
        // nextActivity call.
        adapter = new ImageCardsListAdapter(myContext,R.layout.common_list_item_image, data, listener);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemListener);
        //scrolling list
        scrolldown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "list.getFirstVisiblePosition()" +list.getFirstVisiblePosition());
				int previousItem = list.getFirstVisiblePosition();
				// Moves the list down one row. For example, first visible position 3 selects row
				// 4.
				list.setSelection(previousItem+1);
			}
		});
    }
    
    private void fillData() {
    	if(data!=null)
    		data.clear();
    	adapter.clear();
    	// The list is replaced with the denominations stored for the productId from the arguments.
    	data = DatabaseController.getInstance(myContext).getDenomDataByProduct(getArguments().getString("productId"));
		// A product with no denominations shows a toast and pops this fragment, returning to the
		// previous screen.
		if(data == null ||data.size()==0){
			Toast.makeText(getActivity(), R.string.no_data_found,Toast.LENGTH_LONG).show();
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			adapter.addAll(data);
			adapter.notifyDataSetChanged();
		}
	}

    View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's id is used as the row index. For example, id 2 reads data.get(2),
			// and its value becomes the cardType string.
			String cardType =""+data.get(Integer.parseInt((v.getId()+""))).getValue();
		
			nextActivity(cardType);
		}
	};
	
	/**
     * AdapterView onItemClickListener
     * */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	String cardType =""+data.get(position).getValue();
		
				nextActivity(cardType);
         }
     };
     
     private void nextActivity(String cardType){
 		// The Bundle from getArguments is modified and handed on, so productId, productName and
 		// cardType all reach the next fragment.
 		Bundle args =getArguments();
 		args.putString("cardType", cardType);
 		// Purchasing always goes straight to choosing the number of cards.
 		if(getArguments().getString("VOCUHER_OPERATION_TYPE").equals("E_VOUCHER_PURCHASING")){


			Fragment fragment = new NumOfCardsActivity();
			fragment.setArguments(args);
			myContext.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
					.addToBackStack(NumOfCardsActivity.TAG).commit();

		}else{
	     	Setting settings = Setting.getInstance(null);

			// The viewing-method screen appears only when SMS viewing is flagged and purchase mode
			// is not OFFLINE_ONLY, compared case-insensitively.
			if(InputValidation.isNotEmptyBoolean(getArguments().getString("VIEWING_METHOD_SMS"))&&(!settings.getPurchaseMode().equalsIgnoreCase("OFFLINE_ONLY")))
			{
				Fragment fragment = new ViewingMethodActivity();
	 			fragment.setArguments(args);
	 			myContext.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
	 					.addToBackStack(ViewingMethodActivity.TAG).commit();
	     		
			}else{
				// Otherwise the printer is preset as the viewing method, so the card-count screen
				// can skip that choice.
				args.putString("VIEWING_METHOD_PRINTER", "true");
				args.putString("SELECTED_VIEWING_METHOD", getString(R.string.printer1));
						Fragment fragment = new NumOfCardsActivity();
 			fragment.setArguments(args);
 			myContext.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(NumOfCardsActivity.TAG).commit();
			}
		}
         }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_bar_back:
			// Pops synchronously, so the previous fragment is shown before onClick returns.
			getFragmentManager().popBackStackImmediate();
			break;

		default:
			break;
		}
	}

    @Override
	public void onStart() {
		super.onStart();
		// Dismisses any keyboard left open by the previous screen each time this fragment starts.
		hideKeyboard();
	}

	private void hideKeyboard(){
		InputMethodManager inputMethodManager = (InputMethodManager)
				myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = myContext.getCurrentFocus();
		// When no view has focus, there is no window token to hide, so nothing happens.
		if (focusedView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onAttach(Activity ac) {
		// The cast assumes the host is a FragmentActivity; any other host throws a
		// ClassCastException here.
		myContext = (FragmentActivity) ac;
		super.onAttach(ac);
	}
}
