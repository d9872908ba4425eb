/*
 * Fetches the product list from the voucher setting web service over SOAP in the background and
 * passes the result to an IServiceListener. The caller gives execute a Context and, optionally, a
 * list of ServiceRequest parameters. doInBackground builds the endpoint URL and checks
 * connectivity, then callService sends the request and retries once against a backup server when
 * one is configured. The reply becomes either an ErrorMessageInfo or an ArrayList of Product.
 * onPostExecute sends the first to onServiceFailed and the second to onServiceSuccess, together
 * with the processType given at construction.
 */
package com.welmevan.ubsService.voucher.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;

import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.entity.ServiceRequest;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;

import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VoucherProductsAsync extends AsyncTask<Object, Void, Object> {

    /**
     * Path appended to host and port for both the primary and the backup server URLs.
     */
    public static final String WSDL = "/evoucher/services/setting?wsdl";
    /**
     * Static, so every instance shares it; createWSDL rebuilds it at the start of each run, and
     * callService may rewrite it for https or for the backup server.
     */
    private static String WSDL_URL;
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    private static String WS_METHOD_NAME = "getProductsList";
    private Context context;
    private IServiceListener listener;
    /**
     * Defaults to empty, so a run started with only a Context sends getProductsList with no
     * parameters.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<>();
    /**
     * Echoed back through onServiceSuccess so the listener can tell which request finished.
     */
    private int processType;

    /**
     * The Context is not taken here; it arrives as the first argument to execute.
     */
    public VoucherProductsAsync(IServiceListener listener, int processType) {
        super();
        this.listener = listener;
        this.processType = processType;
    }

    /**
     * create the WSDL url by the retrieved Ip
     */
    private void createWSDL() {
        VoucherSetting setting = VoucherSetting.getInstance(context);
        // Always starts with plain http; callService switches the scheme to https afterwards when
        // the settings ask for it.
        WSDL_URL = "http://" + setting.getServerIp() + ":" + setting.getPort() + WSDL;
    }

    @Override
    protected Object doInBackground(Object... object) {
        // object[0] must be a Context, and object[1], when present, an ArrayList of
        // ServiceRequest, since both are cast without checks.
        context = (Context) object[0];
        if (object.length > 1)
            requestList = (ArrayList<ServiceRequest>) object[1];

        // The URL is built before the online check, so even an offline run resets WSDL_URL to the
        // primary server.
        createWSDL();
        //Check Service Availability
        if (!SystemOperation.isOnline(context)) {
            // Status "2" is the code every locally detected failure in this class uses, and the
            // listener receives it through onServiceFailed.
            ErrorMessageInfo errAvailable = new ErrorMessageInfo();
            errAvailable.setStatus("2");
            errAvailable.setMessage((context.getString(R.string.internet_not_available)));
            return errAvailable;
        }

        return callService();
    }

    private Object callService() {

        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // createRequest reads requestList, so it must run after doInBackground has stored the
        // caller's parameters.
        envelope.setOutputSoapObject(createRequest());

        // The setting is treated as seconds and converted to milliseconds for HttpTransportSE; for
        // example 30 becomes 30000, while a setting of 0 yields 0 and aborts below before any
        // network call.
        int timeout = Setting.getInstance(context).getServiceTimeout() * 1000;
        if (timeout == 0) {
            ErrorMessageInfo errTimeout = new ErrorMessageInfo();
            errTimeout.setStatus("2");
            errTimeout.setMessage(context.getString(R.string.valid_timeout));
            return errTimeout;
        }

        //set Https if it is supported
        boolean https = VoucherSetting.getInstance(context).isHttps();
        Object retVal = new Object();
        //         Loop on all attempts
        //         the second attempt represent use backup IP and port
        for (int i = 0, useBackup = 1; i < 1; i++) {
            try {
                if (https) {
                    if (!WSDL_URL.contains("https:")) {
                        WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
                    }
                }

                HttpTransportSE aht = new HttpTransportSE(WSDL_URL, timeout);
                aht.debug = true;
                // On success the reply is left in envelope.bodyIn, which is examined after the
                // loop.
                aht.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);
                // A plain Object marks success, distinct from the ErrorMessageInfo set by the
                // catch.
                retVal = new Object();
            } catch (Exception e) {
                ErrorMessageInfo err = new ErrorMessageInfo();
                retVal = err;
                err.setStatus("2");
                err.setMessage(context.getString(R.string.error_in_connect));
                //resend the request to the backup server if exists
                if (i == 0 && useBackup != 0 && InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkserverIp()) && InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkport())) {
                    // The backup URL is also built with http; the backup https flag read next is
                    // applied at the top of the following pass.
                    WSDL_URL = "http://" + VoucherSetting.getInstance(context).getBkserverIp() + ":"
                            + VoucherSetting.getInstance(context).getBkport() + WSDL;
                    https = VoucherSetting.getInstance(context).isBkhttps();
                    i = -1;
                    useBackup = 0;
                }
                // continue skips the break, so a retry happens only when the counter was reset
                // above; otherwise the loop condition ends it.
                continue;
            }
            break;
        }
        //if exception happen
        if (retVal instanceof ErrorMessageInfo)
            return (ErrorMessageInfo) retVal;

        // Only a SoapObject body is parsed; a SoapFault body or anything else becomes the generic
        // connection error.
        if (envelope.bodyIn instanceof SoapObject) {
            ErrorMessageInfo errParse = new ErrorMessageInfo();
            errParse.setStatus("2");
            errParse.setMessage(context.getString(R.string.error_in_connect));
            Object parsed = errParse;
            try {
                // A primitive response, or a SoapFault thrown by getResponse, leaves parsed as a
                // connection error, so onPostExecute reports it to onServiceFailed.
                if (!(envelope.getResponse() instanceof SoapPrimitive)) {
                    if (!(envelope.getResponse() instanceof Vector)) {
                        // A single-object reply always goes through the one-argument parser, which
                        // returns an ErrorMessageInfo, so it reaches onServiceFailed whatever its
                        // status.
                        return parseSOAPResponse((SoapObject) envelope.getResponse());
                    }
                    // Unchecked cast; each element is taken as a SoapObject, with the first one
                    // carrying the status.
                    Vector<SoapObject> result = (Vector<SoapObject>) envelope.getResponse();
                    if (result != null) {
                        parsed = parseSOAPResponse(result);
                    }
                }
            } catch (SoapFault soapFault) {
                Log.d("TAG", soapFault.getMessage());
                soapFault.printStackTrace();
            }
            return parsed;
        } else if (envelope.bodyIn instanceof SoapFault) {

            SoapFault sf = (SoapFault) envelope.bodyIn;
            ErrorMessageInfo err = new ErrorMessageInfo();
            err.setStatus("2");
            err.setMessage(context.getString(R.string.error_in_connect));
            return err;
        } else {
            ErrorMessageInfo err = new ErrorMessageInfo();
            err.setStatus("2");
            err.setMessage(context.getString(R.string.error_in_connect));
            return err;
        }
    }

    /**
     * if the server return single response
     *
     * @param sResult the returned Data from web service as SoapObject
     * @return if the response is error so return ErrorMessageInfo object
     */
    private Object parseSOAPResponse(SoapObject sResult) {
        String status = sResult.getPrimitivePropertySafelyAsString("status");
        ErrorMessageInfo err = new ErrorMessageInfo();
        // The server's own status is kept rather than "2", and Params.handleServerErrors receives
        // the response and that status to complete the error.
        err.setStatus(status);
        Params.handleServerErrors(err, sResult, context, status);
        return err;
    }

    /**
     * if the server return list of objects
     *
     * @param result the returned Data from web service as a Vector of SoapObject
     * @return if the response is error so return ErrorMessageInfo object but
     * if success return ArrayList<Product> object
     */
    private Object parseSOAPResponse(Vector<SoapObject> result) {
        // The first element is a status header. "0" in any letter case means success, and the
        // header is removed from the passed-in Vector so only products remain. Any other status
        // returns an error built from the header. An empty vector skips this check and yields an
        // empty product list, which goes to onServiceSuccess.
        if (result.size() > 0) {
            SoapObject sResult = result.get(0);
            String status = sResult.getPrimitivePropertySafelyAsString("status");
            if (status.equalsIgnoreCase("0")) {
                result.remove(0);
            } else {
                ErrorMessageInfo err = new ErrorMessageInfo();
                err.setStatus(status);
                Params.handleServerErrors(err, sResult, context, status);
                return err;
            }
        }

        ArrayList<Product> list = new ArrayList<>();
        for (SoapObject sObj : result) {
            Product product = new Product();
            // productId must be integer text, since Integer.parseInt throws NumberFormatException
            // for anything else and this line sits outside the try below.
            product.setProductId(Integer.parseInt(sObj
                    .getPrimitivePropertySafelyAsString("productId")));
            product.setProductLatinDesc(sObj
                    .getPrimitivePropertySafelyAsString("latinName"));
            product.setPinNo(sObj.getPrimitivePropertySafelyAsString("pinNo"));

            product.setTicketText1(sObj
                    .getPrimitivePropertySafelyAsString("ticketText1"));
            product.setTicketText2(sObj
                    .getPrimitivePropertySafelyAsString("ticketText2"));
            product.setTicketText3(sObj
                    .getPrimitivePropertySafelyAsString("ticketText3"));
            // Fields in this block are set in order; if one throws, the rest of the block is
            // skipped and only logged, but vendorId is still set and the product is still added.
            try {
                product.setVendorLocalName(sObj.getPrimitivePropertySafelyAsString("vendorLocalName"));
                product.setVendorLatinName(sObj.getPrimitivePropertySafelyAsString("vendorLatinName"));
                product.setTicketText10(sObj
                        .getPrimitivePropertySafelyAsString("ticketText10"));

                product.setTicketText4(sObj
                        .getPrimitivePropertySafelyAsString("ticketText4"));
                product.setTicketText5(sObj
                        .getPrimitivePropertySafelyAsString("ticketText5"));
                product.setTicketText6(sObj
                        .getPrimitivePropertySafelyAsString("ticketText6"));
                product.setTicketText7(sObj
                        .getPrimitivePropertySafelyAsString("ticketText7"));
                product.setTicketText8(sObj
                        .getPrimitivePropertySafelyAsString("ticketText8"));
                product.setTicketText9(sObj
                        .getPrimitivePropertySafelyAsString("ticketText9"));

                product.setEncType(sObj
                        .getPrimitivePropertySafelyAsString("encryptionType"));
                product.setLogUrl(sObj
                        .getPrimitivePropertySafelyAsString("logoFile"));
                product.setPrinterLogUrl(sObj
                        .getPrimitivePropertySafelyAsString("printerLogoFile"));
                product.setVendorLogo(sObj
                        .getPrimitivePropertySafelyAsString("vendorLogoFile"));
                product.setByEmail(sObj
                        .getPrimitivePropertySafelyAsString("allowEmailVoucher"));
                product.setBySMS(sObj
                        .getPrimitivePropertySafelyAsString("allowSMSVoucher"));
                product.setOnPrinter(sObj
                        .getPrimitivePropertySafelyAsString("allowPrintVoucher"));
            } catch (Exception e) {
                Log.d("Print Exception", e.getMessage());
            }
            product.setVendorId(sObj
                    .getPrimitivePropertySafelyAsString("vendorId"));

            list.add(product);
        }
        return list;
    }

    /**
     * add the parameters to the SoapObject to sent it to web service(setting) as SoapObject
     */
    public SoapObject createRequest() {
        // Each ServiceRequest becomes one property, in requestList order; an empty list gives a
        // call with no parameters.
        SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);
        PropertyInfo unInfo;
        for (ServiceRequest unRqu : requestList) {
            unInfo = new PropertyInfo();
            unInfo.setName(unRqu.getName());
            unInfo.setType(unRqu.getType());
            unInfo.setValue(unRqu.getValue());
            request.addProperty(unInfo);
        }
        return request;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread after doInBackground; a null result is ignored and no listener
        // method is called.
        if (result != null) {
            if (result instanceof ErrorMessageInfo) {
                listener.onServiceFailed((ErrorMessageInfo) result);
            } else {
                listener.onServiceSuccess(result, processType);
            }
        }
    }
}
