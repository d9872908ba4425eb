/*
 * Uploads locally stored vouchers to a SOAP web service in the background and reports the outcome
 * to an IServiceListener. doInBackground takes the Context and an optional parameter list and
 * builds the server URL from VoucherSetting. When the device is online, callService assembles the
 * request, posts it with HttpTransportSE and falls back once to a backup server if the first call
 * throws. The reply becomes an Order on success or an ErrorMessageInfo on any failure, and
 * onPostExecute routes these to onServiceSuccess and onServiceFailed. vList keeps the vouchers
 * that were sent, so the caller can read them once the task has finished.
 */
package com.welmevan.ubsService.voucher.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.SystemOperation;

import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Order;
import com.welmevan.ubsService.dataAccess.entity.ServiceRequest;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.UploadVoucher;
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.dataAccess.util.Untility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Async task for calling ws and get response
 */
public class UploadDataAsync extends AsyncTask<Object, Void, Object> {
    /*************************** Web service Call*/
    public static final String WSDL = "/evoucher/services/evoucher?wsdl";
    /**
     * Static, so every instance of this class shares one URL. createWSDL rewrites it at the start
     * of each run, and callService may switch it to https or to the backup server for that run.
     */
    private static String WSDL_URL;
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    private static String WS_METHOD_NAME = "uploadTerminalVouchers";

    /****************************
     * variables
     **************************************/
    private IServiceListener listener;
    /**
     * Caller-chosen id, copied onto the error results built in callService and the parsers and
     * passed back with onServiceSuccess, so the listener can tell which request finished.
     */
    private int processId;
    /**
     * Set only in doInBackground, so every method that reads it, including the error-message
     * string lookups, must run after that.
     */
    private Context context;
    /**
     * Extra name/value pairs added to the request; it stays this empty list when doInBackground
     * receives only the Context.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<ServiceRequest>();
    // the vouchers the call sent; only these are marked uploaded when it succeeds
    private Vector vList = new Vector();


    /**************************************
     * Constructors
     *******************************************/
    public UploadDataAsync(IServiceListener listener, int processId) {
        this.listener = listener;
        this.processId = processId;
    }


    /**
     * Returns the list that callService loaded; before the task has run it is the initial empty
     * Vector.
     */
    public Vector getVoucherList() {
        return vList;
    }

    /**
     * create WS url from setting info
     */

    private void createWSDL() {
        // WebService URL
        VoucherSetting setting = VoucherSetting.getInstance(context);
        WSDL_URL = "http://" + setting.getServerIp() + ":" + setting.getPort() + WSDL;
    }


    /**
     * reads the context and the optional request parameters, then calls the web service
     *
     * @param object the context, optionally followed by the request parameter list
     */
    @Override
    protected Object doInBackground(Object... object) {
        // object[0] must be a Context; calling the task with no arguments throws, and a
        // non-Context argument throws ClassCastException.
        context = (Context) object[0];
        // A second argument replaces the default empty list. The cast is unchecked, so a wrong
        // element type only fails when callService reads an entry.
        if (object.length > 1)
            requestList = (ArrayList<ServiceRequest>) object[1];

        // The URL is built before the connectivity check, so it is refreshed even when the call is
        // skipped.
        createWSDL();
        if (SystemOperation.isOnline(context))
            return callService();
        else {
            // Offline results get status "2" but no processId, unlike the connection errors built
            // in callService.
            ErrorMessageInfo error = new ErrorMessageInfo();
            error.setStatus("2");
            error.setMessage(context.getString(R.string.internet_not_available));
            return error;
        }
    }

    /**
     * call Web service
     */
    private Object callService() {
        //Create request
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Parameters go into the SOAP body in this order: caller pairs, password, vouchers,
        // requestTime, lang, terminalUser, osVersion, appVersion.
        SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);
        for (ServiceRequest sreq : requestList) {
            request.addProperty(sreq.getName(), sreq.getValue());
        }
        // Loads the vouchers to send and replaces vList, so getVoucherList afterwards returns
        // exactly this batch even if the call later fails.
        vList = DatabaseController.getInstance(null).getVoucherList(0);
        Log.d("UploadActivty", "vList sent to server --------------" + vList);
        // One timestamp feeds both the password and requestTime, so the two values refer to the
        // same instant.
        Date reqDate = new Date();

        // adding serverpassword
        Setting setting = Setting.getInstance(null);
        ServiceRequest password = new ServiceRequest();
        password.setName("password");
        password.setType(String.class);
        password.setValue(setting.getServerPassword(reqDate));
        request.addProperty(password.getName(), password.getValue());

        // Each voucher becomes its own property named "vouchersList", so the server receives one
        // repeated element per voucher. With an empty list, no voucher element is sent.
        for (int i = 0; i < vList.size(); i++) {
            UploadVoucher v = (UploadVoucher) vList.get(i);
            PropertyInfo info = new PropertyInfo();
            info.setName("vouchersList");
            info.setValue(v);
            info.setType(v.getClass());
            request.addProperty(info);
        }
        //adding request time
        ServiceRequest reqTime = new ServiceRequest();
        reqTime.setName("requestTime");
        reqTime.setType(Long.class);
        reqTime.setValue(reqDate.getTime());
        // set the time
        request.addProperty(reqTime.getName(), reqTime.getValue());

        //adding language
        request.addProperty("lang", Untility.getLang(context));
        //adding terminal user
        request.addProperty("terminalUser", SystemOperation.getCashierName());
        //adding OS Version
        request.addProperty("osVersion", SystemOperation.getOSVersion());
        //adding App Version
        request.addProperty("appVersion", SystemOperation.getAppVersion());
        envelope.setOutputSoapObject(request);
        // The setting is in seconds, so a stored 30 yields 30000 ms. The check comes after the
        // request is built, so the vouchers are already loaded when a zero timeout aborts the
        // call.
        int timeout = Setting.getInstance(context).getServiceTimeout() * 1000; //to millis
        if (timeout == 0) {// 0 means the value is not valid
            ErrorMessageInfo error = new ErrorMessageInfo();
            error.setStatus("2");
            error.setMessage(context.getString(R.string.valid_timeout));
            return error;
        }
        boolean https = VoucherSetting.getInstance(context).isHttps();
        Object result = new Object();
        boolean backup = true;
        //Try to connect; on failure switch once to the backup server if one is configured.
        for (int i = 0; i < 1; i++) {
            try {
                if (https) {
                    // Only the first "http:" is replaced, and only when the URL doesn't already
                    // contain "https:", so a second pass leaves it unchanged.
                    if (!WSDL_URL.contains("https:"))
                        WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
                }
                HttpTransportSE httpTransport = new HttpTransportSE(WSDL_URL, timeout);
                httpTransport.debug = true;

                //invoke web service
                httpTransport.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);
                // Any value that isn't an ErrorMessageInfo marks success here; the real reply is
                // read from the envelope below.
                result = new Object();
                break;
            } catch (Exception e) {
                // Together with the i == 0 test, this keeps the backup condition true on the first
                // failure. The switch happens at most once because backup is then cleared.
                i = 0;
                ErrorMessageInfo error = new ErrorMessageInfo();
                result = error;
                error.setStatus("2");
                error.setMessage(context.getString(R.string.error_in_connect));
                error.setProcessId(processId);
                if (backup && i == 0 && InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkserverIp()) && InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkport())) {
                    backup = false;
                    // The backup URL is rebuilt with http. It is upgraded at the top of the loop
                    // only if isBkhttps is set, so the primary server's https flag does not carry
                    // over.
                    WSDL_URL = "http://" + VoucherSetting.getInstance(context).getBkserverIp() + ":" + VoucherSetting.getInstance(context).getBkport() + WSDL;
                    https = VoucherSetting.getInstance(context).isBkhttps();
                    // run the loop once more against the backup server
                    i = -1;
                }
            }
        }
        // Reached when both attempts failed, or when the primary failed and no backup host and
        // port are configured.
        if (result instanceof ErrorMessageInfo) {
            return (ErrorMessageInfo) result;
        }
        if (envelope.bodyIn instanceof SoapObject) {
            try {
                // A primitive reply skips parsing and falls through to the generic connection
                // error below.
                if (!(envelope.getResponse() instanceof SoapPrimitive)) {
                    if (!(envelope.getResponse() instanceof Vector)) {
                        return parseSOAPResponse((SoapObject) envelope.getResponse());
                    } else {
                        Vector<SoapObject> resList = (Vector<SoapObject>) envelope.getResponse();
                        if (resList != null) {
                            return parseSOAPResponse(resList);
                        }
                    }
                }
            } catch (SoapFault e) {
                // A fault raised while reading the reply is only logged, then reported as the
                // generic connection error.
                e.printStackTrace();
            }
            ErrorMessageInfo error = new ErrorMessageInfo();
            error.setStatus("2");
            error.setMessage(context.getString(R.string.error_in_connect));
            error.setProcessId(processId);
            return error;
        } else if (envelope.bodyIn instanceof SoapFault) {
            // The fault details are not passed on; the listener sees the same message as for a
            // transport failure.
            SoapFault soapFault = ((SoapFault) envelope.bodyIn);
            ErrorMessageInfo error = new ErrorMessageInfo();
            error.setStatus("2");
            error.setMessage(context.getString(R.string.error_in_connect));
            error.setProcessId(processId);
            return error;
        } else {
            ErrorMessageInfo error = new ErrorMessageInfo();
            error.setStatus("2");
            error.setMessage(context.getString(R.string.error_in_connect));
            error.setProcessId(processId);
            return error;
        }
    }


    /**
     * parsing the soap response
     *
     * @param soapObject the response entity
     * @return Object ErrorMessageInfo if the server reported an error, otherwise Order
     */
    private Object parseSOAPResponse(SoapObject soapObject) {
        Object result = null;
        String ResultStatus = soapObject.getPrimitivePropertySafelyAsString("status");
        // Only status "2" counts as an error here, whereas the list variant treats any status
        // other than "0" as an error. For example, a reply with status "1" becomes an Order here
        // but an error in the list variant.
        if (ResultStatus.equalsIgnoreCase("2")) {
            ErrorMessageInfo error = new ErrorMessageInfo();
            error.setStatus(ResultStatus);
            // Hands the error object, the reply and its status to Params.handleServerErrors to
            // fill in the error details.
            com.welmevan.ubsService.common.Params.handleServerErrors(error, soapObject, context, ResultStatus);
            error.setProcessId(processId);
            result = error;
        } else {
            Order order = new Order();
            order.setMessage(soapObject.getPrimitivePropertySafelyAsString("message"));
            // This processId is the server's string from the reply, not the task's int field,
            // which onPostExecute passes separately.
            order.setProcessId(soapObject.getPrimitivePropertySafelyAsString("processId"));
            order.setStatus(ResultStatus);
            result = order;
        }
        return result;
    }


    /**
     * parsing a soap response given as a list
     *
     * @param vector the response entities
     * @return Object ErrorMessageInfo if the first entry reports an error, otherwise Order
     */
    private Object parseSOAPResponse(Vector<SoapObject> vector) {
        if (vector.size() > 0) {
            SoapObject first = vector.get(0);
            String ResultStatus = first.getPrimitivePropertySafelyAsString("status");
            // The first entry acts as a header: if its status is anything other than "0", the
            // error is returned and the remaining entries are ignored.
            if (!ResultStatus.equalsIgnoreCase("0")) {
                ErrorMessageInfo error = new ErrorMessageInfo();
                error.setStatus(ResultStatus);
                com.welmevan.ubsService.common.Params.handleServerErrors(error, first, context, ResultStatus);
                error.setProcessId(processId);
                return error;
            } else {
                // Removes the header from the response vector itself, so the loop below sees only
                // the data entries.
                vector.remove(0);

            }
        }
        Order order = new Order();
        // Each entry overwrites the previous values, so only the last one survives: for [header,
        // A, B] the Order holds B's fields. An empty vector yields an Order with nothing set.
        for (SoapObject soap : vector) {
            order.setStatus(soap.getPrimitivePropertySafelyAsString("status"));
            order.setProcessId(soap.getPrimitivePropertySafelyAsString("processId"));
            order.setMessage(soap.getPrimitivePropertySafelyAsString("message"));
        }
        return order;
    }


    /**
     * fill soap object entity with request data to send to server
     *
     * @return SoapObject entity
     */
    public SoapObject createRequest() {
        //Create request
        SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);
        //Property which holds input parameters
        PropertyInfo paramProp;
        // Unlike callService, each property here carries the type from its ServiceRequest as well
        // as the name and value. It reads requestList, which holds the empty default until
        // doInBackground replaces it.
        for (ServiceRequest sreq : requestList) {
            paramProp = new PropertyInfo();
            //Set Name
            paramProp.name = sreq.getName();
            //Set Type
            paramProp.type = sreq.getType();
            //Set Value
            paramProp.setValue(sreq.getValue());
            //Add the property to request object
            request.addProperty(paramProp);
        }
        return request;
    }

    /**
     * return object result to the activity that calls this async task
     *
     * @param result the service result
     */
    @Override
    protected void onPostExecute(Object result) {
        // A null result calls neither listener method. An ErrorMessageInfo goes to
        // onServiceFailed, and anything else goes to onServiceSuccess together with the task's
        // processId.
        if (result != null) {
            if (result instanceof ErrorMessageInfo)
                listener.onServiceFailed((ErrorMessageInfo) result);
            else
                listener.onServiceSuccess(result, processId);
        }
    }
}
