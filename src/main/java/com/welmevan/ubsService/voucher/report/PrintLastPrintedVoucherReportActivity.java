/*
 * Prints the latest voucher's PIN receipt and holds the receipt layout code for the mobiprint3
 * Printer. onCreate checks device settings, fetches the newest voucher and its product from the
 * local database, and sends them to printVoucherViaMobiWire or to InCubePrinter, depending on
 * ApplicationClientsVersion.getPrinterType. Any failure in onCreate ends in a toast and finishing
 * the activity. printVoucherViaMobiWire builds the slip block by block: header, terminal data,
 * logo or product name, denomination, optional user name, PIN section, serial and footer. It is
 * static, takes the calling activity, and finishes it only when that activity is this class.
 */
package com.welmevan.ubsService.voucher.report;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbenex.incubearabicprinting.ArabicTextAlignment;
import com.nbbse.mobiprint3.Printer;
import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.Util;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.dataAccess.util.Cryptography;
import com.welmevan.ubsService.dataAccess.util.EncryptionUtil;
import com.welmevan.ubsService.io.InCubePrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class PrintLastPrintedVoucherReportActivity extends Activity implements
        View.OnClickListener {

    private static final String TAG = "PrintLastPrintedVoucherReportActivity";

    static int _pageWidth = 102;
    static ArabicTextAlignment arabic;


    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stamps the shared Params.lastEvent with the current time each time this screen is
        // created.
        Params.lastEvent = new Date();
        // requestWindowFeature must run before setContentView, and the custom title layout is set
        // right after it, so that initTitle can find the title bar views.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.print_last_voucher);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.activity_title_bar);
        initTitle();

        try {
            Setting.getInstance(this);
            // Setting.getInstance loads the settings that checkSetting then inspects; failed
            // settings reach the catch block like any other error, through the thrown exception.
            if (!Setting.checkSetting()) {

                throw new Exception(
                        this.getString(R.string.check_device_settings));

            }

            // Get the last voucher record then print.

            ArrayList<Voucher> vouchers = (ArrayList<Voucher>) DatabaseController
                    .getInstance(PrintLastPrintedVoucherReportActivity.this)
                    .getLastVoucherList();

            // Only the first voucher of the list is printed, and only when it has an encrypted PIN
            // in pin1.
            if (vouchers != null && vouchers.size() > 0
                    && vouchers.get(0).getPin1() != null) {
                Product product = DatabaseController
                        .getInstance(PrintLastPrintedVoucherReportActivity.this)
                        .getProductById(vouchers.get(0).getProductId());

                // A true printer type selects the mobiprint3 path, which throws on a missing
                // product; the InCubePrinter path gets the product as it is, even null.
                if (ApplicationClientsVersion.getPrinterType(this)) {
                    if (product == null)
                        throw new Exception(this.getString(R.string.printing_failed));
                    // A null operation prints the "PIN RE-PRINT" heading; the last argument, true,
                    // sets isFinishOnPrintingSuc, so result toasts are shown.
                    printVoucherViaMobiWire(product, Printer.getInstance(), Setting.getInstance(this), vouchers.get(0),
                            this, null, true, true);
                } else
                    InCubePrinter.printVoucher(product, vouchers.get(0),
                            PrintLastPrintedVoucherReportActivity.this, null, true, true, true);
            }else{

                // Removing the PIN-less entry changes only this local list; the exception below is
                // thrown in both the empty and the PIN-less case.
                if(vouchers != null && vouchers.size()>0 && vouchers.get(0).getPin1() == null){
                    vouchers.remove(0);
                }

                throw new Exception(this.getString(R.string.no_available_cards_for_printing));
            }

        } catch (Exception ex) {
            Log.d(TAG,"Exception"+"---------->"+ex.getMessage());
            // The exception message, such as the settings or no-cards text, becomes the toast
            // shown as the activity finishes.
            PrintLastPrintedVoucherReportActivity.this.finish();
            Toast.makeText(PrintLastPrintedVoucherReportActivity.this, ex.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    // middle title
    private void initTitle() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_title_bar_back);
        TextView title = (TextView) findViewById(R.id.lbl_title_bar);
        // The title is fixed at 14sp and shows the activity's own title.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setText(getTitle());
        btnBack.setOnClickListener(this);
    }

    // listener
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_title_bar_back)
            finish();
    }


    /**
     * Returns false at once for a null product, and false on a PIN decryption error or on any
     * printer status other than 1. Returns true only when the status is 1 both before and after
     * the last block is sent. isFinishOnPrintingSuc controls only whether toasts appear. The
     * context is finished in every outcome from the PIN step on, but only when it is a
     * PrintLastPrintedVoucherReportActivity.
     */
    public static boolean printVoucherViaMobiWire(final Product product, Printer printer, Setting setting, Voucher vou, final Activity context, String operation, boolean reprintSupervisorOperation, boolean isFinishOnPrintingSuc) throws IOException {

        if (product == null) {
            return false;
        }

        // Each printFormattedTextPrepare opens a block that addString fills and printFormattedText
        // sends. The header goes out alone at text size 3, centered in 12 columns.
        printer.printFormattedTextPrepare();

        StringBuffer myString = new StringBuffer();
        printer.addString(Util.getCenterText(setting.getVoucherHeader(),12)+"\n", 3, false);
        printer.printFormattedText();


        Date currentDate = new Date();

        printer.printFormattedTextPrepare();
        myString = new StringBuffer();
        // Terminal and merchant ids, merchant name and phone come from the settings, and the date
        // and time from the clock, followed by a separator line.
        myString.append("TERMINAL:").append(setting.getTerminalId()).append(" | MERCHANT:").append(setting.getMerchantId()).append("\n").append("MERCHANT NAME:").append(setting.getCode()).append("\n").append("TEL: ").append(setting.getPhone()).append("\n").append("DATE: ").append(InputValidation.formatDate(currentDate, false)).append(" TIME:").append(InputValidation.formatTime(currentDate)).append("\n -----------------------------");

        printer.addString(myString.toString(), 1, true);
        printer.printFormattedText();


        printer.printFormattedTextPrepare();
        if (InputValidation.isNotEmptyString(vou.getProductName())) {
            String dataDir = null;
            // The app data directory is looked up by package name. If that fails, dataDir stays
            // null and the logo path below begins with the text "null".
            try {
                String packageName = ApplicationClientsVersion.getApplicationId(context);

                PackageManager m = context.getPackageManager();

                PackageInfo p = m.getPackageInfo(packageName, 0);

                dataDir = p.applicationInfo.dataDir;
            } catch (Exception e) {
            }
            String productLogoUrl = dataDir + File.separator + ".UBS/.products" + File.separator + product.getPrinterLogUrl();

            // The logo is printed only when image printing is on, the product names a logo file
            // and that file exists; otherwise the product name is printed as text.
            if (setting.isPrintImage() && InputValidation.isNotEmptyString(product.getPrinterLogUrl()) && Util.isLogoFileExists(productLogoUrl)) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(productLogoUrl);


                    // The stream is closed before printBitmap reads the file by its path; the
                    // finally block closes it again and only prints the trace of any error.
                    if (Util.isLogoFileValid(fis)) {
                        try {
                            fis.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        Log.d(TAG, "cccccccccccccccccccccccccc");
                        printer.printBitmap(productLogoUrl);
                    } else {
                        printProductName(product, printer, vou);
                    }
                } catch (Exception e1) {
                    // If opening or checking the file throws, the trace is printed and neither the
                    // logo nor the product name is added.
                    e1.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }

            } else {
                printProductName(product, printer, vou);
            }
        }


        myString = new StringBuffer();
        myString.append(" -----------------------------\n");
        printer.addString(myString.toString(), 1, true);

        myString = new StringBuffer();
        StringBuffer denom_text = new StringBuffer();
        // The stored value is divided by 1000 for display, so a product value of 5000 prints as
        // "Denomination : 5.0".
        denom_text.append("Denomination : ").append(vou.getProductValue().doubleValue() / 1000);
        myString.append(Util.getCenterText(denom_text.toString(),32)).append("\n");
        printer.addString(myString.toString(), 1, true);


        // pin2 is printed as the user name, at text size 2, only when it is non-empty; otherwise
        // this section and its separator are left out.
        if (InputValidation.isNotEmptyString(vou.getPin2())) {
            // print user name
            myString = new StringBuffer();
            myString.append(" -----------------------------\n");
            printer.addString(myString.toString(), 1, true);

            String encUserName = vou.getPin2();

            myString = new StringBuffer();
            myString.append(Util.getCenterText("USER NAME",32)).append("\n");
            printer.addString(myString.toString(), 1, true);

            myString = new StringBuffer();
            myString.append(Util.getCenterText(encUserName,32)).append("\n");
            printer.addString(myString.toString(), 2, true);
        }

        // print Passw
        myString = new StringBuffer();
        myString.append(" -----------------------------\n");
        printer.addString(myString.toString(), 1, true);


        myString = new StringBuffer();
        // With no operation the heading reads "PIN RE-PRINT"; otherwise the operation text is the
        // heading.
        if (operation == null) {
            myString.append(Util.getCenterText("PIN RE-PRINT",32)).append("\n");
        } else
            myString.append(Util.getCenterText(operation,32)).append("\n");

        printer.addString(myString.toString(), 1, true);

        String encPassw;

        try {
            // The master key from the settings is set in Cryptography before decryption. For AES
            // products the clear PIN is used as returned; for all others it goes through
            // removePaddingWithDash.
            Cryptography.setEncriptedKey(setting.getMasterKey());
            if(InputValidation.isNotEmptyString(product.getEncType()) && product.getEncType().equalsIgnoreCase("AES"))
            {
                encPassw = Cryptography.getClearPin(vou.getEncryptionKey(), vou.getPin1(),product.getEncType());
            }else{
                encPassw = EncryptionUtil.removePaddingWithDash(Cryptography.getClearPin(vou.getEncryptionKey(), vou.getPin1(),product.getEncType()));
            }

        } catch (Exception e) {
            Log.d(TAG, "xxxxvzxx exception" + e.getMessage());
            e.printStackTrace();
            // On a decryption error the open product block is never sent, though the header and
            // terminal blocks have already printed.
            if(isFinishOnPrintingSuc) {
                Toast.makeText(context, context.getString(R.string.printing_failed), Toast.LENGTH_SHORT).show();
            }
            if (context instanceof PrintLastPrintedVoucherReportActivity)
                context.finish();
            return false;
        }

        // The clear PIN is printed only when an operation is given; with a null operation the
        // heading prints without the PIN.
        if (operation != null) {
            myString = new StringBuffer();
            myString.append(Util.getCenterText(encPassw,32)).append("\n");
            printer.addString(myString.toString(), 1, true);

        }

        myString = new StringBuffer();
        myString.append(" -----------------------------\n");
        printer.addString(myString.toString(), 1, true);

        myString = new StringBuffer();
        myString.append("Serial: ").append(vou.getSerial()).append("\n");

        if (vou.getExpireDate() != null && !vou.getExpireDate().equals("null")) {

            // java.util.Date counts months from 0 and years from 1900, so 1 and 1900 are added;
            // month index 0 prints as month 1.
            myString.append("EXP. Date: ").append(vou.getExpireDate().getMonth() + 1).
                    append("/").append(vou.getExpireDate().getYear() + 1900).append("\n");

        }
        // The cashier name is looked up through MainActivity with the given context.
        myString.append("Cashier ID: ").append(MainActivity.getCashierName(context)).append("\n");

        // With footer printing on, each of the product's ten ticket texts is added on its own line
        // when non-empty, in order from 1 to 10.
        if (setting.isPrintFooter()) {

            if (InputValidation.isNotEmptyString(product.getTicketText1()))
                myString.append(product.getTicketText1()).append("\n");
            if (InputValidation.isNotEmptyString(product.getTicketText2()))
                myString.append(product.getTicketText2()).append("\n");
            if (InputValidation.isNotEmptyString(product.getTicketText3()))
                myString.append(product.getTicketText3()).append("\n");
            if (InputValidation.isNotEmptyString(product.getTicketText4()))
                myString.append(product.getTicketText4()).append("\n");
            if (InputValidation.isNotEmptyString(product.getTicketText5()))
                myString.append(product.getTicketText5()).append("\n");
            if (InputValidation.isNotEmptyString(product.getTicketText6()))
                myString.append(product.getTicketText6()).append("\n");
            if (InputValidation.isNotEmptyString(product.getTicketText7()))
                myString.append(product.getTicketText7()).append("\n");
            if (InputValidation.isNotEmptyString(product.getTicketText8()))
                myString.append(product.getTicketText8()).append("\n");
            if (InputValidation.isNotEmptyString(product.getTicketText9()))
                myString.append(product.getTicketText9()).append("\n");
            if (InputValidation.isNotEmptyString(product.getTicketText10()))
                myString.append(product.getTicketText10()).append("\n");
        }
        printer.addString(myString.toString(), 1, true);

        // Status 1 is the only value taken as success. Any other status leaves the open block
        // unsent, and the status text from SystemOperation is added to the failure toast.
        if (printer.getPrinterStatus() == 1) {

            printer.printFormattedText();
            printer.printEndLine();
            // The status is read again after printing, so a printer that fails while printing
            // returns false even though the text was sent.
            if (printer.getPrinterStatus() == 1) {
                if(isFinishOnPrintingSuc) {
                    Toast.makeText(context.getApplicationContext(), context
                            .getString(R.string.voucher_is_printed), Toast.LENGTH_SHORT).show();
                }
                if (context instanceof PrintLastPrintedVoucherReportActivity)
                    context.finish();
                return true;
            } else {
                if(isFinishOnPrintingSuc) {
                    Toast.makeText(context,
                            context.getString(R.string.printing_failed) + ", "
                                    + SystemOperation.getPrinterStatus(context, printer.getPrinterStatus()),
                            Toast.LENGTH_SHORT).show();
                }

                if (context instanceof PrintLastPrintedVoucherReportActivity)
                    context.finish();
                return false;
            }
        } else {
            if(isFinishOnPrintingSuc) {
            Toast.makeText(context,
                            context.getString(R.string.printing_failed) + ", "
                                    + SystemOperation.getPrinterStatus(context, printer.getPrinterStatus()),
                            Toast.LENGTH_SHORT).show();
            }
            if (context instanceof PrintLastPrintedVoucherReportActivity)
                context.finish();
            return false;
        }

    }

    /**
     * Sends the vendor's Latin name, when present, as its own block at size 2, centered in 16
     * columns, then opens a new block. The product name follows at size 1, centered in 32 columns,
     * in the block the caller sends later.
     */
    private static void printProductName(final Product product, Printer printer, Voucher vou) {
        if (InputValidation.isNotEmptyString(product.getVendorLatinName())) {
            printer.addString(Util.getCenterText(product.getVendorLatinName(), 16), 2, true);
            printer.printFormattedText();
            printer.printFormattedTextPrepare();
        }

        printer.addString(Util.getCenterText(vou.getProductName(),32)+"\n", 1, true);

    }
}
