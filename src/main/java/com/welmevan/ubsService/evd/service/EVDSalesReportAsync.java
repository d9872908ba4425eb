/*
 * Runs a "salesReport" SOAP call to the voucher server off the UI thread and hands the outcome to
 * an IServiceListener. doInBackground takes the Context and request parameters, builds the
 * endpoint URL from EVDSetting and checks connectivity. callService then sends the envelope,
 * retrying once against a backup server if the first call throws. One of the parseSOAPResponse
 * overloads turns the reply into either an ErrorMessageInfo or a list of EVDSalesReport rows.
 * onPostExecute routes ErrorMessageInfo results to onServiceFailed and anything else to
 * onServiceSuccess on the UI thread.
 */
package com.welmevan.ubsService.evd.service;

import android.content.Context;
import android.os.AsyncTask;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;

import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.EVDSalesReport;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.ServiceRequest;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.EVDSetting;

import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The input type is Object so the task can take a Context first and an optional request list
 * second. The result type is Object because it is either an error or a list.
 */
public class EVDSalesReportAsync extends AsyncTask<Object, Void, Object> {
    private IServiceListener listener;
    public static final String WSDL = "/evoucher/services/EVDOperation?WSDL";
    /**
     * Static, so every instance shares one URL; createWSDL rebuilds it at the start of each run,
     * and callService may rewrite it to https or to the backup server.
     */
    private static String WSDL_URL;
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    private static String WS_METHOD_NAME = "salesReport";
    /**
     * Defaults to an empty list, which yields a request with no properties.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<ServiceRequest>();
    private Context context;
    /**
     * Not read by the task itself; it is passed back unchanged with a successful result.
     */
    private int processType;

    public EVDSalesReportAsync(IServiceListener listener, int processType) {
        this.listener = listener;
        this.processType = processType;
    }

    private void createWSDL() {

        EVDSetting voucherSetting = EVDSetting.getInstance(context);
        WSDL_URL = "http://"
                + voucherSetting.getServerIp() + ":"
                + voucherSetting.getPort()
                + WSDL;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The first parameter must be a Context; every setting lookup, connectivity check and
        // error string depends on it.
        this.context = (Context) params[0];
        if (params.length > 1 && params[1] instanceof ArrayList) {
            requestList = (ArrayList<ServiceRequest>) params[1];
        }
        // Any second parameter is taken as the request list, so a caller must pass an
        // ArrayList<ServiceRequest> there.
        if (params.length > 1) {
            requestList = (ArrayList<ServiceRequest>) params[1];
        }
        createWSDL();
        ErrorMessageInfo errorMsg;
        // When offline, returns status "2" without touching the network.
        if (SystemOperation.isOnline(context)) {
            return callService();
        } else {
            errorMsg = new ErrorMessageInfo();
            errorMsg.setStatus("2");
            errorMsg.setMessage(context
                    .getString(R.string.internet_not_available));
            return errorMsg;
        }
    }

    private Object callService() {
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        SoapObject request = null;
        request = createRequest();
        soapEnvelope.setOutputSoapObject(request);
        int TIME_OUT;
        HttpTransportSE transport = null;
        // The setting is in seconds, so 30 gives 30000 ms. Zero stops the call below with a
        // timeout error before any connection is tried.
        TIME_OUT = Setting.getInstance(context).getServiceTimeout() * 1000;
        ErrorMessageInfo errorMsg;
        if (TIME_OUT == 0) {
            errorMsg = new ErrorMessageInfo();
            errorMsg.setStatus("2");
            errorMsg.setMessage(context.getString(R.string.valid_timeout));
            return errorMsg;
        }
        boolean https = EVDSetting.getInstance(context).isHttps();
        Object response = new Object();
        int tryTimes = 0;
        // true while the backup server has not been tried yet
        boolean goonTry = true;
        // At most two attempts are made: the primary server, then the backup once. A primary
        // failure with a backup configured jumps back via continue without incrementing tryTimes;
        // a failure after that raises tryTimes to 1 and ends the loop.
        while (tryTimes < 1) {
            try {
                if (https) {
                    if (!WSDL_URL.contains("https:")) {
                        WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
                    }
                }
                transport = new HttpTransportSE(WSDL_URL, TIME_OUT);
                transport.debug = true;
                transport.call(WS_NAMESPACE + WS_METHOD_NAME,
                        soapEnvelope);
                // Any value that is not an ErrorMessageInfo marks the call as having returned; the
                // actual reply is read from soapEnvelope after the loop.
                response = new Object();
            } catch (Exception e) {
                errorMsg = new ErrorMessageInfo();
                response = errorMsg;
                errorMsg.setStatus("2");
                errorMsg.setMessage(context.getString(R.string.error_in_connect));
                // The backup is used only once (goonTry) and only when both its IP and port are
                // non-empty; its own https flag replaces the primary's.
                if (goonTry && tryTimes == 0
                        && InputValidation.isNotEmptyString(EVDSetting.getInstance(context).getBkserverIp())
                        && InputValidation.isNotEmptyString(EVDSetting.getInstance(context).getBkport())) {
                    // switch to the backup server and retry once
                    WSDL_URL = "http://"
                            + EVDSetting.getInstance(context).getBkserverIp() + ":"
                            + EVDSetting.getInstance(context).getBkport()
                            + WSDL;
                    https = EVDSetting.getInstance(context).isBkhttps();
                    tryTimes = 0;
                    goonTry = false;
                    continue;
                }
            }
            if (!(response instanceof ErrorMessageInfo)) {
                break;
            }
            tryTimes++;
        }
        // The transport error from the last attempt is returned as is.
        if (response instanceof ErrorMessageInfo) {
            return (ErrorMessageInfo) response;
        } else if (soapEnvelope.bodyIn instanceof SoapObject) {
            errorMsg = new ErrorMessageInfo();
            errorMsg.setStatus("2");
            errorMsg.setMessage(context.getString(R.string.error_in_connect));
            Object responseList = errorMsg;
            try {
                // The type of getResponse decides the path: a Vector is parsed as report rows, and
                // a single SoapObject as a status-only reply.
                if (soapEnvelope.getResponse() instanceof SoapPrimitive) {
                    // a primitive response carries no report data
                } else if (soapEnvelope.getResponse() instanceof Vector<?>) {
                    Vector<SoapObject> response1 = (Vector<SoapObject>) soapEnvelope
                            .getResponse();
                    if (response1 != null) {
                        responseList = parseSOAPResponse(response1);
                    }
                } else {
                    // Returned directly; because parseSOAPResponse(SoapObject) yields an
                    // ErrorMessageInfo, onPostExecute passes it to onServiceFailed.
                    SoapObject soapResult = (SoapObject) soapEnvelope
                            .getResponse();
                    return parseSOAPResponse(soapResult);
                }

            } catch (SoapFault e) {
                e.printStackTrace();
            }
            // Stays a connection error for a primitive response or a caught SoapFault, and
            // onPostExecute then sends it to onServiceFailed.
            return responseList;
        } else if (soapEnvelope.bodyIn instanceof SoapFault) {
            // A fault body and any other body type both end as the generic connection error.
            SoapFault soapFault = (SoapFault) soapEnvelope.bodyIn;
            errorMsg = new ErrorMessageInfo();
            errorMsg.setStatus("2");
            errorMsg.setMessage(context
                    .getString(R.string.error_in_connect));
            return errorMsg;
        } else {
            errorMsg = new ErrorMessageInfo();
            errorMsg.setStatus("2");
            errorMsg.setMessage(context
                    .getString(R.string.error_in_connect));
            return errorMsg;
        }

    }

    /**
     * Builds an ErrorMessageInfo from the reply's status and lets Params.handleServerErrors add
     * the server's error details for that status.
     */
    private Object parseSOAPResponse(SoapObject soapObject) {
        ErrorMessageInfo voucherStatusResponse;
        String status = soapObject.getPrimitivePropertySafelyAsString("status");
        voucherStatusResponse = new ErrorMessageInfo();
        voucherStatusResponse.setStatus(status);
        // let the common handler fill in any error returned by the server
        Params.handleServerErrors(voucherStatusResponse, soapObject, context, status);
        return voucherStatusResponse;
    }

    /**
     * The first element is a header carrying the status; only status "0" lets the remaining
     * elements through as report rows.
     */
    private Object parseSOAPResponse(Vector<SoapObject> soapObject) {
        EVDSalesReport voucherStatusResponse;

        if (soapObject.size() > 0) {
            SoapObject soapResult = (SoapObject) soapObject.get(0);
            String status = soapResult.getPrimitivePropertySafelyAsString("status");
            // Any value other than "0" returns that status with the server's error details and no
            // rows.
            if (!status.equalsIgnoreCase("0")) {
                ErrorMessageInfo errorMsg = new ErrorMessageInfo();
                errorMsg.setStatus(status);
                // let the common handler fill in any error returned by the server
                Params.handleServerErrors(errorMsg, soapResult, context, status);
                return errorMsg;
            } else {
                // Removes the header from the passed vector itself, so the loop below sees only
                // data rows; for example, three elements with status "0" yield two EVDSalesReport
                // entries.
                soapObject.remove(0);
            }
        }
        // An empty vector skips the header check and yields an empty list, which still counts as
        // success.
        ArrayList<EVDSalesReport> voucherStatusList = new ArrayList<EVDSalesReport>();
        for (SoapObject aSoapObject : soapObject) {
            voucherStatusResponse = new EVDSalesReport();
            voucherStatusResponse.setTransAmount(aSoapObject.getPrimitivePropertySafelyAsString("transAmount"));
            voucherStatusResponse.setTransType(aSoapObject.getPrimitivePropertySafelyAsString("transType"));
            voucherStatusResponse.setTransDate(aSoapObject.getPrimitivePropertySafelyAsString("transDate"));
            voucherStatusList.add(voucherStatusResponse);
        }

        return voucherStatusList;
    }

    /**
     * Public, and called by callService before sending.
     */
    public SoapObject createRequest() {
        SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);
        // Each ServiceRequest becomes one property, in list order, carrying its name, type and
        // value.
        for (ServiceRequest service : requestList) {
            PropertyInfo property = new PropertyInfo();
            property.name = service.getName();
            property.type = service.getType();
            property.setValue(service.getValue());

            request.addProperty(property);
        }
        return request;
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result triggers neither callback.
        if (result != null) {
            if (result instanceof ErrorMessageInfo) {
                listener.onServiceFailed((ErrorMessageInfo) result);
            } else {
                // A result reaching here is the ArrayList<EVDSalesReport> built from a vector
                // reply.
                listener.onServiceSuccess(result, processType);
            }
        }
    }
}
