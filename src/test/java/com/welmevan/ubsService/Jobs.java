package com.welmevan.ubsService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.EVDSetting;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.User;
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.dataAccess.util.Cryptography;
import com.welmevan.ubsService.dataAccess.util.EncryptionUtil;
import com.welmevan.ubsService.voucher.service.USSDService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Function;

import evoucherserver.EVoucherServer;

/**
 * What the job tests share: the e-voucher server stand-in started in-process on this machine,
 * the app's own server settings pointed at it, a terminal stored as its activation leaves it,
 * and a cashier logged in through LoginActivity.
 */
public final class Jobs {
    /** A free port of this machine, chosen once a test run, so that runs side by side don't meet. */
    public static final int PORT = freePort();
    /** Terminal 5001 of merchant 1001 in the server stand-in's data file. */
    public static final String TERMINAL = "5001", MERCHANT = "1001", SERIAL = "SN100001",
            MASTER_KEY = "0123456789ABCDEF";

    private Jobs() {
    }

    private static int freePort() {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets what the app caches in static fields, as a new process would. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(DatabaseController.class, "db", null);
        ReflectionHelpers.setStaticField(Setting.class, "SETTING_INFO", null);
        ReflectionHelpers.setStaticField(VoucherSetting.class, "SETTING_INFO", null);
        ReflectionHelpers.setStaticField(EVDSetting.class, "SETTING_INFO", null);
        ReflectionHelpers.setStaticField(ApplicationClientsVersion.class, "APPLICATION_ID", null);
        ReflectionHelpers.setStaticField(EncryptionUtil.class, "ENCRIPTED_KEY", "");
        ReflectionHelpers.setStaticField(Cryptography.class, "ENCRIPTED_KEY", "");
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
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

    /** Stores another terminal of the data file as activate does, with its sub-dealer flag. */
    public static Setting activate(Context context, String terminal, String merchant, String serial,
                                   String masterKey, boolean subDealer) {
        Setting setting = activate(context);
        setting.setTerminalId(terminal);
        setting.setMerchantId(merchant);
        setting.setTerminalSerial(serial);
        setting.setMasterKey(masterKey);
        setting.setIsSubDealer(subDealer);
        DatabaseController.getInstance(context).insertUpdateSetting(setting);
        return Setting.getFreshInstance(context);
    }

    /** Types the user code and password on a fresh login screen and signs in; gives the screen. */
    public static Activity signIn(String userCode, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_user_code)).setText(userCode);
        ((EditText) login.findViewById(R.id.txt_user_password)).setText(password);
        login.findViewById(R.id.btn_signin).performClick();
        return login;
    }

    /** Signs in as signIn does and gives the next screen (null when the login is refused). */
    public static Intent login(String userCode, String password) {
        Activity login = signIn(userCode, password);
        // Past the permission request that the login screen starts first (it names no class).
        Intent next = shadowOf(login).getNextStartedActivity();
        while (next != null && next.getComponent() == null)
            next = shadowOf(login).getNextStartedActivity();
        return next;
    }

    /** Runs what AsyncTasks and handlers posted until the main thread is idle. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pairs a Bluetooth receipt printer that answers each status query (10 04 02) with 12, ready.
     * Returns the bytes it receives: text and commands, read with toString("ISO-8859-1").
     * Robolectric hands every connection of a test the same socket, which a print job's
     * disconnect closes: call this again before each further print job.
     */
    public static ByteArrayOutputStream printer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Printer");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        socket.setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                received.write(b, off, len);
                if (new String(b, off, len, "ISO-8859-1").contains("\u0010\u0004\u0002")) {
                    socket.getInputStreamFeeder().write(0x12);
                }
            }
        });
        return received;
    }

    /**
     * The admin signs in with a password of his own (set as ResetPasswordActivity stores it),
     * SyncActivity syncs the terminal, and MainActivity opens on the home menu.
     */
    public static MainActivity home(Context context) throws Exception {
        login("admin", "123456");
        User admin = new User();
        admin.setCode("admin");
        admin.setName("admin");
        admin.setPassword("654321");
        DatabaseController.getInstance(context).updateUser(admin);
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, login("admin", "654321")).setup().get();
        return Robolectric.buildActivity(MainActivity.class, started(sync, MainActivity.class.getName())).setup().get();
    }

    /**
     * Waits until the activity has started the screen of this class name or action, passing over
     * others it started before; gives its Intent.
     */
    public static Intent started(Activity from, String what) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; )
                if (what.equals(next.getAction()) || next.getComponent() != null && what.equals(next.getComponent().getClassName()))
                    found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper until done (an AsyncTask's result, say) holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(done.call());
    }

    /** Stores cashier 7 with password 2468, as the users screen adds one. */
    public static void addCashier(Context context) {
        User cashier = new User();
        cashier.setCode("7");
        cashier.setName("Cashier");
        cashier.setPassword("2468");
        DatabaseController.getInstance(context).insertNewUser(cashier);
    }

    /** A sync a minute ago, within a lookup sync time of 15 minutes: login skips SyncActivity. */
    public static void syncedAMinuteAgo(Context context) {
        context.getSharedPreferences("com.welmevan.orangeService", Context.MODE_PRIVATE).edit()
                .putString("LAST_SYNC_TIME", "" + (System.currentTimeMillis() - 60000)).commit();
        Setting setting = Setting.getInstance(context);
        setting.setLookupSyncTime(15);
        DatabaseController.getInstance(context).insertUpdateSetting(setting);
    }

    /** The super user's password of the day, as LoginActivity computes it. */
    public static String superPassword() {
        return ReflectionHelpers.callInstanceMethod(new LoginActivity(), "generateSuperPassword");
    }

    /** The super user signs in with the day's password; MainActivity opens the drawer item's screen. */
    public static MainActivity superMenu(int navItem) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login("super", superPassword())).setup().get();
        drawer(main, navItem);
        return main;
    }

    /** Picks an entry of MainActivity's drawer. */
    public static void drawer(MainActivity main, int navItem) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(navItem, 0);
        idle();
    }

    /** The screen (a fragment) that MainActivity shows in its content frame. */
    public static Fragment screen(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Touches a date field and accepts the date picker as it opens (today). */
    public static void pickToday(View field) {
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The network's USSD reply, as the accessibility service is handed the dialog's window. */
    public static void ussdReply(String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.getText().add(text);
        Robolectric.setupService(USSDService.class).onAccessibilityEvent(event);
    }

    /**
     * Runs a service call made with the listener it is given; waits for what the listener is
     * handed: the result, or the ErrorMessageInfo.
     */
    public static Object call(Function<IServiceListener, AsyncTask<Object, Void, Object>> task, Object... params) throws Exception {
        Object[] answer = new Object[1];
        task.apply(new IServiceListener() {
            @Override
            public void onServiceSuccess(Object result, int identifier) {
                answer[0] = result;
            }

            @Override
            public void onServiceFailed(ErrorMessageInfo error) {
                answer[0] = error;
            }
        }).execute(params);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Draws the screen as shown into <build folder>/<name>.png (target/ in a normal run), where
     * the test resources were put; the test needs @GraphicsMode(NATIVE).
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(new File(Jobs.class.getResource("/com/android/tools/test_config.properties")
                .toURI()).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    public static void stopServer() {
        EVoucherServer.stop();
    }
}
