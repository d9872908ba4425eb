/*
 * Edits the EVD server connection settings: the address, port and HTTPS flag of a main server and
 * of a backup server. setData fills the fields from the stored EVDSetting, or sets isInsert when
 * none exists so that saving inserts a row instead of updating one. saveSettings builds an
 * EVDSetting from the fields through getData and writes it. On a result of 1 it calls
 * EVDSetting.getFreshInstance and closes the screen. onStart opens LoginActivity when reading the
 * cashier name throws.
 */
package com.welmevan.ubsService.evd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.welmevan.ubsService.LoginActivity;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.EVDSetting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

public class EVDSettingActivity extends Fragment implements View.OnClickListener {

	public static final String TAG = "EVDSettingActivity";
	private EditText txtIpAddress, txtPort, txtBKPort, txtBKIpAddress;
	private CheckBox chkHttps, chkBKHttps;
	private Button btnSave, btnCancel;
	/**
	 * Starts false and becomes true only when no stored setting exists; insertUpdateEVDSetting
	 * uses it to choose between insert and update.
	 */
	private boolean isInsert;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.evd_setting_activity, container, false);
		getActivity().setTitle(getString(R.string.evd_setting));
		buildUI(view);
		setData();
		return view;
		
	}

	private void buildUI(View v) {
		txtIpAddress = (EditText) v.findViewById(R.id.txt_ip_address);
		txtPort = (EditText) v.findViewById(R.id.txt_port);
		chkHttps = (CheckBox) v.findViewById(R.id.chk_http);
		
		// A numeric keyboard is requested for both port fields, but the values are still stored as
		// text.
		txtPort.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtBKIpAddress = (EditText) v.findViewById(R.id.txt_bk_ip_address);
		txtBKPort = (EditText) v.findViewById(R.id.txt_bk_port);
		chkBKHttps = (CheckBox) v.findViewById(R.id.chk_bk_http);
		txtBKPort.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		btnSave = (Button) v.findViewById(R.id.btn_setting_save);
		btnCancel = (Button) v.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	private EVDSetting getData() {
		EVDSetting item = new EVDSetting();
		// Field text is copied as typed, with no checks here; the result code of
		// insertUpdateEVDSetting alone decides whether the save is accepted.
		item.setServerIp(txtIpAddress.getText().toString());
		item.setPort(txtPort.getText().toString());
		item.setHttps(chkHttps.isChecked());
		
		item.setBkserverIp(txtBKIpAddress.getText().toString());
		item.setBkport(txtBKPort.getText().toString());
		item.setBkhttps(chkBKHttps.isChecked());
		return item;
	}

	private void setData() {
		DatabaseController db = DatabaseController.getInstance(getActivity());
		EVDSetting item = db.getEVDSetting();
		if (item != null) {
			txtPort.setText(item.getPort());
			txtIpAddress.setText(item.getServerIp());
			chkHttps.setChecked(item.isHttps() );
			
			txtBKPort.setText(item.getBkport());
			txtBKIpAddress.setText(item.getBkserverIp());
			chkBKHttps.setChecked(item.isBkhttps() );
		} else {
			isInsert = true;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel || v.getId() == R.id.btn_title_bar_back) {
			getFragmentManager().popBackStackImmediate();
		} else if (v.getId() == R.id.btn_setting_save) {
			saveSettings();
		}
	}

	private void saveSettings() {
		DatabaseController db = DatabaseController.getInstance(getActivity());
		int result = db.insertUpdateEVDSetting(getData(), isInsert);
		// Only a result of exactly 1 counts as success; any other value keeps the form open so the
		// user can correct it.
		if (result == 1) {
			Toast.makeText(getActivity(), "Data saved successfully", Toast.LENGTH_LONG).show();
			// Called only after a successful write and before the screen closes.
			EVDSetting.getFreshInstance(getActivity());
			getFragmentManager().popBackStackImmediate();
		} else {
			Toast.makeText(getActivity(), "Please check the input",	Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// An empty cashier name leads to no action; only the exception path starts LoginActivity,
		// and this fragment stays underneath it.
		try {
			// throws when no cashier is logged in, which sends the user to the login screen
			if (MainActivity.cashierName.equals("")) {

			}
		} catch (Exception e) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			e.printStackTrace();
		}

	}
}
