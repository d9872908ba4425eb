/*
 * Holds app-wide constants shared across screens. These are intent and bundle keys, operation
 * names, server service paths, local folder names, and numeric status and mode codes. A few fields
 * are mutable statics that act as shared state: lastEvent, DEFAULT_LANG and
 * MAX_SMS_EMAIL_VOUCHER_ORDER. handleServerErrors turns a server error code into a user-facing
 * message on an ErrorMessageInfo.
 */
package com.welmevan.ubsService.common;

import android.content.Context;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public final class Params {

	/**
	 * Mutable time of the last user event. AboutUs resets it on create, and getLastEvent recreates
	 * it if it has been set to null.
	 */
	public static Date lastEvent = new Date();
	public static final int SERVICE_REQUEST_COUNT = 1;
	public static final int USSD_SERVICE_PROTOCOL = 1;
	/**
	 * Plain numbers with no unit in their names; the code that reads them decides the unit.
	 */
	public static final int DEFAULT_WEBSERVICE_SERVICE_TIMEOUT = 10;

	/***
	 * Time out for the application user when the session terminated and he has
	 * to login again
	 */
	public static final int DEFAULT_USER_APP_SESSION_TIMEOUT = 60;
	public static final String APP = "com.welmevan.orangeService";
	public static final String ENCRIPTED_KEY = "YOUR_ENCRYPTION_KEY";
	public static final String DEFAULT_USER_PASSWORD = "123456";
	public static final String DECRYPTION_KEY = "YOUR_16_CHAR_KEY";

	/**
	 * String keys and values used to pass data between screens. For example, "mode" (MODE) carries
	 * MODE_ADD or MODE_EDIT.
	 */
	public static final String AMOUNT = "AMOUNT";
	public static final String DATA = "data";
	public static final String LIST = "LIST";
	public static final String MESSAGE = "MESSAGE";
	public static final String ENCRYPTION = "enc";
	public static final String DECRYPTION = "dec";

	/**
	 * Names of operation types, compared as plain strings by the code that reads them.
	 */
	public static final String E_VOUCHER_BALANCE_INQUIRY = "Balance_inquiry";
	public static final String E_VOUCHER_BALANCE_TRANSFER = "BALANCE_TRANSFER";
	public static final String E_VOUCHER_RESEND_LAST_ORDER = "E_VOUCHER_RESEND_LAST_ORDER";
	public static final String E_VOUCHER_PRINT_LAST_VOUCHER = "PRINT_LAST_VOUCHER";
	public static final String SUB_DEALER_BALANCE_INQUIRY = "SUB_DEALER_BALANCE_INQUIRY";
	public static final String SUB_DEALER_TRANSFER_USSD = "SUB_DEALER_TRANSFER_USSD";
	public static final String SUB_DEALER_TRANSFER = "SUB_DEALER_TRANSFER";
	public static final String SUB_DEALER_ORDER = "SUB_DEALER_ORDER";
	public static final String SUB_DEALER_CHECK_BALANCE_USSD = "SUB_DEALER_CHECK_BALANCE_USSD";
	public static final String REPORT_SALES_REPORT = "SALES_REPORT";
	public static final String E_VOUCHER_SELLING = "E_VOUCHER_SELLING";
	public static final String E_VOUCHER_PURCHASING = "E_VOUCHER_PURCHASING";
	/**
	 * Paths beginning "/evoucher/" are on the server side. The "*_LOCAL" values below are folder
	 * names kept under the hidden ".UBS" directory.
	 */
	public static final String VENDOR_LOGO_PATH = "/evoucher/vendorsImages/";
	public static final String PRODUCT_LOGO_PATH = "/evoucher/productsImages/";
	public static final String EVD_VENDOR_LOGO_PATH = "/evoucher/evdVendorsImages/";
	public static final String EVD_PRODUCT_LOGO_PATH = "/evoucher/evdProductsImages/";
	public static final String DENOMINATION_LOGO_PATH = "/evoucher/denominationsImages/";
	public static final String EVD_DENOMINATION_LOGO_PATH = "/evoucher/evdDenominationsImages/";
	public static final String ROOT_LOGO_PATH_LOCAL = "/.UBS/";
	public static final String VENDOR_LOGO_PATH_LOCAL = ".UBS/.vendors";
	public static final String PRODUCT_LOGO_PATH_LOCAL = ".UBS/.products";
	public static final String EVD_VENDOR_LOGO_PATH_LOCAL = ".UBS/.evdvendors";
	public static final String EVD_PRODUCT_LOGO_PATH_LOCAL = ".UBS/.evdproducts";
	public static final String DENOMINATION_LOGO_PATH_LOCAL = ".UBS/.denominations";
	public static final String EVD_DENOMINATION_LOGO_PATH_LOCAL = ".UBS/.evddenominations";
	public static final String DOWNLOAD_LOGO_PATH_LOCAL = "/.download/";
	public static final String CARD_TYPE = "cardType";
	public static final String NUM_OF_CARDS = "numOfCards";
	public static final String PRODUCT_ID = "productId";
	public static final String PRODUCT_NAME = "productName";
	public static final String MODE = "mode";
	public static final String RELOAD = "RELOAD";
	public static final String UPLOAD = "UPLOAD";
	/**
	 * Service paths ending in the WSDL query; they are relative and need a host prefix before use.
	 */
	public static final String VOUCHER_WSDL = "/evoucher/services/evoucher?wsdl";
	public static final String EVD_WSDL = "/evoucher/services/EVDOperation?WSDL";
	public static final String SETTING_WSDL = "/evoucher/services/setting?wsdl";
	public static final String MSISDN = "MSISDN";
	/**
	 * Each status has a local and a Latin description; here both are the same text. They pair with
	 * the *_STATUS_VALUE codes further down.
	 */
	public static final String CONFLICT_STATUS_LOCAL_DESCR = "Conflict";
	public static final String CONFLICT_STATUS_LATIN_DESCR = "Conflict";
	public static final String DOWNLOADED_STATUS_LOCAL_DESCR = "Downloaded";
	public static final String DOWNLOADED_STATUS_LATIN_DESCR = "Downloaded";
	public static final String REPRINT_STATUS_LOCAL_DESCR = "REPRINT";
	public static final String REPRINT_STATUS_LATIN_DESCR = "REPRINT";
	public static final String PRINTED_STATUS_LOCAL_DESCR = "Printed";
	public static final String PRINTED_STATUS_LATIN_DESCR = "Printed";
	public static final String NOT_AUTHERIZED_SUB_DEALER_DEC = "NOT_AUTHERIZED_SUB_DEALER";
	public static final String VOUCHER_UPLOADED_DEC = "VOUCHER_SENT_TO_SERVER";
	public static final String VOUCHER_NOT_UPLOADED_DEC = "VOUCHER_NOT_SENT_TO_SERVER";
	public static final String FROM_DATE = "FROM_DATE";
	public static final String TO_DATE = "TO_DATE";
	public static final String PURCHASE_MODE_ONLINE = "ONLINE_ONLY";
	public static final String PURCHASE_MODE_OFFLINE = "OFFLINE_ONLY";
	public static final String PURCHASE_MODE_BOTH = "ONLINE_OFFLINE";
	public static final String HAS_DENOMINATION = "HAS_DENOMINATION";
	public static final String USE_CASHE_DATA_LIST = "USE_CASHE_DATA_LIST";
	public static final String VOCUHER_SELECTED_VENDOR_ID = "VOCUHER_SELECTED_VENDOR";
	public static final String VOCUHER_SELECTED_VENDOR_NAME = "VOCUHER_SELECTED_VENDOR_NAME";
	public static final String VOCUHER_OPERATION_TYPE = "VOCUHER_OPERATION_TYPE";
	public static final String EVD_SELECTED_VENDOR_ID = "EVD_SELECTED_VENDOR_ID";
	public static final String EVD_SELECTED_VENDOR_NAME = "EVD_SELECTED_VENDOR_NAME";
	public static final String EVD = "EVD";
	public static final String EVD_ORDER = "EVD_ORDER";
	public static final String SUB_DEALER_OPERATION_TYPE = "SUB_DEALER_OPERATION_TYPE";
	public static final String SUB_DEALER_TRANSFER_AMOUNT = "SUB_DEALER_TRANSFER_AMOUNT";
	public static final String SUB_DEALER_MERCHANT_NAME = "SUB_DEALER_MERCHANT_NAME";
	public static final String SUB_DEALER_MERCHANT_TERMINAL_ID = "SUB_DEALER_MERCHANT_TERMINAL_ID";
	public static final String SUB_DEALER_MERCHANT_ID = "SUB_DEALER_MERCHANT_ID";
	public static final String SELECTED_VIEWING_METHOD = "SELECTED_VIEWING_METHOD";
	public static final String VIEWING_METHOD_SCREEN = "VIEWING_METHOD_SCREEN";
	public static final String VIEWING_METHOD_PRINTER = "VIEWING_METHOD_PRINTER";
	public static final String VIEWING_METHOD_SMS = "VIEWING_METHOD_SMS";
	public static final String VIEWING_METHOD_EMAIL = "VIEWING_METHOD_EMAIL";
	public static final String VIEWING_METHOD_DELIVERY_ADDRESS = "VIEWING_METHOD_DELIVERY_ADDRESS";
	public static final String SEND_LAST_EVD_TRANSACTION = "SEND_LAST_EVD_TRANSACTION";
	public static final String USER_CODE = "USER_CODE";
	public static final String LAST_SYNC_TIME = "LAST_SYNC_TIME";
	/**
	 * Not final, so the default language can be changed at run time and every reader sees the new
	 * value.
	 */
	public static String DEFAULT_LANG = "en";
	public static final String LANGUAGE = "language";
	/**
	 * The language to Load
	 */
	public static final String LANG_TO_LOAD = "languageToLoad";

	/**
	 * Values passed under the "mode" key. UsersListActivity sends MODE_ADD when adding a user and
	 * MODE_EDIT with the user when editing.
	 */
	public static final int MODE_ADD = 1;
	public static final int MODE_EDIT = 2;

	/**
	 * Numeric status codes. 111 is the code handleServerErrors checks, in string form, for a wrong
	 * user name or password.
	 */
	public static final int STATUS_WRONG_USER_NAME_PASSWORD = 111;
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_NO_DATA_FOUND = 3;
	public static final int STATUS_EXCCEED_DAILY_LIMIT = 5;
	public static final int STATUS_TERMINAL_PURCHASE_MODE_OFFLINE_ONLY = 18;
	public static final int NOT_AUTHERIZED_SUB_DEALER = 20;

	public static final int SERVICE_PROCESS_1 = 1;
	public static final int SERVICE_PROCESS_2 = 2;
	public static final int SERVICE_PROCESS_3 = 3;
	public static final int SERVICE_PROCESS_4 = 4;
	public static final int SERVICE_PROCESS_5 = 5;
	public static final int SERVICE_PROCESS_6 = 6;
	public static final int SERVICE_PROCESS_7 = 7;
	public static final int SERVICE_PROCESS_8 = 8;

	/**
	 * Upload flags for vouchers: 0 means not yet sent and 1 means sent. -1 is a separate status
	 * value.
	 */
	public static final int VOUCHER_STATUS_LAST_PRINTED_ONE = -1;
	public static final int VOUCHER_NOT_UPLOADED = 0;
	public static final int VOUCHER_UPLOADED = 1;

	/**
	 * Numeric status codes paired with the description strings above. For example, 5 pairs with
	 * "Printed" and 1000 with "Conflict".
	 */
	public static final int CONFLICT_STATUS_VALUE = 1000;
	public static final int DOWNLOADED_STATUS_VALUE = 4;
	public static final int REPRINT_STATUS_VALUE = 2;
	public static final int PRINTED_STATUS_VALUE = 5;

	public static final int DEFAULT_LOOKUP_SYNC_TIME = 0;

	/**
	 * Not final, so the limit can be changed at run time.
	 */
	public static int MAX_SMS_EMAIL_VOUCHER_ORDER = 5;

	/**
	 * Never returns null: if lastEvent was cleared, it is set to the current time first.
	 */
	public static final Date getLastEvent() {
		if (lastEvent == null) {
			lastEvent = new Date();
		}
		return lastEvent;
	}

	public static void handleServerErrors(ErrorMessageInfo info,
			SoapObject response, Context context, String SERVER_ERROR_CODE) {
		// The code is compared case-insensitively with "111", made from
		// STATUS_WRONG_USER_NAME_PASSWORD + "". For example, "111" gives the localized
		// invalid-login message. Any other code, such as "2", copies the server's "message"
		// property into info instead.
		if (SERVER_ERROR_CODE.equalsIgnoreCase(Params.STATUS_WRONG_USER_NAME_PASSWORD + "")) {
			info.setMessage(context
					.getString(R.string.user_pwd_not_valid));
		} else {
			info.setMessage(response.getPrimitivePropertySafelyAsString("message"));
		}
	}
	

}
