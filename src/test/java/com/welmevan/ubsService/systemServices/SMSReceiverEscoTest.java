package com.welmevan.ubsService.systemServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** In the ESCO build an EVD SMS from the configured sender is printed as a receipt. */
@RunWith(RobolectricTestRunner.class)
public class SMSReceiverEscoTest {
    private static final String SMS = "Alpha Top-up 5 successfully received. HRN 4455667788. "
            + "Serial 123456 (Expiry 31/12/2027). Retailer 5001. Transaction 9001";
    private Context context;
    private ByteArrayOutputStream printer;

    @Before
    public void setUp() throws Exception {
        Jobs.newProcess();
        context = RuntimeEnvironment.getApplication();
        // the terminal as sync leaves it: EVD on, the SMS sender of its terminal info
        Setting setting = Jobs.activate(context);
        setting.setMacAddress("12 Main Street");
        setting.setEVDSMSSender("EVDINFO");
        DatabaseController.getInstance(context).insertUpdateSetting(setting);
        Jobs.newProcess();
        printer = Jobs.printer();
    }

    /** GSM 7-bit packing of ASCII letters, digits and the punctuation used here. */
    private static byte[] pack(String text) {
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7, c = text.charAt(i);
            packed[bit / 8] |= c << (bit % 8);
            if (bit % 8 > 1)
                packed[bit / 8 + 1] |= c >> (8 - bit % 8);
        }
        return packed;
    }

    /** Android's SMS_RECEIVED broadcast of one SMS-DELIVER PDU from an alphanumeric sender. */
    private void receive(String sender, String text) {
        byte[] address = pack(sender), body = pack(text);
        byte[] pdu = new byte[4 + address.length + 10 + body.length];
        int i = 0;
        pdu[i++] = 0; // no service centre address
        pdu[i++] = 0x04; // SMS-DELIVER
        pdu[i++] = (byte) ((sender.length() * 7 + 3) / 4); // semi-octets of the address
        pdu[i++] = (byte) 0xD0; // alphanumeric address
        System.arraycopy(address, 0, pdu, i, address.length);
        i += address.length + 2; // protocol id 0, GSM 7-bit
        byte[] time = {0x72, 0x10, 0x31, 0x21, 0x43, 0x00, 0x00};
        System.arraycopy(time, 0, pdu, i, time.length);
        i += time.length;
        pdu[i++] = (byte) text.length();
        System.arraycopy(body, 0, pdu, i, body.length);
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        Jobs.idle();
    }

    @Test
    public void printsReceiptOfConfiguredSenderOnly() throws Exception {
        receive("EVDOTHER", SMS);
        assertEquals(0, printer.size());
        receive("EVDINFO", SMS);
        String printed = printer.toString("ISO-8859-1");
        int product = printed.indexOf("Alpha Top-up 5"), hrn = printed.indexOf("4455667788"),
                serial = printed.indexOf("Serial: 123456"), expiry = printed.indexOf("Expiry: 31/12/2027"),
                retailer = printed.indexOf("Retailer: 5001"), id = printed.indexOf("Id: 9001");
        assertTrue(printed, 0 <= product && product < hrn && hrn < serial && serial < expiry && expiry < retailer && retailer < id);
    }
}
