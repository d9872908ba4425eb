/*
 * Shows a form for a primary and a backup voucher server, each with an IP address, a port and an
 * HTTPS flag, and saves it through DatabaseController. On creation the form is wired up and then
 * filled from the stored setting. When no setting is stored, the fragment records that the save
 * must insert a new row rather than update one. Save copies the fields into a new VoucherSetting,
 * and only a database result of 1 counts as success; the cached setting is then reloaded and the
 * fragment leaves the back stack. Every start also checks that a cashier is logged in.
 */
package com.welmevan.ubsService.voucher.activity;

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
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

/**
 * This fragment lets the user edit the primary and backup voucher server settings
 */

public class VoucherSettingActivity extends Fragment implements View.OnClickListener
{

    public static final String TAG = "VoucherSettingActivity";
  
    private Button btnSave;
    private Button btnCancel;
    private EditText txtIpAddress;
    private EditText txtPort;
    private CheckBox chkHttps;
    private EditText txtBKIpAddress;
    private EditText txtBKPort;
    private CheckBox chkBKHttps;

    /**
     * Set by setData when no stored setting exists and passed to insertUpdateVoucherSetting, so
     * the first save inserts; it starts false so an existing row is updated.
     */
    private boolean isInsert = false;

    /** onCreateView function of the fragment*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.voucher_setting_activity, viewGroup, false);

        getActivity().setTitle(getString(R.string.voucher_setting));

        // buildUI must run before setData, because setData writes into the EditText and CheckBox
        // fields that buildUI assigns; in the other order those fields would still be null.
        buildUI(rootView);

        setData();

        return rootView;
    }

    /**
     * This function is for initialize ui components of activity
     */
    private void buildUI(View view)
    {
        txtIpAddress = (EditText) view.findViewById(R.id.txt_ip_address);
        txtPort = (EditText) view.findViewById(R.id.txt_port);
        chkHttps = (CheckBox) view.findViewById(R.id.chk_http);

        // Number input only shapes the keyboard; the port is still read and stored as text.
        txtPort.setInputType(InputType.TYPE_CLASS_NUMBER);

        txtBKIpAddress = (EditText) view.findViewById(R.id.txt_bk_ip_address);
        txtBKPort = (EditText) view.findViewById(R.id.txt_bk_port);
        chkBKHttps = (CheckBox) view.findViewById(R.id.chk_bk_http);

        txtBKPort.setInputType(InputType.TYPE_CLASS_NUMBER);


        btnSave = (Button) view.findViewById(R.id.btn_setting_save);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

    }

    /**
     * Copies the six form fields into a new VoucherSetting with no checks of its own, so empty
     * fields are passed on as empty strings.
     */
    private VoucherSetting getData()
    {
        VoucherSetting voucherSetting = new VoucherSetting();

        voucherSetting.setServerIp(txtIpAddress.getText().toString());
        voucherSetting.setPort(txtPort.getText().toString());
        voucherSetting.setHttps(chkHttps.isChecked());
        voucherSetting.setBkserverIp(txtBKIpAddress.getText().toString());
        voucherSetting.setBkport(txtBKPort.getText().toString());
        voucherSetting.setBkhttps(chkBKHttps.isChecked());

        return voucherSetting;
    }

    private void setData()
    {
        VoucherSetting voucherSetting = DatabaseController.getInstance(getActivity()).getVoucherSetting();
        if(voucherSetting != null)
        {
            txtPort.setText(voucherSetting.getPort());
            txtIpAddress.setText(voucherSetting.getServerIp());
            chkHttps.setChecked(voucherSetting.isHttps());
            txtBKPort.setText(voucherSetting.getBkport());
            txtBKIpAddress.setText(voucherSetting.getBkserverIp());
            chkBKHttps.setChecked(voucherSetting.isBkhttps());
        }
        else
        {
            isInsert = true;
        }
    }

    /**
     * This function will handle the onclick event of all UI elements of activity
     */
    @Override
    public void onClick(View view)
    {
        // Cancel and the title bar back button both pop this fragment without saving.
        if(view.getId() == R.id.btn_cancel || view.getId() == R.id.btn_title_bar_back)
        {
            getFragmentManager().popBackStackImmediate();
        }
        else if(view.getId() == R.id.btn_setting_save)
        {
            saveSettings();
        }
    }
    private void saveSettings()
    {

        // Any result other than 1 keeps the user on the form with an error toast.
        if (DatabaseController.getInstance(getActivity()).insertUpdateVoucherSetting(getData(),isInsert) == 1)
        {
            Toast.makeText(getActivity(), "Data saved successfully", Toast.LENGTH_LONG).show();
            //reload the cached voucher setting
            VoucherSetting.getFreshInstance(getActivity());
            getFragmentManager().popBackStackImmediate();


        }
        else
        {
            Toast.makeText(getActivity(), "Please check the input", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();
        try
        {
            // throws when no cashier is logged in, which sends the user back to login
            MainActivity.cashierName.equals("");

        }
        catch (Exception e)
        {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            e.printStackTrace();
        }

    }
}
