/*
 * Saves voucher server settings from the super-user menu. The primary address is a port with no
 * listener and the backup is the test server's port. The test checks that VoucherSetting reads
 * back each value, then shows that a balance inquiry from the home menu still gets 1000.000. Only
 * the backup can have answered it.
 */
package com.welmevan.ubsService.voucher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class VoucherSettingActivityTest {

    @After
    public void stop() {
        Jobs.stopServer();
    }

    @Test
    public void savedServersAreCalledNextAndTheBackupAnswersForADeadPrimary() throws Exception {
        Context context = Jobs.startServer();
        Jobs.activate(context);
        int closedPort;
        // Binding to port 0 lets the OS choose a free port; the try block closes the socket at
        // once, leaving a known port with nothing listening, so connections to the primary are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MainActivity superUser = Jobs.superMenu(R.id.nav_home);
        Jobs.screen(superUser).getView().findViewById("SETTING".hashCode()).performClick();
        View screen = Jobs.screen(superUser).getView();
        ((EditText) screen.findViewById(R.id.txt_ip_address)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.txt_port)).setText(String.valueOf(closedPort));
        ((CheckBox) screen.findViewById(R.id.chk_http)).setChecked(true);
        ((EditText) screen.findViewById(R.id.txt_bk_ip_address)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.txt_bk_port)).setText(String.valueOf(Jobs.PORT));
        screen.findViewById(R.id.btn_setting_save).performClick();

        VoucherSetting saved = VoucherSetting.getInstance(context);
        assertEquals(String.valueOf(closedPort), saved.getPort());
        assertTrue(saved.isHttps());
        // Address and port are compared as one string, so a failure shows both.
        assertEquals("127.0.0.1:" + Jobs.PORT, saved.getBkserverIp() + ":" + saved.getBkport());

        MainActivity main = Jobs.home(context);
        Jobs.screen(main).getView().findViewById("Balance_inquiry".hashCode()).performClick();
        TextView balance = Jobs.screen(main).getView().findViewById(R.id.txt_current_balance);
        // A non-empty field can come only from Jobs.PORT, the backup, because the primary's port
        // is closed.
        Jobs.waitFor(() -> balance.getText().length() > 0);
        assertEquals("1000.000", balance.getText().toString());
    }
}
