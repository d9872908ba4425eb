/*
 * Shows a confirmation screen for selling (printing) or buying e-vouchers of one product and
 * denomination, and runs the matching workflow when confirm is pressed. All inputs come from the
 * fragment's argument bundle. Selling reads vouchers from the local database and prints them in a
 * background AsyncTask; when stock is short it either ends on the result screen or, unless
 * purchase mode is OFFLINE_ONLY, runs a purchase first. Purchasing chains four asynchronous
 * services that report back through onServiceSuccess with caller codes: upload of pending vouchers
 * (4), order (1), download (2) and a second upload (3). The shared count field tracks finished
 * steps; reaching four re-reads stock and either prints or moves on, while failures reset state
 * through cancelOperation.
 */
package com.welmevan.ubsService.voucher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.LoginActivity;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.SyncActivity;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Order;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.io.InCubePrinter;
import com.welmevan.ubsService.voucher.service.DownloadAsync;
import com.welmevan.ubsService.voucher.service.MakeOrderAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;
import com.welmevan.ubsService.voucher.service.UploadDataAsync;

import java.util.ArrayList;

/**
 * Every service created here calls back into this fragment through IServiceListener, and the
 * integer given to each service constructor is the callerCode that onServiceSuccess switches on.
 */
public class EVoucherConfirmActivity extends Fragment implements
        View.OnClickListener, IServiceListener {
    private Button btnBack;
    private Button btnConfirm;
    private TextView txtCardType;
    private TextView txtProductType;
    private TextView lbl_vendor;
    private TextView txtNumOfCards;
    private TextView txtVendor;
    private TextView txtViewingMethod;
    private TextView txt_local_stock;
    private TableRow viewingMethodInfoRow;
    private TableRow row_available_local_stock;
    private TextView txtMessage;
    private TextView txtProgressStatus;
    private FragmentActivity myContext;
    private ProgressBar progressBar;
    private ProgressDialog progress;
    private FrameLayout progressLayout;
    private FrameLayout dataLayout;
    /**
     * Vouchers of the current operation. The stock query fills it before printing, and
     * saveVouchers replaces it with the downloaded list. SellingOperationTask reads it on its
     * background thread.
     */
    private ArrayList<Voucher> data = new ArrayList<Voucher>();
    /**
     * Number of service steps finished in the current purchase round. onServiceSuccess acts when
     * it reaches 4 and then resets it to 0, as do cancelOperation and onServiceFailed.
     */
    private int count = 0;
    /**
     * Set once downloaded vouchers were stored, so onServiceFailed can treat a failure of the
     * following upload as non-fatal.
     */
    private boolean isDownloaded = false;
    private MakeOrderAsync orderAsync;
    private DownloadAsync downloadAsync;
    /**
     * uploadingAsync runs after a download (code 3) and uploadingAsync2 before an order (code 4).
     * onServiceSuccess reads the voucher list back from the matching field, so each field must
     * hold the task that just reported.
     */
    private UploadDataAsync uploadingAsync;
    private UploadDataAsync uploadingAsync2;
    public static final String TAG = EVoucherConfirmActivity.class.getSimpleName();
    private static final int MAX_COUNTER = 4;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_SELECT_FILE = 3;
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Product row loaded by the print task from the first voucher's product id and passed to every
     * printVoucher call.
     */
    Product productInfo;

    /**
     * Relies on myContext having been set in onAttach, and callIntent needs the views bound by
     * buildUI, so that order matters. The Bluetooth adapter is looked up only when getPrinterType
     * returns false; otherwise mBluetoothAdapter stays null, which the Bluetooth checks below
     * treat as nothing to request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.evoucher_confirm_activity, container, false);
        myContext.setTitle(getString(R.string.evoucher_confirm));
        buildUI(view);
        callIntent();
        if (!ApplicationClientsVersion.getPrinterType(getContext())) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(myContext, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            }
        }
        // A failing printer check is only logged, so the screen still opens.
        try {
            InCubePrinter.checkPrinter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Asks for Bluetooth to be turned on each time the fragment starts, then hides any open soft
     * keyboard.
     */
    @Override
    public void onStart() {
        super.onStart();
        requestBTAccess();
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                myContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = myContext.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (v == null) return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Asks only when a Bluetooth printer is in use (getPrinterType false), an adapter exists and
     * it is off. The system prompt is started with REQUEST_ENABLE_BT as its request code.
     */
    private void requestBTAccess() {
        if (!ApplicationClientsVersion.getPrinterType(getContext()) && mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Binds the views and creates a first set of service tasks with caller codes 1 to 4. The tasks
     * are created again before each run, because an AsyncTask instance can execute only once.
     */
    private void buildUI(View view) {
        txtCardType = (TextView) view.findViewById(R.id.lbl_denomination);
        txtNumOfCards = (TextView) view.findViewById(R.id.lbl_confirm_num_of_cards);
        lbl_vendor = (TextView) view.findViewById(R.id.lbl_vendor);
        txtProductType = (TextView) view.findViewById(R.id.lbl_card_product);
        txtVendor = (TextView) view.findViewById(R.id.lbl_vendor);
        txtViewingMethod = (TextView) view.findViewById(R.id.lbl_viewing_method);
        txt_local_stock = (TextView) view.findViewById(R.id.txt_local_stock);
        viewingMethodInfoRow = (TableRow) view.findViewById(R.id.row_viewing_method);
        row_available_local_stock = (TableRow) view.findViewById(R.id.row_available_local_stock);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        btnBack = (Button) view.findViewById(R.id.btn_confirm_back);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        progress = new ProgressDialog(myContext);
        progressLayout = (FrameLayout) view.findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        txtProgressStatus = (TextView) view.findViewById(R.id.lbl_progress_status);
        dataLayout = (FrameLayout) view.findViewById(R.id.panel_inquiry);
        btnConfirm.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        orderAsync = new MakeOrderAsync(this, 1);
        downloadAsync = new DownloadAsync(this, 2);
        uploadingAsync = new UploadDataAsync(this, 3);
        uploadingAsync2 = new UploadDataAsync(this, 4);
    }

    /**
     * Fills the labels from the arguments. productId and numOfCards must be integer strings, or
     * the parsing above the try block throws.
     */
    private void callIntent() {
        String cardType = getArguments().getString("cardType");
        String numOfCards = getArguments().getString("numOfCards");
        Integer productId = Integer.valueOf("" + getArguments().getString("productId"));
        Integer numOfCardsCount = new Integer(numOfCards);
        txtCardType.setText(cardType);
        txtNumOfCards.setText(numOfCards);
        lbl_vendor.setText(getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));
        txtProductType.setText(getArguments().getString("productName"));
        txtVendor.setText(getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));
        String operationType = getArguments().getString("VOCUHER_OPERATION_TYPE");
        // The operation type must be present, since a null would throw on equals. Any other value
        // leaves the rows and button text as the layout defines them.
        if (operationType.equals("E_VOUCHER_SELLING")) {
            txtViewingMethod.setText(getArguments().getString("SELECTED_VIEWING_METHOD"));
            viewingMethodInfoRow.setVisibility(View.VISIBLE);
            try {
                // Counts local stock with the denomination scaled by 1000 and turned into a
                // string, so cardType "5" becomes "5000.0", with status value 4 as the last
                // filter. A count below the requested number turns the figure red. Any exception,
                // such as a non-numeric cardType, skips showing the row.
                Integer localStockCount = new Integer(DatabaseController
                        .getInstance(myContext)
                        .getVoucherListCount("" + productId, "" + (new Double(cardType).doubleValue() * 1000), null, Integer.valueOf(4)));
                txt_local_stock.setText("" + localStockCount);
                if (localStockCount.intValue() < numOfCardsCount.intValue()) {
                    txt_local_stock.setTextColor(getResources().getColor(R.color.red));
                }
                row_available_local_stock.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            btnConfirm.setText(getString(R.string.print));
        } else if (operationType.equals("E_VOUCHER_PURCHASING")) {
            viewingMethodInfoRow.setVisibility(View.GONE);
            row_available_local_stock.setVisibility(View.GONE);
            btnConfirm.setText(getString(R.string.purchase));
        }
    }

    /**
     * Shows an indeterminate progress dialog and starts a thread that sleeps about four seconds
     * (20 steps of 200 ms). It then runs the same operation as confirm, without that method's
     * Bluetooth check.
     */
    public void open() {
        progress.setMessage(getString(R.string.please_wait));
        progress.setProgressStyle(2);
        progress.setIndeterminate(true);
        progress.show();
        new Thread() {
            public void run() {
                int counter = 0;
                while (counter < 100) {
                    try {
                        sleep(200);
                        counter += 5;
                    } catch (InterruptedException e) {
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    }
                }
            }
        }.start();

        String operationType = getArguments().getString("VOCUHER_OPERATION_TYPE");
        if (operationType.equals("E_VOUCHER_SELLING")) {
            performSellingOperation();
        } else if (operationType.equals("E_VOUCHER_PURCHASING")) {
            performPurchasingOperation();
        }
    }

    @Override
    public void onClick(View v) {
        // btn_title_bar_back is handled like the back button and pops this fragment off the back
        // stack at once.
        if (v.getId() == R.id.btn_confirm) {
            confirm();
        } else if ((v.getId() == R.id.btn_confirm_back) || (v.getId() == R.id.btn_title_bar_back)) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * The progress bar counts service steps with a maximum of 5. When selling with Bluetooth off,
     * the click only repeats the enable request, so the user must press confirm again afterwards.
     */
    private void confirm() {
        progressBar.setProgress(0);
        progressBar.setMax(5);
        String operationType = getArguments().getString("VOCUHER_OPERATION_TYPE");
        if (operationType.equals("E_VOUCHER_SELLING")) {
            if (!ApplicationClientsVersion.getPrinterType(getContext()) && mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                requestBTAccess();
            } else {
                performSellingOperation();
            }
        } else if (operationType.equals("E_VOUCHER_PURCHASING")) {
            performPurchasingOperation();
        }
    }

    boolean keep = true;
    /**
     * Returns an empty string with a toast when device settings fail the check, and null once an
     * operation has started. It takes the requested vouchers from local stock. If too few are
     * found, it ends with a stock message in OFFLINE_ONLY mode and otherwise buys first. For
     * example, 10 requested with 6 found orders 4, and onServiceSuccess calls back here after the
     * round reaches four steps.
     */
    private String performSellingOperation() {
        keep = true;
        String productId = getArguments().getString("productId");
        String cardType = getArguments().getString("cardType");
        String numOfCards = getArguments().getString("numOfCards");
        Setting.getInstance(myContext);
        if (!Setting.checkSetting()) {
            try {
                Toast.makeText(myContext, getString(R.string.check_device_settings), Toast.LENGTH_SHORT).show();
                return "";
            } catch (Exception e) {
                e.printStackTrace();
            }

            Toast.makeText(myContext, getString(R.string.check_device_settings), Toast.LENGTH_SHORT).show();
            return "";
        }
        // Swaps the form for the progress panel; nextActivity and cancelOperation swap them back.
        dataLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        setProgressStatus(getString(R.string.printing_in_process));
        data = DatabaseController
                .getInstance(myContext).getVoucherList(productId, "" + (new Double(cardType).doubleValue() * 1000), numOfCards, Integer.valueOf(4));
        // A null list, or one shorter than the requested count, means stock cannot cover the sale.
        if ((data == null) || (data.size() < Integer.decode(numOfCards).intValue())) {
            if (Setting.getInstance(null).getPurchaseMode().equalsIgnoreCase("OFFLINE_ONLY")) {
                nextActivity(getString(R.string.available_stock_is_) + ' ' + data.size() + ' ' + getString(R.string.and_not_enough) + " \n" + getString(R.string.refill_your_stock));
            } else {
                performPurchasingOperation();
            }
        } else {
            // Printing runs off the UI thread and uses the data list just loaded.
            new SellingOperationTask(this).execute(new Void[0]);
        }
        return null;
    }

    /**
     * Purchasing always starts by uploading pending vouchers under caller code 4. Each success
     * starts the next service, so upload, order, download and the second upload run strictly one
     * after another.
     */
    private String performPurchasingOperation() {
        dataLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        setProgressStatus(getString(R.string.uploading_vouchers));
        uploadingAsync2 = new UploadDataAsync(this, 4);
        uploadingAsync2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myContext, ServiceConstants.getUploadDataList());
        return null;
    }

    /**
     * Restores the form, pops the back stack down through its entry at index 1, and puts
     * VoucherResultActivity in the content frame in that entry's place. The back stack therefore
     * needs at least two entries, or getBackStackEntryAt throws. The card count passed on is the
     * current local stock when the query returns a list, and otherwise the requested count.
     */
    private void nextActivity(String message) {
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        setProgressStatus("");
        Fragment fragment = new VoucherResultActivity();
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", message);
        bundle.putString("cardType", getArguments().getString("cardType"));
        bundle.putString("VOCUHER_SELECTED_VENDOR", getArguments().getString("VOCUHER_SELECTED_VENDOR"));
        bundle.putString("VOCUHER_SELECTED_VENDOR_NAME", getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));
        String productId = getArguments().getString("productId");
        String cardType = getArguments().getString("cardType");
        ArrayList<Voucher> vouchers = DatabaseController
                .getInstance(myContext).getVoucherList(productId, "" + (new Double(cardType).doubleValue() * 1000), null, Integer.valueOf(4));
        if (vouchers != null) {
            bundle.putString("numOfCards", "" + vouchers.size());
        } else {
            bundle.putString("numOfCards", getArguments().getString("numOfCards"));
        }
        bundle.putString("productName", getArguments().getString("productName"));
        fragment.setArguments(bundle);
        FragmentManager manager = myContext.getSupportFragmentManager();
        manager.popBackStack(getFragmentManager().getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(VoucherResultActivity.TAG).commit();
    }

    /**
     * Called from the print task's background thread. Returns true only when the printer accepted
     * the voucher and the database update with status value 5 changed at least one row. A failed
     * update also writes a message into msg for the task's error text, and any exception yields
     * false.
     */
    private boolean print(Voucher voucher, EVoucherConfirmActivity activity, ErrorMessageInfo msg) {
        try {
            voucher.setProductName(getArguments().getString("productName"));
            boolean flag = InCubePrinter.printVoucher(productInfo, voucher, activity.myContext, "  PIN", false, false, false);
            if (flag) {
                int result = DatabaseController.getInstance(myContext).updateVoucherForPrinting(voucher, 5);
                if (result <= 0) {
                    msg.setMessage(getString(R.string.failed_update_voucher_status));
                    return false;
                }
            } else {
                return false;
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onServiceSuccess(Object object, int callerCode) {

        // A null fragment manager means the fragment is detached, so late callbacks are dropped.
        if (getFragmentManager() == null) {
            return;//Destroyed
        }

        // Set before this step's increment, so the bar shows the steps finished before this
        // callback.
        progressBar.setProgress(count);
        if (object != null) {
            // Order reply. Status "0" moves on to the download. Status "18" opens SyncActivity in
            // RELOAD mode and ends on the result screen with the server message. Any other status
            // cancels the operation and shows the message under the form.
            if (callerCode == 1) {
                count++;
                Order order = (Order) object;
                if (order.getStatus().equalsIgnoreCase("0")) {
                    Toast.makeText(myContext, getString(R.string.order_sent), Toast.LENGTH_LONG).show();
                    callDownloadService();
                } else if (order.getStatus().equalsIgnoreCase("18")) {
                    Intent intent = new Intent(myContext, SyncActivity.class);
                    intent.putExtra("mode", "RELOAD");
                    startActivity(intent);
                    Toast.makeText(myContext, order.getMessage(), Toast.LENGTH_LONG).show();
                    nextActivity(order.getMessage());
                } else {
                    Toast.makeText(myContext, order.getMessage(), Toast.LENGTH_LONG).show();
                    cancelOperation();
                    showErrorMsg(order.getMessage());
                }


            } else if (callerCode == 2) {
                // Download reply. Stored vouchers start the second upload with code 3, while a
                // failed save has already cancelled inside saveVouchers.
                int result = saveVouchers((ArrayList<Voucher>) object);
                if (result == 1) {
                    isDownloaded = true;
                    setProgressStatus(getString(R.string.uploading_vouchers));
                    uploadingAsync = new UploadDataAsync(this, 3);
                    uploadingAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myContext, ServiceConstants.getUploadDataList());
                }
                count++;

            } else if (callerCode == 3) {
                // Each upload task exposes the vouchers it sent, and those are marked with value 1
                // in the database.
                DatabaseController.getInstance(null).updateUploadedVoucher(1, uploadingAsync.getVoucherList());
                setProgressStatus(getString(R.string.vouchers_uploaded_success));
                count++;

            } else if (callerCode == 4) {
                // The order is placed only after the first upload succeeds; this step takes count
                // from 0 to 1.
                DatabaseController.getInstance(null).updateUploadedVoucher(1, uploadingAsync2.getVoucherList());
                makeOrder();
                count++;

            }
            // A full round is upload(4)→1, order(1)→2, download(2)→3 and upload(3)→4. count is
            // then reset, and local stock is read again before choosing the next screen.
            if (count == 4) {
                count = 0;
                String productId = getArguments().getString("productId");
                String cardType = getArguments().getString("cardType");
                data = DatabaseController.getInstance(myContext).getVoucherList(productId, "" + (new Double(cardType).doubleValue() * 1000), null, Integer.valueOf(4));
                String operationType = getArguments().getString("VOCUHER_OPERATION_TYPE");
                // One purchase round a sale: stock still short after it ends on the result screen.
                if (operationType.equals("E_VOUCHER_SELLING") && data.size() < Integer.decode(getArguments().getString("numOfCards")).intValue()) {
                    nextActivity(getString(R.string.available_stock_is_) + ' ' + data.size() + ' ' + getString(R.string.and_not_enough) + " \n" + getString(R.string.refill_your_stock));
                } else if (operationType.equals("E_VOUCHER_SELLING")) {
                    performSellingOperation();
                } else if (operationType.equals("E_VOUCHER_PURCHASING")) {
                    nextActivity(getString(R.string.operation_done_successfuly1));
                }
            }

        } else {
            cancelOperation();
        }
    }

    /**
     * Drops the callback when detached. With isDownloaded set, only the upload after a download
     * failed and the vouchers are already stored. Selling then retries printing and purchasing
     * reports success; otherwise the operation is cancelled. The error text is shown under the
     * form in both cases.
     */
    @Override
    public void onServiceFailed(ErrorMessageInfo error) {
        if (getFragmentManager() == null) {
            return;//Destroyed
        }
        Toast.makeText(myContext, "(" + error.getStatus() + ") " + error.getMessage(), Toast.LENGTH_LONG).show();
        count = 0;
        if (isDownloaded) {
            isDownloaded = false;
            String operationType = getArguments().getString("VOCUHER_OPERATION_TYPE");
            if (operationType.equals("E_VOUCHER_SELLING")) {
                performSellingOperation();
            } else if (operationType.equals("E_VOUCHER_PURCHASING")) {
                nextActivity(getString(R.string.operation_done_successfuly1));
            }
        } else {
            cancelOperation();
        }
        showErrorMsg("(" + error.getStatus() + ") " + error.getMessage());
        error.getProcessId();
    }

    /**
     * Requests vouchers for the product in the app's language under caller code 2, using a new
     * DownloadAsync each time because a task runs once.
     */
    private void callDownloadService() {
        String productId = getArguments().getString("productId");
        setProgressStatus(getString(R.string.download_vouchers));
        downloadAsync = new DownloadAsync(this, 2);
        downloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myContext, ServiceConstants.getDenominationRequestList("" + productId, Untility.getLang(myContext)));
    }

    /**
     * For selling, only the shortfall is ordered: 10 requested with 3 in stock orders 7.
     * Purchasing, or selling with enough stock, orders the full requested count. Stock is counted
     * with the scaled denomination, but the order request gets cardType unscaled.
     */
    private void makeOrder() {
        String cardType = getArguments().getString("cardType");
        String numOfCards = getArguments().getString("numOfCards");
        Integer productId = Integer.valueOf("" + getArguments().getString("productId"));
        Integer numOfCardsCount = new Integer(numOfCards);
        Integer localStockCount = new Integer(DatabaseController
                .getInstance(myContext)
                .getVoucherListCount("" + productId, "" + (new Double(cardType).doubleValue() * 1000), null, Integer.valueOf(4)));
        String operationType = getArguments().getString("VOCUHER_OPERATION_TYPE");
        if (operationType.equals("E_VOUCHER_SELLING") && (localStockCount.intValue() < numOfCardsCount.intValue())) {
            numOfCardsCount = numOfCardsCount - localStockCount;
        }
        orderAsync = new MakeOrderAsync(this, 1);
        orderAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myContext, ServiceConstants.getMakeOrderRequestInfo("" + productId, cardType, "" + numOfCardsCount, Untility.getLang(myContext)));
    }

    /**
     * Keeps the downloaded list as data and stores it. Any result other than 1 cancels the
     * operation, which also clears that same list.
     */
    private int saveVouchers(ArrayList<Voucher> data) {
        this.data = data;
        int result = DatabaseController
                .getInstance(myContext).insertVoucherData(data);
        if (result != 1) {
            cancelOperation();
        }
        return result;
    }

    /**
     * Returns the screen to the form and resets the round state. uploadingAsync is left as is,
     * because onServiceSuccess creates it again before each use.
     */
    private void cancelOperation() {
        dataLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        setProgressStatus("");
        isDownloaded = false;
        orderAsync = new MakeOrderAsync(this, 1);
        downloadAsync = new DownloadAsync(this, 2);
        uploadingAsync2 = new UploadDataAsync(this, 4);
        count = 0;
        if (data != null) {
            data.clear();
        }
    }

    private void showErrorMsg(String message) {
        txtMessage.setText(message);
    }

    private void setProgressStatus(String status) {
        txtProgressStatus.setText(status);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Throws when no cashier is logged in
            MainActivity.cashierName.equals("");
        } catch (Exception ex) {
            // Any exception from the check above opens LoginActivity.
            Intent intent = new Intent(myContext, LoginActivity.class);
            startActivity(intent);
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before anything else uses it; the host must be a FragmentActivity, or the cast
        // throws.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);

    }

    /**
     * Prints the vouchers in data one after another on a background thread, then hands the outcome
     * text to nextActivity on the UI thread.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private class SellingOperationTask extends AsyncTask<Void, String, String> {
        private EVoucherConfirmActivity owner;

        public SellingOperationTask(EVoucherConfirmActivity activity) {
            owner = activity;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            try {
                if (getFragmentManager() == null) {
                    return;//Destroyed
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setProgressStatus(getString(R.string.printing_in_process) + progress[0]);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // The attachment check and getString calls are guarded because the fragment may detach
            // while printing runs.
            try {
                if (getFragmentManager() == null) {
                    return "";//Destroyed
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String printingResult = "";
            ErrorMessageInfo errMsg = new ErrorMessageInfo();
            boolean hasError = false;
            int preOpened;
            try {
                preOpened = InCubePrinter.prePrint(owner.getContext());
            } catch (Exception ex) {
                return getString(R.string.failed_conn_to_printer);
            }
            // Printing starts only when prePrint returns 0, and postPrint is called only in that
            // case. An exception from prePrint returns the connection failure text at once.
            if (preOpened == 0) {
                if (data.size() > 0) {
                    productInfo = DatabaseController
                            .getInstance(myContext)
                            .getProductById(data.get(0).getProductId());
                }
                // For 25 vouchers, the separator and 8 s pause come before the 11th and 21st. Each
                // successful print is followed by a 2.5 s pause, and the first failure stops the
                // loop with hasError set.
                for (int i = 0; i < data.size(); i++) {
                    // Separator and a pause after every ten vouchers
                    if (i > 9) {
                        if (i % 10 == 0) {
                            InCubePrinter.PrintText("****************\n", 0, 0, 16);
                            InCubePrinter.PrintText(" \n", 0, 0, 0);
                            try {
                                Thread.sleep(8000);
                            } catch (InterruptedException e) {
                                Log.d(TAG, String.valueOf(e.getMessage()));
                            }
                        }
                    }
                    boolean result = print(data.get(i), owner, errMsg);
                    if (result) {
                        String index = "" + i;
                        try {
                            Thread.sleep(2500);
                        } catch (InterruptedException e) {
                            Log.d(TAG, String.valueOf(e.getMessage()));
                        }
                    } else {
                        hasError = true;
                        break;
                    }
                }
                if (!hasError) {
                    try {
                        printingResult = getString(R.string.operation_done_successfuly1);
                    } catch (Exception ex) {
                    }
                } else {
                    printingResult = getString(R.string.printing_failed);
                    // Appends the database update message when print recorded one.
                    if (InputValidation.isNotEmptyString(errMsg.getMessage())) {
                        printingResult = printingResult + " , " + errMsg.getMessage();
                    }
                }
            } else {
                printingResult = "Failure in the communication process to the printer";
                try {
                    printingResult = getString(R.string.printer_conn_fail_msg);
                } catch (Exception ex) {
                }
            }
            if (preOpened == 0)
                InCubePrinter.postPrint();
            keep = false;
            return printingResult;
        }

        @Override
        protected void onPostExecute(String printingResult) {
            try {
                if (getFragmentManager() == null) {
                    return;//Destroyed
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Toast.makeText(myContext, printingResult, Toast.LENGTH_SHORT).show();
            owner.nextActivity(printingResult);
        }
    }
}
