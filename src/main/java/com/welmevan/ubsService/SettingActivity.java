/*
 * A settings screen, shown as a fragment, for entering merchant and terminal identifiers, fetching
 * the terminal's registration details and saving everything as a Setting. onAttach stores the host
 * activity in myContext, which every other method depends on. onCreateView builds the fields,
 * fills them from the stored Setting and puts a device identifier in the serial field. Find runs a
 * lookup (serviceId 1) that fills the read-only fields and the masterKey. Save then either
 * activates the terminal first (serviceId 2) or writes to the database directly, and afterwards
 * returns to the voucher menu.
 */
package com.welmevan.ubsService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.interfaces.IButtonListener;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.TerminalInfo;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.dataAccess.util.EncryptionUtil;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.voucher.activity.MainVoucherMenuActivity;
import com.welmevan.ubsService.voucher.service.ActivateTerminalAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;
import com.welmevan.ubsService.voucher.service.TerminalInfoForRegistrationAsync;

public class SettingActivity extends Fragment implements View.OnClickListener, IServiceListener, IButtonListener {

    /**
     * Also used as the prefix of every error Toast shown on this screen.
     */
    public static String TAG = "SettingActivity";
    private Button btnSave;
    private Button btnCancel;
    private EditText txtAddress;
    private EditText txtTerminalId;
    private EditText txtPhone;
    private EditText txtPurchaseMode;
    private EditText txtMerchantId;
    private EditText txtSenderPin;
    private EditText txtSenderId;
    private EditText txtSiteId;
    private EditText txtTerminalSerial;
    private EditText txtUserCode;
    private EditText txtVoucherHeader;
    private Button btn_find;
    private CheckBox printImage;
    private CheckBox printFooter;
    private EditText txtServiceTimeout;
    private TextInputLayout txtServiceTimeoutLayout;
    /**
     * Set only when no stored Setting exists at the moment the screen loads.
     */
    private boolean isInsert;
    /**
     * The host activity, captured in onAttach. Every Toast, dialog and database call here uses it,
     * so it must be set before onCreateView runs.
     */
    private FragmentActivity myContext;
    private ProgressDialog progress;
    private EditText txtLookupSyncTime;
    private TextInputLayout txtLookupSyncTimeLayout;
    private EditText txtUserSessionTimeout;
    private TextInputLayout txtUserSessionTimeoutLayout;
    /**
     * These three hold the results of the last terminal lookup (the two flags may also come from
     * the stored Setting), and getData copies them into each Setting it builds. A non-empty
     * masterKey also makes Save activate the terminal before writing.
     */
    private Boolean isSubDealer = false;
    private Boolean isEVDEnabled = false;
    private String masterKey ="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        View rootView = inflater.inflate(R.layout.setting_activity, container, false);
        // A failure in any step shows a Toast naming that step, and the view is still returned, so
        // the screen opens partly filled.
        try {
            myContext.setTitle(getString(R.string.setting));
            buildUI(rootView);
            setData();
            setDeviceId();
        } catch (Exception ex) {
            Toast.makeText(myContext, TAG + " onCreateView - " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    private void buildUI(View rootView) {

        txtAddress = (EditText) rootView.findViewById(R.id.txt_mac_address);
        txtPhone = (EditText) rootView.findViewById(R.id.txt_phone);
        txtVoucherHeader = (EditText) rootView.findViewById(R.id.txt_voucherHeader);
        txtPurchaseMode = (EditText) rootView.findViewById(R.id.txt_purchase_mode);
        printImage = (CheckBox) rootView.findViewById(R.id.printImage);
        printFooter = (CheckBox) rootView.findViewById(R.id.printFooter);
        txtMerchantId = (EditText) rootView.findViewById(R.id.txt_merchant_id);
        txtSenderId = (EditText) rootView.findViewById(R.id.txt_sender_id);
        txtSenderPin = (EditText) rootView.findViewById(R.id.txt_sender_pin);
        txtTerminalSerial = (EditText) rootView.findViewById(R.id.txt_terminal_serial);
        txtSiteId = (EditText) rootView.findViewById(R.id.txt_site_id);
        txtTerminalId = (EditText) rootView.findViewById(R.id.txt_terminal_id);
        // The number-only fields get a numeric keyboard, but getData still parses them with
        // Integer.parseInt and can throw.
        txtTerminalId.setInputType(InputType.TYPE_CLASS_NUMBER);
        btnSave = (Button) rootView.findViewById(R.id.btn_setting_save);
        btn_find = (Button) rootView.findViewById(R.id.btn_find);
        btn_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findAddress();
            }
        });
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        txtUserCode = (EditText) rootView.findViewById(R.id.txt_user_code);
        txtServiceTimeout = (EditText) rootView.findViewById(R.id.txt_timeout);
        txtServiceTimeout.setInputType(InputType.TYPE_CLASS_NUMBER);
        // These defaults (150, 0 and 60) show until setData replaces them with stored values, if a
        // stored Setting exists.
        txtServiceTimeout.setText("150");
        txtServiceTimeoutLayout = (TextInputLayout) rootView.findViewById(R.id.txt_timeout_layout);

        txtLookupSyncTime = (EditText) rootView.findViewById(R.id.txt_lookupSyncTime);
        txtLookupSyncTime.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtLookupSyncTime.setText("0");
        txtLookupSyncTimeLayout = (TextInputLayout) rootView.findViewById(R.id.txt_lookupSyncTime_layout);

        txtUserSessionTimeout = (EditText) rootView.findViewById(R.id.txt_userSessionTimeout);
        txtUserSessionTimeout.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtUserSessionTimeout.setText("60");
        txtUserSessionTimeoutLayout = (TextInputLayout) rootView.findViewById(R.id.txt_userSessionTimeout_layout);

        txtSenderId.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtSenderPin.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtMerchantId.setInputType(InputType.TYPE_CLASS_NUMBER);

        // These fields are filled by the terminal lookup or the device id, not typed by the user.
        InputValidation.setEditable(txtTerminalSerial, false);
        InputValidation.setEditable(txtSiteId, false);
        InputValidation.setEditable(txtAddress, false);
        InputValidation.setEditable(txtPhone, false);
        InputValidation.setEditable(txtPurchaseMode, false);
        InputValidation.setEditable(txtUserCode, false);
        InputValidation.setEditable(txtVoucherHeader, false);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        try {
            // The dialog is created once here and reused by startProgress and the two service
            // callbacks.
            progress = new ProgressDialog(myContext);
        } catch (Exception ex) {
            Toast.makeText(myContext, TAG + " ProgressDialog - " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel || view.getId() == R.id.btn_title_bar_back) {
            close();
        } else if (view.getId() == R.id.btn_setting_save) {
            try {
                saveSettings();
            } catch (NumberFormatException ex) {
                Toast.makeText(myContext, TAG + " saveSettings - " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void close() {
        // Pops every back-stack entry from the first one onwards, then shows
        // MainVoucherMenuActivity in content_frame. getBackStackEntryAt(0) throws if the back
        // stack is empty.
        getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        MainVoucherMenuActivity mainActivity = new MainVoucherMenuActivity();
        FragmentTransaction ft = myContext.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mainActivity)
                .addToBackStack(MainVoucherMenuActivity.TAG);
        ft.commit();
    }

    public void findAddress() {

        Setting settings;
        try {
            // The current field values are read as a Setting. A bad number entry stops the lookup
            // with a Toast before any request is sent.
            settings = getData();
        } catch (NumberFormatException ex) {
            Toast.makeText(myContext, TAG + " findAddress - " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        if (!InputValidation.isNotEmptyString(settings.getMerchantId())) {
            Toast.makeText(myContext, "Please fill merchant Id", Toast.LENGTH_LONG).show();
            return;
        }
        // An empty user code is sent as "user", here and also before activation in saveSettings.
        if (!InputValidation.isNotEmptyString(settings.getCode())) {
            settings.setCode("user");
        }
        if (!InputValidation.isNotEmptyString(settings.getTerminalId())) {
            Toast.makeText(myContext, "Please fill terminal Id", Toast.LENGTH_LONG).show();
            return;
        }
        startProgress();
        // Service id 1 tells onServiceSuccess to treat the result as TerminalInfo. The progress
        // dialog shown just before stays open until a callback dismisses it.
        new TerminalInfoForRegistrationAsync(this, 1).execute(myContext, ServiceConstants.getTerminalInfoForRegistrationList(settings, Untility.getLang(myContext)));

    }

    private void saveSettings() {
        if (!InputValidation.isNotEmptyNumber(txtServiceTimeout, getString(R.string.valid_timeout), txtServiceTimeoutLayout)
                && !InputValidation.isNotEmptyNumber(txtLookupSyncTime, getString(R.string.required_field), txtLookupSyncTimeLayout)
                && !InputValidation.isNotEmptyNumber(txtUserSessionTimeout, getString(R.string.required_field), txtUserSessionTimeoutLayout)) {
            return;
        }
        // A master key exists only after a lookup in this session. In that case the key is handed
        // to EncryptionUtil, the terminal is activated with serviceId 2, and the database write
        // waits for onServiceSuccess. Without a key, the settings are written immediately.
        if(InputValidation.isNotEmptyString(masterKey)){
            Setting settings = getData();
            if (!InputValidation.isNotEmptyString(settings.getCode())) {
                settings.setCode("user");
            }
            EncryptionUtil.setEncriptedKey(masterKey);
            new ActivateTerminalAsync(SettingActivity.this, 2).execute(myContext, ServiceConstants.getActivateTerminalAsyncList(settings, Untility.getLang(myContext)));
        }else{
            saveOnDB();
        }
    }

    private void saveOnDB( ) {
        Setting setting = getData();
        // A return value of 1 counts as success, and only then is Setting.getFreshInstance called.
        // The screen closes in both cases, so after a failed write only the Toast remains.
        long id = DatabaseController.getInstance(myContext).insertUpdateSetting(setting);
        if (id == 1) {
            Toast.makeText(myContext, "" + getString(R.string.success_operation), Toast.LENGTH_LONG).show();
            Setting.getFreshInstance(myContext);
        } else {
            Toast.makeText(myContext, getString(R.string.error_in_system1), Toast.LENGTH_LONG).show();
        }
        close();
    }

    private Setting getData() {
        Setting setting = new Setting();
        setting.setTerminalId(txtTerminalId.getText().toString());
        setting.setMerchantId(txtMerchantId.getText().toString());
        setting.setMacAddress(txtAddress.getText().toString());
        setting.setPhone(txtPhone.getText().toString());
        setting.setPurchaseMode(txtPurchaseMode.getText().toString());
        setting.setSiteId(txtSiteId.getText().toString());
        setting.setCode(txtUserCode.getText().toString());
        setting.setPrintImage(printImage.isChecked());
        setting.setPrintFooter(printFooter.isChecked());
        setting.setIsSubDealer(isSubDealer);
        setting.setIsEVDEnabled(isEVDEnabled);
        // Without a fresh key from a lookup, the key already held by Setting.getInstance is kept,
        // so saving without pressing Find does not drop it.
        if(InputValidation.isNotEmptyString(masterKey)){
            setting.setMasterKey(masterKey);
        }else{
            setting.setMasterKey(Setting.getInstance(getActivity()).getMasterKey());
        }

        setting.setSendersID(txtSenderId.getText().toString());
        setting.setSendersPin(txtSenderPin.getText().toString());
        setting.setVoucherHeader(txtVoucherHeader.getText().toString());
        setting.setTerminalSerial(txtTerminalSerial.getText().toString());
        String time = txtServiceTimeout.getText().toString();
        String lookupSyncTimeStr = txtLookupSyncTime.getText().toString();
        String userSessionTimeoutStr = txtUserSessionTimeout.getText().toString();
        // Empty number fields fall back to 10, 0 and 60, and the fallback is written back into the
        // field. A blank service timeout is therefore saved as 10, not the 150 shown at start. A
        // non-numeric or oversized entry throws NumberFormatException to the caller.
        if (InputValidation.isNotEmptyString(time)) {
            setting.setServiceTimeout(Integer.parseInt(time));
        } else {
            setting.setServiceTimeout(10);
            txtServiceTimeout.setText("10");
        }
        if (InputValidation.isNotEmptyString(lookupSyncTimeStr)) {
            setting.setLookupSyncTime(Integer.parseInt(lookupSyncTimeStr));
        } else {
            setting.setLookupSyncTime(0);
            txtLookupSyncTime.setText("0");
        }
        if (InputValidation.isNotEmptyString(userSessionTimeoutStr)) {
            setting.setUserSessionTimeout(Integer.parseInt(userSessionTimeoutStr));
        } else {
            setting.setUserSessionTimeout(60);
            txtUserSessionTimeout.setText("60");
        }

        return setting;
    }

    private void setData() {
        try {
            Setting setting = DatabaseController.getInstance(myContext).getSetting();
            // A null Setting means nothing has been stored yet, so the defaults from buildUI stay
            // in place.
            if (setting != null) {
                printFooter.setChecked(setting.isPrintFooter());
                printImage.setChecked(setting.isPrintImage());
                txtAddress.setText(setting.getMacAddress());
                txtPhone.setText(setting.getPhone());
                txtPurchaseMode.setText(setting.getPurchaseMode());
                txtMerchantId.setText(setting.getMerchantId());
                txtSiteId.setText(setting.getSiteId());
                txtTerminalId.setText(setting.getTerminalId());
                txtSenderPin.setText(setting.getSendersPin());
                txtSenderId.setText(setting.getSendersID());
                txtUserCode.setText(setting.getCode());
                txtTerminalSerial.setText(setting.getTerminalSerial());
                txtServiceTimeout.setText(setting.getServiceTimeout() + "");
                txtVoucherHeader.setText(setting.getVoucherHeader() + "");
                txtLookupSyncTime.setText(setting.getLookupSyncTime() + "");
                txtUserSessionTimeout.setText(setting.getUserSessionTimeout() + "");
                // The two flags are taken from the stored Setting, so a save without a new lookup
                // writes them back unchanged.
                isEVDEnabled = setting.getIsEVDEnabled();
                isSubDealer = setting.getIsSubDealer();
            } else {
                isInsert = true;
                printImage.setChecked(false);
            }
        } catch (Exception ex) {
            Toast.makeText(myContext, TAG + " setData - " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void setDeviceId() {

        try {
            // The telephony device id is preferred. When it is null, the secure ANDROID_ID is
            // used. If the call throws, for example without the phone-state permission,
            // getUniquePhoneIdentity supplies the value instead.
            TelephonyManager manager = (TelephonyManager) myContext.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            manager.getDeviceId();
            String deviceId = manager.getDeviceId() != null ? manager.getDeviceId()
                    : Settings.Secure.getString(myContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            txtTerminalSerial.setText(deviceId);
        } catch (Exception ex) {
            txtTerminalSerial.setText(getUniquePhoneIdentity());
        }
    }

    public static String getUniquePhoneIdentity() {
        // Pseudo-unique id built from build properties and the device serial
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String serial = null;
        try {
            // Each appended digit is a build property's length modulo 10, so the short id is "35"
            // followed by seven digits. The result is the hashCode of that id and the hashCode of
            // the serial, joined by "-". If reading SERIAL through reflection fails, the text
            // "serial" is hashed instead.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return m_szDevIDShort.hashCode() + "-" + serial.hashCode();
        } catch (Exception e) {
            e.printStackTrace();
            serial = "serial";
        }
        return m_szDevIDShort.hashCode() + "-" + serial.hashCode();
    }

    @Override
    public void onServiceSuccess(Object result, int serviceId) {
        // A null fragment manager means the fragment is no longer attached. A late result is
        // dropped before any view or myContext is used, and the progress dialog is left as it is.
        if (getFragmentManager() == null) {
            return;
        }
        if (result != null) {
            // serviceId 1 is the terminal lookup started by findAddress. serviceId 2 is the
            // activation started by saveSettings, and its success triggers the database write,
            // which also closes the screen.
            if(serviceId == 1){
                TerminalInfo info = (TerminalInfo) result;
                txtSiteId.setText(info.getSiteId());
                txtAddress.setText(info.getAddress());
                txtPhone.setText(info.getPhone());
                txtPurchaseMode.setText(info.getPurchaseMode());
                txtVoucherHeader.setText(info.getVoucherHeader());
                txtUserCode.setText(info.getMerchantName());
                isSubDealer = info.getIsSubDealer();
                isEVDEnabled = info.getIsEVDEnabled();
                masterKey = info.getMasterKey();
            }else if(serviceId == 2){
                saveOnDB();
            }
        }
        // Dismissed for every result that arrives while the fragment is attached, including a null
        // one.
        progress.dismiss();
    }
    @Override
    public void onServiceFailed(ErrorMessageInfo errorMessageInfo) {
        if (getFragmentManager() == null) {
            return;
        }
        // The dialog is closed first so the service's error message stays visible to the user.
        progress.dismiss();
        Toast.makeText(myContext, errorMessageInfo.getMessage(), Toast.LENGTH_LONG).show();
    }

    public void startProgress() {
        // Shows a wait dialog that cannot be cancelled, so it blocks the screen until
        // onServiceSuccess or onServiceFailed dismisses it. Any failure here is only logged, and
        // the request is still sent.
        try {
            progress.setMessage(myContext.getString(R.string.please_wait));
            progress.setProgressStyle(2);
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();
            final Thread progressThread = new Thread() {
                @Override
                public void run() {
                    int progress = 0;
                    while (progress < 100) {
                        try {
                            sleep(200);
                            progress += 5;
                        } catch (InterruptedException e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                }
            };
            progressThread.start();
        } catch (Exception excp) {
            Log.d(TAG, excp.getMessage());
        }
    }

    @Override
    public void handleButtonClick() {
        // Lets the host trigger the same terminal lookup as the Find button, with the same
        // validation.
        findAddress();
    }
    @Override
    public void onResume(){
        super.onResume();
        try {
            // Throws when no cashier is set, which sends the user to the login screen
            MainActivity.cashierName.equals("");
        } catch (Exception ex) {
            // Opens LoginActivity on top of the current screen without finishing the host
            // activity.
            Intent intent = new Intent(myContext, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach runs. If the host is not a FragmentActivity, this cast
        // throws ClassCastException.
        myContext=(FragmentActivity) activity;
        super.onAttach(activity);
    }

}
