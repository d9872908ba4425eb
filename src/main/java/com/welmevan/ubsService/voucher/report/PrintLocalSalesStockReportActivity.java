/*
 * Prints the local voucher stock report and then closes itself. On creation it loads the saved
 * device settings and stops if they fail the check. It then takes the voucher list either from the
 * static dataList, when the intent extra "USE_CASHE_DATA_LIST" is "true", or from a fresh database
 * query. A non-empty list goes to the Mobiprint printer through printVoucherViaMobiWire, or
 * otherwise to InCubePrinter. Whatever the outcome (settings failure, empty list, exception or
 * printed report), the activity calls finish(), so it never stays on screen as an interactive
 * page.
 */
package com.welmevan.ubsService.voucher.report;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nbbse.mobiprint3.Printer;
import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.Util;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.io.InCubePrinter;

import java.io.IOException;
import java.util.ArrayList;

public class PrintLocalSalesStockReportActivity extends Activity implements View.OnClickListener {
    private static  final String TAG=PrintLocalSalesStockReportActivity.class.getSimpleName();

    /**
     * Static, so a caller can fill it before starting this activity with the cache flag set;
     * without the flag onCreate overwrites it with the database result.
     */
    public static ArrayList<Voucher> dataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and setFeatureInt after it, for the
        // custom title layout to take effect; initTitle relies on that layout's views existing.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.print_last_voucher);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title_bar);
        initTitle();
        try {
            // getInstance(this) loads the settings before checkSetting inspects them.
            Setting.getInstance( this);
            if (Setting.checkSetting()== true) {
                String useCache=getIntent().getStringExtra("USE_CASHE_DATA_LIST");
                // The emptiness check keeps equals from being called on a null extra when the
                // caller did not pass the flag.
                if(InputValidation.isNotEmptyString(useCache) && useCache.equals("true")){
                    // the cached dataList is printed as it is
                }else{
                    dataList = DatabaseController.getInstance(this).getVoucherListByProductReport(false);
                }



                if(dataList !=null && dataList.size()>0){
                    // A true result selects the Mobiprint path, and false uses InCubePrinter.
                    if (ApplicationClientsVersion.getPrinterType(this))
                        printVoucherViaMobiWire(Printer.getInstance(), Setting.getInstance(this), dataList, this, null, true);
                    else
                        InCubePrinter.printLocalSalesStockReport(dataList,this);
                }
                else {
                    // Covers both a null list and an empty one.
                    Toast.makeText(this, getString(R.string.no_available_records_for_printing), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

            } else {
                Toast.makeText(this, getString(R.string.check_device_settings), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } catch (Exception e) {
            // After the toast, control falls through to the finish() below, so a failure also
            // closes the activity.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Both else branches return early, so finish() is reached here only once.
        finish();
    }
    /**
     * Sends two formatted jobs: a centred title, then a column header and one two-line entry per
     * voucher, followed by an end line. It returns true only when the printer reports status 1,
     * and on that success it also finishes the caller if the caller is this activity. Any other
     * status shows a toast with the status converted to text and returns false.
     */
    public boolean printVoucherViaMobiWire(Printer mPrinter, Setting setting, ArrayList<Voucher> data, Activity activity, String region, boolean status) throws IOException {
        mPrinter.printFormattedTextPrepare();
        //Set print to center
        mPrinter.addString(Util.getCenterText("Stock Report",32) + "\n", 1,true);

        // Flushes the title as its own job before the table is prepared.
        mPrinter.printFormattedText();

        mPrinter.printFormattedTextPrepare();
        mPrinter.addString("Denomination \n           Sold      Available\n",1, true);

        for (Voucher v : data){
            // Padded to at least 21 characters so the entry lines up under the header; "Card-10"
            // (7 chars) gets 14 spaces, while longer names are not cut.
            StringBuffer product = new StringBuffer(v.getProductName() + "-" + v.getProductValue());
            StringBuffer sold=new StringBuffer(v.getSoldVoucher());
            StringBuffer available=new StringBuffer(v.getAvailableVoucher());
            while(product.length()< 21){
                product.append(" ");
            }
            while(sold.length()<10)
            {
                sold.append(" ");
            }
            while(available.length()<10) {
                available.append(" ");
            }
            // The product sits on its own line, and the next line starts with 12 spaces followed
            // by sold, two spaces, a tab and available, which matches the header's columns.
            mPrinter.addString(product + "\n            " + sold +  "  \t" +available, 1,true);

        }


        mPrinter.printFormattedText();
        mPrinter.printEndLine();
        // 1 counts as success; every other value is passed to SystemOperation.getPrinterStatus for
        // the message.
        if (mPrinter.getPrinterStatus() == 1) {
            Toast.makeText(activity, activity.getString(R.string.printing_operation_finished), Toast.LENGTH_SHORT).show();
            if (activity instanceof PrintLocalSalesStockReportActivity)
                activity.finish();
            return true;
        } else {
            Toast.makeText(activity, activity.getString(R.string.printing_failed) + ", " +
                            SystemOperation.getPrinterStatus(activity, mPrinter.getPrinterStatus())
                    , Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Fills the custom title bar with the activity title at 14sp and routes the back button to
     * onClick.
     */
    private void initTitle() {
        ImageButton logout = (ImageButton) findViewById(R.id.btn_title_bar_back);
        TextView textReport = (TextView) findViewById(R.id.lbl_title_bar);
        textReport.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textReport.setText(getTitle());

        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_bar_back) {
            finish();
        }
    }




}
