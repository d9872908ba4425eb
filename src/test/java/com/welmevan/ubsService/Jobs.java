package com.welmevan.ubsService;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welmevan.ubsService.dataAccess.entity.EVDSetting;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import evoucherserver.EVoucherServer;

/**
 * What the job tests share: the e-voucher server stand-in started in-process on this machine,
 * the app's own server settings pointed at it, a terminal stored as its activation leaves it,
 * and a cashier logged in through LoginActivity.
 */
public final class Jobs {
    public static final int PORT = 18009;
    /** Terminal 5001 of merchant 1001 in the server stand-in's data file. */
    public static final String TERMINAL = "5001", MERCHANT = "1001", SERIAL = "SN100001",
            MASTER_KEY = "0123456789ABCDEF";

    private Jobs() {
    }

    /** Forgets what the app caches in static fields, as a new process would. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(DatabaseController.class, "db", null);
        ReflectionHelpers.setStaticField(Setting.class, "SETTING_INFO", null);
        ReflectionHelpers.setStaticField(VoucherSetting.class, "SETTING_INFO", null);
        ReflectionHelpers.setStaticField(EVDSetting.class, "SETTING_INFO", null);
        ReflectionHelpers.setStaticField(ApplicationClientsVersion.class, "APPLICATION_ID", null);
    }

    /** Starts the server stand-in afresh and points the app's voucher and EVD settings at it. */
    public static Context startServer() throws Exception {
        newProcess();
        EVoucherServer.start(PORT);
        Context context = RuntimeEnvironment.getApplication();
        VoucherSetting voucher = new VoucherSetting();
        voucher.setServerIp("127.0.0.1");
        voucher.setPort(String.valueOf(PORT));
        voucher.setBkserverIp("");
        voucher.setBkport("");
        DatabaseController.getInstance(context).insertUpdateVoucherSetting(voucher, true);
        EVDSetting evd = new EVDSetting();
        evd.setServerIp("127.0.0.1");
        evd.setPort(String.valueOf(PORT));
        evd.setBkserverIp("");
        evd.setBkport("");
        DatabaseController.getInstance(context).insertUpdateEVDSetting(evd, true);
        VoucherSetting.getFreshInstance(context);
        EVDSetting.getFreshInstance(context);
        return context;
    }

    /** Stores terminal 5001's settings as SettingActivity saves them after activation. */
    public static Setting activate(Context context) {
        Setting setting = new Setting();
        setting.setTerminalId(TERMINAL);
        setting.setMerchantId(MERCHANT);
        setting.setTerminalSerial(SERIAL);
        setting.setMasterKey(MASTER_KEY);
        setting.setCode("admin");
        setting.setSiteId("11");
        setting.setIsEVDEnabled(true);
        setting.setIsSubDealer(false);
        setting.setServiceTimeout(10);
        setting.setUserSessionTimeout(60);
        DatabaseController.getInstance(context).insertUpdateSetting(setting);
        return Setting.getFreshInstance(context);
    }

    /** Types the user code and password on the login screen, signs in, and gives the next screen. */
    public static Intent login(String userCode, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_user_code)).setText(userCode);
        ((EditText) login.findViewById(R.id.txt_user_password)).setText(password);
        login.findViewById(R.id.btn_signin).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Runs what AsyncTasks and handlers posted until the main thread is idle. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void stopServer() {
        EVoucherServer.stop();
    }
}
