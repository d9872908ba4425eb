/*
 * Runs four AsyncTasks through Jobs.call and checks what each hands its listener.
 * RecordChatMessageWSAsync stores a message, after which ChatMessagesListAsync returns the
 * greeting followed by that message. ServerTimeAsync gives a time within a minute of the local
 * clock, and MerchantInfoByIdAsync gives the merchant's id and Latin name. The calls run in order,
 * since the list check relies on the recorded message. Last, with a different key in
 * EncryptionUtil, the chat call's listener gets an ErrorMessageInfo with status 111.
 */
package com.welmevan.ubsService.voucher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.MerchantInfo;
import com.welmevan.ubsService.dataAccess.entity.Message;
import com.welmevan.ubsService.dataAccess.entity.ServerTime;
import com.welmevan.ubsService.dataAccess.entity.ServiceRequest;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.util.EncryptionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.PropertyInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The service calls no screen uses hand the server's answer to their listener. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {
    private Context context;

    @Before
    public void start() throws Exception {
        context = Jobs.startServer();
        Jobs.activate(context);
        // as LoginActivity sets it from the stored master key
        EncryptionUtil.setEncriptedKey(Jobs.MASTER_KEY);
    }

    @After
    public void stop() {
        Jobs.stopServer();
    }

    @Test
    public void answersReachTheirListeners() throws Exception {
        // The balance inquiry list supplies the common request fields; the chat call reuses it and
        // adds the message text as a string property.
        ArrayList<ServiceRequest> chat = ServiceConstants.getBalanceInquiryRequestList("en");
        ServiceRequest body = new ServiceRequest();
        body.setName(ServiceConstants.MESSAGE_BODY);
        body.setType(PropertyInfo.STRING_CLASS);
        body.setValue("Paper roll needed");
        chat.add(body);
        // The chat call is made with a started Activity, while the later calls take the
        // application context.
        Activity activity = Robolectric.setupActivity(Activity.class);
        Message recorded = (Message) Jobs.call(l -> new RecordChatMessageWSAsync(l, 1), activity, chat);
        // Status "0" marks the message as accepted.
        assertEquals("0", recorded.getStatus());

        List<String> texts = new ArrayList<>();
        for (Message message : (List<Message>) Jobs.call(l -> new ChatMessagesListAsync(l, 2), context,
                ServiceConstants.getBalanceInquiryRequestList("en")))
            texts.add(message.getMessage());
        // Order matters: the server's greeting first, then the message recorded above.
        assertEquals(List.of("Welcome to the dealer network", "Paper roll needed"), texts);

        ServerTime time = (ServerTime) Jobs.call(l -> new ServerTimeAsync(l, 3), context, ServiceConstants.getBalanceInquiryRequestList("en"));
        // Allows up to 60000 ms, one minute, between the server's clock and the test's.
        assertTrue(Math.abs(time.getDate().getTime() - System.currentTimeMillis()) < 60000);

        MerchantInfo merchant = (MerchantInfo) Jobs.call(l -> new MerchantInfoByIdAsync(l, 4), context,
                ServiceConstants.getSettingRequestList(Setting.getInstance(context), "en"));
        // Id and name are joined into one string, so a failure shows both.
        assertEquals("1001 Corner Shop", merchant.getMerchantId() + " " + merchant.getLatinName());

        // a refused chat message (wrong master key) reaches the listener as a failure
        EncryptionUtil.setEncriptedKey("FEDCBA9876543210");
        // The refusal comes back to the listener as an ErrorMessageInfo, not as an exception from
        // the call.
        assertEquals("111", ((ErrorMessageInfo) Jobs.call(l -> new RecordChatMessageWSAsync(l, 5), activity,
                ServiceConstants.getBalanceInquiryRequestList("en"))).getStatus());
    }
}
