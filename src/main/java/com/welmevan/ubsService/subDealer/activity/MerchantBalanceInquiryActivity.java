/*
 * Shows a merchant's current balance with its date and time, fetched by
 * MerchantBalanceInquiryAsync for the merchant id in the arguments, and can print it. onCreateView
 * builds the UI, then either starts the request or restores the parcelled bean. callService hides
 * the result panel and animates the loading icon until onServiceSuccess fills the fields through
 * setData and swaps the icon for the panel. balanceBean is the shared state: setData stores it,
 * onSaveInstanceState parcels it, and the Print button prints only once it is set. A failed
 * request shows its status and message, then pops back.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nbbse.mobiprint3.Printer;
import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.MyApplication;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.Util;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.BalanceInquiry;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.io.InCubePrinter;
import com.welmevan.ubsService.subDealer.service.MerchantBalanceInquiryAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;

import java.util.Date;

public class MerchantBalanceInquiryActivity extends Fragment implements IServiceListener, View.OnClickListener {
    public static final String TAG = MerchantBalanceInquiryActivity.class.getSimpleName();
    /**
     * Null until a result arrives or is restored; the Print button does nothing while it is null.
     */
    private BalanceInquiry balanceBean;
    MerchantBalanceInquiryAsync balanceInquiryAsync;
    public MyApplication context;
    private FrameLayout inquiryFrame;
    private ImageView loading_image;
    private FragmentActivity myContext;
    private TextView txtCurrantBalance;
    private TextView txtDate;
    private TextView txtTime;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Can parcel null while the request is still in flight, and onCreateView reads that null
        // as a reason to request again.
        outState.putParcelable("data", this.balanceBean);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.sub_dealer_merchant_balance_inquiry, container, false);
        this.myContext.setTitle(getString(R.string.merchant_balance_inquiry));
        buildUI(view);
        // A fresh creation calls the service. A restored state reuses the saved bean, and a
        // null bean (request not returned yet) calls the service again.
        if (savedInstanceState == null) {
            callService();
        } else {
            BalanceInquiry balance = (BalanceInquiry) savedInstanceState.getParcelable("data");
            if (balance == null) {
                callService();
            }
            // setData ignores null, so after a repeated request the fields stay empty until
            // onServiceSuccess fills them.
            setData(balance);
        }
        this.context = (MyApplication) this.myContext.getApplicationContext();
        return view;
    }

    private void buildUI(View v) {
        this.txtCurrantBalance = (TextView) v.findViewById(R.id.txt_current_balance);
        this.txtDate = (TextView) v.findViewById(R.id.txt_date);
        this.txtTime = (TextView) v.findViewById(R.id.txt_time);
        TextView lblDate = (TextView) v.findViewById(R.id.lbl_date);
        this.inquiryFrame = (FrameLayout) v.findViewById(R.id.panel_inquiry);
        this.loading_image = (ImageView) v.findViewById(R.id.loading_image);
        Button btnPrint = (Button) v.findViewById(R.id.btn_print);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v2) {
                if (MerchantBalanceInquiryActivity.this.balanceBean != null) {
                    try {
                        // The merchant name is read from the SUB_DEALER_MERCHANT_NAME argument at
                        // print time; any exception from printing is logged and shown as a toast
                        // instead of propagating.
                        InCubePrinter.printMerchantVoucherBalanceInquiryReport(MerchantBalanceInquiryActivity.this.myContext, MerchantBalanceInquiryActivity.this.balanceBean, MerchantBalanceInquiryActivity.this.getArguments().getString("SUB_DEALER_MERCHANT_NAME"));
                    } catch (Exception e) {
                        // String.valueOf turns a null exception message into the text "null",
                        // because Log.d rejects a null message.
                        Log.d(MerchantBalanceInquiryActivity.TAG, String.valueOf(e.getMessage()));
                        Toast.makeText(MerchantBalanceInquiryActivity.this.myContext, e.getMessage(), 0).show();
                    }
                }
            }
        });
        // Any language other than "en" enlarges the date label to 25; unit 2 is
        // TypedValue.COMPLEX_UNIT_SP.
        if (!MyApplication.getLanguage(this.myContext).equals("en")) {
            lblDate.setTextSize(2, 25.0f);
        }
        TextView textView = (TextView) v.findViewById(R.id.lbl_current_balance);
        // The balance label shows the currency name or sign for the client version, not fixed
        // text.
        textView.setText(ApplicationClientsVersion.getCurrencyNameSign(getContext()));
    }

    /**
     * The date field holds milliseconds since the epoch as a string; one Date built from it
     * supplies both the day text and the time-of-day text. A non-numeric date throws
     * NumberFormatException to the caller.
     */
    private void setData(BalanceInquiry balance) {
        if (balance != null) {
            this.balanceBean = balance;
            this.txtCurrantBalance.setText(balance.getCurrentBalance());
            Date d = new Date(Long.parseLong(balance.getDate()));
            this.txtDate.setText(InputValidation.formatDate1(d, false));
            this.txtTime.setText(InputValidation.formatTime(d));
        }
    }

    private void callService() {
        SystemOperation.animateIcon(this.myContext, this.loading_image);
        // 8 is View.GONE; onServiceSuccess later sets the panel to 0, View.VISIBLE.
        this.inquiryFrame.setVisibility(8);
        // Request type 2 is handed to the task and checked again in onServiceSuccess, which
        // ignores any other type.
        this.balanceInquiryAsync = new MerchantBalanceInquiryAsync(this, 2);
        this.balanceInquiryAsync.execute(this.myContext, ServiceConstants.getMerchantBalanceInquiryRequestList(getArguments().getString("SUB_DEALER_MERCHANT_ID"), Untility.getLang(this.myContext)));
    }

    @Override // com.welmevan.ubsService.common.interfaces.IServiceListener
    public void onServiceSuccess(Object result, int requestType) {
        // A null fragment manager means the fragment is no longer attached, so a late result is
        // dropped without touching views.
        if (getFragmentManager() == null) {
            return;
        }
        if (requestType == 2) {
            setData((BalanceInquiry) result);
            SystemOperation.stopAnimateIcon(this.myContext, this.loading_image);
            this.loading_image.setVisibility(8);
            this.inquiryFrame.setVisibility(0);
        }
    }

    /**
     * Prints a receipt straight to the Printer: a centred header in style 3, then terminal,
     * merchant, contact, current date and time, merchant name, balance and cashier, each block
     * sent through prepare, addString and printFormattedText. Returns true only when
     * getPrinterStatus reports 1 after printing. A failed settings check or any exception shows a
     * toast and returns false.
     */
    public boolean printMobiWire(BalanceInquiry balance) {
        Setting setting = Setting.getInstance(this.myContext);
        try {
            if (!Setting.checkSetting()) {
                throw new Exception(getString(R.string.check_device_settings));
            }
            Printer p = Printer.getInstance();
            p.printFormattedTextPrepare();
            // The header is centred to a width of 12, and the body lines below to 32.
            p.addString(Util.getCenterText(setting.getVoucherHeader(), 12) + "\n", 3, false);
            p.printFormattedText();
            p.printFormattedTextPrepare();
            Date date = new Date();
            p.addString("TERMINAL:" + setting.getTerminalId() + " | MERCHANT:" + setting.getMerchantId() + "\nMERCHANT NAME:" + setting.getCode() + "\nTEL: " + setting.getPhone() + "\nDATE: " + InputValidation.formatDate(date, false) + " TIME:" + InputValidation.formatTime(date) + "\n -----------------------------\n", 1, true);
            p.addString(Util.getCenterText("Merchant: " + getArguments().getString("SUB_DEALER_MERCHANT_NAME"), 32) + "\n", 1, true);
            p.addString(Util.getCenterText("Current Balance: " + balance.getCurrentBalance(), 32) + "\n", 1, true);
            p.addString(" -----------------------------\n", 1, true);
            p.addString("Cashier ID: " + MainActivity.getCashierName(this.myContext), 1, true);
            p.printFormattedText();
            p.printEndLine();
            if (p.getPrinterStatus() == 1) {
                Toast.makeText(this.myContext, getString(R.string.printing_operation_finished), 0).show();
                return true;
            }
            Toast.makeText(this.myContext, getString(R.string.printing_failed) + ", " + SystemOperation.getPrinterStatus(this, p.getPrinterStatus()), 0).show();
            return false;
        } catch (Exception e) {
            Toast.makeText(this.myContext, e.getMessage(), 0).show();
            return false;
        }
    }

    @Override // com.welmevan.ubsService.common.interfaces.IServiceListener
    public void onServiceFailed(ErrorMessageInfo error) {
        if (getFragmentManager() == null) {
            return;
        }
        // Shows a long toast (1 is LENGTH_LONG) with the status in parentheses, such as "(500)
        // message", then leaves the screen because there is no balance to show.
        Toast.makeText(this.myContext, "(" + error.getStatus() + ") " + error.getMessage(), 1).show();
        try {
            getFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View clickedView) {
        // Only the title bar back id is handled here.
        if (clickedView.getId() == R.id.btn_title_bar_back) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Must run before onCreateView, which uses myContext for the title, the language check and
        // the request.
        this.myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }
}
