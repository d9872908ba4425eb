/*
 * Asks the server to resend the last EVD transaction as soon as the screen is built, spinning
 * loading_image while the request runs. EVDResendLastTransAsync gets this fragment as its
 * IServiceListener and reports back through onServiceSuccess or onServiceFailed. On success with
 * request type 2 it stops the animation and shows a toast, and on failure it shows the status and
 * message. In both cases it then leaves the screen by popping the back stack.
 */
package com.welmevan.ubsService.evd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmevan.ubsService.MyApplication;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.evd.service.EVDResendLastTransAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

public class EVDResendLastTransActivity extends Fragment implements
		IServiceListener, View.OnClickListener {

	public static final String TAG = "EVDResendLastTransActivity";
	private FragmentActivity myContext;
	private ImageView loading_image;

	public EVDResendLastTransActivity() {
		super();
	}

	/**
	 * Set in onCreateView after the request has started; nothing in this class reads it.
	 */
	public MyApplication context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.evd_resend_last_trans_activity,
				container, false);
		myContext.setTitle(getString(R.string.resend_last_transaction));
		buildUI(v);
		callService();
		context = (MyApplication) myContext.getApplicationContext();
		return v;
	}

	private void buildUI(View view) {
		loading_image = (ImageView) view.findViewById(R.id.loading_image);
	}

	private void callService() {
		SystemOperation.animateIcon(myContext, loading_image);
		// request type 2: resend last transaction
		EVDResendLastTransAsync asyn = new EVDResendLastTransAsync(this,
				2);
		// The request list is built for the language returned by Untility.getLang.
		asyn.execute(myContext,
				ServiceConstants.getSendLastEVDTransRequestList(Untility
						.getLang(myContext)));
	}

	@Override
	public void onServiceSuccess(Object resultObj, int type) {
		// A null fragment manager means the fragment was detached before the result arrived, so
		// the callback returns without touching the view.
		if (getFragmentManager() == null)
			return;
		// Results of any other type are ignored and leave the loading animation running.
		if (type == 2) {
			SystemOperation.stopAnimateIcon(myContext, loading_image);
			loading_image.setVisibility(View.GONE);
			Toast.makeText(getContext(), getString(R.string.success_operation),
					Toast.LENGTH_LONG).show();
			// popBackStackImmediate can throw, for example once the activity's state has been
			// saved, so the exception is caught and printed to keep the async callback from
			// crashing.
			try {
				getFragmentManager().popBackStackImmediate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onServiceFailed(ErrorMessageInfo errorMessageInfo) {
		if (getFragmentManager() == null)
			return;
		// The toast reads "(status) message", putting the server status code before its text.
		Toast.makeText(myContext,
				"(" + errorMessageInfo.getStatus() + ") "
						+ errorMessageInfo.getMessage(), Toast.LENGTH_LONG)
				.show();
		try {
			getFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_bar_back) {
			getFragmentManager().popBackStackImmediate();
		}
	}

	public void onAttach(Activity activity) {
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

}
