/*
 * Keeps the app's local SQLite store of products, denominations, vouchers, settings and users, and
 * turns rows into and out of the entity classes. The schema lives in string fields. onCreate and
 * onUpgrade run them with IF NOT EXISTS, and onCreate also seeds one setting row. The
 * insertDefault methods fill users, server settings and a last-voucher placeholder only when those
 * tables are empty. Vouchers are stored by insertVoucherData, picked by status, product and value,
 * then marked status 5 by updateVoucherForPrinting, which also copies them into the last-voucher
 * table. Their uploaded flag drives the upload and purge methods. Most methods open the database
 * and close it themselves before returning.
 */
package com.welmevan.ubsService.dataAccess.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.dataAccess.entity.Denomination;
import com.welmevan.ubsService.dataAccess.entity.EVDSetting;
import com.welmevan.ubsService.dataAccess.entity.LastVoucher;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.UploadVoucher;
import com.welmevan.ubsService.dataAccess.entity.User;
import com.welmevan.ubsService.dataAccess.entity.Vendor;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;
import com.welmevan.ubsService.dataAccess.util.EncryptionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * One helper class covers every table. Callers are meant to share the instance from getInstance,
 * since each method opens its own database handle from the helper. Most of them close that handle
 * again before returning.
 */
public class DatabaseController extends SQLiteOpenHelper {
	
	
	/**
	 * Log tag used by onCreate. onUpgrade and getVoucherListCount log under their own literal tags
	 * instead.
	 */
	private static final String TAG = DatabaseController.class.getSimpleName();
	
	
	/**
	 * Shared instance filled lazily by getInstance. It is static, so it outlives the Context that
	 * created it.
	 */
	private static DatabaseController db;

	/**
	 * Product catalogue table. Its primary key is INT_PRODUCT_ID, and it has no TXT_LOCAL_DESC
	 * column, which exists only in the EVD product table.
	 */
	private static final String TABLE_PRODUCT = "PRODUCT_TBL";
	private static final String PRODUCT_COLUMN_PRODUCT_ID = "INT_PRODUCT_ID";
	private static final String PRODUCT_COLUMN_LATIN = "TXT_LATIN_DESC";
	private static final String PRODUCT_COLUMN_LOCAL = "TXT_LOCAL_DESC";
	private static final String PRODUCT_COLUMN_PIN_NO = "TXT_PIN_NO";
	private static final String PRODUCT_COLUMN_TICKET_TEXT_1 = "TXT_TICKET_TEXT1";
	private static final String PRODUCT_COLUMN_TICKET_TEXT_2 = "TXT_TICKET_TEXT2";
	private static final String PRODUCT_COLUMN_TICKET_TEXT_3 = "TXT_TICKET_TEXT3";
	private static final String PRODUCT_COLUMN_TICKET_TEXT_4 = "TXT_TICKET_TEXT4";
	private static final String PRODUCT_COLUMN_TICKET_TEXT_5 = "TXT_TICKET_TEXT5";
	private static final String PRODUCT_COLUMN_TICKET_TEXT_6 = "TXT_TICKET_TEXT6";
	private static final String PRODUCT_COLUMN_TICKET_TEXT_7 = "TXT_TICKET_TEXT7";
	private static final String PRODUCT_COLUMN_TICKET_TEXT_8 = "TXT_TICKET_TEXT8";
	private static final String PRODUCT_COLUMN_TICKET_TEXT_9 = "TXT_TICKET_TEXT9";
	private static final String PRODUCT_COLUMN_TICKET_TEXT_10 = "TXT_TICKET_TEXT10";
	
	/**
	 * The vendor name and id columns are stored on each product row. The vendor lists are built
	 * from this table with DISTINCT queries, not from a vendor table.
	 */
	private static final String PRODUCT_COLUMN_vendorLocalName = "TXT_vendorLocalName";
	private static final String PRODUCT_COLUMN_vendorLatinName = "TXT_vendorLatinName";
	
	private static final String PRODUCT_COLUMN_LOGO_URL = "TXT_LOGO_URL";
	private static final String PRODUCT_COLUMN_PRINTER_LOGO_URL = "TXT_PRINTER_LOGO_URL";
	
	/**
	 * Used only by the voucher product table. EVD_PRODUCT_TBL has no such column.
	 */
	private static final String PRODUCT_COLUMN_ENC_TYPE = "TXT_ENC_TYPE";
	
	
	
	/**
	 * Vendor ids are stored as VARCHAR. Every vendor filter binds its argument as text, for
	 * example vendor 12 is matched as "12".
	 */
	private static final String PRODUCT_COLUMN_VENDOR_ID = "TXT_VENDOR_ID";
	private static final String PRODUCT_COLUMN_VENDOR_LOGO = "TXT_VENDOR_LOGO";
	private static final String PRODUCT_COLUMN_BY_EMAIL = "TXT_BY_EMAIL";
	private static final String PRODUCT_COLUMN_ON_PRINTER = "TXT_ON_PRINT";
	private static final String PRODUCT_COLUMN_ON_SCREEN = "TXT_ON_SCREEN";
	private static final String PRODUCT_COLUMN_BY_SMS = "TXT_BY_SMS";
	

	
	/**
	 * Stock of vouchers. Rows are unique per product id and serial, and each row carries a status
	 * and an uploaded flag that the upload methods read and change.
	 */
	private static final String TABLE_VOUCHER = "VOUCHERS_TBL";
	/**
	 * Shares the voucher column names but has no price or uploaded columns. It also adds
	 * INT_PRODUCT_NAME.
	 */
	private static final String TABLE_LAST_VOUCHER = "LAST_VOUCHERS_TBL";
	/**
	 * View over VOUCHERS_TBL that counts rows per product, value and status. Only the product
	 * report reads it.
	 */
	private static final String VIEW_VOUCHER = "VOUCHERS_VW";
	private static final String VOUCHER_COLUMN_ID = "ID";
	/**
	 * Same column text as PRODUCT_COLUMN_PRODUCT_ID. Lookups by either constant find the same
	 * column in a result set.
	 */
	private static final String VOUCHER_COLUMN_PRODUCT_ID = "INT_PRODUCT_ID";
	private static final String VOUCHER_COLUMN_PRODUCT_NAME = "INT_PRODUCT_NAME";
	private static final String VOUCHER_COLUMN_PRODUCT_VALUE = "DBL_PRODUCT_VALUE";
	private static final String VOUCHER_COLUMN_STATUS = "INT_STATUS";
	private static final String VOUCHER_COLUMN_SERIAL = "TXT_SERIAL";
	private static final String VOUCHER_COLUMN_PIN1 = "TXT_PIN1";
	private static final String VOUCHER_COLUMN_ENCRYPTION_KEY = "TXT_ENCRYPTION_KEY";
	private static final String VOUCHER_COLUMN_PIN2 = "TXT_PIN2";
	private static final String VOUCHER_COLUMN_COST_PRICE = "DBL_COST_PRICE";
	private static final String VOUCHER_COLUMN_CALLING_PRICE = "DBL_CELLING_PRICE";
	private static final String VOUCHER_COLUMN_EXPIRE_DATE = "DAT_EXPIRE_DATE";
	private static final String VOUCHER_COLUMN_TRANS_DATE = "DAT_TRANS";
	/**
	 * Numeric flag, 0 by default. The insert-conflict and printing paths set it back to 0, and the
	 * upload methods set it and filter on it.
	 */
	private static final String VOUCHER_COLUMN_UPLOADED = "INT_UPLOADED";

	
	
	/**
	 * Denominations for voucher products. EVD_DENOMINATIONS_TBL has the same columns, and both are
	 * replaced per product id.
	 */
	private static final String TABLE_DENOMINATION = "DENOMINATIONS_TBL";
	/**
	 * The spelling here is INT_PRODUCTID without the underscore, unlike the product and voucher
	 * tables. The report join relies on this exact name.
	 */
	private static final String DENOM_COLUMN_PRODUCT_ID = "INT_PRODUCTID";
	private static final String DENOM_COLUMN_VALUE = "DBL_VALUE";
	private static final String DENOM_COLUMN_DENOMINATION_ID = "INT_DENOMINATION_ID";
	private static final String DENOM_COLUMN_SELLING_PRICE = "DBL_SELLING_PRICE";
	private static final String DENOM_COLUMN_LOG = "txt_logo";
	
	/**
	 * Terminal settings. The code reads only the first row and updates all rows together, so it is
	 * treated as a single-row table.
	 */
	private static final String TABLE_SETTING = "SETTING_TBL";
	private static final String SETTING_COLUMN_TERMINAL_ID = "TXT_TERMINAL_ID";
	private static final String SETTING_COLUMN_MERCHANT_ID = "TXT_MERCHANT_ID";
	private static final String SETTING_COLUMN_MAC_ADDRESS = "TXT_MAC_ADDRESS";
	private static final String SETTING_COLUMN_SITE_ID = "TXT_SITE_ID";
	private static final String SETTING_COLUMN_USER_CODE = "TXT_USER_CODE";
	private static final String SETTING_COLUMN_PASSWORD = "TXT_PASSWORD";
	private static final String SETTING_COLUMN_TERMINAL_SERIAL = "TXT_TERMINAL_SERIAL";
	private static final String SETTING_COLUMN_SERVICE_TIMEOUT = "INT_SERVICE_TIMEOUT";
	private static final String SETTING_COLUMN_PRINT_FOOTER = "txt_PRINT_FOOTER";
	private static final String SETTING_COLUMN_PRINT_IMAGE = "txt_PRINT_IMAGE";
	private static final String SETTING_COLUMN_CAN_PURCHASE_OFFLINE = "TXT_CAN_PURCHASE_OFFLINE";
	private static final String SETTING_COLUMN_PHONE = "txt_PHONE";
	private static final String SETTING_COLUMN_SENDER_ID = "TXT_SENDER_ID";
	private static final String SETTING_COLUMN_SENDER_PIN = "TXT_SENDER_PIN";
	private static final String SETTING_COLUMN_IS_SUB_DEALER = "TXT_IS_SUB_DEALER";
	private static final String SETTING_COLUMN_IS_EVD_ENABLED = "TXT_IS_EVD_ENABLED";
	
	/**
	 * Stored encrypted. insertSetting and updateSetting encrypt it with EncryptionUtil, and
	 * getSetting decrypts it.
	 */
	private static final String SETTING_COLUMN_MASTER_KEY = "TXT_MASTER_KEY";

	private static final String SETTING_COLUMN_LOOKUP_SYNC_TIME = "INT_LOOKUP_SYNC_TIME";
	private static final String SETTING_COLUMN_VOUCHER_HEADER = "TXT_VOUCHER_HEADER";
	private static final String SETTING_COLUMN_EVD_SMS_SENDER = "TXT_EVD_SMS_SENDER";
	private static final String SETTING_COLUMN_USER_SESSION_TIMEOUT = "INT_USER_SESSION_TIMEOUT";
	
	
	/**
	 * Voucher server addresses. It uses the same EVD_SETTING_COLUMN names and layout as
	 * EVD_SETTING_TBL, so the read and write code for the two tables is identical apart from the
	 * table name.
	 */
	private static final String TABLE_VOUCHER_SETTING = "VOUCHER_SETTING_TBL";
	private static final String EVD_SETTING_COLUMN_SERVER_IP = "TXT_SERVER_IP";
	private static final String EVD_SETTING_COLUMN_PORT = "TXT_PORT";
	private static final String EVD_SETTING_COLUMN_HTTPS = "BOL_HTTPS";
	private static final String EVD_SETTING_COLUMN_BK_SERVER_IP = "TXT_BK_SERVER_IP";
	private static final String EVD_SETTING_COLUMN_BK_PORT = "TXT_BK_PORT";
	private static final String EVD_SETTING_COLUMN_BK_HTTPS = "BOL_BK_HTTPS";
	
	
	
	
	
	/**
	 * EVD server addresses, with the same six columns as VOUCHER_SETTING_TBL.
	 */
	private static final String TABLE_EVD_SETTING = "EVD_SETTING_TBL";

	/**
	 * EVD product table. It reuses the product column names and adds a type column and
	 * TXT_HAS_DENOM, but has no PIN, encryption-type or delivery columns.
	 */
	private static final String TABLE_EVD_PRODUCT = "EVD_PRODUCT_TBL";
	private static final String EVD_PRODUCT_COLUMN_TYPE = "TXT_EVD_TYPE";
	private static final String PRODUCT_COLUMN_HAS_DENOM= "TXT_HAS_DENOM";
	
	
	
	
	
	private static final String TABLE_EVD_DENOMINATION = "EVD_DENOMINATIONS_TBL";
	
	
	/**
	 * Login accounts. Codes are not declared unique, and passwords are compared exactly as stored
	 * by isValidUser.
	 */
	private static final String TABLE_USERS = "USERS_TBL";
	private static final String USERS_COLUMN_CODE = "TXT_CODE";
	private static final String USERS_COLUMN_NAME = "TXT_NAME";
	private static final String USERS_COLUMN_PASSWORD = "TXT_PASSWORD";
	
	
	
	
	
	
	
	
	
	
	/**
	 * Same layout as DEMON_CREATE_TABLE, created under the EVD denomination table name.
	 */
	private String EVD_DEMON_CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_EVD_DENOMINATION+

	"("+DENOM_COLUMN_PRODUCT_ID+" INTEGER,"+
	DENOM_COLUMN_VALUE+" NUMBER,"+
	DENOM_COLUMN_DENOMINATION_ID+" INTEGER,"+
	DENOM_COLUMN_SELLING_PRICE+" NUMBER,"+ 
	DENOM_COLUMN_LOG +" VARCHAR)";
	
	
	private String DEMON_CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_DENOMINATION+

										"("+DENOM_COLUMN_PRODUCT_ID+" INTEGER,"+
										      DENOM_COLUMN_VALUE+" NUMBER,"+
										      DENOM_COLUMN_DENOMINATION_ID+" INTEGER,"+
										      DENOM_COLUMN_SELLING_PRICE+" NUMBER,"+ 
		                                      DENOM_COLUMN_LOG +" VARCHAR)";
	
	/**
	 * Product id is the primary key. A second insert with the same id fails, and db.insert then
	 * returns -1 without replacing the existing row.
	 */
	private String PRODUCT_CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT+
											
											"("+PRODUCT_COLUMN_PRODUCT_ID+" INTEGER primary key,"+
											PRODUCT_COLUMN_LATIN + " VARCHAR," +
											PRODUCT_COLUMN_LOGO_URL + " VARCHAR," +
											PRODUCT_COLUMN_PRINTER_LOGO_URL + " VARCHAR," +

											PRODUCT_COLUMN_PIN_NO + " VARCHAR," +
											PRODUCT_COLUMN_TICKET_TEXT_1 + " VARCHAR," +
											PRODUCT_COLUMN_TICKET_TEXT_2 + " VARCHAR," +
											PRODUCT_COLUMN_TICKET_TEXT_3 + " VARCHAR," +
											PRODUCT_COLUMN_TICKET_TEXT_4 + " VARCHAR," +
											PRODUCT_COLUMN_TICKET_TEXT_5 + " VARCHAR," +
											PRODUCT_COLUMN_TICKET_TEXT_6 + " VARCHAR," +
											PRODUCT_COLUMN_TICKET_TEXT_7 + " VARCHAR," +
											PRODUCT_COLUMN_TICKET_TEXT_8 + " VARCHAR," +
											PRODUCT_COLUMN_TICKET_TEXT_9 + " VARCHAR," +
											PRODUCT_COLUMN_TICKET_TEXT_10 + " VARCHAR," +
											
											PRODUCT_COLUMN_vendorLocalName + " VARCHAR," +
											PRODUCT_COLUMN_vendorLatinName + " VARCHAR," +
											
											PRODUCT_COLUMN_VENDOR_ID + " VARCHAR," +
											PRODUCT_COLUMN_VENDOR_LOGO + " VARCHAR," +
											
											PRODUCT_COLUMN_ON_PRINTER + " VARCHAR," +
											PRODUCT_COLUMN_BY_SMS + " VARCHAR," +
											PRODUCT_COLUMN_BY_EMAIL + " VARCHAR," +
											PRODUCT_COLUMN_ON_SCREEN + " VARCHAR," +
										
											PRODUCT_COLUMN_ENC_TYPE + " VARCHAR)";
	
	
	
	/**
	 * ID is a plain column, not a key. The UNIQUE pair (product id, serial) with ON CONFLICT
	 * REPLACE lets an ordinary insert overwrite an existing voucher. insertVoucherData passes
	 * CONFLICT_IGNORE instead, which takes precedence for its own inserts.
	 */
	private String VOUCHER_CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_VOUCHER+
			
			"("+VOUCHER_COLUMN_ID+" INTEGER ,"+
			VOUCHER_COLUMN_PRODUCT_ID+" INTEGER,"+
			VOUCHER_COLUMN_PRODUCT_VALUE+" REAL ,"+
			VOUCHER_COLUMN_STATUS+" INTEGER,"+
		    VOUCHER_COLUMN_SERIAL+" TEXT    ,"+
		    VOUCHER_COLUMN_PIN1+" TEXT,"+
		    VOUCHER_COLUMN_ENCRYPTION_KEY+" TEXT,"+
		    VOUCHER_COLUMN_PIN2+" TEXT,"+	  
		    VOUCHER_COLUMN_COST_PRICE+" REAL ,"+
		    VOUCHER_COLUMN_CALLING_PRICE+" REAL ,"+
		    VOUCHER_COLUMN_EXPIRE_DATE+" NUMERIC ,"+
		    VOUCHER_COLUMN_TRANS_DATE+" NUMERIC,"+			    
		    VOUCHER_COLUMN_UPLOADED+" NUMERIC  DEFAULT 0,"+
		    
		    "UNIQUE("+VOUCHER_COLUMN_PRODUCT_ID+", "+VOUCHER_COLUMN_SERIAL+")"+" ON CONFLICT REPLACE"+
		    
		    
		    ")";
	
	
	
	/**
	 * Counts voucher rows per product, value and status. For example, 12 rows of product 7, value
	 * 5000 and status 4 give one view row with v_count 12.
	 */
	private String VOUCHER_CREATE_VIEW="create view IF NOT EXISTS "+VIEW_VOUCHER+
            " as select INT_PRODUCT_ID ,DBL_PRODUCT_VALUE  ,INT_STATUS ,count(1) v_count  from VOUCHERS_TBL c  group by INT_PRODUCT_ID ,DBL_PRODUCT_VALUE  ,INT_STATUS";
	
	
	
	
	/**
	 * Holds one record that updateVoucherForPrinting overwrites in place. It must therefore
	 * contain a row before printing, which insertDefaultLastVoucherData ensures.
	 */
	private String LAST_VOUCHER_CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_LAST_VOUCHER+
			
			"("+VOUCHER_COLUMN_ID+" INTEGER ,"+
			VOUCHER_COLUMN_PRODUCT_ID+" INTEGER,"+
			VOUCHER_COLUMN_PRODUCT_NAME+" TEXT,"+
			VOUCHER_COLUMN_PRODUCT_VALUE+" REAL ,"+
			VOUCHER_COLUMN_STATUS+" INTEGER,"+
		    VOUCHER_COLUMN_SERIAL+" TEXT,"+
		    VOUCHER_COLUMN_PIN1+" TEXT,"+
		    VOUCHER_COLUMN_ENCRYPTION_KEY+" TEXT,"+
		    VOUCHER_COLUMN_PIN2+" TEXT,"+	  
		    VOUCHER_COLUMN_EXPIRE_DATE+" NUMERIC ,"+
		    VOUCHER_COLUMN_TRANS_DATE+" NUMERIC"+			    
		    ")";
	
	

	
	
	/**
	 * The six server columns: primary IP, port and HTTPS flag, then the same three for the backup
	 * server.
	 */
	private String VOUCHER_SETTING_CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_VOUCHER_SETTING+
			
			"("+EVD_SETTING_COLUMN_SERVER_IP+" VARCHAR ,"+
			EVD_SETTING_COLUMN_PORT+" VARCHAR,"+
			EVD_SETTING_COLUMN_HTTPS+" INTEGER,"+
			EVD_SETTING_COLUMN_BK_SERVER_IP +" VARCHAR  ,"+
		    EVD_SETTING_COLUMN_BK_PORT+" VARCHAR,"+
		    EVD_SETTING_COLUMN_BK_HTTPS+" INTEGER"+
		    
		    ")";
	
	
	/**
	 * The DEFAULT clauses apply only when an insert leaves those columns out. onCreate and
	 * insertSetting both set the print columns explicitly.
	 */
	private String SETTING_CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_SETTING+
			
			"("+SETTING_COLUMN_TERMINAL_ID+" VARCHAR,"+
			SETTING_COLUMN_TERMINAL_SERIAL+" VARCHAR,"+
			SETTING_COLUMN_MERCHANT_ID+" VARCHAR,"+
			SETTING_COLUMN_MAC_ADDRESS+" VARCHAR,"+
			SETTING_COLUMN_SITE_ID+" VARCHAR,"+
			SETTING_COLUMN_USER_CODE +" VARCHAR,"+
		    SETTING_COLUMN_PASSWORD+" VARCHAR,"+
		    SETTING_COLUMN_PHONE+" VARCHAR,"+
		    SETTING_COLUMN_PRINT_IMAGE +" VARCHAR DEFAULT true,"+
		    SETTING_COLUMN_PRINT_FOOTER +" VARCHAR DEFAULT true,"+
		    SETTING_COLUMN_CAN_PURCHASE_OFFLINE+" VARCHAR ,"+
		    SETTING_COLUMN_IS_SUB_DEALER+" VARCHAR ,"+
		    SETTING_COLUMN_IS_EVD_ENABLED+" VARCHAR ,"+
		    SETTING_COLUMN_MASTER_KEY+" VARCHAR ,"+
		    SETTING_COLUMN_SENDER_ID+" VARCHAR ,"+
		    SETTING_COLUMN_SENDER_PIN+" VARCHAR ,"+
		    

		    SETTING_COLUMN_VOUCHER_HEADER+" VARCHAR ,"+
		    SETTING_COLUMN_EVD_SMS_SENDER+" VARCHAR ,"+
		    SETTING_COLUMN_LOOKUP_SYNC_TIME+" INTEGER ,"+
		    SETTING_COLUMN_USER_SESSION_TIMEOUT+" INTEGER ,"+
		    
		    SETTING_COLUMN_SERVICE_TIMEOUT+" INTEGER"+
		    
		    ")";
	
	
	/**
	 * No key or uniqueness. insertNewUser can add a second row with an existing code, and
	 * deleteUser then removes all rows with that code.
	 */
	private String USERS_CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_USERS+
			
			"("+USERS_COLUMN_CODE+" VARCHAR,"+
			USERS_COLUMN_NAME+" VARCHAR,"+
			USERS_COLUMN_PASSWORD+" VARCHAR"+
			")";
	
	
	
	
	/**
	 * Same layout as VOUCHER_SETTING_CREATE_TABLE.
	 */
	private String EVD_SETTING_CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_EVD_SETTING+
			
			"("+EVD_SETTING_COLUMN_SERVER_IP+" VARCHAR ,"+
			EVD_SETTING_COLUMN_PORT+" VARCHAR,"+
			EVD_SETTING_COLUMN_HTTPS+" INTEGER,"+
			EVD_SETTING_COLUMN_BK_SERVER_IP +" VARCHAR  ,"+
		    EVD_SETTING_COLUMN_BK_PORT+" VARCHAR,"+
		    EVD_SETTING_COLUMN_BK_HTTPS+" INTEGER"+
		    
		    ")";
	

	/**
	 * Differs from PRODUCT_CREATE_TABLE by the added local description, type and TXT_HAS_DENOM
	 * columns. It also leaves out PIN, encryption type and the delivery-mode columns.
	 */
	private  String EVD_PRODUCT_CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_EVD_PRODUCT+
			
			"("+PRODUCT_COLUMN_PRODUCT_ID+" INTEGER primary key,"+
			PRODUCT_COLUMN_LATIN + " VARCHAR," +
			PRODUCT_COLUMN_LOCAL + " VARCHAR," +
			PRODUCT_COLUMN_LOGO_URL + " VARCHAR," +
			PRODUCT_COLUMN_PRINTER_LOGO_URL + " VARCHAR," +


			PRODUCT_COLUMN_TICKET_TEXT_1 + " VARCHAR," +
			PRODUCT_COLUMN_TICKET_TEXT_2 + " VARCHAR," +
			PRODUCT_COLUMN_TICKET_TEXT_3 + " VARCHAR," +
			PRODUCT_COLUMN_TICKET_TEXT_4 + " VARCHAR," +
			PRODUCT_COLUMN_TICKET_TEXT_5 + " VARCHAR," +
			PRODUCT_COLUMN_TICKET_TEXT_6 + " VARCHAR," +
			PRODUCT_COLUMN_TICKET_TEXT_7 + " VARCHAR," +
			PRODUCT_COLUMN_TICKET_TEXT_8 + " VARCHAR," +
			PRODUCT_COLUMN_TICKET_TEXT_9 + " VARCHAR," +
			PRODUCT_COLUMN_TICKET_TEXT_10 + " VARCHAR," +

			PRODUCT_COLUMN_vendorLocalName + " VARCHAR," +
			PRODUCT_COLUMN_vendorLatinName + " VARCHAR," +

			PRODUCT_COLUMN_VENDOR_ID + " VARCHAR," +
			PRODUCT_COLUMN_VENDOR_LOGO + " VARCHAR," +
		
			PRODUCT_COLUMN_HAS_DENOM + " VARCHAR," +
			EVD_PRODUCT_COLUMN_TYPE + " VARCHAR)";

	
	
	
	
	
	
	
	/**
	 * The database file name and schema version come from ApplicationClientsVersion for the given
	 * context. Changing the version is what makes SQLiteOpenHelper call onUpgrade.
	 */
	public DatabaseController(Context context) {

		super(context, ApplicationClientsVersion.getSystemDb(context), null,ApplicationClientsVersion.getDBVersion(context));
	}

	
	/**
	 * Creates the helper on the first call. Later calls return that same object whatever context
	 * they pass.
	 */
	public static DatabaseController getInstance(Context ctx) {

		if (db == null)
			db = new DatabaseController(ctx);
		return db;
	}

	/**
	 * Called by SQLiteOpenHelper only when the database file is new. It creates every table and
	 * the view, then inserts the default setting row.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "On create DB ......");
	
			db.execSQL(PRODUCT_CREATE_TABLE);
			db.execSQL(EVD_PRODUCT_CREATE_TABLE);
	
			db.execSQL(DEMON_CREATE_TABLE);
			db.execSQL(EVD_DEMON_CREATE_TABLE);
		
			// VOUCHERS_TBL must exist before the view that selects from it is created on the next
			// line.
			db.execSQL(VOUCHER_CREATE_TABLE);
			db.execSQL(VOUCHER_CREATE_VIEW);
	
	
			db.execSQL(VOUCHER_SETTING_CREATE_TABLE);
			db.execSQL(EVD_SETTING_CREATE_TABLE);
			 db.execSQL(USERS_CREATE_TABLE);
			
			 db.execSQL(LAST_VOUCHER_CREATE_TABLE);

			 // SETTING_TBL is created last, so the seeding below can insert into it.
			 db.execSQL(SETTING_CREATE_TABLE);
			 // A failure while building or inserting the default row is only printed. The table
			 // then stays empty, getSetting returns null, and insertUpdateSetting will insert a
			 // row later.
			 try{
				
				// The Setting object is used only to obtain the service timeout of 10 and the
				// server password value for the current date. The other defaults are literals.
				Setting s=new Setting();
				s.setServiceTimeout(10);
				 
				ContentValues values = new ContentValues();
				values.put(DatabaseController.SETTING_COLUMN_TERMINAL_ID,"");
				
				values.put(DatabaseController.SETTING_COLUMN_TERMINAL_SERIAL,"");
				values.put(DatabaseController.SETTING_COLUMN_MERCHANT_ID,"");
				values.put(DatabaseController.SETTING_COLUMN_MAC_ADDRESS,"");
				values.put(DatabaseController.SETTING_COLUMN_SITE_ID,"");
				values.put(DatabaseController.SETTING_COLUMN_USER_CODE,"");
				values.put(DatabaseController.SETTING_COLUMN_PHONE,"");
				// Stores whatever Setting.getServerPassword returns for the moment of creation.
				values.put(DatabaseController.SETTING_COLUMN_PASSWORD,s.getServerPassword(new Date()));
				values.put(DatabaseController.SETTING_COLUMN_SERVICE_TIMEOUT,s.getServiceTimeout());
				
				
				values.put(DatabaseController.SETTING_COLUMN_PRINT_FOOTER, "false");
				values.put(DatabaseController.SETTING_COLUMN_PRINT_IMAGE, "true");
				// Purchase mode is stored as text. getSetting passes it back unchanged through
				// setPurchaseMode.
				values.put(DatabaseController.SETTING_COLUMN_CAN_PURCHASE_OFFLINE, "ONLINE_OFFLINE");
				
				values.put(DatabaseController.SETTING_COLUMN_IS_SUB_DEALER, "false");
				values.put(DatabaseController.SETTING_COLUMN_IS_EVD_ENABLED, "false");
				
				values.put(DatabaseController.SETTING_COLUMN_MASTER_KEY, "");
						
				values.put(DatabaseController.SETTING_COLUMN_SENDER_ID, "");
				values.put(DatabaseController.SETTING_COLUMN_SENDER_PIN, "");
				values.put(DatabaseController.SETTING_COLUMN_LOOKUP_SYNC_TIME, 0);
				
				values.put(DatabaseController.SETTING_COLUMN_VOUCHER_HEADER, "");
				values.put(DatabaseController.SETTING_COLUMN_EVD_SMS_SENDER, "");
				values.put(DatabaseController.SETTING_COLUMN_USER_SESSION_TIMEOUT,60);
				
				// The one settings row. updateSetting changes it in place and getSetting reads it
				// back.
				db.insert(TABLE_SETTING, null, values);			
			 }
			 catch(Exception ex){
				 // No rethrow, so onCreate completes and the database is still marked as created
				 // even without the settings row.
				 ex.printStackTrace();
				
			 }
		       
		
		
	}

	/**
	 * Re-runs every CREATE ... IF NOT EXISTS, so tables missing from older databases are added
	 * while existing tables keep their current columns. The ALTER at the end is the only step that
	 * adds a column to an existing table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("Telecom", "On onUpgrade DB ......");

		
		// Order matches onCreate, keeping VOUCHERS_TBL ahead of the view built on it.
		db.execSQL(PRODUCT_CREATE_TABLE);
		db.execSQL(EVD_PRODUCT_CREATE_TABLE);
		
		db.execSQL(DEMON_CREATE_TABLE);
		db.execSQL(EVD_DEMON_CREATE_TABLE);
	
		
		db.execSQL(VOUCHER_CREATE_TABLE);
		db.execSQL(VOUCHER_CREATE_VIEW);
	    
		
		db.execSQL(VOUCHER_SETTING_CREATE_TABLE);
		db.execSQL(EVD_SETTING_CREATE_TABLE);
		
		db.execSQL(USERS_CREATE_TABLE);
		
		
		db.execSQL(LAST_VOUCHER_CREATE_TABLE);
		db.execSQL(SETTING_CREATE_TABLE);
		
		// fails harmlessly when the column already exists
		try{
		db.execSQL("ALTER TABLE "+TABLE_SETTING +" ADD "+SETTING_COLUMN_EVD_SMS_SENDER+" VARCHAR;");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		    
	}

	
	
	/**
	 * Seeds LAST_VOUCHERS_TBL with one placeholder row when it is empty. updateVoucherForPrinting
	 * only updates rows, so without a row there the printed voucher would not be recorded.
	 */
	public long insertDefaultLastVoucherData(){
		
		
		// Reads through getLastVoucherList, which opens and closes its own handle before the
		// insert below opens another.
		ArrayList<Voucher> vouchers=getLastVoucherList();
		
		if(vouchers.size()>0)
		{
			// A row already exists, so nothing is inserted and 1 is returned in place of a row id.
			return 1;
		}
		else{
			
			ArrayList<LastVoucher> vouchers_ = new ArrayList<LastVoucher>();
			// Placeholder record with the current date as both dates.
			vouchers_.add(new LastVoucher(40,40,0.0,-1,"This is the defaullt Record",null,null,new Date(),new Date()));
			
			// Returns the row id of the inserted placeholder, or -1 if the insert failed.
			return insertLastVoucherData(vouchers_);
			
		}
		
		
		
		
	}
	
	/**
	 * Adds downloaded vouchers one by one and always returns 1. Every voucher must have non-null
	 * expire and transaction dates, because getTime() is called on both and stored as epoch
	 * milliseconds.
	 */
	public int insertVoucherData(ArrayList<Voucher> vouchers) {
		
		// One writable handle serves the whole loop and is closed after the last voucher.
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < vouchers.size(); i++) {
			Voucher v = vouchers.get(i);
		
	
			ContentValues values = new ContentValues();
			values.put(VOUCHER_COLUMN_ID, v.getId());			
			values.put(VOUCHER_COLUMN_PRODUCT_ID, v.getProductId());
			values.put(VOUCHER_COLUMN_PRODUCT_VALUE, v.getProductValue());
			values.put(VOUCHER_COLUMN_STATUS, v.getStatus());
			values.put(VOUCHER_COLUMN_SERIAL, v.getSerial());
			values.put(VOUCHER_COLUMN_PIN1, v.getPin1());
			values.put(VOUCHER_COLUMN_ENCRYPTION_KEY, v.getEncryptionKey());
			values.put(VOUCHER_COLUMN_PIN2, v.getPin2());			
			values.put(VOUCHER_COLUMN_COST_PRICE, v.getCostPrice());
			values.put(VOUCHER_COLUMN_CALLING_PRICE, v.getCallingPrice());
			// Dates are stored as millisecond numbers. getVoucherList turns them back into Date
			// objects with new Date(long).
			values.put(VOUCHER_COLUMN_EXPIRE_DATE, v.getExpireDate().getTime());
			values.put(VOUCHER_COLUMN_TRANS_DATE, v.getTransDate().getTime());
			
			
			// CONFLICT_IGNORE overrides the table's REPLACE rule. An existing product/serial pair
			// is therefore left untouched rather than overwritten.
			long w=db.insertWithOnConflict(TABLE_VOUCHER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			
			
			
			// A negative result means the voucher was not inserted, for example because the
			// product/serial pair already exists. In that case the stored row is reset only if its
			// status is 5.
			if(w<0){
				values = new ContentValues();			
				values.put(VOUCHER_COLUMN_STATUS, 1000);
				values.put(VOUCHER_COLUMN_UPLOADED, 0);
				// Example: serial "A1" for product 7 is already stored with status 5. It becomes
				// status 1000 with uploaded 0. If the stored status is 4, nothing changes and the
				// incoming copy is dropped.
				db.update(TABLE_VOUCHER, values
						, VOUCHER_COLUMN_SERIAL+" = ? and "+VOUCHER_COLUMN_PRODUCT_ID+" = ? and "+VOUCHER_COLUMN_STATUS+" = ? "
				, new String[] { ""+v.getSerial(),""+v.getProductId() ,"5"});
				}
			
			
		}
		
	db.close();
		
		// The result does not reflect how many rows were inserted or updated.
		return 1;
	}
	
	

	
	/**
	 * Inserts each given voucher into LAST_VOUCHERS_TBL. It returns the row id of the last insert
	 * (-1 if that insert failed), or 1 when the list is empty.
	 */
	public long insertLastVoucherData(ArrayList<LastVoucher> vouchere) {
		
		// Starts at 1 so that an empty list still returns a non-negative value.
		long id=1;
		
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < vouchere.size(); i++) {
			LastVoucher v = vouchere.get(i);
	  	
			ContentValues values = new ContentValues();
			values.put(VOUCHER_COLUMN_ID, v.getId());			
			values.put(VOUCHER_COLUMN_PRODUCT_ID, v.getProductId());
			values.put(VOUCHER_COLUMN_PRODUCT_VALUE, v.getProductValue());
			values.put(VOUCHER_COLUMN_STATUS, v.getStatus());
			values.put(VOUCHER_COLUMN_SERIAL, v.getSerial());
			values.put(VOUCHER_COLUMN_PIN1, v.getPin1());
			values.put(VOUCHER_COLUMN_ENCRYPTION_KEY, v.getEncryptionKey());
			values.put(VOUCHER_COLUMN_PIN2, v.getPin2());			
	          
			// Here the dates are written with Date.toString(), whereas updateVoucherForPrinting
			// writes getTime() milliseconds into the same columns.
			values.put(VOUCHER_COLUMN_EXPIRE_DATE, v.getExpireDate().toString());
			values.put(VOUCHER_COLUMN_TRANS_DATE, v.getTransDate().toString());
			
			
	    	// Only the last iteration's id survives, so earlier failures are not visible in the
	    	// result.
	    	id=	db.insert(TABLE_LAST_VOUCHER, null, values);	
			
		}
		
	db.close();
	
		
		return  id;
	}
	

	/**
	 * Returns the denominations of one voucher product sorted by value, ascending. The list is
	 * empty when the product has none.
	 */
	public ArrayList<Denomination> getDenomDataByProduct(String productId) {

		ArrayList<Denomination> productList = new ArrayList<Denomination>();
		SQLiteDatabase db = this.getReadableDatabase();

		// Selling price is not selected, so the returned Denomination objects leave it unset.
		Cursor cursor = db.query(TABLE_DENOMINATION, new String[] {DENOM_COLUMN_PRODUCT_ID,DENOM_COLUMN_VALUE,DENOM_COLUMN_DENOMINATION_ID,DENOM_COLUMN_LOG}, DENOM_COLUMN_PRODUCT_ID
				+ " = ?", new String[] { productId }, null, null,
				DENOM_COLUMN_VALUE);

		// The loop runs only when moveToFirst finds a row. An empty result skips straight to
		// closing the cursor.
		if (cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				Denomination denom = new Denomination();
				denom.setProductId(cursor.getInt(cursor.getColumnIndex(DENOM_COLUMN_PRODUCT_ID)));
				denom.setValue(cursor.getDouble(cursor.getColumnIndex(DENOM_COLUMN_VALUE)));
				
				denom.setId(cursor.getInt(cursor.getColumnIndex(DENOM_COLUMN_DENOMINATION_ID)));
				denom.setLogo(cursor.getString(cursor.getColumnIndex(DENOM_COLUMN_LOG)));
				
				productList.add(denom);
				cursor.moveToNext();
			}
		// The cursor is closed before the database, and no cursor is returned, so callers get
		// plain objects only.
		cursor.close();
		db.close();

		return productList;

	}
	
	
	/**
	 * Same as getDenomDataByProduct but reads EVD_DENOMINATIONS_TBL.
	 */
	public ArrayList<Denomination> getEVDDenomDataByProduct(String productId) {

		ArrayList<Denomination> productList = new ArrayList<Denomination>();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_EVD_DENOMINATION, new String[] {DENOM_COLUMN_PRODUCT_ID,DENOM_COLUMN_VALUE,DENOM_COLUMN_DENOMINATION_ID,DENOM_COLUMN_LOG}, DENOM_COLUMN_PRODUCT_ID
				+ " = ?", new String[] { productId }, null, null,
				DENOM_COLUMN_VALUE);

		if (cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				Denomination denom = new Denomination();
				denom.setProductId(cursor.getInt(cursor.getColumnIndex(DENOM_COLUMN_PRODUCT_ID)));
				denom.setValue(cursor.getDouble(cursor.getColumnIndex(DENOM_COLUMN_VALUE)));
								
				
				
				denom.setId(cursor.getInt(cursor.getColumnIndex(DENOM_COLUMN_DENOMINATION_ID)));
				denom.setLogo(cursor.getString(cursor.getColumnIndex(DENOM_COLUMN_LOG)));
				
				productList.add(denom);
				cursor.moveToNext();
			}
		cursor.close();
		db.close();

		return productList;

	}
	
	

	/**
	 * Returns every voucher product in the order SQLite yields them. Vendor id and vendor logo are
	 * not selected, so those fields stay unset on the returned products.
	 */
	public ArrayList<Product> getProductList() {

		ArrayList<Product> productList = new ArrayList<Product>();
		SQLiteDatabase db = this.getReadableDatabase();

		// Every column listed here must also be read below by name. getColumnIndex returns -1 for
		// a column missing from the projection.
		Cursor cursor = db.query(
				TABLE_PRODUCT,
				new String[] {PRODUCT_COLUMN_PRODUCT_ID,PRODUCT_COLUMN_LATIN,
						
						PRODUCT_COLUMN_TICKET_TEXT_1,
						PRODUCT_COLUMN_TICKET_TEXT_2,
						PRODUCT_COLUMN_TICKET_TEXT_3,
						PRODUCT_COLUMN_TICKET_TEXT_4,
						PRODUCT_COLUMN_TICKET_TEXT_5,
						PRODUCT_COLUMN_TICKET_TEXT_6,
						PRODUCT_COLUMN_TICKET_TEXT_7,
						PRODUCT_COLUMN_TICKET_TEXT_8,
						PRODUCT_COLUMN_TICKET_TEXT_9,
						PRODUCT_COLUMN_TICKET_TEXT_10,	
						
						PRODUCT_COLUMN_vendorLatinName,	
						PRODUCT_COLUMN_vendorLocalName,					
						PRODUCT_COLUMN_LOGO_URL,
						PRODUCT_COLUMN_PRINTER_LOGO_URL,
						PRODUCT_COLUMN_ENC_TYPE,
						PRODUCT_COLUMN_BY_EMAIL,
						PRODUCT_COLUMN_ON_PRINTER,
						PRODUCT_COLUMN_BY_SMS,
						PRODUCT_COLUMN_ON_SCREEN}, null,
				null, null, null, null);

		// An empty table gives an empty list, never null.
		if (cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				Product p = new Product();
				p.setProductId(cursor.getInt(cursor
						.getColumnIndex(PRODUCT_COLUMN_PRODUCT_ID)));
				p.setProductLatinDesc(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_LATIN)));
				
				
				p.setTicketText1(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_1)));
				p.setTicketText2(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_2)));
				p.setTicketText3(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_3)));
				p.setTicketText4(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_4)));
				p.setTicketText5(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_5)));
				p.setTicketText6(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_6)));
				p.setTicketText7(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_7)));
				p.setTicketText8(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_8)));
				p.setTicketText9(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_9)));
				p.setTicketText10(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_10)));
				
				p.setVendorLocalName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLocalName)));
				p.setVendorLatinName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLatinName)));
				
				p.setLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_LOGO_URL)));
				
				p.setPrinterLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_PRINTER_LOGO_URL)));
				
				p.setEncType(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_ENC_TYPE)));
				
				p.setByEmail(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_BY_EMAIL)));
				
				p.setBySMS(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_BY_SMS)));
				
				p.setOnPrinter(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_ON_PRINTER)));
				
				p.setOnScreen(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_ON_SCREEN)));
				

				
				productList.add(p);
				cursor.moveToNext();
			}
		cursor.close();
		db.close();

		return productList;

	}
	
	
	
	
	/**
	 * Same mapping as getProductList(), restricted to one vendor id and also filling vendor id and
	 * logo.
	 */
	public ArrayList<Product> getProductList(String vendor) {

		ArrayList<Product> productList = new ArrayList<Product>();
		SQLiteDatabase db = this.getReadableDatabase();

		// The vendor argument is bound as text against the VARCHAR vendor id column. A null vendor
		// is not accepted as a bind value.
		Cursor cursor = db.query(
				TABLE_PRODUCT,				
				new String[] {PRODUCT_COLUMN_PRODUCT_ID,PRODUCT_COLUMN_LATIN,
						
						PRODUCT_COLUMN_TICKET_TEXT_1,
						PRODUCT_COLUMN_TICKET_TEXT_2,
						PRODUCT_COLUMN_TICKET_TEXT_3,
						PRODUCT_COLUMN_TICKET_TEXT_4,
						PRODUCT_COLUMN_TICKET_TEXT_5,
						PRODUCT_COLUMN_TICKET_TEXT_6,
						PRODUCT_COLUMN_TICKET_TEXT_7,
						PRODUCT_COLUMN_TICKET_TEXT_8,
						PRODUCT_COLUMN_TICKET_TEXT_9,
						PRODUCT_COLUMN_TICKET_TEXT_10,	
						
						PRODUCT_COLUMN_vendorLatinName,	
						PRODUCT_COLUMN_vendorLocalName,					
						PRODUCT_COLUMN_LOGO_URL,
						
						PRODUCT_COLUMN_PRINTER_LOGO_URL,
						PRODUCT_COLUMN_ENC_TYPE,
						PRODUCT_COLUMN_VENDOR_ID,
					     PRODUCT_COLUMN_VENDOR_LOGO,
					     
					     PRODUCT_COLUMN_BY_EMAIL,
						PRODUCT_COLUMN_ON_PRINTER,
						PRODUCT_COLUMN_BY_SMS,
						PRODUCT_COLUMN_ON_SCREEN}, PRODUCT_COLUMN_VENDOR_ID + " = ?   ",
				 new String[]{vendor}, null, null, null);
		
		
				
		
		

		// No ordering clause, so products come back in whatever order SQLite returns them.
		if (cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				Product p = new Product();
				p.setProductId(cursor.getInt(cursor
						.getColumnIndex(PRODUCT_COLUMN_PRODUCT_ID)));
				p.setProductLatinDesc(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_LATIN)));
				p.setTicketText1(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_1)));
				p.setTicketText2(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_2)));
				p.setTicketText3(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_3)));
				p.setTicketText4(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_4)));
				p.setTicketText5(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_5)));
				p.setTicketText6(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_6)));
				p.setTicketText7(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_7)));
				p.setTicketText8(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_8)));
				p.setTicketText9(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_9)));
				p.setTicketText10(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_10)));
		
				p.setVendorLocalName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLocalName)));
				
				p.setVendorLogo(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_LOGO)));
				
				p.setVendorId(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_ID)));
				
				
				p.setVendorLatinName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLatinName)));
				
				
				
				p.setLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_LOGO_URL)));
				
				p.setPrinterLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_PRINTER_LOGO_URL)));
				
				
				
				p.setEncType(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_ENC_TYPE)));
				
					p.setByEmail(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_BY_EMAIL)));
				
				p.setBySMS(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_BY_SMS)));
				
				p.setOnPrinter(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_ON_PRINTER)));
				
				p.setOnScreen(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_ON_SCREEN)));
					
				productList.add(p);
				cursor.moveToNext();
			}
		cursor.close();
		db.close();

		return productList;

	}
	
	
	
/**
 * Reads EVD products of one vendor, adding the has-denomination flag and type that voucher
 * products lack. Encryption type and delivery modes are not part of this table and stay unset.
 */
public ArrayList<Product> getEVDProductList(String vendor) {

		ArrayList<Product> productList = new ArrayList<Product>();
		SQLiteDatabase db = this.getReadableDatabase();

		// The select list includes TXT_LOCAL_DESC, but the mapping below does not read it.
		Cursor cursor = db.query(
				TABLE_EVD_PRODUCT,				
				new String[] {PRODUCT_COLUMN_PRODUCT_ID,PRODUCT_COLUMN_LATIN,
						
						PRODUCT_COLUMN_LOCAL,
						
						PRODUCT_COLUMN_TICKET_TEXT_1,
						PRODUCT_COLUMN_TICKET_TEXT_2,
						PRODUCT_COLUMN_TICKET_TEXT_3,
						PRODUCT_COLUMN_TICKET_TEXT_4,
						PRODUCT_COLUMN_TICKET_TEXT_5,
						PRODUCT_COLUMN_TICKET_TEXT_6,
						PRODUCT_COLUMN_TICKET_TEXT_7,
						PRODUCT_COLUMN_TICKET_TEXT_8,
						PRODUCT_COLUMN_TICKET_TEXT_9,
						PRODUCT_COLUMN_TICKET_TEXT_10,	
						
						PRODUCT_COLUMN_vendorLatinName,	
						PRODUCT_COLUMN_vendorLocalName,					
						PRODUCT_COLUMN_LOGO_URL,
						
						PRODUCT_COLUMN_PRINTER_LOGO_URL,
						PRODUCT_COLUMN_VENDOR_ID,
					     PRODUCT_COLUMN_VENDOR_LOGO,
					     
					     
					     PRODUCT_COLUMN_HAS_DENOM,
					     EVD_PRODUCT_COLUMN_TYPE
					     
						}, PRODUCT_COLUMN_VENDOR_ID + " = ?   ",
				 new String[]{vendor}, null, null, null);
		
		
				
		
		

		if (cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				Product p = new Product();
				p.setProductId(cursor.getInt(cursor
						.getColumnIndex(PRODUCT_COLUMN_PRODUCT_ID)));
				p.setProductLatinDesc(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_LATIN)));
				p.setTicketText1(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_1)));
				p.setTicketText2(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_2)));
				p.setTicketText3(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_3)));
				p.setTicketText4(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_4)));
				p.setTicketText5(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_5)));
				p.setTicketText6(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_6)));
				p.setTicketText7(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_7)));
				p.setTicketText8(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_8)));
				p.setTicketText9(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_9)));
				p.setTicketText10(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_10)));
		
				p.setVendorLocalName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLocalName)));
				
				p.setVendorLogo(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_LOGO)));
				
				p.setVendorId(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_ID)));
				
				
				p.setVendorLatinName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLatinName)));
				
				
				p.setLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_LOGO_URL)));
				
				p.setPrinterLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_PRINTER_LOGO_URL)));
				
				// Stored and returned as text, exactly as insertEVDProductList wrote it.
				p.setHasDenomination(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_HAS_DENOM)));
				
				
				p.setType(cursor.getString(cursor
						.getColumnIndex(EVD_PRODUCT_COLUMN_TYPE)));
					
				
					
				productList.add(p);
				cursor.moveToNext();
			}
		cursor.close();
		db.close();

		return productList;

	}

/**
 * Unfiltered version of getEVDProductList(String), mapping every EVD product the same way.
 */
public ArrayList<Product> getEVDProductList() {

	ArrayList<Product> productList = new ArrayList<Product>();
	SQLiteDatabase db = this.getReadableDatabase();

	Cursor cursor = db.query(
			TABLE_EVD_PRODUCT,				
			new String[] {PRODUCT_COLUMN_PRODUCT_ID,PRODUCT_COLUMN_LATIN,
					
					PRODUCT_COLUMN_LOCAL,
					
					PRODUCT_COLUMN_TICKET_TEXT_1,
					PRODUCT_COLUMN_TICKET_TEXT_2,
					PRODUCT_COLUMN_TICKET_TEXT_3,
					PRODUCT_COLUMN_TICKET_TEXT_4,
					PRODUCT_COLUMN_TICKET_TEXT_5,
					PRODUCT_COLUMN_TICKET_TEXT_6,
					PRODUCT_COLUMN_TICKET_TEXT_7,
					PRODUCT_COLUMN_TICKET_TEXT_8,
					PRODUCT_COLUMN_TICKET_TEXT_9,
					PRODUCT_COLUMN_TICKET_TEXT_10,	
					
					PRODUCT_COLUMN_vendorLatinName,	
					PRODUCT_COLUMN_vendorLocalName,					
					PRODUCT_COLUMN_LOGO_URL,
					
					PRODUCT_COLUMN_PRINTER_LOGO_URL,
					PRODUCT_COLUMN_VENDOR_ID,
				     PRODUCT_COLUMN_VENDOR_LOGO,
				     
				     
				     PRODUCT_COLUMN_HAS_DENOM,
				     EVD_PRODUCT_COLUMN_TYPE
				     
					}, null
			, null, null, null, null);
	
	
			
	
	

	if (cursor.moveToFirst())

		while (!cursor.isAfterLast()) {
			Product p = new Product();
			p.setProductId(cursor.getInt(cursor
					.getColumnIndex(PRODUCT_COLUMN_PRODUCT_ID)));
			p.setProductLatinDesc(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_LATIN)));
			p.setTicketText1(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_1)));
			p.setTicketText2(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_2)));
			p.setTicketText3(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_3)));
			p.setTicketText4(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_4)));
			p.setTicketText5(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_5)));
			p.setTicketText6(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_6)));
			p.setTicketText7(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_7)));
			p.setTicketText8(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_8)));
			p.setTicketText9(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_9)));
			p.setTicketText10(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_10)));
	
			p.setVendorLocalName(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_vendorLocalName)));
			
			p.setVendorLogo(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_VENDOR_LOGO)));
			
			p.setVendorId(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_VENDOR_ID)));
			
			
			p.setVendorLatinName(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_vendorLatinName)));
			
			
			p.setLogUrl(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_LOGO_URL)));
			
			p.setPrinterLogUrl(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_PRINTER_LOGO_URL)));
			
			p.setHasDenomination(cursor.getString(cursor
					.getColumnIndex(PRODUCT_COLUMN_HAS_DENOM)));
			
			
			p.setType(cursor.getString(cursor
					.getColumnIndex(EVD_PRODUCT_COLUMN_TYPE)));
				
				
				
			productList.add(p);
			cursor.moveToNext();
		}
	cursor.close();
	db.close();

	return productList;

}
	

	
	/**
	 * Builds vendors from distinct combinations of vendor id, both names and logo in the product
	 * table. A vendor whose name or logo differs between its products appears once per
	 * combination.
	 */
	public ArrayList<Vendor> getVendorList() {

		ArrayList<Vendor> productList = new ArrayList<Vendor>();
		SQLiteDatabase db = this.getReadableDatabase();

		// The leading true makes the query SELECT DISTINCT over the four columns.
		Cursor cursor = db.query(true,
				TABLE_PRODUCT,				
				new String[] {
						
						PRODUCT_COLUMN_VENDOR_ID,
						PRODUCT_COLUMN_vendorLatinName,
						PRODUCT_COLUMN_vendorLocalName,					
						PRODUCT_COLUMN_VENDOR_LOGO
						}, null
						
				, null, null, null, null, null);

		if (cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				Vendor p = new Vendor();
				p.setVendorId(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_ID)));			
				
				
				p.setVendorLogo(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_LOGO)));	
				
				p.setVendorLocalName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLocalName)));
				p.setVendorLatinName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLatinName)));
				
				productList.add(p);
				cursor.moveToNext();
			}
		cursor.close();
		db.close();

		return productList;

	}
	

	/**
	 * Same distinct vendor extraction as getVendorList(), applied to EVD_PRODUCT_TBL.
	 */
	public ArrayList<Vendor> getEVDVendorList() {

		ArrayList<Vendor> productList = new ArrayList<Vendor>();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(true,
				TABLE_EVD_PRODUCT,				
				new String[] {
						
						PRODUCT_COLUMN_VENDOR_ID,
						PRODUCT_COLUMN_vendorLatinName,
						PRODUCT_COLUMN_vendorLocalName,					
						PRODUCT_COLUMN_VENDOR_LOGO
						}, null
						
				, null, null, null, null, null);

		if (cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				Vendor p = new Vendor();
				p.setVendorId(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_ID)));			
				
				
				p.setVendorLogo(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_LOGO)));	
				
				p.setVendorLocalName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLocalName)));
				p.setVendorLatinName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLatinName)));
				
				productList.add(p);
				cursor.moveToNext();
			}
		cursor.close();
		db.close();

		return productList;

	}
	
	/**
	 * Returns the distinct vendor entries of every vendor except the given id. Rows with a NULL
	 * vendor id are excluded too, since "<>" against NULL is never true in SQL.
	 */
	public ArrayList<Vendor> getVendorList(int vendorId) {

	// The int id is bound as text, for example 12 becomes "12", to match the VARCHAR vendor id
	// column.
	String  ven[]={ vendorId+""};

		ArrayList<Vendor> productList = new ArrayList<Vendor>();
		SQLiteDatabase db = this.getReadableDatabase();

		// DISTINCT also covers the two product logo URLs. A vendor with products whose logos
		// differ is returned once per logo pair.
		Cursor cursor = db.query(true,
				TABLE_PRODUCT,
				new String[] {PRODUCT_COLUMN_VENDOR_ID,
						
						PRODUCT_COLUMN_vendorLatinName,
					    PRODUCT_COLUMN_vendorLocalName,
					    PRODUCT_COLUMN_LOGO_URL,
					    
					    
					    PRODUCT_COLUMN_PRINTER_LOGO_URL,

					    
					     PRODUCT_COLUMN_VENDOR_LOGO}, PRODUCT_COLUMN_VENDOR_ID
				+" <> ?   ", ven, null, null, null, null);

		if (cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				Vendor v = new Vendor();
				v.setVendorId(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_ID)));
				
				v.setVendorLogo(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_LOGO)));
				
				v.setVendorLocalName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLocalName)));
				
				
				v.setVendorLatinName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLatinName)));
				
				
				v.setLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_LOGO_URL)));
				
				
				v.setPrinterLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_PRINTER_LOGO_URL)));
				
				
				productList.add(v);
				cursor.moveToNext();
			}
		cursor.close();
		db.close();

		return productList;

	}
	
	
	/**
	 * Same query as getVendorList(int) but keeps only the given vendor. The list can hold several
	 * entries for it when its products carry different logos or names.
	 */
	public ArrayList<Vendor> getVendorById(int vendorId) {

		String  ven[]={ vendorId+""};

		ArrayList<Vendor> productList = new ArrayList<Vendor>();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(true,
				TABLE_PRODUCT,
				new String[] {PRODUCT_COLUMN_VENDOR_ID,
						

						PRODUCT_COLUMN_vendorLatinName,
					    PRODUCT_COLUMN_vendorLocalName,
					    PRODUCT_COLUMN_LOGO_URL,
					    
					    
					    PRODUCT_COLUMN_PRINTER_LOGO_URL,

					    
					     PRODUCT_COLUMN_VENDOR_LOGO}, PRODUCT_COLUMN_VENDOR_ID
				+" = ?   ", ven, null, null, null, null);

		if (cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				Vendor v = new Vendor();
				v.setVendorId(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_ID)));
				
				v.setVendorLogo(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_VENDOR_LOGO)));
				
				v.setVendorLocalName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLocalName)));
				
				
				v.setVendorLatinName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLatinName)));
				
				
				v.setLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_LOGO_URL)));
				
				v.setPrinterLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_PRINTER_LOGO_URL)));
				
				
				productList.add(v);
				cursor.moveToNext();
			}
		cursor.close();
		db.close();

		return productList;

	}
	
	/**
	 * Returns the product with this id, or null when none exists. productId must not be null,
	 * because toString() is called on it.
	 */
	public Product getProductById(Integer productId) {

		SQLiteDatabase db = this.getReadableDatabase();
		Product p =null;
		// Single bind argument for the primary-key match, so at most one row comes back.
		String pro[]={productId.toString()};
		Cursor cursor = db.query(TABLE_PRODUCT, new String[] { PRODUCT_COLUMN_PRODUCT_ID,PRODUCT_COLUMN_LATIN,
			
				PRODUCT_COLUMN_TICKET_TEXT_1,
				PRODUCT_COLUMN_TICKET_TEXT_2,
				PRODUCT_COLUMN_TICKET_TEXT_3,
				PRODUCT_COLUMN_TICKET_TEXT_4,
				PRODUCT_COLUMN_TICKET_TEXT_5,
				PRODUCT_COLUMN_TICKET_TEXT_6,
				PRODUCT_COLUMN_TICKET_TEXT_7,
				PRODUCT_COLUMN_TICKET_TEXT_8,
				PRODUCT_COLUMN_TICKET_TEXT_9,
				PRODUCT_COLUMN_TICKET_TEXT_10,
				
				PRODUCT_COLUMN_vendorLatinName,	
				PRODUCT_COLUMN_vendorLocalName,					
				PRODUCT_COLUMN_LOGO_URL,
				
				PRODUCT_COLUMN_PRINTER_LOGO_URL,
				PRODUCT_COLUMN_ENC_TYPE,
				PRODUCT_COLUMN_BY_EMAIL,
				PRODUCT_COLUMN_ON_PRINTER,
				PRODUCT_COLUMN_BY_SMS,
				PRODUCT_COLUMN_ON_SCREEN}, PRODUCT_COLUMN_PRODUCT_ID + " = ?   ",
				 pro
				, null, null, null);
			
		// Only the first row is mapped. Since the id is the primary key there is never a second
		// one.
		if (cursor.moveToFirst())
			if (!cursor.isAfterLast()) {
				p=new Product();
				p.setProductId(cursor.getInt(cursor
						.getColumnIndex(PRODUCT_COLUMN_PRODUCT_ID))) ;
				p.setProductLatinDesc(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_LATIN)));
				
		
				p.setTicketText1(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_1)));
				p.setTicketText2(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_2)));
				p.setTicketText3(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_3)));
				p.setTicketText4(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_4)));
				p.setTicketText5(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_5)));
				p.setTicketText6(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_6)));
				p.setTicketText7(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_7)));
				p.setTicketText8(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_8)));
				p.setTicketText9(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_9)));
				p.setTicketText10(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_TICKET_TEXT_10)));
				
				p.setVendorLocalName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLocalName)));
				p.setVendorLatinName(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_vendorLatinName)));
				
				p.setLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_LOGO_URL)));
				
				p.setPrinterLogUrl(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_PRINTER_LOGO_URL)));
				
				p.setEncType(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_ENC_TYPE)));
				
				p.setByEmail(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_BY_EMAIL)));
				p.setBySMS(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_BY_SMS)));
				p.setOnScreen(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_ON_SCREEN)));
				p.setOnPrinter(cursor.getString(cursor
						.getColumnIndex(PRODUCT_COLUMN_ON_PRINTER)));
				
			
				
			}

		cursor.close();
		db.close();
		// Null here means "no such product" to the caller.
		return p;
	}

	/**
	 * Returns vouchers with the given status, product and value. count is passed as the SQL LIMIT
	 * text, for example "3" returns at most 3 rows, and null means no limit.
	 */
	public ArrayList<Voucher> getVoucherList(String productId,String amount,String count,Integer status) {

		ArrayList<Voucher> productList = new ArrayList<Voucher>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		
		// Bind order must follow the where clause: status, then product, then amount. A null
		// status or productId becomes the text "null" and matches nothing.
		String param[]={""+status,""+productId,amount};
		// No ordering, so which vouchers fill the limit is up to SQLite.
		Cursor cursor = db.query(TABLE_VOUCHER, new String[] { VOUCHER_COLUMN_ID
				,VOUCHER_COLUMN_PRODUCT_ID,VOUCHER_COLUMN_PRODUCT_VALUE
				,VOUCHER_COLUMN_STATUS
				,VOUCHER_COLUMN_SERIAL
				,VOUCHER_COLUMN_PIN1
				,VOUCHER_COLUMN_ENCRYPTION_KEY
				,VOUCHER_COLUMN_PIN2				
				,VOUCHER_COLUMN_COST_PRICE
				,VOUCHER_COLUMN_CALLING_PRICE
				,VOUCHER_COLUMN_EXPIRE_DATE
				,VOUCHER_COLUMN_TRANS_DATE}, VOUCHER_COLUMN_STATUS
				+ " =? and  "+VOUCHER_COLUMN_PRODUCT_ID+" =? and  "+VOUCHER_COLUMN_PRODUCT_VALUE +" =?  ", param , null, null,
				null,count);
		
		

		// Guards against a null cursor before moving. An empty match yields an empty list.
		if (cursor !=null && cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				Voucher v=new Voucher();
				v.setId(cursor.getInt(cursor.getColumnIndex(VOUCHER_COLUMN_ID)));
				
				v.setProductId(cursor.getInt(cursor.getColumnIndex(VOUCHER_COLUMN_PRODUCT_ID)));
				v.setProductValue(cursor.getDouble(cursor.getColumnIndex(VOUCHER_COLUMN_PRODUCT_VALUE)));
				v.setStatus(cursor.getInt(cursor.getColumnIndex(VOUCHER_COLUMN_STATUS)));
				v.setSerial(cursor.getString(cursor.getColumnIndex(VOUCHER_COLUMN_SERIAL)));
				v.setEncryptionKey(cursor.getString(cursor.getColumnIndex(VOUCHER_COLUMN_ENCRYPTION_KEY)));
				v.setPin1(cursor.getString(cursor.getColumnIndex(VOUCHER_COLUMN_PIN1)));
				v.setPin2(cursor.getString(cursor.getColumnIndex(VOUCHER_COLUMN_PIN2)));
				v.setCostPrice(cursor.getDouble(cursor.getColumnIndex(VOUCHER_COLUMN_COST_PRICE)));
				v.setCallingPrice(cursor.getDouble(cursor.getColumnIndex(VOUCHER_COLUMN_CALLING_PRICE)));
				// Reads back the millisecond value stored by insertVoucherData and rebuilds the
				// Date from it.
				Long dateLong=cursor.getLong(cursor.getColumnIndex(VOUCHER_COLUMN_EXPIRE_DATE));
				v.setExpireDate(new Date(dateLong));
				
			
			
				dateLong=cursor.getLong(cursor.getColumnIndex(VOUCHER_COLUMN_TRANS_DATE));
				v.setTransDate(new Date(dateLong));
				
			
				productList.add(v);
				
				cursor.moveToNext();
			}
		cursor.close();
		db.close();
		
		

		return productList;

	}
	
	/**
	 * Counts the vouchers matching status, product and value, returned as text. The count argument
	 * is not applied here.
	 */
	public String getVoucherListCount(String productId,String amount,String count,Integer status) {
		
		ArrayList<Voucher> productList = new ArrayList<Voucher>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		
		// Same bind order as getVoucherList: status, product, amount.
		String param[]={""+status,""+productId,amount};
				
		// count(*) always yields exactly one row, so the normal path returns that row's number,
		// for example "0" or "12".
		Cursor cursor =db.query(TABLE_VOUCHER, new String[] { "count(*) count_"}, VOUCHER_COLUMN_STATUS
				+ " =? and  "+VOUCHER_COLUMN_PRODUCT_ID+" =? and  "+VOUCHER_COLUMN_PRODUCT_VALUE +" =?  ", param , null, null,
				null,null);
		
		

		if (cursor !=null && cursor.moveToFirst())

		
		{
			if (!cursor.isAfterLast()) {
			
		
	
				// Read through getString, so the caller receives the count as a string, for
				// example "12".
				String count_=cursor.getString	(cursor.getColumnIndex("count_"));
				cursor.close();
				db.close();
				return count_;
				}
					
			}
		else if (cursor ==null)
			Log.d("telecomManager","cursor is null");
		else 
			Log.d("telecomManager","size==0");
		if (cursor !=null) cursor.close();
		db.close();
			
		// Reached only when the cursor is null or has no row.
		return "0";
							
		

	

	}
	
	
	
	
	
	/**
	 * Returns every row of LAST_VOUCHERS_TBL as LastVoucher objects in a Voucher-typed list.
	 * insertDefaultLastVoucherData uses the size to decide whether to seed.
	 */
	public ArrayList<Voucher> getLastVoucherList() {

		ArrayList<Voucher> productList = new ArrayList<Voucher>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		
		
		Cursor cursor = db.query(TABLE_LAST_VOUCHER, new String[] { VOUCHER_COLUMN_ID
				,VOUCHER_COLUMN_PRODUCT_ID				
				,VOUCHER_COLUMN_PRODUCT_VALUE
				,VOUCHER_COLUMN_PRODUCT_NAME
				,VOUCHER_COLUMN_STATUS
				,VOUCHER_COLUMN_SERIAL				
				,VOUCHER_COLUMN_PIN1
				,VOUCHER_COLUMN_ENCRYPTION_KEY
				,VOUCHER_COLUMN_PIN2
				
				,VOUCHER_COLUMN_EXPIRE_DATE
				,VOUCHER_COLUMN_TRANS_DATE}, null
				, null , null, null,
				null,null);
		
		

		if (cursor !=null && cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				// The list holds LastVoucher objects, so callers may cast back to reach fields
				// such as the product name.
				LastVoucher v=new LastVoucher();
				
				
				v.setId(cursor.getInt(cursor.getColumnIndex(VOUCHER_COLUMN_ID)));
				
				v.setProductId(cursor.getInt(cursor.getColumnIndex(VOUCHER_COLUMN_PRODUCT_ID)));				
				v.setProductValue(cursor.getDouble(cursor.getColumnIndex(VOUCHER_COLUMN_PRODUCT_VALUE)));
				v.setProductName(cursor.getString(cursor.getColumnIndex(VOUCHER_COLUMN_PRODUCT_NAME)));			
				v.setStatus(cursor.getInt(cursor.getColumnIndex(VOUCHER_COLUMN_STATUS)));
				v.setSerial(cursor.getString(cursor.getColumnIndex(VOUCHER_COLUMN_SERIAL)));				
				v.setPin1(cursor.getString(cursor.getColumnIndex(VOUCHER_COLUMN_PIN1)));			
				v.setEncryptionKey(cursor.getString(cursor.getColumnIndex(VOUCHER_COLUMN_ENCRYPTION_KEY)));
				
				v.setPin2(cursor.getString(cursor.getColumnIndex(VOUCHER_COLUMN_PIN2)));
				
				cursor.getString(cursor.getColumnIndex(VOUCHER_COLUMN_EXPIRE_DATE));
				
				// The date columns are read as longs. That matches the millisecond values written
				// by updateVoucherForPrinting.
				Long dateLong=cursor.getLong(cursor.getColumnIndex(VOUCHER_COLUMN_EXPIRE_DATE));
				v.setExpireDate(new Date(dateLong));

				dateLong=cursor.getLong(cursor.getColumnIndex(VOUCHER_COLUMN_TRANS_DATE));
				v.setTransDate(new Date(dateLong));
			
				productList.add(v);
				
				cursor.moveToNext();
			}
		cursor.close();
		db.close();
		

		return productList;

	}
	
	/**
	 * Builds a stock report with one entry per product and denomination, with counts of available
	 * and sold vouchers taken from VOUCHERS_VW. The boolean argument is not read.
	 */
	public ArrayList<Voucher> getVoucherListByProductReport(boolean dummy) {

		ArrayList<Voucher> productList = new ArrayList<Voucher>();
		SQLiteDatabase db = this.getReadableDatabase();

		// The inner query joins each product to its denominations and left-joins the view where
		// the voucher value divided by 1000 equals the denomination value. For example, vouchers
		// of value 5000 fall under denomination 5. The outer query picks the status 4 count as
		// available and the status 5 or 2 count as sold.
		Cursor cursor =db.rawQuery("select a1."+DatabaseController.PRODUCT_COLUMN_PRODUCT_ID+",a1."+PRODUCT_COLUMN_LATIN+",a1."+DatabaseController.DENOM_COLUMN_VALUE+", max(case when a1."+DatabaseController.VOUCHER_COLUMN_STATUS+" = 4 then v_count end) available,"+
				"max(case when a1."+DatabaseController.VOUCHER_COLUMN_STATUS+" = 5 or a1."+DatabaseController.VOUCHER_COLUMN_STATUS+" = 2 then v_count end) sold from ( "+
				"SELECT a.INT_PRODUCT_ID,a.TXT_LATIN_DESC,b.DBL_VALUE,c.INT_STATUS, c.v_count  FROM PRODUCT_TBL a , DENOMINATIONS_TBL b   left outer JOIN VOUCHERS_VW c ON ( b.INT_PRODUCTID = c.INT_PRODUCT_ID and c.DBL_PRODUCT_VALUE/1000 = b.DBL_VALUE ) WHERE a.INT_PRODUCT_ID = b.INT_PRODUCTID order by 2,3 "+
				") a1 group by a1."+DatabaseController.PRODUCT_COLUMN_PRODUCT_ID+",a1."+PRODUCT_COLUMN_LATIN+
				",a1."+DatabaseController.DENOM_COLUMN_VALUE, null);
		
		
		
		
		
		if (cursor !=null && cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				Voucher v=new Voucher();
				
				
		
				// VOUCHER_COLUMN_PRODUCT_ID has the same text, INT_PRODUCT_ID, as the selected
				// product id column, so this lookup finds it.
				v.setProductId(cursor.getInt(cursor.getColumnIndex(VOUCHER_COLUMN_PRODUCT_ID)));				
				v.setProductValue(cursor.getDouble(cursor.getColumnIndex(DENOM_COLUMN_VALUE)));
			    v.setProductName(cursor.getString(cursor.getColumnIndex(PRODUCT_COLUMN_LATIN)));			
			    // A denomination with no matching vouchers gets NULL from the left join. That
			    // value goes through InputValidation.getDefault before it is stored.
			    v.setSoldVoucher(InputValidation.getDefault(cursor.getString(cursor.getColumnIndex("sold"))));
		       	v.setAvailableVoucher(InputValidation.getDefault(cursor.getString(cursor.getColumnIndex("available"))));
					
				
				productList.add(v);
				
				cursor.moveToNext();
			}
		if (cursor !=null) cursor.close();
		db.close();

		return productList;

	}
	
	
	
	/**
	 * Marks a voucher as printed and records it as the last voucher. It returns how many
	 * VOUCHERS_TBL rows changed, 0 when the serial and product are not found. The voucherStatus
	 * argument is not used.
	 */
	public int updateVoucherForPrinting(Voucher v,Integer voucherStatus) {

		SQLiteDatabase db = this.getWritableDatabase();
		
		
		ContentValues values = new ContentValues();
		// Status 5 is the value that deleteUploadedVoucher later purges and that insertVoucherData
		// checks for on conflict.
		values.put(VOUCHER_COLUMN_STATUS,5);
		// Clears the uploaded flag so the status change is picked up by the next
		// getVoucherList(uploaded) call.
		values.put(VOUCHER_COLUMN_UPLOADED, 0);
		
		// Matches on serial and product regardless of the current status.
		int x=db.update(TABLE_VOUCHER, values, VOUCHER_COLUMN_SERIAL
				+ " = ? and "+VOUCHER_COLUMN_PRODUCT_ID+" = ? "
				, new String[] { ""+v.getSerial(),""+v.getProductId() });
		
		// Updates the caller's object too, so the last-voucher copy below is stored with status 5.
		v.setStatus(5);
		
		
		
		// Reuses the variable for a fresh set of values. The first set must not leak into the
		// last-voucher update.
		values = new ContentValues();
		
		values.put(VOUCHER_COLUMN_ID, v.getId());			
		values.put(VOUCHER_COLUMN_PRODUCT_ID, v.getProductId());
		values.put(VOUCHER_COLUMN_PRODUCT_VALUE, v.getProductValue());
		values.put(VOUCHER_COLUMN_PRODUCT_NAME, v.getProductName());	
		values.put(VOUCHER_COLUMN_STATUS, v.getStatus());
		values.put(VOUCHER_COLUMN_SERIAL, v.getSerial());
		values.put(VOUCHER_COLUMN_PIN1, v.getPin1());
		values.put(VOUCHER_COLUMN_ENCRYPTION_KEY, v.getEncryptionKey());
		values.put(VOUCHER_COLUMN_PIN2, v.getPin2());			
		
		values.put(VOUCHER_COLUMN_EXPIRE_DATE, v.getExpireDate().getTime());
		values.put(VOUCHER_COLUMN_TRANS_DATE, v.getTransDate().getTime());
		
		// No where clause, so every row of LAST_VOUCHERS_TBL is overwritten with this voucher. If
		// the table is empty, nothing is stored, which is why insertDefaultLastVoucherData seeds a
		// row.
		db.update(TABLE_LAST_VOUCHER, values, null 
				, null);
		
		
		db.close();
		
		// Reflects only the VOUCHERS_TBL update, not the last-voucher copy.
		return x;

	}
	
	/**
	 * Reads the first settings row into a Setting and decrypts the master key. It returns null
	 * when the table is empty, and insertUpdateSetting relies on that.
	 */
	public Setting getSetting() {
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_SETTING, new String[] { SETTING_COLUMN_TERMINAL_ID
				,SETTING_COLUMN_MERCHANT_ID
				,SETTING_COLUMN_MAC_ADDRESS
				,SETTING_COLUMN_SITE_ID
				,SETTING_COLUMN_USER_CODE				
				,SETTING_COLUMN_PASSWORD
			
				,SETTING_COLUMN_TERMINAL_SERIAL
				,SETTING_COLUMN_SERVICE_TIMEOUT
				,SETTING_COLUMN_PRINT_FOOTER
				,SETTING_COLUMN_PRINT_IMAGE
				,SETTING_COLUMN_CAN_PURCHASE_OFFLINE
				,SETTING_COLUMN_IS_SUB_DEALER
				,SETTING_COLUMN_IS_EVD_ENABLED	
				,SETTING_COLUMN_SENDER_ID 
				,SETTING_COLUMN_SENDER_PIN
				,SETTING_COLUMN_PHONE
				,SETTING_COLUMN_MASTER_KEY
				,SETTING_COLUMN_USER_SESSION_TIMEOUT
				,SETTING_COLUMN_VOUCHER_HEADER
				,SETTING_COLUMN_EVD_SMS_SENDER
				,SETTING_COLUMN_LOOKUP_SYNC_TIME
				
				}, null
				, null, null, null,
				null);
		
		// Stays null unless a row is found.
		Setting s=null;
		if (cursor.moveToFirst())
			if (!cursor.isAfterLast()) if(cursor.getCount()>0){
				
		
			
				
				s=new Setting();
				// Text columns pass through ""+ before parsing. A NULL column becomes the text
				// "null", which parseBoolean reads as false.
				s.setPrintFooter(Boolean.parseBoolean(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_PRINT_FOOTER))));
				s.setPrintImage(Boolean.parseBoolean(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_PRINT_IMAGE))));
				// A NULL purchase mode reaches the Setting as the four-letter text "null", not as
				// null.
				s.setPurchaseMode(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_CAN_PURCHASE_OFFLINE)));
			
				
				// Empty values fall back to false instead of being parsed.
				if(InputValidation.isNotEmptyString(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_IS_SUB_DEALER)))){
		         s.setIsSubDealer(Boolean.parseBoolean(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_IS_SUB_DEALER))));
				}else {
		         s.setIsSubDealer(false);
				}
				
				
				if(InputValidation.isNotEmptyString(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_IS_EVD_ENABLED)))){
					s.setIsEVDEnabled(Boolean.parseBoolean(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_IS_EVD_ENABLED))));
					}else {
					s.setIsEVDEnabled(false);
					}
				
				
				
				// Through ""+, these string fields are never null on the returned Setting.
				s.setTerminalId(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_TERMINAL_ID)));
				s.setPhone(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_PHONE)));
				s.setMerchantId(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_MERCHANT_ID)));
				s.setMacAddress(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_MAC_ADDRESS)));
				s.setSiteId(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_SITE_ID)));
				s.setCode(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_USER_CODE)));
				// Loads the stored password text as is. On write, insertSetting and updateSetting
				// store getServerPassword(new Date()) instead.
				s.setServerPassword(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_PASSWORD)));
				s.setServiceTimeout(cursor.getInt(cursor.getColumnIndex(SETTING_COLUMN_SERVICE_TIMEOUT)));
				s.setLookupSyncTime(cursor.getInt(cursor.getColumnIndex(SETTING_COLUMN_LOOKUP_SYNC_TIME)));
				
				s.setUserSessionTimeout(cursor.getInt(cursor.getColumnIndex(SETTING_COLUMN_USER_SESSION_TIMEOUT)));
				
				s.setVoucherHeader(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_VOUCHER_HEADER)));
				s.setEVDSMSSender(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_EVD_SMS_SENDER)));
				
				s.setTerminalSerial(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_TERMINAL_SERIAL)));
				
				s.setSendersID(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_SENDER_ID)));
				
				s.setSendersPin(""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_SENDER_PIN)));
					
		
				// Kept encrypted in the table. Only a non-empty value is decrypted, and empty
				// values give an empty key.
				String encMasterKey=""+cursor.getString(cursor.getColumnIndex(SETTING_COLUMN_MASTER_KEY));
				
				if(InputValidation.isNotEmptyString(encMasterKey))
				{
					// Mirrors the "enc" call in insertSetting and updateSetting, using the same
					// EncryptionUtil.KEY.
					s.setMasterKey(EncryptionUtil.Crypt(EncryptionUtil.KEY, encMasterKey, "dec"));
				}
				else {
					s.setMasterKey("");
				}
				
				
			}
		
			cursor.close();
			
		return s;

	}
	
	/**
	 * Returns the voucher server settings from the first row, or null when the table is empty.
	 * insertDefaultServersSetting uses the null to decide whether to seed.
	 */
	public VoucherSetting getVoucherSetting() {
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_VOUCHER_SETTING, new String[] { EVD_SETTING_COLUMN_SERVER_IP
				,EVD_SETTING_COLUMN_PORT
				,EVD_SETTING_COLUMN_HTTPS
				,EVD_SETTING_COLUMN_BK_SERVER_IP
				,EVD_SETTING_COLUMN_BK_PORT
				,EVD_SETTING_COLUMN_BK_HTTPS}, null
				, null, null, null,
				null);
		
		// The HTTPS columns are read as ints, while the IP and port go through ""+ and cannot be
		// null.
		VoucherSetting s=null;
		if (cursor.moveToFirst())
			if (!cursor.isAfterLast()) if(cursor.getCount()>0){
				
				s=new VoucherSetting();
				s.setServerIp(""+cursor.getString(cursor.getColumnIndex(EVD_SETTING_COLUMN_SERVER_IP)));
				s.setPort(""+cursor.getString(cursor.getColumnIndex(EVD_SETTING_COLUMN_PORT)));
				s.setHttpType(cursor.getInt(cursor.getColumnIndex(EVD_SETTING_COLUMN_HTTPS)));
				
				s.setBkserverIp(""+cursor.getString(cursor.getColumnIndex(EVD_SETTING_COLUMN_BK_SERVER_IP)));
				s.setBkport(""+cursor.getString(cursor.getColumnIndex(EVD_SETTING_COLUMN_BK_PORT)));
				s.setBkhttpType(cursor.getInt(cursor.getColumnIndex(EVD_SETTING_COLUMN_BK_HTTPS)));
				
				
			}
	
			cursor.close();
			
		return s;

	}
	
	
	

	/**
	 * Same as getVoucherSetting but reads EVD_SETTING_TBL into an EVDSetting.
	 */
	public EVDSetting getEVDSetting() {
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_EVD_SETTING, new String[] { EVD_SETTING_COLUMN_SERVER_IP
				,EVD_SETTING_COLUMN_PORT
				,EVD_SETTING_COLUMN_HTTPS
				,EVD_SETTING_COLUMN_BK_SERVER_IP
				,EVD_SETTING_COLUMN_BK_PORT
				,EVD_SETTING_COLUMN_BK_HTTPS}, null
				, null, null, null,
				null);
		
		EVDSetting s=null;
		if (cursor.moveToFirst())
			if (!cursor.isAfterLast()) if(cursor.getCount()>0){
				
				s=new EVDSetting();
				s.setServerIp(""+cursor.getString(cursor.getColumnIndex(EVD_SETTING_COLUMN_SERVER_IP)));
				s.setPort(""+cursor.getString(cursor.getColumnIndex(EVD_SETTING_COLUMN_PORT)));
				s.setHttpType(cursor.getInt(cursor.getColumnIndex(EVD_SETTING_COLUMN_HTTPS)));
				
				s.setBkserverIp(""+cursor.getString(cursor.getColumnIndex(EVD_SETTING_COLUMN_BK_SERVER_IP)));
				s.setBkport(""+cursor.getString(cursor.getColumnIndex(EVD_SETTING_COLUMN_BK_PORT)));
				s.setBkhttpType(cursor.getInt(cursor.getColumnIndex(EVD_SETTING_COLUMN_BK_HTTPS)));
				
				
			}
	
			cursor.close();
			
		return s;

	}
	
	
	
	
	/**
	 * The caller decides insert versus update. Passing isNew true on a table that already has a
	 * row adds a second row, and getVoucherSetting keeps reading only the first.
	 */
	public int insertUpdateVoucherSetting(VoucherSetting s,boolean isNew) {

		return isNew?insertVoucherSetting(s): this.updateVoucherSetting(s);

	}
	
	
	/**
	 * Same caller-chosen insert or update as insertUpdateVoucherSetting, for the EVD server
	 * settings.
	 */
	public int insertUpdateEVDSetting(EVDSetting s,boolean isNew) {

		return isNew?insertEVDSetting(s): this.updateEVDSetting(s);

	}
	
	
	/**
	 * Unlike the server settings, this checks the table itself. It inserts when getSetting finds
	 * no row and otherwise updates the existing one.
	 */
	public int insertUpdateSetting(Setting s) {

		return getSetting()==null?insertSetting(s): this.updateSetting(s);

	}
	
	

	/**
	 * Writes all six server columns into every row of the table. It returns the number of rows
	 * changed, 0 when the table is empty.
	 */
	private int updateVoucherSetting(VoucherSetting s) {
	
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(EVD_SETTING_COLUMN_SERVER_IP, s.getServerIp());
		values.put(EVD_SETTING_COLUMN_PORT, s.getPort());
		values.put(EVD_SETTING_COLUMN_HTTPS, s.getHttpType());
		values.put(EVD_SETTING_COLUMN_BK_SERVER_IP, s.getBkserverIp());
		values.put(EVD_SETTING_COLUMN_BK_PORT, s.getBkport());
		values.put(EVD_SETTING_COLUMN_BK_HTTPS, s.getBkhttpType());
		
  // A null where clause means every row, which keeps the table in step with its single-row use.
  int record=db.update(TABLE_VOUCHER_SETTING, values, null, null);
		
		


		db.close();
		return  record;

	}
	
	/**
	 * EVD counterpart of updateVoucherSetting, also applied to all rows.
	 */
	private int updateEVDSetting(EVDSetting s) {
		
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(EVD_SETTING_COLUMN_SERVER_IP, s.getServerIp());
		values.put(EVD_SETTING_COLUMN_PORT, s.getPort());
		values.put(EVD_SETTING_COLUMN_HTTPS, s.getHttpType());
		values.put(EVD_SETTING_COLUMN_BK_SERVER_IP, s.getBkserverIp());
		values.put(EVD_SETTING_COLUMN_BK_PORT, s.getBkport());
		values.put(EVD_SETTING_COLUMN_BK_HTTPS, s.getBkhttpType());
		
  int record=db.update(TABLE_EVD_SETTING, values, null, null);
		
		
		db.close();
		return  record;

	}
	

	/**
	 * Always adds a new row and returns 1, whether or not the insert succeeded.
	 */
	private int insertVoucherSetting(VoucherSetting s) {
	
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(EVD_SETTING_COLUMN_SERVER_IP, s.getServerIp());
		values.put(EVD_SETTING_COLUMN_PORT, s.getPort());
		values.put(EVD_SETTING_COLUMN_HTTPS, s.getHttpType());
		values.put(EVD_SETTING_COLUMN_BK_SERVER_IP, s.getBkserverIp());
		values.put(EVD_SETTING_COLUMN_BK_PORT, s.getBkport());
		values.put(EVD_SETTING_COLUMN_BK_HTTPS, s.getBkhttpType());
		
		db.insert(TABLE_VOUCHER_SETTING, null, values);
		
		
		db.close();
		// Fixed result. insertDefaultServersSetting therefore always ends up returning 1.
		return  1;

	}
	
	

	private int insertEVDSetting(EVDSetting s) {
		
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(EVD_SETTING_COLUMN_SERVER_IP, s.getServerIp());
		values.put(EVD_SETTING_COLUMN_PORT, s.getPort());
		values.put(EVD_SETTING_COLUMN_HTTPS, s.getHttpType());
		values.put(EVD_SETTING_COLUMN_BK_SERVER_IP, s.getBkserverIp());
		values.put(EVD_SETTING_COLUMN_BK_PORT, s.getBkport());
		values.put(EVD_SETTING_COLUMN_BK_HTTPS, s.getBkhttpType());
		
		db.insert(TABLE_EVD_SETTING, null, values);
		
		
		db.close();
		return  1;

	}
	

	

	/**
	 * Adds a settings row from the given Setting. It returns 1 regardless of the insert outcome.
	 */
	private int insertSetting(Setting s) {
	
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(SETTING_COLUMN_TERMINAL_ID, s.getTerminalId());
		values.put(SETTING_COLUMN_TERMINAL_SERIAL, s.getTerminalSerial());
		values.put(SETTING_COLUMN_MERCHANT_ID, s.getMerchantId());
		values.put(SETTING_COLUMN_MAC_ADDRESS, s.getMacAddress());
		values.put(SETTING_COLUMN_SITE_ID, s.getSiteId());
		values.put(SETTING_COLUMN_USER_CODE, s.getCode());
		values.put(SETTING_COLUMN_PHONE, s.getPhone());
		// The stored password is computed for the current date at the moment of saving.
		values.put(SETTING_COLUMN_PASSWORD, s.getServerPassword(new Date()));
		values.put(SETTING_COLUMN_SERVICE_TIMEOUT, s.getServiceTimeout());
		values.put(SETTING_COLUMN_USER_SESSION_TIMEOUT, s.getUserSessionTimeout());
		values.put(SETTING_COLUMN_LOOKUP_SYNC_TIME, s.getLookupSyncTime());
		// Nullable strings are forced through ""+, so a null header is saved as the text "null".
		values.put(SETTING_COLUMN_VOUCHER_HEADER, ""+s.getVoucherHeader());
		values.put(SETTING_COLUMN_EVD_SMS_SENDER, ""+s.getEVDSMSSender());
		
		
		
		values.put(SETTING_COLUMN_PRINT_FOOTER, ""+s.isPrintFooter());
		values.put(SETTING_COLUMN_PRINT_IMAGE, ""+s.isPrintImage());
		values.put(SETTING_COLUMN_CAN_PURCHASE_OFFLINE, s.getPurchaseMode());
		values.put(SETTING_COLUMN_IS_SUB_DEALER, ""+s.getIsSubDealer());
		values.put(SETTING_COLUMN_IS_EVD_ENABLED, ""+s.getIsEVDEnabled());
		
		values.put(SETTING_COLUMN_SENDER_ID, ""+s.getSendersID());
		values.put(SETTING_COLUMN_SENDER_PIN, ""+s.getSendersPin());
		
		// Only a non-empty key is prepared and encrypted. An empty or null key is saved as "".
		String key=s.getMasterKey();
		if(InputValidation.isNotEmptyString(key))
		{
			// prepareToEncrypt runs on the plain key before encryption. getSetting decrypts it
			// with the same EncryptionUtil.KEY.
			values.put(SETTING_COLUMN_MASTER_KEY,EncryptionUtil.Crypt(EncryptionUtil.KEY,EncryptionUtil.prepareToEncrypt(key), "enc"));
		}else values.put(SETTING_COLUMN_MASTER_KEY,"");
		
		// Leaves earlier rows in place. Calling it through insertUpdateSetting avoids a second
		// row, since that path inserts only when none exists.
		db.insert(TABLE_SETTING, null, values);
		
		

		db.close();
		return  1;

	}
	


	/**
	 * Overwrites every settings row with the given values and re-encrypts the master key. It
	 * returns 1 when at least one row changed and 0 otherwise.
	 */
	private int updateSetting(Setting s) {
		
		SQLiteDatabase db = this.getWritableDatabase();
	
		ContentValues values = new ContentValues();
		values.put(SETTING_COLUMN_TERMINAL_ID, s.getTerminalId());
		values.put(SETTING_COLUMN_TERMINAL_SERIAL, s.getTerminalSerial());
		values.put(SETTING_COLUMN_CAN_PURCHASE_OFFLINE, s.getPurchaseMode());
		values.put(SETTING_COLUMN_IS_SUB_DEALER, ""+s.getIsSubDealer());
		values.put(SETTING_COLUMN_IS_EVD_ENABLED, ""+s.getIsEVDEnabled());
		values.put(SETTING_COLUMN_MERCHANT_ID, s.getMerchantId());
		values.put(SETTING_COLUMN_MAC_ADDRESS, s.getMacAddress());
		values.put(SETTING_COLUMN_SITE_ID, s.getSiteId());
		values.put(SETTING_COLUMN_PHONE, s.getPhone());
		values.put(SETTING_COLUMN_USER_CODE, s.getCode());
		values.put(SETTING_COLUMN_PASSWORD, s.getServerPassword(new Date()));
		values.put(SETTING_COLUMN_SERVICE_TIMEOUT, s.getServiceTimeout());
		values.put(SETTING_COLUMN_USER_SESSION_TIMEOUT, s.getUserSessionTimeout());
		values.put(SETTING_COLUMN_LOOKUP_SYNC_TIME, s.getLookupSyncTime());
		
		values.put(SETTING_COLUMN_VOUCHER_HEADER, ""+s.getVoucherHeader());
		values.put(SETTING_COLUMN_EVD_SMS_SENDER, ""+s.getEVDSMSSender());
		
		values.put(SETTING_COLUMN_PRINT_FOOTER, ""+s.isPrintFooter());
		values.put(SETTING_COLUMN_PRINT_IMAGE, ""+s.isPrintImage());		
	    values.put(SETTING_COLUMN_SENDER_ID, ""+s.getSendersID());
		values.put(SETTING_COLUMN_SENDER_PIN, ""+s.getSendersPin());
	  
		// Same encryption rule as insertSetting: an empty key clears the stored one to "".
		String key=s.getMasterKey();
		if(InputValidation.isNotEmptyString(key))
		{
			String encMasterKey=EncryptionUtil.Crypt(EncryptionUtil.KEY,EncryptionUtil.prepareToEncrypt(key), "enc");
			values.put(SETTING_COLUMN_MASTER_KEY,encMasterKey);
		}else values.put(SETTING_COLUMN_MASTER_KEY,"");
	
	
	// No where clause, so all rows are rewritten. With the usual single row, records is 1.
	int records=db.update(TABLE_SETTING, values, null, null);
	
		
		db.close();
		
		// Collapses any positive count to 1. For example, 3 rows give 1 and an empty table gives
		// 0.
		return  records>0?1:records;

	}
	
	/**
	 * Returns all user rows with code, name and password. An empty table gives an empty list,
	 * which insertDefaultUsers takes as the signal to seed.
	 */
	public ArrayList<User> getUsersList() {
		
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor =  db.query(TABLE_USERS, new String[] { USERS_COLUMN_CODE
				,USERS_COLUMN_NAME
				,USERS_COLUMN_PASSWORD
				
				}, null
				, null , null, null,
				null);
		
		
		
		ArrayList<User> usersList = new ArrayList<User>();
				
		
		
		// One User per row, in table order.
		if (cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
				User u=new User();
				
				
				
				u.setCode(cursor.getString(cursor.getColumnIndex(USERS_COLUMN_CODE)));				
				u.setName(cursor.getString(cursor.getColumnIndex(USERS_COLUMN_NAME)));			
				u.setPassword(cursor.getString(cursor.getColumnIndex(USERS_COLUMN_PASSWORD)));						
							
				usersList.add(u);
				
				cursor.moveToNext();
			}
		
		cursor.close();
		
		return usersList;


		
	}
	
	
	
	
	/**
	 * True when at least one row has exactly this code and password, compared as stored text. Both
	 * arguments must be non-null bind values.
	 */
	public boolean isValidUser(String code,String password) {
		
		
		
		SQLiteDatabase db = this.getReadableDatabase();

		// Bind order follows the where clause: code first, then password.
		String user[]={code,password};
		Cursor cursor =  db.query(TABLE_USERS, new String[] { USERS_COLUMN_CODE
				,USERS_COLUMN_NAME
				,USERS_COLUMN_PASSWORD
				
				}, USERS_COLUMN_CODE
				+ " =? and  "+USERS_COLUMN_PASSWORD+" =?",user , null, null,
				null);
		
		
		
		
		
		


	
		// Any matching row is enough. Duplicates are not checked.
		if (cursor.moveToFirst())

			if (!cursor.isAfterLast()) {
				
				cursor.close();
				return true;
						
			}
		
		cursor.close();
		
		return false;
		

	}
	
	
	/**
	 * Inserts each given user without checking for an existing code. It is reached only from
	 * insertDefaultUsers when the table is empty.
	 */
	private  int insertDefaultUserList(ArrayList<User> users){
				
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		
		for(User u:users){
		
			
	       ContentValues values = new ContentValues();
	       values.put(USERS_COLUMN_CODE, u.getCode());			
	       values.put(USERS_COLUMN_NAME, u.getName());
	       values.put(USERS_COLUMN_PASSWORD, u.getPassword());
	     
			
			
			 db.insert(TABLE_USERS, null, values);			
			
		}
	
		

		db.close();
		
		return 1;
		
		
	}
	
	
	/**
	 * Replaces the denominations of one product. It returns -1 for a null or empty list and 1
	 * otherwise.
	 */
	public int insertDenomination(ArrayList<Denomination> dens) {
		
		
	// Exits before opening the database, so an empty download leaves the stored denominations
	// unchanged.
	if(dens==null || dens.size()==0) return -1;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Only the first element's product id is cleared. The list is expected to hold one
		// product; denominations of other products in it would be added next to their old rows.
		db.delete(TABLE_DENOMINATION, DENOM_COLUMN_PRODUCT_ID
				+ " = ?", new String[] { ""+dens.get(0).getProductId() });
		// Plain inserts. The table has no key, so each element becomes a row.
		for (Denomination den : dens) {
			ContentValues values = new ContentValues();
			values.put(DENOM_COLUMN_PRODUCT_ID, den.getProductId());
			values.put(DENOM_COLUMN_DENOMINATION_ID, den.getId());
			values.put(DENOM_COLUMN_VALUE, den.getValue());
			values.put(DENOM_COLUMN_SELLING_PRICE, den.getSellingPrice());
			values.put(DENOM_COLUMN_LOG, den.getLogo());
			

			db.insert(TABLE_DENOMINATION, null, values);
		}
		
		db.close();
		
		
		return 1;
		
		
	}
	
	
/***** EVD  ****/
	
	
	
public int insertEVDDenomination(ArrayList<Denomination> dens) {
		
		
	// EVD version of insertDenomination, with the same -1 result for a null or empty list.
	if(dens==null || dens.size()==0) return -1;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Clears the first element's product id before inserting, exactly as insertDenomination
		// does.
		db.delete(TABLE_EVD_DENOMINATION, DENOM_COLUMN_PRODUCT_ID
				+ " = ?", new String[] { ""+dens.get(0).getProductId() });
		for (Denomination den : dens) {
			ContentValues values = new ContentValues();
			values.put(DENOM_COLUMN_PRODUCT_ID, den.getProductId());
			values.put(DENOM_COLUMN_DENOMINATION_ID, den.getId());
			values.put(DENOM_COLUMN_VALUE, den.getValue());
			values.put(DENOM_COLUMN_SELLING_PRICE, den.getSellingPrice());
			values.put(DENOM_COLUMN_LOG, den.getLogo());
			

			db.insert(TABLE_EVD_DENOMINATION, null, values);
		}
		
		db.close();
		
		
		return 1;
		
		
	}
	
/**
 * Removes all EVD denominations of the product id given as text. It returns 1 whether or not any
 * rows existed.
 */
public int deleteEVDDenomination(String product) {
		
		
	
	SQLiteDatabase db = this.getWritableDatabase();
	
	db.delete(TABLE_EVD_DENOMINATION, DENOM_COLUMN_PRODUCT_ID
				+ " = ?", new String[] {  product });
		
	db.close();
		
		
		return 1;
		
		
	}
	
	
	
	/**
	 * Replaces the voucher product catalogue: every product row is removed before the list is
	 * inserted.
	 */
	public int insertVoucherDefaultProduct(ArrayList<Product> products)
	{		
		SQLiteDatabase db = this.getWritableDatabase();
		// The delete runs on its own. If the following inserts fail, the table stays empty.
		db.delete(TABLE_PRODUCT,null, null);
		
		// Re-inserting into the emptied table means an id repeated within the list keeps its first
		// occurrence, since the primary key rejects the later one.
		return insertVoucherProductList(products);
		
	}
	
	
/****** EVD ******/	
	public int insertEVDDefaultProduct(ArrayList<Product> products)
	{		
		// EVD counterpart: clears EVD_PRODUCT_TBL, then inserts the given list.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_EVD_PRODUCT,null, null);
		
		return insertEVDProductList(products);
		
	}
	
	
	
	
	
	/**
	 * Adds products without deleting first and returns 1. An id already in the table is rejected
	 * by the primary key, so the stored row is left as it was.
	 */
	public int insertVoucherProductList(ArrayList<Product> products) {
		
		
		
		
		SQLiteDatabase db = this.getWritableDatabase();
	
		
		// A null list throws here, because the loop iterates it directly.
		for (Product p : products) {
			ContentValues values = new ContentValues();
			values.put(PRODUCT_COLUMN_PRODUCT_ID, p.getProductId());
			values.put(PRODUCT_COLUMN_LATIN, p.getProductLatinDesc());
	
			// Written on insert but not selected by any of the product readers.
			values.put(PRODUCT_COLUMN_PIN_NO, p.getPinNo());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_1, p.getTicketText1());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_2, p.getTicketText2());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_3, p.getTicketText3());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_4, p.getTicketText4());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_5, p.getTicketText5());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_6, p.getTicketText6());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_7, p.getTicketText7());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_8, p.getTicketText8());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_9, p.getTicketText9());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_10, p.getTicketText10());
			
			values.put(PRODUCT_COLUMN_vendorLocalName, p.getVendorLocalName());
			values.put(PRODUCT_COLUMN_vendorLatinName, p.getVendorLatinName());
			
			values.put(PRODUCT_COLUMN_ENC_TYPE, p.getEncType());
			
			
			values.put(PRODUCT_COLUMN_BY_EMAIL, p.getByEmail());
			values.put(PRODUCT_COLUMN_ON_PRINTER, p.getOnPrinter());
			values.put(PRODUCT_COLUMN_ON_SCREEN, p.getOnScreen());
			values.put(PRODUCT_COLUMN_BY_SMS, p.getBySMS());
			
			
			values.put(PRODUCT_COLUMN_LOGO_URL, p.getLogUrl());
			values.put(PRODUCT_COLUMN_PRINTER_LOGO_URL, p.getPrinterLogUrl());
			
			
			values.put(PRODUCT_COLUMN_VENDOR_ID, p.getVendorId());
			values.put(PRODUCT_COLUMN_VENDOR_LOGO, p.getVendorLogo());
			
			
			// The return value is ignored, so rejected rows are skipped silently.
			db.insert(TABLE_PRODUCT, null, values);
		}
		db.close();
		return 1;
	}
	
	
	/**
	 * EVD version of insertVoucherProductList, writing type and has-denomination instead of the
	 * PIN, encryption and delivery fields.
	 */
	public int insertEVDProductList(ArrayList<Product> products) {
		
		SQLiteDatabase db = this.getWritableDatabase();
	
		
		for (Product p : products) {
			ContentValues values = new ContentValues();
			values.put(PRODUCT_COLUMN_PRODUCT_ID, p.getProductId());
			values.put(PRODUCT_COLUMN_LATIN, p.getProductLatinDesc());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_1, p.getTicketText1());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_2, p.getTicketText2());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_3, p.getTicketText3());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_4, p.getTicketText4());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_5, p.getTicketText5());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_6, p.getTicketText6());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_7, p.getTicketText7());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_8, p.getTicketText8());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_9, p.getTicketText9());
			values.put(PRODUCT_COLUMN_TICKET_TEXT_10, p.getTicketText10());			
			values.put(PRODUCT_COLUMN_vendorLocalName, p.getVendorLocalName());
			values.put(PRODUCT_COLUMN_vendorLatinName, p.getVendorLatinName());

	
			values.put(PRODUCT_COLUMN_LOGO_URL, p.getLogUrl());
			values.put(PRODUCT_COLUMN_PRINTER_LOGO_URL, p.getPrinterLogUrl());
			
			// Read back by getEVDProductList through setType.
			values.put(EVD_PRODUCT_COLUMN_TYPE, p.getType());
			
			
			values.put(PRODUCT_COLUMN_VENDOR_ID, p.getVendorId());
			values.put(PRODUCT_COLUMN_VENDOR_LOGO, p.getVendorLogo());
			values.put(PRODUCT_COLUMN_HAS_DENOM, p.getHasDenomination());
			
			
			
		
			// Same primary-key behaviour as the voucher table: a duplicate id is rejected and the
			// existing row stays.
			db.insert(TABLE_EVD_PRODUCT, null, values);
		}
		db.close();
		return 1;
	}


	/**
	 * Seeds the users table from User.getDefaultUsersList only when it has no rows. It returns 1
	 * when users already exist.
	 */
	public int insertDefaultUsers(){	
		
		ArrayList<User> users=getUsersList();
		
		// Any existing user, default or not, prevents the seeding.
		if(users.size()==0)
		{
			return insertDefaultUserList(User.getDefaultUsersList());
		}
		else
		{
			return 1;
		}
		
	}
	
	
/**
 * Fills each of the two server-setting tables from ApplicationClientsVersion only when the getter
 * returns no row. It always returns 1, since both insert methods return 1.
 */
public int insertDefaultServersSetting(Context context){	

	int insert=1;
	
	
	// The null check below is the only guard against seeding twice, so an existing row is kept as
	// saved.
	VoucherSetting s=getVoucherSetting();
	
	// Defaults come from ApplicationClientsVersion for this context: primary and backup IP, port
	// and HTTPS.
	if(s==null)
	{
		s =new VoucherSetting();
		
		s.setServerIp(ApplicationClientsVersion.getPrimaryServerIp(context));
		s.setPort(ApplicationClientsVersion.getPrimaryServerPort(context));
		s.setHttps(ApplicationClientsVersion.getPrimaryServerHTTPS(context));
		s.setBkserverIp(ApplicationClientsVersion.getBackupServerIp(context));
		s.setBkport(ApplicationClientsVersion.getBackupServerPort(context));
		s.setBkhttps(ApplicationClientsVersion.getBackupServerHTTPS(context));
		
		insert=	insertVoucherSetting(s);
		
		
	}
	
	// Checked independently, so one table can be seeded while the other keeps its saved row.
	EVDSetting es=getEVDSetting();
	
	if(es==null)
	{
		es =new EVDSetting();
		

		es.setServerIp(ApplicationClientsVersion.getEVDPrimaryServerIp(context));
		es.setPort(ApplicationClientsVersion.getEVDPrimaryServerPort(context));
		es.setHttps(ApplicationClientsVersion.getEVDPrimaryServerHTTPS(context));
		es.setBkserverIp(ApplicationClientsVersion.getEVDBackupServerIp(context));
		es.setBkport(ApplicationClientsVersion.getEVDBackupServerPort(context));
		es.setBkhttps(ApplicationClientsVersion.getEVDBackupServerHTTPS(context));
		
		insert= insertEVDSetting(es);
		
	}
	
	
	// Either 1 from initialisation or 1 from an insert.
	return insert;	
	
}

	
	/**
	 * Adds a user row as given and returns 1. There is no check for an existing code.
	 */
	public int insertNewUser(User u) {
		
		SQLiteDatabase db = this.getWritableDatabase();
	
		
		ContentValues values = new ContentValues();
	       values.put(USERS_COLUMN_CODE, u.getCode());			
	       values.put(USERS_COLUMN_NAME, u.getName());
	       values.put(USERS_COLUMN_PASSWORD, u.getPassword());
	     
	       
	     
	     db.insert(TABLE_USERS, null, values);
			
		db.close();
		return 1;
			
			
		
	}
	
	
	/**
	 * Deletes every row with this code and returns how many were removed, 0 when the code is
	 * unknown.
	 */
	public int deleteUser(String code) {
		
		SQLiteDatabase db = this.getWritableDatabase();
	
		
		
		int ret=db.delete(TABLE_USERS, USERS_COLUMN_CODE + " = ?  ",new String[] { code });
		
	     
	     	
		db.close();
		return ret;
			
			
		
	}
	
	
	/**
	 * Changes only the password of the rows with this user's code. The name is not updated, and
	 * the method returns 1 even when no row matched.
	 */
	public int updateUser(User u) {
		
		SQLiteDatabase db = this.getWritableDatabase();
	
		
		ContentValues values = new ContentValues();
	
    // Only the password goes into the values, so the other columns keep their stored values.
    values.put(USERS_COLUMN_PASSWORD, u.getPassword());
    db.update(TABLE_USERS, values, USERS_COLUMN_CODE + " = ?"
			,new String[]{u.getCode()});

	     	
		db.close();
		return 1;
			
			
		
	}
	
	
	

	/**
	 * Collects serial and status of every voucher whose uploaded flag equals the argument. This
	 * overload is told apart from the four-argument getVoucherList by its single int parameter.
	 */
	public Vector<UploadVoucher> getVoucherList(int uploaded) {

		
		// Starts with room for 10 and grows as needed.
		Vector<UploadVoucher> vouchers=new Vector<UploadVoucher>(10);
		// The flag is bound as text, for example 0 becomes "0".
		String x[]={""+uploaded};
		SQLiteDatabase db = this.getReadableDatabase();
		// Only status and serial are selected. The returned UploadVoucher objects carry just these
		// two fields.
		Cursor cursor =  db.query(TABLE_VOUCHER, new String[] {VOUCHER_COLUMN_STATUS,VOUCHER_COLUMN_SERIAL}
				, 	VOUCHER_COLUMN_UPLOADED+" =? "
				,x , null, null,
				null);
		
		

		if (cursor !=null && cursor.moveToFirst())

			while (!cursor.isAfterLast()) {
			
				
				UploadVoucher v=new UploadVoucher();
				
				
				v.setStatus(cursor.getInt(cursor.getColumnIndex(VOUCHER_COLUMN_STATUS)));
				v.setSerial(cursor.getString(cursor.getColumnIndex(VOUCHER_COLUMN_SERIAL)));
				
				
				vouchers.add(v);
				cursor.moveToNext();
			}
		if (cursor !=null) cursor.close();
		db.close();
		
		
		return vouchers;

	}
	
	
	
	
	
	
	
	
	/**
	 * Sets the uploaded flag on the vouchers that were sent. It returns the total number of rows
	 * changed across all of them.
	 */
	public int updateUploadedVoucher(int uploaded, Vector<UploadVoucher> vouchers) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		
		int x=0;
		
		ContentValues values = new ContentValues();
		// One ContentValues serves every update in the loop.
		values.put(VOUCHER_COLUMN_UPLOADED, uploaded);
		
		// only the rows as they were sent: a voucher sold since then stays for the next upload
		for (UploadVoucher v : vouchers)
			x+=db.update(TABLE_VOUCHER, values, VOUCHER_COLUMN_SERIAL + " = ? and " + VOUCHER_COLUMN_STATUS + " = ?",
					new String[] { v.getSerial(), "" + v.getStatus() });
	    db.close();
		
		// Example: three vouchers sent and one re-marked since then give 2.
		return x;

	}
	
	
	
	
	/**
	 * Deletes vouchers with status 5 whose uploaded flag equals the argument, and returns how many
	 * were removed.
	 */
	public int deleteUploadedVoucher(int uploaded) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Both conditions must hold, so vouchers of any other status are kept even when already
		// uploaded.
		int record=db.delete(TABLE_VOUCHER, VOUCHER_COLUMN_UPLOADED
				+ " = ? and "+VOUCHER_COLUMN_STATUS+" = ?",new String[] { ""+uploaded,"5" });
		
	
		
		
		db.close();
		
		return record;

	}
	
	
	

	
	
	
}
