/*
 * The balance helper runs VoucherBalanceInquiryAsync and reads the current balance from its
 * answer. In the first test, after login, the balance is 1000.000, and an order answered with
 * status "0" lowers it to 990.000. In the second test, the stored master key is changed before
 * login, so the inquiry's listener gets an ErrorMessageInfo with status 111 and the
 * user_pwd_not_valid message. Each test starts its own server, and tearDown stops it.
 */
package com.welmevan.ubsService.voucher.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.BalanceInquiry;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Order;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own AsyncTasks against the e-voucher server stand-in: an order lowers the balance that
 * the inquiry reads; the request password is made with the terminal's master key, so a wrong key
 * is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherServerTest {

    @After
    public void tearDown() {
        Jobs.stopServer();
    }

    private static String balance(Context context) throws Exception {
        // The cast assumes a successful answer; an ErrorMessageInfo would make it throw
        // ClassCastException.
        return ((BalanceInquiry) Jobs.call(l -> new VoucherBalanceInquiryAsync(l, 1), context,
                ServiceConstants.getBalanceInquiryRequestList("en"))).getCurrentBalance();
    }

    @Test
    public void orderLowersTheBalance() throws Exception {
        Context context = Jobs.startServer();
        Jobs.activate(context);
        // Signing in comes before any call, as in wrongMasterKeyIsRefused, so the requests carry a
        // password.
        Jobs.login("admin", "123456");
        assertEquals("1000.000", balance(context));
        Order order = (Order) Jobs.call(l -> new MakeOrderAsync(l, 1), context,
                ServiceConstants.getMakeOrderRequestInfo("101", "5", "2", "en"));
        assertEquals("0", order.getStatus());
        // The order takes 10.000 off the balance: 1000.000 before and 990.000 after.
        assertEquals("990.000", balance(context));
    }

    @Test
    public void wrongMasterKeyIsRefused() throws Exception {
        Context context = Jobs.startServer();
        Setting setting = Jobs.activate(context);
        // The key is changed in the stored setting, not in EncryptionUtil, so it takes effect only
        // through the login below.
        setting.setMasterKey("FEDCBA9876543210");
        DatabaseController.getInstance(context).insertUpdateSetting(setting);
        // signing in sets the key that request passwords are made with
        Jobs.login("admin", "123456");
        ErrorMessageInfo error = (ErrorMessageInfo) Jobs.call(l -> new VoucherBalanceInquiryAsync(l, 1), context,
                ServiceConstants.getBalanceInquiryRequestList("en"));
        assertEquals("111", error.getStatus());
        // The message is the app's own user_pwd_not_valid string, which the listener receives in
        // place of a balance.
        assertEquals(context.getString(R.string.user_pwd_not_valid), error.getMessage());
    }
}
