package com.welmevan.ubsService.voucher.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.AsyncTask;

import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.BalanceInquiry;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Order;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own AsyncTasks against the e-voucher server stand-in: an order lowers the balance that
 * the inquiry reads, and a password made with the wrong master key is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherServerTest {
    private Context context;
    private final Jobs.Answer answer = new Jobs.Answer();

    @Before
    public void setUp() throws Exception {
        context = Jobs.startServer();
        Jobs.activate(context);
    }

    @After
    public void tearDown() {
        Jobs.stopServer();
    }

    private Object call(AsyncTask<Object, Void, Object> task, Object request) throws Exception {
        answer.result = null;
        task.execute(context, request);
        Jobs.waitFor(() -> answer.result != null);
        return answer.result;
    }

    private String balance() throws Exception {
        return ((BalanceInquiry) call(new VoucherBalanceInquiryAsync(answer, 1),
                ServiceConstants.getBalanceInquiryRequestList("en"))).getCurrentBalance();
    }

    @Test
    public void orderLowersTheBalance() throws Exception {
        // signing in sets the key that request passwords are made with
        Jobs.login("admin", "123456");
        assertEquals("1000.000", balance());
        Order order = (Order) call(new MakeOrderAsync(answer, 1), ServiceConstants.getMakeOrderRequestInfo("101", "5", "2", "en"));
        assertEquals("0", order.getStatus());
        assertEquals("990.000", balance());
    }

    @Test
    public void wrongMasterKeyIsRefused() throws Exception {
        Setting setting = Setting.getInstance(context);
        setting.setMasterKey("FEDCBA9876543210");
        DatabaseController.getInstance(context).insertUpdateSetting(setting);
        Jobs.login("admin", "123456");
        ErrorMessageInfo error = (ErrorMessageInfo) call(new VoucherBalanceInquiryAsync(answer, 1),
                ServiceConstants.getBalanceInquiryRequestList("en"));
        assertEquals("111", error.getStatus());
        assertEquals(context.getString(R.string.user_pwd_not_valid), error.getMessage());
    }
}
