/*
 * Drives the top-up screen from the home menu through to the dialled USSD code. With no sender ID
 * and PIN stored, pressing send only shows the pls_check_device_setting toast and starts no
 * activity. Once both are written to SQLite and the setting is reloaded, the same press starts
 * USSDService and a call intent built from the stored and typed values. A reply passed to
 * Jobs.ussdReply then appears in the output field of the same screen.
 */
package com.welmevan.ubsService.voucher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.voucher.service.USSDService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// A screen tall enough for the home menu's last tile, the top-up, to be laid out.
@Config(qualifiers = "h900dp")
public class TopupUssdActivityTest {

    @After
    public void stop() {
        // JUnit runs this after the test, whether it passed or failed, so the server started
        // inside the test does not outlive it.
        Jobs.stopServer();
    }

    @Test
    public void dialsTheTopUpCodeAndShowsTheNetworksReply() throws Exception {
        Context context = Jobs.startServer();
        Jobs.activate(context);
        MainActivity main = Jobs.home(context);
        // Home tiles are looked up by the hash code of their key string, which the menu uses as
        // the view id.
        Jobs.screen(main).getView().findViewById("DIRECT_TOPUP".hashCode()).performClick();
        Jobs.idle();
        // The view is fetched again, because the click replaced the screen shown in main.
        View screen = Jobs.screen(main).getView();
        ((EditText) screen.findViewById(R.id.txt_amount)).setText("10");
        ((EditText) screen.findViewById(R.id.txt_target_number)).setText("0791234567");

        // Drops activities started earlier, so the null check below sees only what this first
        // press started.
        shadowOf(main).clearNextStartedActivities();
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals(main.getString(R.string.pls_check_device_setting), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // the sender's ID and PIN, as SettingActivity stores them
        Setting setting = Setting.getInstance(context);
        setting.setSendersID("4455");
        setting.setSendersPin("9876");
        DatabaseController.getInstance(context).insertUpdateSetting(setting);
        // Rereads the setting after the save, so the next press sees the new ID and PIN.
        Setting.getFreshInstance(context);
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals(USSDService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // Traced from the values above: the prefix, then 4455 and 9876 from the setting, then 10
        // and 0791234567 as typed, the target number a second time, and %23, the URL-encoded #.
        assertEquals("tel:*139*100*4455*9876*1*10*0791234567*0791234567%23", dial.getDataString());

        Jobs.ussdReply("Top-up of 10 to 0791234567 done");
        assertEquals("Top-up of 10 to 0791234567 done",
                ((TextView) screen.findViewById(R.id.txt_output)).getText().toString());
    }
}
