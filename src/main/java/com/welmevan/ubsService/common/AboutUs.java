/*
 * Shows the about screen with a message, the installed version name, and buttons to update or
 * close. The update button is visible only to the admin or super user. launchNewVersion checks
 * connectivity, starts UpdateApp with the APK link, and shows a spinner that can't be cancelled.
 * closeProgressBar dismisses that spinner and needs launchNewVersion to have created it first.
 */
package com.welmevan.ubsService.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.UpdateApp;
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;

import java.util.Date;

public class AboutUs extends Activity {

	private ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		TextView aboutTextView = (TextView) findViewById(R.id.textView6);
		aboutTextView.setText(ApplicationClientsVersion
				.getAboutScreenMessage(AboutUs.this));
		
		
		// If the package info can't be read, the version text stays as the layout sets it, and the
		// error is only printed.
		try {					
		    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    
		    String versionName = pinfo.versionName;
		    
		    TextView version = ((TextView) findViewById(R.id.versionId));
			
			version.setText("v." + versionName);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Button update = (Button) findViewById(R.id.buttonNewVersion);
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				launchNewVersion();
			}
		});

		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		if (MainActivity.getCashierName(this).equals(MainActivity.getAdminUserCode(this)) || 
				MainActivity.getCashierName(this).equals(MainActivity.getSuperUserCode(this))) {
			update.setVisibility(View.VISIBLE);
		} else {
			update.setVisibility(View.GONE);
		}

		// Records a user event time in the shared Params.lastEvent.
		Params.lastEvent = new Date();
	}

	/**
	 * Takes a View so it can serve as a click handler. It opens the page in whichever app handles
	 * ACTION_VIEW.
	 */
	public void openCompanyURL(View view) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.vendor.example"));
		startActivity(intent);
	}

	public void close() {
		finish();
	}

	/**
	 * This method used to launch new version of application
	 */

	public void launchNewVersion() {
		String apk_url = null;
		try {
			// When offline, nothing is started and no spinner is shown.
			if (!SystemOperation.isOnline(this)) {
				Toast.makeText(this,
						getString(R.string.internet_not_available),
						Toast.LENGTH_LONG).show();
				return;
			}
			UpdateApp updateApp = new UpdateApp(this);
			updateApp.setContext(getApplicationContext());
			VoucherSetting.getInstance(this);
			apk_url = ApplicationClientsVersion.getAPKLink(this);
			updateApp.execute(apk_url);
			progressBar = new ProgressDialog(this);
			// Not cancellable, so it stays up until closeProgressBar is called.
			progressBar.setCancelable(false);
			progressBar.setMessage(getString(R.string.file_downloading));
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.failed_update_version),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * progressBar is null until launchNewVersion gets past its online check.
	 */
	public void closeProgressBar() {
		progressBar.dismiss();
	}
}
