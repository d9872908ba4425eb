/*
 * Prints a reconciliation report of voucher counts per product and then closes. onCreate checks
 * device settings and takes the voucher list from the static dataList when the intent extra
 * USE_CASHE_DATA_LIST is "true", or else fresh from the local database. It passes the list to
 * printVoucherViaMobiWire or to InCubePrinter, depending on
 * ApplicationClientsVersion.getPrinterType. Every path through onCreate finishes the activity,
 * with a toast when the settings fail, the data is empty or an exception is raised.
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

public class PrintLocaReconciliationReportActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PrintLocaReconciliationReportActivity";

    /**
     * Being static, it keeps its contents across instances; it is used as it stands when the cache
     * extra is "true" and replaced by a database load otherwise.
     */
    public static ArrayList<Voucher> dataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.print_last_voucher);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title_bar);
        initTitle();

        try {
            Setting.getInstance(this);
            if (!Setting.checkSetting()) {

                Toast.makeText(this,
                        this.getString(R.string.check_device_settings),
                        Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }

            String useCachedDataList = getIntent().getStringExtra("USE_CASHE_DATA_LIST");

            // Any value other than exactly "true", including a missing extra, reloads the list
            // from the database.
            if (!InputValidation.isNotEmptyString(useCachedDataList) || !useCachedDataList.equals("true")) {
                dataList = DatabaseController.getInstance(PrintLocaReconciliationReportActivity.this).getVoucherListByProductReport(false);
            }

            if (dataList != null && dataList.size() > 0) {
                if (ApplicationClientsVersion.getPrinterType(this))
                    printVoucherViaMobiWire(dataList, this, true);
                else
                    InCubePrinter.printLocaReconciliationReport(dataList, this);
                // finish is called after either printer path, although the mobiprint3 path may
                // already have finished the activity on success.
                this.finish();
            } else {
                Toast.makeText(this, this.getString(R.string.no_available_records_for_printing),
                        Toast.LENGTH_SHORT).show();
                this.finish();

            }

        } catch (Exception ex) {
            // Any exception, including ones from the database or the printing code, is reported as
            // a printer connection failure.
            Toast.makeText(this, this.getString(R.string.printer_conn_fail_msg),
                    Toast.LENGTH_SHORT).show();
            this.finish();

        }

    }


    // middle title
    private void initTitle() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_title_bar_back);
        TextView title = (TextView) findViewById(R.id.lbl_title_bar);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setText(getTitle());
        btnBack.setOnClickListener(this);
    }

    // listener
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_title_bar_back)
            this.finish();
    }


    /**
     * Sends a title block, then one block holding the column header and two lines per voucher.
     * Returns true only if the printer status is 1 afterwards. On failure it shows the status text
     * but does not finish the activity, which onCreate then does. isFinishOnPrintingSuc does not
     * change its behaviour.
     */
    public boolean printVoucherViaMobiWire(ArrayList<Voucher> dataList, Activity context, boolean isFinishOnPrintingSuc) throws IOException {

        StringBuffer myString;
        Printer printer = Printer.getInstance();
        printer.printFormattedTextPrepare();
        myString = new StringBuffer();
        myString.append(Util.getCenterText("Reconciliation Report",32)).append("\n");

        printer.addString(myString.toString(), 1, true);
        printer.printFormattedText();

        printer.printFormattedTextPrepare();
        myString = new StringBuffer();
        myString.append("Denomination \n           Upload       Download\n");
        printer.addString(myString.toString(), 1, true);


        for (Voucher voucher : dataList) {

            // Name and value are joined with a dash and padded to 21 characters, so "Card-5000" (9
            // characters) gets 12 trailing spaces; longer text is not cut.
            StringBuffer productName = new StringBuffer(voucher.getProductName() + "-" + voucher.getProductValue());
            StringBuffer downloadedqty = new StringBuffer(voucher.getSoldVoucher());
            StringBuffer remainingqty = new StringBuffer(voucher.getAvailableVoucher());

            while (productName.length() < 21)
                productName.append(" ");
            // Both counts are padded to 10 characters; the second line indents them by 12 spaces,
            // with two spaces and a tab between them.
            while (downloadedqty.length() < 10)
                downloadedqty.append(" ");
            while (remainingqty.length() < 10)
                remainingqty.append(" ");

            myString = new StringBuffer();
            myString.append(productName).append("\n").append("            ").append(downloadedqty).append("  \t").append(remainingqty);
            printer.addString(myString.toString(), 1, true);
        }
        printer.printFormattedText();
        printer.printEndLine();
        if (printer.getPrinterStatus() == 1) {
            Toast.makeText(context, context.getString(R.string.printing_operation_finished),
                    Toast.LENGTH_SHORT).show();
            if (context instanceof PrintLocaReconciliationReportActivity)
                context.finish();
            return true;
        } else {
            Toast.makeText(context,
                    context.getString(R.string.printing_failed) + ", "
                            + SystemOperation.getPrinterStatus(context, printer.getPrinterStatus()),
                    Toast.LENGTH_SHORT).show();

            return false;
        }

    }

}
