/*
 * Opens SettingActivity's screen from the super user's drawer, with a local server running, the
 * phone-state permission granted and a device id set. It then fills the merchant and terminal
 * fields and presses find and save. The click helper waits for the asynchronous server answer: a
 * filled site id after find, or any toast. The tests check a full activation and its stored key, a
 * save over an existing activation, and the errors for missing fields and an unknown terminal.
 */
package com.welmevan.ubsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.welmevan.ubsService.dataAccess.entity.MerchantInfo;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.voucher.service.MerchantInfoByIdAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The super user activates terminal 5002 (serial SN100002, the device id) on SettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Context context;
    private MainActivity main;

    @Before
    public void openSettings() throws Exception {
        context = Jobs.startServer();
        // Granting READ_PHONE_STATE lets the screen read the device id set on the next line.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("SN100002");
        main = Jobs.superMenu(R.id.nav_setting);
        // Clears toasts raised while the menu opened, so they are not taken for a server answer.
        ShadowToast.reset();
    }

    @After
    public void stop() {
        Jobs.stopServer();
    }

    private EditText field(int id) {
        return main.findViewById(id);
    }

    /** Clicks the button and waits for the server's answer: a filled site id or a toast. */
    private void click(int button) throws Exception {
        // Reset first, otherwise a toast from an earlier click would end the wait at once.
        ShadowToast.reset();
        main.findViewById(button).performClick();
        // Only find fills the site id; for save the wait ends on the result toast alone.
        Jobs.waitFor(() -> (button == R.id.btn_find && field(R.id.txt_site_id).length() > 0)
                || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void activatesTerminalAndStoresItsKey() throws Exception {
        field(R.id.txt_merchant_id).setText("1001");
        field(R.id.txt_terminal_id).setText("5002");
        click(R.id.btn_find);
        // The lookup puts the merchant's name into the user code field.
        assertEquals("Corner Shop", field(R.id.txt_user_code).getText().toString());
        click(R.id.btn_setting_save);
        assertEquals(context.getString(R.string.success_operation), ShadowToast.getTextOfLatestToast());

        // a later start: the stored settings and key pass the server's password check
        Jobs.newProcess();
        Jobs.login("super", Jobs.superPassword());
        Setting setting = Setting.getInstance(context);
        assertEquals("FEDCBA9876543210", setting.getMasterKey());
        // Runs MerchantInfoByIdAsync with a request list built from the stored Setting and "en";
        // the merchant that comes back must be the 1001 typed above.
        Object merchant = Jobs.call(l -> new MerchantInfoByIdAsync(l, 1), context, ServiceConstants.getSettingRequestList(setting, "en"));
        assertEquals("1001", ((MerchantInfo) merchant).getMerchantId());
    }

    @Test
    public void savingWithoutALookupKeepsTheSubDealerFlag() throws Exception {
        Jobs.activate(context, Jobs.TERMINAL, Jobs.MERCHANT, Jobs.SERIAL, Jobs.MASTER_KEY, true);
        // Reopened after activation so the screen is built on the new settings.
        main = Jobs.superMenu(R.id.nav_setting);
        // Saving at once, with no find, must leave the sub-dealer flag as activated.
        click(R.id.btn_setting_save);
        assertEquals(context.getString(R.string.success_operation), ShadowToast.getTextOfLatestToast());
        assertTrue(Setting.getFreshInstance(context).getIsSubDealer());
    }

    @Test
    public void refusesMissingFieldsAndUnknownTerminal() throws Exception {
        // Validation goes field by field: with neither id filled the merchant message comes first,
        // and the terminal message follows once the merchant is filled.
        click(R.id.btn_find);
        assertEquals("Please fill merchant Id", ShadowToast.getTextOfLatestToast());
        field(R.id.txt_merchant_id).setText("1001");
        click(R.id.btn_find);
        assertEquals("Please fill terminal Id", ShadowToast.getTextOfLatestToast());
        field(R.id.txt_terminal_id).setText("9999");
        click(R.id.btn_find);
        // An unknown terminal gives the user/password error toast and leaves the site id empty.
        assertEquals(context.getString(R.string.user_pwd_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals("", field(R.id.txt_site_id).getText().toString());
    }
}
