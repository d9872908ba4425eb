/*
 * Builds the named, typed parameter lists that the terminal sends with its web-service calls, each
 * an ArrayList of ServiceRequest entries typed with the ksoap2 PropertyInfo class constants. Every
 * builder except getUploadDataList starts with the same identity block read from a Setting
 * (merchant id, terminal id, terminal serial and user code). That block is followed by a password
 * that Setting computes from one Date, and a requestTime holding the epoch milliseconds of that
 * same Date. Call-specific fields follow, placed before requestTime in all builders but
 * transferMerchantBalanceRequestList. Each public builder except getUploadDataList then closes
 * with lang and the cashier name, OS version and app version read from SystemOperation. The String
 * constants hold the wire names of these fields; the builders keep no state between calls, and
 * each returns a new list.
 */
package com.welmevan.ubsService.voucher.service;

import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.dataAccess.entity.ServiceRequest;
import com.welmevan.ubsService.dataAccess.entity.Setting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Only static members, so nothing here is shared between calls except the constant key names; each
 * builder repeats the common block inline, so a change to a common field has to be made in every
 * builder.
 */
public class ServiceConstants
{
    /**
     * Key for the value of Setting.getCode(). The wire text is "userName" although the constant is
     * USER_CODE; changing the string, not the constant's name, changes the key that is sent.
     */
    public static final String USER_CODE = "userName";
    /**
     * Key for the per-request password, which the builders obtain from Setting by passing the same
     * Date that fills requestTime.
     */
    public static final String PASSWORD = "password";
    /**
     * Key for the request timestamp. It is the only field the builders type as
     * PropertyInfo.LONG_CLASS; every other entry they build is typed STRING_CLASS.
     */
    public static final String REQUEST_TIME = "requestTime";
    public static final String TERMINAL_ID = "terminalId";
    public static final String TERMINAL_SERIAL = "terminalSerial";
    /**
     * Key for the terminal's own merchant; every list built here, including the one getBaseParams
     * starts, has this entry first.
     */
    public static final String MERCHANT_ID = "merchantId";
    private static final String DENOMINATION = "denomination";
    private static final String SERVICE_ID = "serviceId";
    /**
     * Key for the amount in getMerchantBalanceTransferRequestList, which sends the caller's string
     * unchanged.
     */
    public static final String AMOUNT = "amount";
    private static final String QTY = "qty";
    private static final String NO_OF_CARDS = "NO_OF_CARDS";
    private static final String PAYMENT_AMOUNT = "paymentAmount";
    /**
     * Key for the caller's language code; every builder that sends it forwards the lang argument
     * as given, with no default substituted for null or empty text.
     */
    public static final String LANG = "lang";
    public static final String VOUCHERS_LIST = "vouchersList";
    /**
     * Key used only by transferMerchantBalanceRequestList, whose value is the caller's whole
     * number multiplied by 1000 before it is sent.
     */
    private static final String TRANS_BALANCE = "transBalance";
    public static final String MESSAGE_BODY = "messageBody";
    public static final String fromId = "fromId";
    public static final String PRINTING_TYPE = "printingType";
    public static final String PRINT_TO = "printTo";
    /**
     * RELATED_MERCHANT_ID and SELECTED_MERCHANT_ID hold identical text, so the merchant balance
     * inquiry and the transfer and sub-dealer order builders all send the other merchant under one
     * key; editing one string alone would split them.
     */
    public static final String RELATED_MERCHANT_ID = "selectedMerchant";
    public static final String SELECTED_MERCHANT_ID = "selectedMerchant";
    /**
     * Key for the chosen terminal, sent only by getMakeSubdealerMerchantOrderRequestInfo next to
     * the chosen merchant.
     */
    public static final String SELECTED_TERMINAL_ID = "selectedTerminal";

    /**
     * Date-range keys for the two sales-report builders, which forward the caller's date strings
     * without parsing or reformatting them.
     */
    public static final String FROM_DATE = "fromDate";
    public static final String TO_DATE = "toDate";
    /**
     * These three lower-case constants name the device and cashier fields appended near the end of
     * the lists; their values come from SystemOperation each time a list is built.
     */
    public static final String appVersion = "appVersion";
    public static final String osVersion = "osVersion";
    public static final String terminalUser = "terminalUser";


    private static final String CUSTOMER_SERVICE = "customerService";
    private static final String MOBILE_NO = "mobileNo";
    /**
     * Order-related keys: CHARGING_AMOUNT is forwarded exactly as given by the EVD order builder,
     * while PRODUCT_VALUE is first re-rendered through Double.parseDouble in the card order
     * builders.
     */
    public static final String CHARGING_AMOUNT = "chargingAmount";
    public static final String PRODUCT_VALUE = "productValue";
    public static final String CARD_NO = "cardNo";
    public static final String PRODUCT_ID = "productId";





    /**
     * Key for the subscriber number in getEVDMakeOrderRequestList; unlike most keys here its text
     * is all upper case.
     */
    public static final String MSISDN = "MSISDN";

    /**
     * Key used only by transferMerchantBalanceRequestList for the receiving merchant, separate
     * from the "selectedMerchant" key that getMerchantBalanceTransferRequestList uses for its
     * target.
     */
    public static final String TARGET_MERCHANT_ID = "targetMerchantId";

///// Get Requests



    public static ArrayList<ServiceRequest> getBalanceInquiryRequestList(String lang)
    {
        // Balance inquiry list of ten entries: the four identity fields, password, requestTime,
        // lang and the three device fields, with no call-specific data. Values are read from the
        // Setting returned by Setting.getInstance(null) at call time, so the list reflects
        // whatever that instance holds at that moment.
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        // A new ServiceRequest is created for each field because the list stores references;
        // reusing one object and changing its name and value would leave every slot pointing at
        // the same entry with the last values set.
        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        // PropertyInfo.STRING_CLASS is the ksoap2 type marker for a string parameter; the type
        // recorded here must match the value's Java type for the entry to be serialized as
        // intended.
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        // getCode() supplies the value that goes out under the "userName" key.
        req.setValue(setting.getCode());
        list.add(req);


        // One Date is taken here and used for both the password and requestTime, so both fields
        // describe the same millisecond; creating a second Date for requestTime could produce a
        // later value than the one the password was computed from.
        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        // The password is produced by Setting from the request Date, so it is computed anew for
        // every list rather than read as a fixed field.
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        // Date.getTime() returns milliseconds since the epoch, a value too large for an int for
        // present-day times, which is why this entry alone is typed LONG_CLASS.
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        // lang goes out exactly as passed; this builder neither checks it nor replaces a null or
        // empty value.
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        // Cashier name, OS version and app version are fetched from SystemOperation on every
        // build; none of them is cached in this class.
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        // A new list is returned on each call, so a caller may add or remove entries without
        // affecting later builds.
        return list;
    }


    /**
     * Produces the same ten entries in the same order as getBalanceInquiryRequestList; the two
     * lists differ only in which call the caller sends them with.
     */
    public static ArrayList<ServiceRequest> getEVDBalanceInquiryRequestList(String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        // As in the other builders, this single Date feeds both the password and the requestTime
        // entry below.
        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        // The language is placed after requestTime, keeping the same tail order as the other
        // balance builders.
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }




    /**
     * List for resending the last EVD transaction: the same ten identity, timing, language and
     * device entries as the balance inquiries, with no transaction reference of any kind included.
     */
    public static ArrayList<ServiceRequest> getSendLastEVDTransRequestList(String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        // The Date is captured only after the identity fields are read, so the timestamp marks
        // when the credentials were attached, not when the method was entered.
        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }




    /**
     * Product list request for EVD: the common ten entries only, so no product, category or filter
     * value is sent with it.
     */
    public static ArrayList<ServiceRequest> getEVDProductRequestList(String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        // Password and requestTime again come from one Date; both entries must be taken from the
        // same instance to stay consistent.
        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }



    /**
     * Balance inquiry for another merchant: the common block plus selectedMerchant, inserted after
     * the password and before requestTime, giving eleven entries.
     */
    public static ArrayList<ServiceRequest> getMerchantBalanceInquiryRequestList(String selectedMerchant, String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        // RELATED_MERCHANT_ID has the same text as SELECTED_MERCHANT_ID, so the server receives
        // this value under "selectedMerchant", just as in the transfer and sub-dealer order
        // builders.
        req.setName(RELATED_MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        // The merchant id is forwarded as given; a null or empty id is not rejected here.
        req.setValue(selectedMerchant);
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }





    /**
     * Transfer from the terminal's own merchant to selectedMerchant: the common block plus
     * selectedMerchant and amount, in that order, before requestTime, for twelve entries in all.
     */
    public static ArrayList<ServiceRequest> getMerchantBalanceTransferRequestList(String selectedMerchant, String lang, String amount)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        // The target merchant goes out under "selectedMerchant", while the terminal's own merchant
        // is still sent first under "merchantId".
        req.setName(SELECTED_MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(selectedMerchant);
        list.add(req);

        req = new ServiceRequest();
        req.setName(AMOUNT);
        req.setType(PropertyInfo.STRING_CLASS);
        // amount is neither parsed nor scaled here, so "25" is sent as "25";
        // transferMerchantBalanceRequestList, by contrast, multiplies its balance, sending "25000"
        // for the same input.
        req.setValue(amount);
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }



    /**
     * EVD order: the common block plus productId, MSISDN and chargingAmount, in that order, before
     * requestTime, giving thirteen entries.
     */
    public static ArrayList<ServiceRequest> getEVDMakeOrderRequestList(String msisdn, String lang, String chargingAmount, String productId)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(PRODUCT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        // productId is forwarded as a string, with no check that it is numeric or present.
        req.setValue(productId);
        list.add(req);


        req = new ServiceRequest();
        req.setName(MSISDN);
        req.setType(PropertyInfo.STRING_CLASS);
        // The subscriber number is sent exactly as given, with no trimming, length check or format
        // check.
        req.setValue(msisdn);
        list.add(req);

        req = new ServiceRequest();
        req.setName(CHARGING_AMOUNT);
        req.setType(PropertyInfo.STRING_CLASS);
        // chargingAmount stays the caller's text, unlike PRODUCT_VALUE in the card order builders,
        // which is re-rendered through Double.parseDouble.
        req.setValue(chargingAmount);
        list.add(req);



        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        // requestTime is added only after the call-specific fields, but it still carries the Date
        // taken before the password, not the time this line runs.
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }













    /**
     * List for resending the last transaction: the common ten entries in the usual order, with no
     * reference to which transaction is meant.
     */
    public static ArrayList<ServiceRequest> getResendLastTransRequestList(String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        // The same Date instance drives both the password and the timestamp below, as it does in
        // every builder that sends a password.
        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }








    /**
     * Unlike most builders, this one takes the Setting as an argument instead of calling
     * Setting.getInstance(null), so identity fields come from the instance the caller holds. A
     * null setting throws NullPointerException at the first getMerchantId() call, before any list
     * is returned.
     */
    public static ArrayList<ServiceRequest> getSettingRequestList(Setting setting, String lang)
    {
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        // This builder uses getServerPassword, whereas the registration builder below uses a
        // different Setting method for the same key.
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }

    /**
     * Registration list: the same ten entries as getSettingRequestList, built from the caller's
     * Setting, differing only in how the password value is produced.
     */
    public static ArrayList<ServiceRequest> getTerminalInfoForRegistrationList(Setting setting, String lang)
    {
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        // This is the only builder that calls getServerPasswordRegistration; every other builder
        // that sends a password calls getServerPassword with its request Date.
        req.setValue(setting.getServerPasswordRegistration(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        // The timestamp still comes from the same Date passed to the registration password call,
        // keeping the two consistent here as elsewhere.
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }

    /**
     * Activation list: the same ten entries, order and password method as getSettingRequestList,
     * built from the Setting the caller passes.
     */
    public static ArrayList<ServiceRequest> getActivateTerminalAsyncList(Setting setting, String lang)
    {
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        // Activation uses the regular getServerPassword, not the registration variant, even though
        // the Setting comes from the caller here too.
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }


    /**
     * Denomination list request: the common block plus productId between the password and
     * requestTime, giving eleven entries.
     */
    public static ArrayList<ServiceRequest> getDenominationListInput(String productId, String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(PRODUCT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        // productId is forwarded unvalidated; a null value is handed on to ServiceRequest as is.
        req.setValue(productId);
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }

    /**
     * Produces the same eleven entries in the same order as getDenominationListInput; only the
     * caller's choice of service distinguishes them.
     */
    public static ArrayList<ServiceRequest> getEVDDenominationListInput(String productId, String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(PRODUCT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        // Same productId placement as the non-EVD version: after the password, before requestTime.
        req.setValue(productId);
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }

    /**
     * A third builder yielding the same eleven entries as getDenominationListInput and
     * getEVDDenominationListInput; a change to any one of them is not reflected in the others.
     */
    public static ArrayList<ServiceRequest> getDenominationRequestList(String productId, String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(PRODUCT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(productId);
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }

    /**
     * Card order: the common block plus productId, productValue and cardNo, in that order, before
     * requestTime, giving thirteen entries.
     */
    public static ArrayList<ServiceRequest> getMakeOrderRequestInfo(String productId, String productValue, String cardNo, String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);

        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(PRODUCT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(productId);
        list.add(req);


        req = new ServiceRequest();
        req.setName(PRODUCT_VALUE);
        req.setType(PropertyInfo.STRING_CLASS);
        // Double.parseDouble followed by string concatenation re-renders the value: "10" becomes
        // "10.0", "12.50" becomes "12.5", and "10000000" becomes "1.0E7" because Double.toString
        // switches to exponent form from 10^7. Null throws NullPointerException and text such as
        // "abc" throws NumberFormatException, both before any list is returned.
        req.setValue(Double.parseDouble(productValue) + "");
        list.add(req);


        req = new ServiceRequest();
        req.setName(CARD_NO);
        req.setType(PropertyInfo.STRING_CLASS);
        // cardNo is forwarded unchanged; no length or digit check happens here.
        req.setValue(cardNo);
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }

    /**
     * Customer order: the same entries as getMakeOrderRequestInfo plus printingType and printTo
     * after cardNo, fifteen entries in all.
     */
    public static ArrayList<ServiceRequest> getMakeCustomerOrderRequestInfo(String productId, String productValue, String cardNo, String printingType, String printTo, String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);

        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(PRODUCT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(productId);
        list.add(req);


        req = new ServiceRequest();
        req.setName(PRODUCT_VALUE);
        req.setType(PropertyInfo.STRING_CLASS);
        // The same re-rendering applies here: "5" is sent as "5.0", and non-numeric text aborts
        // the build with NumberFormatException.
        req.setValue(Double.parseDouble(productValue) + "");
        list.add(req);


        req = new ServiceRequest();
        req.setName(CARD_NO);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(cardNo);
        list.add(req);

        req = new ServiceRequest();
        req.setName(PRINTING_TYPE);
        req.setType(PropertyInfo.STRING_CLASS);
        // printingType and printTo are forwarded unchanged; the builder does not check that the
        // two are consistent with each other.
        req.setValue(printingType);
        list.add(req);

        req = new ServiceRequest();
        req.setName(PRINT_TO);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(printTo);
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }

    /**
     * Sub-dealer order: the card order entries plus selectedMerchant and selectedTerminal after
     * cardNo, fifteen in all. The list carries both the terminal's own merchant and terminal ids
     * and the chosen ones, each under its own key.
     */
    public static ArrayList<ServiceRequest> getMakeSubdealerMerchantOrderRequestInfo(String productId, String productValue, String cardNo, String selectedMerchant, String selectedTerminal,
                                                                                     String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);

        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(PRODUCT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(productId);
        list.add(req);


        req = new ServiceRequest();
        req.setName(PRODUCT_VALUE);
        req.setType(PropertyInfo.STRING_CLASS);
        // productValue is re-rendered as in the other card orders, so "20" goes out as "20.0".
        req.setValue(Double.parseDouble(productValue) + "");
        list.add(req);


        req = new ServiceRequest();
        req.setName(CARD_NO);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(cardNo);
        list.add(req);

        req = new ServiceRequest();
        req.setName(SELECTED_MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        // The chosen merchant goes out under "selectedMerchant", the same key the merchant balance
        // builders use.
        req.setValue(selectedMerchant);
        list.add(req);

        req = new ServiceRequest();
        req.setName(SELECTED_TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        // selectedTerminal is forwarded as given, with no check that it belongs to
        // selectedMerchant.
        req.setValue(selectedTerminal);
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }







    /**
     * Sub-dealer merchant list request: the common ten entries, identical in order to the balance
     * inquiries, with no paging or filter fields.
     */
    public static ArrayList<ServiceRequest> getSubdealerMerchantsListRequestList(String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);

        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        // Same single-Date password and timestamp pairing as the other builders.
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }














    /**
     * Balance transfer to targetMerchantId built on getBaseParams, so requestTime comes before the
     * target and amount here, whereas the other builders put call-specific fields before it.
     * Twelve entries result, and the Setting comes from the caller rather than getInstance(null).
     */
    public static ArrayList<ServiceRequest> transferMerchantBalanceRequestList(Setting setting, String targetMerchantId, String transBalance, String lang)
    {
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();
        // getBaseParams appends to this list in place; it runs first so the identity, password and
        // timestamp entries lead the list.
        getBaseParams(setting, list);

        ServiceRequest req = new ServiceRequest();
        req.setName(TARGET_MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        // The receiving merchant goes under "targetMerchantId", not the "selectedMerchant" key
        // that getMerchantBalanceTransferRequestList uses.
        req.setValue(targetMerchantId);
        list.add(req);

        req = new ServiceRequest();
        req.setName(TRANS_BALANCE);
        req.setType(PropertyInfo.STRING_CLASS);
        // Integer.valueOf parses decimal text and the multiply is done in int arithmetic: "25"
        // gives "25000", "-3" gives "-3000". "2.5", surrounding spaces or null throw
        // NumberFormatException. Inputs above 2147483 overflow: "2147484" gives 2147484000, which
        // wraps to "-2147483296".
        req.setValue((Integer.valueOf(transBalance) * 1000) + "");
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        // The language and device fields follow the amount, matching the tail used by the other
        // builders.
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }




    /**
     * Appends the six leading entries (identity, password and requestTime) to the caller's list
     * after anything already in it, and returns nothing; the caller receives the result only
     * through the list argument.
     */
    private static void getBaseParams(Setting setting, ArrayList<ServiceRequest> list)
    {
        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);


        // The Date is created here, so the password and timestamp reflect when this method ran,
        // slightly before the caller adds its remaining fields.
        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);
    }

    /**
     * Upload list with only the four identity entries: unlike every other public builder, it has
     * no password, requestTime, lang or device fields.
     */
    public static ArrayList<ServiceRequest> getUploadDataList()
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);

        return list;
    }

    /**
     * Sales report request: the common block plus fromDate and toDate between the password and
     * requestTime, thirteen entries in all.
     */
    public static ArrayList<ServiceRequest> getSalesReportRequestList(String fromDate, String toDate, String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);

        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        SimpleDateFormat reportDateFormat = new SimpleDateFormat("dd/mm/yyyy");
        SimpleDateFormat requestDateFormat = new SimpleDateFormat("dd/mm/yyyy");

        req = new ServiceRequest();
        req.setName(FROM_DATE);
        req.setType(PropertyInfo.STRING_CLASS);
        // fromDate and toDate are sent as the caller's text, so their format is entirely whatever
        // the caller supplies; nothing here parses or checks the range.
        req.setValue(fromDate);
        list.add(req);

        req = new ServiceRequest();
        req.setName(TO_DATE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(toDate);
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }

    /**
     * EVD sales report: the same thirteen entries in the same order as getSalesReportRequestList,
     * with the dates forwarded unchanged.
     */
    public static ArrayList<ServiceRequest> getEVDSalesReportRequestList(String fromDate, String toDate, String lang)
    {
        Setting setting = Setting.getInstance(null);
        ArrayList<ServiceRequest> list = new ArrayList<ServiceRequest>();

        ServiceRequest req = new ServiceRequest();
        req.setName(MERCHANT_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getMerchantId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_ID);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalId());
        list.add(req);

        req = new ServiceRequest();
        req.setName(TERMINAL_SERIAL);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getTerminalSerial());
        list.add(req);

        req = new ServiceRequest();
        req.setName(USER_CODE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getCode());
        list.add(req);

        Date requestDateTime = new Date();
        req = new ServiceRequest();
        req.setName(PASSWORD);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(setting.getServerPassword(requestDateTime));
        list.add(req);

        req = new ServiceRequest();
        req.setName(FROM_DATE);
        req.setType(PropertyInfo.STRING_CLASS);
        // As in the non-EVD report, the dates are neither parsed nor compared, so a fromDate later
        // than toDate still goes out.
        req.setValue(fromDate);
        list.add(req);

        req = new ServiceRequest();
        req.setName(TO_DATE);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(toDate);
        list.add(req);

        req = new ServiceRequest();
        req.setName(REQUEST_TIME);
        req.setType(PropertyInfo.LONG_CLASS);
        req.setValue(requestDateTime.getTime());
        list.add(req);

        req = new ServiceRequest();
        req.setName(LANG);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(lang);
        list.add(req);

        req = new ServiceRequest();
        req.setName(terminalUser);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getCashierName());
        list.add(req);

        req = new ServiceRequest();
        req.setName(osVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getOSVersion());
        list.add(req);

        req = new ServiceRequest();
        req.setName(appVersion);
        req.setType(PropertyInfo.STRING_CLASS);
        req.setValue(SystemOperation.getAppVersion());
        list.add(req);

        return list;
    }



}
