/*
 * Synchronises the terminal's catalogue with the server when the screen starts, then moves on to
 * the main screen or closes. onCreate checks the stored settings and starts two requests at the
 * same time: voucher products and terminal info. Replies arrive in onServiceSuccess, keyed by
 * request id: 1 voucher products, 2 voucher denominations, 6 terminal info, 7 EVD products, 8 EVD
 * denominations. Product replies save the products, queue image downloads and start one
 * denomination request per product. Terminal info updates the settings and, when EVD is enabled,
 * starts the EVD product request. The count field tracks finished replies, and checkProgress ends
 * the sync once count reaches the expected total.
 */
package com.welmevan.ubsService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.Denomination;
import com.welmevan.ubsService.dataAccess.entity.EVDSetting;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.TerminalInfo;
import com.welmevan.ubsService.dataAccess.entity.Vendor;
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.dataAccess.util.Untility;
import com.welmevan.ubsService.evd.service.EVDProductsAsync;
import com.welmevan.ubsService.voucher.service.DenominationAsync;
import com.welmevan.ubsService.voucher.service.EVDDenominationAsync;
import com.welmevan.ubsService.voucher.service.ServiceConstants;
import com.welmevan.ubsService.voucher.service.TerminalInfoAsync;
import com.welmevan.ubsService.voucher.service.VoucherProductsAsync;

import java.util.ArrayList;
import java.util.Date;

public class SyncActivity extends Activity implements IServiceListener
{
    private final static String TAG = SyncActivity.class.getSimpleName();
    private ProgressBar progress;
    private TextView txtStatus;

    /**
     * Task instances are created in buildUI with their request ids. The denomination and EVD tasks
     * are created anew for each later request, because an AsyncTask instance can be executed only
     * once.
     */
    private VoucherProductsAsync voucherProductAsyc;
    private EVDProductsAsync evdProductAsyc;
    private DenominationAsync denominationAsync;
    private EVDDenominationAsync evdDenominationAsync;
    private TerminalInfoAsync terminalInfoAsync;

    private ArrayList<Product> evdProductList;
    private ArrayList<Product> voucherProductList;
    private ImageView loading_image;

    /**
     * Number of replies handled with request ids 2, 6, 7 and 8. The voucher product reply (id 1)
     * is not counted. checkProgress compares this number with the expected total.
     */
    private int count = 0;
    private ArrayList<Product> billingProductList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SystemOperation.setAppVersion(SyncActivity.this);
        setContentView(R.layout.loading_activity);

        buildUI();

        // Syncing only starts with a loaded Setting that passes checkSetting. Otherwise a start in
        // "RELOAD" mode closes with a toast, and any other start opens MainActivity.
        if (Setting.getInstance(this) != null && Setting.checkSetting()) {
            requestData();
        } else {
            txtStatus.setText(getString(R.string.check_device_setting));
            String operationMode = getIntent().getStringExtra("mode");
            if (InputValidation.isNotEmptyString(operationMode) && operationMode.equals("RELOAD")) {
                // this come from reload operation so we must display check setting and close
                Toast.makeText(this, getString(R.string.check_device_settings), Toast.LENGTH_SHORT).show();
                finish();

            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }

        }

    }

    private void buildUI()
    {
        // The second constructor argument is the request id passed back to onServiceSuccess, where
        // it selects the branch that handles the reply.
        voucherProductAsyc = new VoucherProductsAsync(SyncActivity.this, 1);
        evdProductAsyc = new EVDProductsAsync(SyncActivity.this, 7);
        denominationAsync = new DenominationAsync(SyncActivity.this, 2);
        evdDenominationAsync = new EVDDenominationAsync(SyncActivity.this, 8);
        terminalInfoAsync = new TerminalInfoAsync(SyncActivity.this, 6);

        progress = (ProgressBar) findViewById(R.id.loading_progress);
        txtStatus = (TextView) findViewById(R.id.txt_loading_status);
        loading_image = (ImageView) findViewById(R.id.loading_image);

        ImageView logo = (ImageView) findViewById(R.id.imageView2);
        logo.setImageDrawable(ApplicationClientsVersion.getLogo(SyncActivity.this));

    }

    /**
     * Starts downloading the voucher products and the terminal info.
     */
    private void requestData()
    {
        txtStatus.setText(getString(R.string.download_products));
        // Voucher products and terminal info run on the thread pool, so both requests are in
        // flight together instead of waiting in turn on AsyncTask's serial executor.
        voucherProductAsyc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SyncActivity.this,
                ServiceConstants.getBalanceInquiryRequestList(Untility.getLang(SyncActivity.this)));

        terminalInfoAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SyncActivity.this,
                ServiceConstants.getSettingRequestList(Setting.getInstance(this), Untility.getLang(SyncActivity.this)));

        SystemOperation.animateIcon(SyncActivity.this, loading_image);
    }

    @Override
    public void onServiceSuccess(Object result, int requestId)
    {
        // Replies are ignored when getFragmentManager() returns null.
        if (getFragmentManager() == null) {
            return;
        }


        if (requestId == 1) {

            voucherProductList = (ArrayList<Product>) result;

            // With a null list nothing is stored and no denominations are requested. checkProgress
            // also does nothing until voucherProductList is set.
            if (voucherProductList != null) {

                VoucherSetting setting = VoucherSetting.getInstance(SyncActivity.this);
                DatabaseController.getInstance(SyncActivity.this).insertVoucherDefaultProduct(voucherProductList);
                boolean https = setting.isHttps();
                try {
                    String protocol = "http://";
                    if (https) {
                        protocol = "https://";
                    }
                    for (Product p : voucherProductList) {
                        if (p.getLogUrl() != null && p.getLogUrl().length() > 0 && !p.getLogUrl().equalsIgnoreCase("null")) {
                            FileDownloader fileDownloader = new FileDownloader(this);
                            fileDownloader.execute(protocol + setting.getServerIp() + ":" + setting.getPort() + "/evoucher/productsImages/" + p.getLogUrl(),
                                    ".UBS/.products", "", p.getLogUrl());
                        }
                        if (p.getPrinterLogUrl() != null && p.getPrinterLogUrl().length() > 0 && !p.getPrinterLogUrl().equalsIgnoreCase("null")) {
                            FileDownloader fileDownloader = new FileDownloader(this);
                            fileDownloader.execute(protocol + setting.getServerIp() + ":" + setting.getPort() + "/evoucher/productsImages/" + p.getPrinterLogUrl(),
                                    ".UBS/.products", "", p.getPrinterLogUrl());
                        }
                    }

                    ArrayList<Vendor> vendors = DatabaseController.getInstance(this).getVendorList();
                    // Every stored vendor with a non-empty id has its logo queued from
                    // vendorsImages into .UBS/.vendors.
                    for (Vendor vendor : vendors) {
                        if (InputValidation.isNotEmptyString(vendor.getVendorId())) {
                            FileDownloader fileDownloader = new FileDownloader(this);
                            fileDownloader.execute(protocol + setting.getServerIp() + ":" + setting.getPort() + "/evoucher/vendorsImages/" + vendor.getVendorLogo(),
                                    ".UBS/.vendors", "", vendor.getVendorLogo());
                        }

                    }
                } catch (Exception e) {
                    Log.d(TAG, "fileDownloader-Exception-->>" + e);
                }


                txtStatus.setText(getString(R.string.download_denomination));
                // One denomination request is made per product, each on a new task. Every reply
                // increments count, so N voucher products add N to the expected total.
                for (Product p : voucherProductList) {
                    denominationAsync = new DenominationAsync(SyncActivity.this, 2);
                    denominationAsync.execute(SyncActivity.this,
                            ServiceConstants.getDenominationListInput(p.getProductId() + "", Untility.getLang(SyncActivity.this)));
                }

            }
        } else if (requestId == 7) {
            // The EVD product reply counts once toward the total, unlike the voucher product
            // reply.
            count++;
            evdProductList = (ArrayList<Product>) result;
            if (evdProductList != null) {
                // The EVD branch uses the EVD server settings and its own image paths and folders,
                // separate from the voucher ones.
                EVDSetting setting = EVDSetting.getInstance(SyncActivity.this);
                DatabaseController.getInstance(SyncActivity.this).insertEVDDefaultProduct(evdProductList);

                boolean https = setting.isHttps();
                try {
                    String protocol = "http://";
                    if (https) {
                        protocol = "https://";
                    }
                    for (Product p : evdProductList) {

                        if (p.getLogUrl() != null && p.getLogUrl().length() > 0 && !p.getLogUrl().equalsIgnoreCase("null")) {

                            FileDownloader fileDownloader = new FileDownloader(this);
                            fileDownloader.execute(protocol + setting.getServerIp() + ":" + setting.getPort() + "/evoucher/evdProductsImages/" + p.getLogUrl(),
                                    ".UBS/.evdproducts", "", p.getLogUrl());
                        }
                        if (p.getPrinterLogUrl() != null && p.getPrinterLogUrl().length() > 0 && !p.getPrinterLogUrl().equalsIgnoreCase("null")) {

                            FileDownloader fileDownloader = new FileDownloader(this);
                            fileDownloader.execute(protocol + setting.getServerIp() + ":" + setting.getPort() + "/evoucher/evdProductsImages/" + p.getPrinterLogUrl(),
                                    ".UBS/.evdproducts", "", p.getPrinterLogUrl());
                        }
                    }

                    ArrayList<Vendor> vendors = DatabaseController.getInstance(this).getEVDVendorList();
                    for (Vendor vendor : vendors) {
                        if (InputValidation.isNotEmptyString(vendor.getVendorId())) {
                            FileDownloader fileDownloader = new FileDownloader(this);
                            fileDownloader.execute(protocol + setting.getServerIp() + ":" + setting.getPort() + "/evoucher/evdVendorsImages/" + vendor.getVendorLogo(),
                                    ".UBS/.evdvendors", "", vendor.getVendorLogo());
                        }

                    }
                } catch (Exception e) {
                    Log.d(TAG, "fileDownloader-Exception-->>" + e);
                }


                txtStatus.setText(getString(R.string.download_denomination));

                for (Product p : evdProductList) {
                    // Stored EVD denominations of each product are deleted before that product's
                    // list is requested again.
                    DatabaseController.getInstance(SyncActivity.this).deleteEVDDenomination(p.getProductId() + "");
                    evdDenominationAsync = new EVDDenominationAsync(SyncActivity.this, 8);
                    evdDenominationAsync.execute(SyncActivity.this,
                            ServiceConstants.getEVDDenominationListInput(p.getProductId() + "", Untility.getLang(SyncActivity.this)));
                }

            }
        } else if (requestId == 2) {
            count++;
            ArrayList<Denomination> denominations = (ArrayList<Denomination>) result;
            // Received denominations are saved, then each denomination's logo is queued for
            // download into .UBS/.denominations using the voucher server settings.
            if (denominations != null) {
                DatabaseController.getInstance(SyncActivity.this).insertDenomination(denominations);

                VoucherSetting setting = VoucherSetting.getInstance(SyncActivity.this);

                boolean https = setting.isHttps();
                String protocol = "http://";
                if (https) {
                    protocol = "https://";
                }

                for (Denomination d : denominations) {
                    FileDownloader fileDownloader = new FileDownloader(this);
                    fileDownloader.execute(protocol + setting.getServerIp() + ":" + setting.getPort() + "/evoucher/denominationsImages/" + d.getLogo(),
                            ".UBS/.denominations", "", d.getLogo());
                }

            }
        } else if (requestId == 8) {
            count++;
            ArrayList<Denomination> denominations = (ArrayList<Denomination>) result;
            // EVD denominations are saved, and their logos are fetched from evdDenominationsImages
            // into .UBS/.evddenominations using the EVD settings.
            if (denominations != null) {
                DatabaseController.getInstance(SyncActivity.this).insertEVDDenomination(denominations);

                EVDSetting setting = EVDSetting.getInstance(SyncActivity.this);

                boolean https = setting.isHttps();
                String protocol = "http://";
                if (https) {
                    protocol = "https://";
                }

                for (Denomination d : denominations) {
                    FileDownloader fileDownloader = new FileDownloader(this);
                    fileDownloader.execute(protocol + setting.getServerIp() + ":" + setting.getPort() + "/evoucher/evdDenominationsImages/" + d.getLogo(),
                            ".UBS/.evddenominations", "", d.getLogo());
                }

            }
        } else if (requestId == 6) {
            count++;
            Setting currentSetting = Setting.getInstance(this);
            // The old sub-dealer flag is kept before the server values overwrite it, so a change
            // can be detected below.
            boolean currentIsSubDealer = currentSetting.getIsSubDealer();
            TerminalInfo serverTerminalInfo = (TerminalInfo) result;
            currentSetting.setPurchaseMode(serverTerminalInfo.getPurchaseMode());
            currentSetting.setSiteId(serverTerminalInfo.getSiteId());
            currentSetting.setMacAddress(serverTerminalInfo.getAddress());
            currentSetting.setPhone(serverTerminalInfo.getPhone());
            currentSetting.setCode(serverTerminalInfo.getMerchantName());
            currentSetting.setVoucherHeader(serverTerminalInfo.getVoucherHeader());
            currentSetting.setIsSubDealer(serverTerminalInfo.getIsSubDealer());
            currentSetting.setIsEVDEnabled(serverTerminalInfo.getIsEVDEnabled());
            Log.d(TAG, currentSetting.getEVDSMSSender());
            currentSetting.setEVDSMSSender(serverTerminalInfo.getEVDSMSSender());
            // The settings are saved to the database and the cached instance is reloaded. Later
            // Setting.getInstance calls, including the EVD check in checkProgress, then see the
            // server's values.
            DatabaseController.getInstance(SyncActivity.this).insertUpdateSetting(currentSetting);
            Setting.getFreshInstance(this);

            // A changed sub-dealer role opens LoginActivity, while the sync itself carries on.
            if (serverTerminalInfo.getIsSubDealer().booleanValue() != currentIsSubDealer) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }

            // EVD products are requested only after terminal info arrives, because the EVD-enabled
            // flag comes from that reply.
            if (serverTerminalInfo.getIsEVDEnabled()) {
                evdProductAsyc = new EVDProductsAsync(SyncActivity.this, 7);
                evdProductAsyc.execute(SyncActivity.this, ServiceConstants.getEVDProductRequestList(Untility.getLang(SyncActivity.this)));
            }


        }

        // Runs after every successful reply, whichever request it answers.
        checkProgress();

    }

    /**
     * Ends the sync once every expected reply has arrived. The expected total is voucher products
     * + 1, covering the voucher denominations plus terminal info. When EVD is enabled it adds EVD
     * products + 1. Example: 3 voucher products and 2 EVD products give 4 + 3 = 7, matching 3
     * replies with id 2, one with id 6, one with id 7 and 2 with id 8.
     */
    private void checkProgress()
    {
        if (voucherProductList != null) {
            int nextCount = 0;
            int voucherCount = voucherProductList.size() + 1;
            int evdCount = 0;

            if (Setting.getInstance(this).getIsEVDEnabled()) {
                // will check only if EVD enabled
                int evdProductsCount = 1000;
                // While evdProductList is still null, the EVD part adds 1001 to the total. That
                // holds completion back until the EVD list arrives, unless the other replies alone
                // reach that many.
                if (evdProductList != null) {
                    evdProductsCount = evdProductList.size();
                }
                evdCount = evdProductsCount + 1;
            }

            nextCount = voucherCount + evdCount;

            if (count == nextCount) {
                txtStatus.setText("");
                SystemOperation.stopAnimateIcon(SyncActivity.this, loading_image);
                // Records the completion time, in milliseconds since the epoch, under
                // LAST_SYNC_TIME in the "com.welmevan.orangeService" preferences file.
                SharedPreferences.Editor mysharedpreferencesEditor = getSharedPreferences(
                        "com.welmevan.orangeService", Context.MODE_PRIVATE).edit();
                mysharedpreferencesEditor.putString("LAST_SYNC_TIME", "" + (new Date()).getTime());
                mysharedpreferencesEditor.commit();

                Toast.makeText(SyncActivity.this, getString(R.string.success_operation), Toast.LENGTH_SHORT).show();

                // Any non-empty mode extra closes this screen and returns to the caller. Without
                // one the app continues to MainActivity.
                String operationMode = getIntent().getStringExtra("mode");
                if (InputValidation.isNotEmptyString(operationMode)) {
                    finish();
                } else {
                    Intent intent = new Intent(SyncActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * A failure reported by any request ends the sync screen at once: it closes when a mode extra
     * is given and opens MainActivity otherwise. LAST_SYNC_TIME is not updated on this path.
     */
    @Override
    public void onServiceFailed(ErrorMessageInfo errorMessageObject)
    {

        if (getFragmentManager() == null) {
            return;
        }

        // The error toast is skipped when the message contains any of the three listed success
        // words.
        if (!(errorMessageObject.getMessage().contains("success") || errorMessageObject.getMessage().contains("Success") || errorMessageObject.getMessage().contains("بنجاح"))) {
            Toast.makeText(this, errorMessageObject.getMessage(), Toast.LENGTH_LONG).show();
        }

        String operationMode = getIntent().getStringExtra("mode");
        if (InputValidation.isNotEmptyString(operationMode)) {
            finish();
        } else {
            Intent intent = new Intent(SyncActivity.this, MainActivity.class);
            startActivity(intent);
        }


    }

}
