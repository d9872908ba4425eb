package com.welmevan.ubsService.io;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Util;
import com.welmevan.ubsService.component.printing.ZQPrinter;
import com.welmevan.ubsService.dataAccess.entity.BalanceInquiry;
import com.welmevan.ubsService.dataAccess.entity.EVDTrans;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.util.Cryptography;
import com.welmevan.ubsService.dataAccess.util.EncryptionUtil;
import com.welmevan.ubsService.voucher.report.PrintLastPrintedVoucherReportActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class initialize InCube printer and gives access to print functions
 */
public class InCubePrinter {

	private static final String TAG = "InCubePrinter";
	/**
	 * Shared by every print method and created lazily by checkPrinter; it stays null until
	 * prePrint or checkPrinter has run once.
	 */
	private static ZQPrinter PrinterService;


	/**
	 * Creates the printer object only on first use, so later calls reuse the same instance and any
	 * state it keeps between jobs.
	 */
	public static void checkPrinter() throws Exception {


			if(PrinterService == null)
			PrinterService = new ZQPrinter();



	}

	/**
	 * Order matters: the device settings are validated before any connection attempt, so an
	 * unconfigured terminal fails without touching the printer. Returns only when Connect gave 0,
	 * so the value returned is always 0.
	 */
	public static int prePrint(Context context) throws Exception {

		Setting.getInstance(context);
		if(!Setting.checkSetting())
				throw new Exception(context.getString(R.string.check_device_settings));

		checkPrinter();


		int result = PrinterService.Connect("");

		if (result != 0) {
			throw new Exception(context.getString(R.string.printer_conn_fail_msg));
		}
		// BluetoothAdapter.getDefaultAdapter exists only from API level 5. A null adapter means
		// the device has no Bluetooth, and this is reported as a connection error.
		if (Build.VERSION.SDK_INT >= 5) {
			if (BluetoothAdapter.getDefaultAdapter() == null) {
				throw new Exception(context.getString(R.string.bt_notconn_msg));
			}
		}
		return result;
	}


	/**
	 * Uses PrinterService directly, so it must not be called before prePrint or checkPrinter has
	 * created it.
	 */
	public static void postPrint() {
		PrinterService.Disconnect();
	}



	/**
	 * Each PrintText call overwrites result, so only the status of the last command decides
	 * success in finalizeProcess.
	 */
	public static boolean printMerchantVoucherBalanceInquiryReport(Context context, BalanceInquiry inquiry, String merchantName) throws Exception {

		int result = prePrint(context);
		Padding padding = new Padding().invoke();
		writeHeader(context, padding.dateTimeSpace);

		result = PrinterService.PrintText(padding.speraterLeftPadding +  " ____________________________\n", 0, 0, 0);


		// Write merchant, balance and cashier to printer
			result = PrinterService.PrintText("Merchant: " + merchantName + "\n", 0, 2, 0);



		result = PrinterService.PrintText("Current Balance: " + inquiry.getCurrentBalance() + "\n", 0, 2, 0);
			result = PrinterService.PrintText(padding.speraterLeftPadding +  " ____________________________\n", 0, 0, 0);
			result = PrinterService.PrintText("Cashier ID: " + MainActivity.getCashierName(context) + "\n", 0, 0, 0);



		return finalizeProcess(context, result);
	}
	/**
	 * This functions writes the local sales stock report as rows of denomination, sold count and available count to be printed by printer
	 * Then calls pre an post print functions of printer
	 * @param vouchers	list of vouchers to be written on page
	 * @param context	parent context
	 * @return	<tt>true</tt> if printing operation succeed<tt>false</tt> otherwise
	 * @throws Exception
	 */
	public static boolean printLocalSalesStockReport(ArrayList<Voucher> vouchers, Context context) throws Exception {

		int result = prePrint(context);

		// Write title to report

		String center = "        ";
		String center2 = "       ";
		// This separator is a tab character, not spaces; the N3T-2I branch replaces it with a
		// single space.
		String center3 = "	";
		// Rows are padded on the right to at least these widths and never truncated. For example,
		// "Name-10" (7 chars) gets 14 spaces to reach 21. The N3T-2I uses 20 and 4 for its
		// narrower line.
		int denominaraionWidth = 21;
		int soldAvailWidth = 10;
		// Only the N3T-2I changes the layout; the N3T-3I, any other name and an empty name all
		// keep the defaults above.
		if(InputValidation.isNotEmptyString(MainActivity.printerName)){
			if(!MainActivity.printerName.equals("INCUBE N3T-3I")){
				if(MainActivity.printerName.equals("INCUBE N3T-2I")) {
					center =  "      ";
					center2 = " ";
					center3 = " ";
					denominaraionWidth = 20;
					soldAvailWidth = 4;

				}
			}
		}

		String header = "Denomination" + center +"Sold" + center2 + "Available\n";

		result = PrinterService.PrintText(Util.getCenterText("Stock Report", 16) + "\n\n", 0, 2, 16);

		result = PrinterService.PrintText(header, 0, 2, 0);

		// Write voucher rows to report
		for(Voucher voucher : vouchers){
			StringBuffer media = new StringBuffer(voucher.getProductName() + "-" + voucher.getProductValue());
			StringBuffer sold = new StringBuffer(voucher.getSoldVoucher());
			StringBuffer available = new StringBuffer(voucher.getAvailableVoucher());
			while (media.length() < denominaraionWidth)
				media.append(" ");
			while (sold.length() < soldAvailWidth)
				sold.append(" ");
			while (available.length() < soldAvailWidth)
				available.append(" ");
			String line = media + center3 + sold + center3 + available + "\n";
			result = PrinterService.PrintText(line, 0, 0, 0);
		}

		result = PrinterService.PrintText("\n\n", 0, 0, 0);

		return finalizeProcess(context, result);
	}

	/**
	 * Prints Current balance of Voucher Account
	 * @param context parent context
	 * @param inquiry contains data to be written to print
	 * @return	<tt>true</tt> if printing operation succeed<tt>false</tt> otherwise
	 * @throws Exception
	 */
	public static boolean printVoucherBalanceInquiryReport(Context context, BalanceInquiry inquiry) throws Exception {

		int result = prePrint(context);
		Padding padding = new Padding().invoke();
		writeHeader(context, padding.dateTimeSpace);

		result = PrinterService.PrintText(padding.speraterLeftPadding +  " ____________________________\n", 0, 0, 0);


		// Write balance and cashier to printer


		result = PrinterService.PrintText("Current Balance: " + inquiry.getCurrentBalance() + "\n", 0, 2, 0);
		result = PrinterService.PrintText(padding.speraterLeftPadding +  " ____________________________\n", 0, 0, 0);
		result = PrinterService.PrintText("Cashier ID: " + MainActivity.getCashierName(context) + "\n", 0, 0, 0);



		return finalizeProcess(context, result);
	}


	/**
	 * Prints Current balance of EVD Account
	 * @param context parent context
	 * @param inquiry contains data to be written to print
	 * @return	<tt>true</tt> if printing operation succeed<tt>false</tt> otherwise
	 * @throws Exception
	 */
	public static boolean printEVDBalanceInquiryReport(Context context, BalanceInquiry inquiry) throws Exception {

		int result = prePrint(context);
		Padding padding = new Padding().invoke();
		writeHeader(context, padding.dateTimeSpace);

		result = PrinterService.PrintText(padding.speraterLeftPadding +  " ____________________________\n", 0, 0, 0);


		// Write balance and cashier to printer
		result = PrinterService.PrintText("Current Balance: " + inquiry.getCurrentBalance() + "\n", 0, 2, 0);
		result = PrinterService.PrintText(padding.speraterLeftPadding +  " ____________________________\n", 0, 0, 0);
		result = PrinterService.PrintText("Cashier ID: " + MainActivity.getCashierName(context) + "\n", 0, 0, 0);



		return finalizeProcess(context, result);
	}

	/**
	 * This functions writes the local sales reconciliation report as rows of denomination, up and down sync count to be printed by printer
	 * Then calls pre an post print functions of printer
	 * @param inventory	list of vouchers to be written on page
	 * @param context	parent context
	 * @return	<tt>true</tt> if printing operation succeed<tt>false</tt> otherwise
	 * @throws Exception
	 */
	public static boolean printLocaReconciliationReport(ArrayList<Voucher> inventory, Context context) throws Exception {

		int result = prePrint(context);

		// Write title to report

		String center =  "      ";
		// Tab character used between the count columns on every model except the N3T-2I.
		String center2 = "	";
		String center3 = "        ";
		String center4 = "       ";

		int denominaraionWidth = 21;
		int soldAvailWidth = 10;
		if(InputValidation.isNotEmptyString(MainActivity.printerName)){
			if(!MainActivity.printerName.equals("INCUBE N3T-3I")){
				if(MainActivity.printerName.equals("INCUBE N3T-2I")){
					center = "";
					center2 = " ";
					center3 = " ";
					center4 = " ";
					denominaraionWidth = 20;
					soldAvailWidth = 4;

				}
			}
		}

		result = PrinterService.PrintText(center + "     Reconciliation Report     \n\n", 0, 6, 0);

		String header = "Denomination" + center3 +"       Up." + center4 + "  Down.\n";

		result = PrinterService.PrintText(header, 0, 2, 0);

		// Write rows to report
		for(Voucher voucher : inventory){
			StringBuffer denomination = new StringBuffer(voucher.getProductName() + "-" + voucher.getProductValue());
			StringBuffer sync = new StringBuffer(voucher.getSoldVoucher());
			StringBuffer remainder = new StringBuffer(voucher.getAvailableVoucher());
			while (denomination.length() < denominaraionWidth)
				denomination.append(" ");
			while (sync.length() < soldAvailWidth)
				sync.append(" ");
			while (remainder.length() < soldAvailWidth)
				remainder.append(" ");
			String line = denomination + center2 + sync + center2 + remainder + "\n";
			result = PrinterService.PrintText(line, 0, 0, 0);
		}

		result = PrinterService.PrintText("\n\n", 0, 0, 0);

		return finalizeProcess(context, result);
	}
	/**
	 * Prints voucher with details and expire date if exist
	 * @param product	product of the voucher
	 * @param voucher	voucher to be printed
	 * @param context	parent context
	 * @param text	text printed before the PIN; <tt>null</tt> prints a re-print notice instead of the PIN
	 * @param connect 	<tt>true</tt> indicate connect printer before executing printing commands
	 * @param disconnect	<tt>true</tt> indicate disconnect printer after printing commands
	 * @param toast	<tt>true</tt> show toast to user
	 * @return	<tt>true</tt> if printing operation succeed<tt>false</tt> otherwise
	 * @throws Exception
	 */
	public static boolean printVoucher(Product product, Voucher voucher, Context context, String text, boolean connect, boolean disconnect, boolean toast) throws Exception {

		// With connect false the caller must already hold an open connection; this method then
		// never disconnects.
		if(connect)
			prePrint(context);

		// Write date, media value, cashier, trx id to printer

		byte[] imgcmd1 = {0x1C, 0x70, 0x01, 0x00}; // - Print NV Image
		Padding padding = new Padding().invoke();
		writeHeader(context, padding.dateTimeSpace);

		if(InputValidation.isNotEmptyString(voucher.getProductName())){

			if (!Setting.getInstance(context).isPrintImage()) {
				PrinterService.PrintText(Util.getCenterText(MainActivity.printerName, voucher.getProductName(), 16) + "\n\n", 0, 2, 16);
			}else {

				if(voucher.getProductName().trim().toUpperCase().equals("name")){
					PrinterService.SendCommandData(imgcmd1,0, imgcmd1.length);
				}else {

					if (product != null && InputValidation.isNotEmptyString(product.getVendorLatinName())) {
						PrinterService.PrintText(Util.getCenterText(MainActivity.printerName, product.getVendorLatinName(), 16) + "\n", 0, 2, 16);
					}
					PrinterService.PrintText(Util.getCenterText(MainActivity.printerName, voucher.getProductName(), 16) + "\n", 0, 2, 16);
				}
			}
		}
		
		PrinterService.PrintText(padding.speraterLeftPadding +  " ____________________________\n", 0, 0, 0);

		// The product value is divided by 1000 for display, e.g. 5000 prints as "Denomination :
		// 5.0".
		PrinterService.PrintText(Util.getCenterText(MainActivity.printerName, "Denomination : "+voucher.getProductValue().doubleValue()  / 1000.0, 32) + "\n", 0, 2, 0);

		PrinterService.PrintText(padding.speraterLeftPadding +  " ____________________________\n", 0, 0, 0);


		// Write hrn to printer
		if(text == null) {
			PrinterService.PrintText(padding.denoPadding +" PIN RE-PRINT\n", 0, 2, 0);
		}else {
			PrinterService.PrintText(padding.paddingText +text+"\n", 0, 2, 0);
		}

		// Stays empty if decryption fails. The failure is logged, and when the PIN line is due the
		// method reports failure instead of printing a blank PIN.
		String clearPin = "";
		try {
			// The master key must be set before getClearPin, which decrypts with it.
			Cryptography.setEncriptedKey(Setting.getInstance(context).getMasterKey());

			// AES results are used as returned; other encryption types go through
			// removePaddingWithDash. A null product throws here and is caught below, so clearPin
			// stays empty.
			if(InputValidation.isNotEmptyString(product.getEncType()) && product.getEncType().equalsIgnoreCase("AES")){
				clearPin = Cryptography.getClearPin(voucher.getEncryptionKey(), voucher.getPin1(), product.getEncType());
			}else{
				clearPin = EncryptionUtil.removePaddingWithDash(Cryptography.getClearPin(voucher.getEncryptionKey(), voucher.getPin1(), product.getEncType()));
			}
		} catch (Exception e) {
			Log.d(TAG, "AESCrypt.decrypt exception" +e.getMessage());
			e.printStackTrace();
			if(text != null) {
				if(connect && disconnect)
					postPrint();
				if(toast)
					Toast.makeText(context, context.getString(R.string.printing_failed), Toast.LENGTH_SHORT).show();
				return false;
			}
		}


		// Checked after the header is already printed but before the PIN, so a failing printer
		// returns false without ever printing the PIN.
		int status = PrinterService.GetStatus();
		if (status != 0) {
			if(connect && disconnect)
				postPrint();
			if(toast)
				Toast.makeText(context, context.getString(R.string.printing_failed), Toast.LENGTH_SHORT).show();
			return false;
		}

		// status is replaced by the result of the PIN line. For a re-print it keeps the GetStatus
		// value, which is 0 at this point.
		if(text != null){
			Log.d(TAG,"else (text == null) //  PIN RE-PRINT");
			status = PrinterService.PrintText(Util.getCenterText(MainActivity.printerName, clearPin, 32) + "\n", 0, 2, 0);
		}

		// Serial, expiry, cashier and footer lines are sent in one PrintText call whose result is
		// not checked.
		String string = "";

		string += padding.speraterLeftPadding +  " ____________________________\n";
		// Write serial to printer
		string += "Serial: " + voucher.getSerial() + "\n";

		// Write pin2 to printer if it exists
		if(InputValidation.isNotEmptyString(voucher.getPin2())){
			String pin2 = voucher.getPin2();
			string += padding.speraterLeftPadding +  " ____________________________\n";
			string += "2nd Serial: " + pin2 + "\n";
		}

		if(voucher.getExpireDate() != null && !voucher.getExpireDate().equals("null")){
			// Date.getMonth is zero-based and getYear counts from 1900. For example, March 2025
			// gives getMonth 2 and getYear 125, which prints "3/2025".
			string += "EXP. Date: " + (voucher.getExpireDate().getMonth() + 1) + "/" + (voucher.getExpireDate().getYear() + 1900) + "\n";
		}

		string += "Cashier ID: " + MainActivity.getCashierName(context) + "\n";

		// Footer lines print only when the setting is on and a product is given; empty ticket
		// texts are skipped.
		if (Setting.getInstance(context).isPrintFooter() && product != null) {


			if (InputValidation.isNotEmptyString(product.getTicketText1())) {
				string += product.getTicketText1() + "\n";
			}

			if (InputValidation.isNotEmptyString(product.getTicketText2())) {
				string += product.getTicketText2() + "\n";
			}

			if (InputValidation.isNotEmptyString(product.getTicketText3())) {
				string += product.getTicketText3() + "\n";

			}

			if (InputValidation.isNotEmptyString(product.getTicketText4())) {
				string += product.getTicketText4() + "\n";

			}


			if (InputValidation.isNotEmptyString(product.getTicketText5())) {
				string += product.getTicketText5() + "\n";

			}


			if (InputValidation.isNotEmptyString(product.getTicketText6())) {
				string += product.getTicketText6()+ "\n";

			}


			if (InputValidation.isNotEmptyString(product.getTicketText7())) {
				string += product.getTicketText7() + "\n";

			}


			if (InputValidation.isNotEmptyString(product.getTicketText8())) {

				string += product.getTicketText8() + "\n";
			}


			if (InputValidation.isNotEmptyString(product.getTicketText9())) {

				string += product.getTicketText9() + "\n";
			}


			if (InputValidation.isNotEmptyString(product.getTicketText10())) {

				string += product.getTicketText10() + "\n";
			}



		}else{

			string += padding.speraterLeftPadding;

		}

		string += "\n";

		PrinterService.PrintText(string, 0, 0, 0);
		// status reflects GetStatus or the PIN line, not the footer text sent just above.
		if (status == 0) {
			PrinterService.LineFeed(1);
			if(toast)
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.voucher_is_printed), Toast.LENGTH_SHORT).show();
			// When printing from the last-printed-voucher screen, that screen is closed once
			// printing succeeds.
			if(context instanceof PrintLastPrintedVoucherReportActivity)

				((PrintLastPrintedVoucherReportActivity) context).finish();

			if(connect && disconnect)
				postPrint();

			return true;
		} else {

			if(connect && disconnect)
				postPrint();
			if(toast)

				Toast.makeText(context, context.getString(R.string.printing_failed), Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Print header of report that include merchant and terminal details
	 * @param context	parent context
	 * @param dateTimeSpace	space between date and time
	 */
	private static void writeHeader(Context context, String dateTimeSpace) {

		byte[] imgcmd1 = {0x1C, 0x70, 0x00, 0x00}; // - Print NV Image

		// write voucher header body name
		String header = Util.getCenterText(MainActivity.printerName, Setting.getInstance(context).getVoucherHeader(), 16) + "\n\n";
		PrinterService.PrintText(header, 0, 2, 16);

		// Write merchant details to printer
		header = "TERMINAL:" + Setting.getInstance(context).getTerminalId() + " | MERCHANT:" + Setting.getInstance(context).getMerchantId() + "\n";
		header += "MERCHANT NAME:" + Setting.getInstance(context).getCode() + "\n";
		header += "TEL: " + Setting.getInstance(context).getPhone() + "\n";


		// Write date and time
		Date date = new Date();
		// dateTimeSpace comes from Padding, so the gap between date and time depends on the
		// printer model.
		header += "DATE:" + InputValidation.formatDate(date, false) + dateTimeSpace + "TIME:" + InputValidation.formatTime(date) + "\n";
		PrinterService.PrintText(header, 0, 0, 0);

	}

	/**
	 * Print text
	 * @param text	text that will be printed
	 * @return	integer that specifies if process succeed or not
	 */
	public static int PrintText(String text, int deviceId, int prn_device_machine_id, int style){
		return PrinterService.PrintText(text, deviceId, prn_device_machine_id, style);
	}

	/**
	 * Prints SMS text for EVD product (customer's pin)
	 * @param trx	contains transaction data
	 * @param context	parent context
	 * @return	<tt>true</tt> if printing operation succeed<tt>false</tt> otherwise
	 */
	public static boolean printEVDSMS(EVDTrans trx, Context context){
		try {
			prePrint(context);

			Padding padding = new Padding().invoke();
			writeHeader(context, padding.dateTimeSpace);


			PrinterService.PrintText(padding.speraterLeftPadding + " ____________________________\n", 0, 0, 0);

			PrinterService.PrintText(Util.getCenterText(MainActivity.printerName, trx.getProduct(), 32) + "\n", 0, 2, 0);


			PrinterService.PrintText(padding.speraterLeftPadding +" ____________________________\n", 0, 0, 0);
			PrinterService.PrintText(Util.getCenterText(MainActivity.printerName, "   ", 32) + "\n", 0, 2, 0);
			PrinterService.PrintText(Util.getCenterText(MainActivity.printerName,"PIN Code" , 32) + "\n", 0, 2, 0);
			// The note line is printed only when present; an empty string still prints a blank
			// centered line.
			if(trx.getNote() != null){
				PrinterService.PrintText(Util.getCenterText(MainActivity.printerName, trx.getNote(), 32) + "\n", 0, 2, 0);
			}

			PrinterService.PrintText(Util.getCenterText(MainActivity.printerName, trx.getHrn(), 32) + "\n", 0, 2, 0);
			PrinterService.PrintText(Util.getCenterText(MainActivity.printerName, "   ", 32) + "\n", 0, 2, 0);

			// Write serial to printer
			PrinterService.PrintText("Serial: " + trx.getSerialNumber() + "\n", 0, 0, 0);

			// Write expiry date to printer
			PrinterService.PrintText("Expiry: " + trx.getExpiryDate() + "\n", 0, 0, 0);

			PrinterService.PrintText("Retailer: " + trx.getRetailerId() + "\n", 0, 0, 0);
			PrinterService.PrintText("Id: " + trx.getTransactionID() + "\n", 0, 0, 0);

			// result comes from this separator unless the cashier line below is printed, in which
			// case that line's status is used.
			int result = PrinterService.PrintText(padding.speraterLeftPadding +  " ____________________________\n", 0, 0, 0);

			// Write cashier to printer
			if(InputValidation.isNotEmptyString(MainActivity.getCashierName(context)))
				result = PrinterService.PrintText("Cashier ID: " + MainActivity.getCashierName(context) + "\n", 0, 0, 0);

			return finalizeProcess(context, result);
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			return false;
		}
	}


	/**
	 * Print last line of report and call post print
	 * @param context	parent context
	 * @param result	result of the last printing command
	 * @return	<tt>true</tt> if printing operation succeed<tt>false</tt> otherwise
	 */
	private static boolean finalizeProcess(Context context, int result) {
		String text;
		boolean lastResult;
		if (result == 0) {
			PrinterService.LineFeed(2);
			text = context.getString(R.string.printing_operation_finished);
			lastResult = true;
		} else {
			text = context.getString(R.string.printing_failed);
			lastResult = false;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		postPrint();
		return lastResult;
	}

	/**
	 * Per-model spacing for separators, the date/time gap, the label before the PIN and the
	 * re-print notice. The N3T-3I uses the widest padding.
	 */
	private static class Padding {
		private String speraterLeftPadding;
		private String dateTimeSpace;
		private String paddingText;
		private String denoPadding;

		/**
		 * Returns this so it can be chained right after the constructor.
		 */
		Padding invoke() {
			speraterLeftPadding = "";
			dateTimeSpace = "  ";
			paddingText = "";
			denoPadding = "";
			if (InputValidation.isNotEmptyString(MainActivity.printerName)) {
				if (MainActivity.printerName.equals("INCUBE N3T-3I")) {
					speraterLeftPadding = "        ";
					dateTimeSpace = "               ";
					paddingText = "                      ";
					denoPadding = "                  ";

				} else if (MainActivity.printerName.equals("INCUBE N3T-2I")) {
					speraterLeftPadding = " ";
					dateTimeSpace = "  ";
					paddingText = "            ";
					denoPadding = "         ";
				} else {
					speraterLeftPadding = " ";
					dateTimeSpace = "    ";
					paddingText = "            ";
					denoPadding = "         ";
				}
			} else {
				speraterLeftPadding = " ";
				dateTimeSpace = "    ";
				paddingText = "            ";
				denoPadding = "         ";
			}
			return this;
		}
	}
}
