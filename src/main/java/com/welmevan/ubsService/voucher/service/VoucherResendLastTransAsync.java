/*
 * Asks the voucher web service to resend the last order over SOAP in the background and reports
 * the outcome to an IServiceListener. execute receives a Context and, optionally, a list of
 * ServiceRequest parameters. doInBackground builds the endpoint and checks connectivity, then
 * calls callService, which sends resendLastOrder and falls back once to a backup server if one is
 * configured. The reply becomes either an ErrorMessageInfo or a Message. onPostExecute passes the
 * first to onServiceFailed and the second to onServiceSuccess with the processId given at
 * construction.
 */
package com.welmevan.ubsService.voucher.service;

import android.content.Context;
import android.os.AsyncTask;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;

import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Message;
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

public class VoucherResendLastTransAsync extends AsyncTask<Object, Void, Object> {
    /**
     * Endpoint path for the evoucher service, appended to host and port for the primary and backup
     * URLs.
     */
    public static final String WSDL = "/evoucher/services/evoucher?wsdl";
    /**
     * Static and shared by all instances; createWSDL resets it on each run, and callService may
     * rewrite it.
     */
    private static String WSDL_URL;
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    private static String WS_METHOD_NAME = "resendLastOrder";
    String TAG = VoucherResendLastTransAsync.class.getSimpleName();
    private Context context;
    private IServiceListener listener;
    /**
     * Stays empty, and the call carries no parameters, unless execute supplies a second argument.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<>();
    /**
     * Returned with the result through onServiceSuccess so the listener can match the response to
     * its request.
     */
    private int processId;


    public VoucherResendLastTransAsync(IServiceListener listener, int processId) {
        this.listener = listener;
        this.processId = processId;
    }

    /**
     * create the WSDL url by the retrieved Ip
     */
    private void createWSDL() {
        VoucherSetting setting = VoucherSetting.getInstance(context);
        WSDL_URL = "http://" + setting.getServerIp() + ":" + setting.getPort() + WSDL;
    }

    @Override
    protected Object doInBackground(Object... object) {
        // Both arguments are cast without checks, so their order and types are a precondition of
        // execute.
        context = (Context) object[0];
        if (object.length > 1)
            requestList = (ArrayList<ServiceRequest>) object[1];

        // Runs before the online check, so each run starts from the primary server whatever an
        // earlier run left in the shared URL.
        createWSDL();
        //Check Service Availability
        if (!SystemOperation.isOnline(context)) {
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
        envelope.setOutputSoapObject(createRequest());

        // Seconds to milliseconds: a setting of 20 gives 20000, while 0 gives 0, which rejects the
        // call before any network traffic.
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
                    // Converts the http prefix, set by createWSDL or by the backup branch, into
                    // https once.
                    if (!WSDL_URL.contains("https:")) {
                        WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
                    }
                }

                HttpTransportSE aht = new HttpTransportSE(WSDL_URL, timeout);
                aht.debug = true;
                aht.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);
                retVal = new Object();
            } catch (Exception e) {
                ErrorMessageInfo err = new ErrorMessageInfo();
                retVal = err;
                err.setStatus("2");
                err.setMessage(context.getString(R.string.error_in_connect));
                //resend the request to the backup server if exists
                if (i == 0 && useBackup != 0 && InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkserverIp()) && InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkport())) {
                    WSDL_URL = "http://" + VoucherSetting.getInstance(context).getBkserverIp() + ":"
                            + VoucherSetting.getInstance(context).getBkport() + WSDL;
                    // The backup has its own https flag, which is applied at the top of the next
                    // pass.
                    https = VoucherSetting.getInstance(context).isBkhttps();
                    i = -1;
                    useBackup = 0;
                }
                continue;
            }
            break;
        }
        //if exception happen
        if (retVal instanceof ErrorMessageInfo)
            return (ErrorMessageInfo) retVal;

        // Only a SoapObject body leads to parsing; any other body, including a SoapFault, gives
        // the generic connection error.
        if (envelope.bodyIn instanceof SoapObject) {
            ErrorMessageInfo err = new ErrorMessageInfo();
            err.setStatus("2");
            err.setMessage(context.getString(R.string.error_in_connect));
            Object parsed = err;
            try {
                // A primitive response or a caught SoapFault returns a connection error, which
                // goes to onServiceFailed.
                if (!(envelope.getResponse() instanceof SoapPrimitive)) {
                    if (!(envelope.getResponse() instanceof Vector)) {
                        // A lone object is always reported as an error carrying the server's
                        // status.
                        return parseSOAPResponse((SoapObject) envelope.getResponse());
                    }
                    Vector<SoapObject> result = (Vector<SoapObject>) envelope.getResponse();
                    if (result != null) {
                        parsed = parseSOAPResponse(result);
                    }
                }
            } catch (SoapFault soapFault) {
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
        err.setStatus(status);
        Params.handleServerErrors(err, sResult, context, status);
        return err;
    }

    /**
     * if the server return list of objects
     *
     * @param result the returned Data from web service as a Vector of SoapObject
     * @return if the response is error so return ErrorMessageInfo object but
     * if success return Message object
     */
    private Object parseSOAPResponse(Vector<SoapObject> result) {
        // The first element carries the overall status. "0" in any letter case means success, and
        // that element is dropped from the vector; any other value returns an error built from it.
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

        // One Message is reused for every remaining element, so each field ends up holding the
        // value from the last element; an empty remainder returns a Message with nothing set.
        Message obj = new Message();
        for (SoapObject sObj : result) {

            obj.setMessage(sObj
                    .getPrimitivePropertySafelyAsString("message"));
            // date must be integer text that fits in a long. Anything else leaves the date unset.
            try {
                obj.setDate(Long.parseLong(sObj.getPrimitivePropertySafelyAsString("date")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // This is the element's own status, separate from the header status already removed.
            obj.setStatus(sObj.getPrimitivePropertySafelyAsString("status"));
        }
        return obj;
    }

    /**
     * add the parameters to the SoapObject to sent it to web service(evoucher) as SoapObject
     */
    public SoapObject createRequest() {
        // Each ServiceRequest becomes one property, in list order.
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
        // Called on the main thread; error objects go to onServiceFailed, and anything else is
        // treated as success.
        if (result != null) {
            if (result instanceof ErrorMessageInfo) {
                listener.onServiceFailed((ErrorMessageInfo) result);
            } else {
                listener.onServiceSuccess(result, processId);
            }
        }
    }
}
