/*
 * Status codes, held as strings, that service responses are compared against, grouped by service:
 * general, top-up and its reversal, visible-mode eTopUp, EVD, EMALL and EBILL. The same string can
 * mean different things in different groups, such as "0" for success in several and "8" for
 * unrelated errors, so a code is read against the constants of the service that returned it.
 * Comparisons need equals, since the values are String objects.
 */
package com.welmevan.ubsService.common;

public class VoucherStatus {
	
	// General (common within all services)
		public static final String OK="0";
		/**
		 * General codes run from "0" to "10" in steps of one.
		 */
		public static final String NO_OF_CARDS_EXCEED_LIMIT="1";
		public static final String DATABASE_ERROR_DATA="2";
		public static final String NO_RESULT_FOUND="3";
		public static final String NOT_ENGH_CREDIT_TO_TRANSFER="4";
		public static final String EXCEED_DEILY_LIMIT="5";
		public static final String NO_ENOUGH_CREDIT_AND_PENDING_ORDER_AVIALABLE="6";
		public static final String NO_ENOUGH_VOUCHER_AND_PENDING_ORDER_AVIALABLE="7";
		/**
		 * This and INVALID_TERMINAL_OR_MERCHANT share "8", so a match on either constant also
		 * matches the other.
		 */
		public static final String USSD_INTERRUPTER_RESPONSE_TIME_OUT_STATUS_VALUE="8";
		public static final String INVALID_TERMINAL_OR_MERCHANT="8";
		public static final String INVALID_TRANSACTION="9";
		public static final String NO_SUFFITIANT_FUND="10";
		
		

	//************************************************************************************************	
	//TOPUP
		
		public static final String SYSTEM_STOPPED="77";
		/**
		 * Top-up codes repeat the general ones shifted by 89, e.g. NO_OF_CARDS_EXCEED_LIMIT "1"
		 * becomes "90" and INVALID_TRANSACTION "9" becomes "98". The general timeout "8" has no
		 * top-up counterpart, so INVALID_TERMINAL_OR_MERCHANT maps to "97".
		 */
		public static final String TOPUP_NO_OF_CARDS_EXCEED_LIMIT="90";
		public static final String TOPUP_DATABASE_ERROR_DATA="91";
		public static final String TOPUP_NO_RESULT_FOUND ="92";
		public static final String TOPUP_NOT_ENGH_CREDIT_TO_TRANSFER="93";
		public static final String TOPUP_EXCEED_DEILY_LIMIT="94";
		public static final String TOPUP_NO_ENOUGH_CREDIT_AND_PENDING_ORDER_AVIALABLE="95";
		public static final String TOPUP_NO_ENOUGH_VOUCHER_AND_PENDING_ORDER_AVIALABLE="96";
		public static final String TOPUP_INVALID_TERMINAL_OR_MERCHANT="97";
		public static final String TOPUP_INVALID_TRANSACTION="98";
		
		/**
		 * Top-up processing and validation errors use "101" to "105".
		 */
		public static final String  TOPUP_PROCCESS_ERROR="101";
		public static final String  INVALID_MERCHANT_PASSWORD_ERROR="102";
		public static final String  INVALID_PRODUCT_VALUE_ERROR="103";
		public static final String  INVALID_DEALER_INFO_ERROR="104";
		public static final String  INVALID_PROMOTION_INFO_ERROR="105";
		
	//****** Reversal for TOPUP
		
		public static final String REVERSAL_ETOPUP_OK="0";
		public static final String REVERSAL_EKITTING_OK="0";
		
		
		

	//************************************************************************************************	
		//continue eTopUpVisibleMode
		
		public static final String NOT_ENGH_CREDIT_TO_GENERATE_ETOPUP_VISIBLE_MODE="81";
		public static final String SUCCESS_TO_GENERATE_ETOPUP_VISIBLE_MODE="82";
		public static final String VENDOR_RETURN_NOT_CONSISTANT_VALUE_ETOPUP_VISIBLE_MODE="83";
		public static final String VENDOR_DIDNOT_RETURN_VALUE_ETOPUP_VISIBLE_MODE="84";
		
		/**
		 * SIM and MSISDN lookup results occupy "85" to "89", with "78" to "80" further down.
		 */
		public static final String NOT_VALID_SIM_CARD_NO="85";
		public static final String  SEARCHED_NO_NOT_RELATED_TO_SIM_LAYERS="86";
		public static final String  SELECTED_NO_NOT_RELATED_TO_SIM_LAYERS="87";
		public static final String  MSISDN_NO_WAS_CONSUMED_MODE="88";
		public static final String  NO_MSISDN_RESULT_FOUND="89";
		
		public static final String  NOT_ENGH_VOUCHERS_TO_GENERATE_ETOPUP_VISIBLE_MODE="80";
		public static final String  SIM_CARD_NO_NOT_AVAILABLE="78";
		public static final String  TOPUP_NO_SUFFITIANT_FUND="79";
		
		
		
		
		
		
		/**
		 * EVD success shares "0" with the general OK, while "2" and "9" here mean something other
		 * than the general codes of the same value.
		 */
		public static final String EVD_SUCCESS="0";
		public static final String EVD_MERCHANT_SERVICE_NOT_ALLOW="2";
		public static final String EVD_FAILD_TO_CONNECT_TO_SERVICE="9";
	// Service Layer Errors	
		
		public static final String  EVD_SERVICE_GENERAL_EXCEPTION="-1";
		public static final String  EVD_SERVICE_NOT_VALID_TAWASOL_NO="-3";
		public static final String  EVD_SERVICE_NOT_VALID_RECHARGE_NO="-4";
		public static final String  EVD_SERVICE_NOT_VALID_SERVICE_LOGIN="-5";
		
		/**
		 * Positive EVD codes "6" through "16" sit beside "2" and "9" above, with "8" used for
		 * inconsistent service data.
		 */
		public static final String  EVD_SERVICE_RETURN_NOT_CONSIST_DATA="8";
		
		public static final String EVD_NO_RESULT_FOUND ="7";
		public static final String EVD_DATABASE_ERROR_DATA="6";
		public static final String EVD_FAILD="15";
		public static final String EVD_INVALID_QTY="16";
		public static final String EVD_INVALID_PRODUCT_INFO_ERROR="14";
		public static final String EVD_INVALID_TERMINAL_OR_MERCHANT="13";
		public static final String EVD_MERCHANT_NOT_ENGH_CREDIT="12";
		public static final String EVD_USSD_INTERRUPTER_RESPONSE_TIME_OUT_STATUS_VALUE="11";
		public static final String EVD_VENDOR_DID_NOT_RETURN_VALUE="10";
		
		
		
		public static final String EVD_SYSTEM_STOPPED="77";

		
//************************************************************************************************	
		
		//EMALL

			public static final String EMALL_SUCCESS="0";
			public static final String EMALL_FAILD="1";
			public static final String EMALL_MERCHANT_SERVICE_NOT_ALLOW="2";
			public static final String EMALL_NO_RESULT_FOUND ="4";
	//***** Service Layer Errors	
			public static final String EMALL_DATABASE_ERROR_DATA="3";
			public static final String EMALL_FAILD_TO_CONNECT_TO_SERVICE="6";
			public static final String EMALL_VENDOR_DID_NOT_RETURN_VALUE="7";
			public static final String EMALL_SERVICE_RETURN_NOT_CONSIST_DATA="5";
			public static final String EMALL_USSD_INTERRUPTER_RESPONSE_TIME_OUT_STATUS_VALUE="8";
			public static final String EMALL_MERCHANT_NOT_ENGH_CREDIT="9";
			public static final String EMALL_INVALID_SERVICE_INFO_ERROR="11";
			public static final String EMALL_INVALID_TERMINAL_OR_MERCHANT="10";
			public static final String EMALL_INVALID_CUSTOMER_REQUEST_ID="12";
			
			
		//**************************************************************************************************	

		//EBILL
			public static final String EBILL_SUCCESS="0";
			public static final String EBILL_FAILD="1";
			public static final String EBILL_MERCHANT_SERVICE_NOT_ALLOW="2";
			public static final String EBILL_DATABASE_ERROR_DATA="3";
			public static final String EBILL_NO_RESULT_FOUND="4";
			public static final String EBILL_SERVICE_RETURN_NOT_CONSIST_DATA="5";
			public static final String EBILL_FAILD_TO_CONNECT_TO_SERVICE="6";
			public static final String EBILL_VENDOR_DID_NOT_RETURN_VALUE="7";
			public static final String EBILL_MERCHANT_NOT_ENGH_CREDIT="9";
			public static final String EBILL_INVALID_TERMINAL_OR_MERCHANT="10";
			public static final String EBILL_INVALID_SERVICE_INFO_ERROR="11";

}
