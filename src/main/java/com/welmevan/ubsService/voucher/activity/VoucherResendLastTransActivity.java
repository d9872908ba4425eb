/*
 * Sends a resend-last-transaction request when the screen is first created and reports the outcome
 * as a toast. callService hides the result panel, starts VoucherResendLastTransAsync with service
 * code 1 and animates the loader. The reply comes back through the IServiceListener callbacks:
 * success shows the message and reveals the panel, and failure shows the status and message and
 * leaves the screen. No reply is saved, so a recreated screen does not send the request again.
 */
package com.welmevan.ubsService.voucher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Message;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.voucher.service.ServiceConstants;
import com.welmevan.ubsService.voucher.service.VoucherResendLastTransAsync;

public class VoucherResendLastTransActivity extends Fragment implements
		IServiceListener, View.OnClickListener {
	public static final String TAG = VoucherResendLastTransActivity.class
			.getSimpleName();
	private FragmentActivity myContext;

	private FrameLayout inquiryFrame;
	private ImageView loading_image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(
				R.layout.evoucher_resend_last_trans_activity, container, false);

		myContext.setTitle(getString(R.string.resend_last_transaction));

		buildUI(rootView);
		// Only on first creation; a recreated fragment (non-null state) does not repeat the
		// resend.
		if (savedInstanceState == null)
			callService();

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved, because the reply is only shown as a toast.
		super.onSaveInstanceState(outState);
	}

	private void buildUI(View rootView) {

		inquiryFrame = (FrameLayout) rootView.findViewById(R.id.panel_inquiry);
		loading_image = (ImageView) rootView.findViewById(R.id.loading_image);
	}

	private void setData(Message message) {

		if (message != null) {
			// A status of "0" shows the order_sent text; any other status shows the server's own
			// message, for example status "5" shows getMessage().
			if (message.getStatus().equalsIgnoreCase("0"))
				Toast.makeText(myContext, getString(R.string.order_sent),
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(myContext, message.getMessage(),
						Toast.LENGTH_LONG).show();
		}
	}

	VoucherResendLastTransAsync voucherResendLastTransasync;

	private void callService() {
		inquiryFrame.setVisibility(View.GONE);
		// Service code 1 is what onServiceSuccess checks, so the two must stay equal.
		voucherResendLastTransasync = new VoucherResendLastTransAsync(this, 1);
		voucherResendLastTransasync.execute(myContext,
				ServiceConstants.getResendLastTransRequestList(Untility
						.getLang(myContext)));
		SystemOperation.animateIcon(myContext, loading_image);

	}

	@Override
	public void onServiceSuccess(Object obj, int serviceCode) {
		// A null fragment manager means the fragment is detached, so the reply is ignored.
		if (getFragmentManager() == null) {
			return;
		}
		if (serviceCode == 1) {
			Message message = (Message) obj;
			setData(message);
			// The loader is hidden and the panel revealed only after the toast has been raised.
			loading_image.setVisibility(View.GONE);
			inquiryFrame.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onServiceFailed(ErrorMessageInfo responseMessage) {
		if (getFragmentManager() == null) {
			return;
		}
		Toast.makeText(myContext,
				"(" + responseMessage.getStatus() + ") "
						+ responseMessage.getMessage(), Toast.LENGTH_LONG)
				.show();
		// On failure the screen closes itself and returns to the previous one. Once the activity
		// state has been saved the pop throws instead, and that is only logged.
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

	@Override
	public void onAttach(Activity activity) {
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}
}
