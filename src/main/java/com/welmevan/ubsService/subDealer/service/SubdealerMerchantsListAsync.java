/*
 * Calls the getSubdealerMerchantsList SOAP 1.1 operation on a background thread and turns the
 * reply into a list of SubdealerMerchant entries for an IServiceListener. doInBackground stores
 * the Context and request parameters, builds the primary URL and checks connectivity before
 * callService posts the envelope from createRequest. After a transport exception, callService
 * makes one more attempt against a configured backup server. The reply goes to a parseSOAPResponse
 * overload chosen by its shape. Errors arrive at onServiceFailed and the list arrives at
 * onServiceSuccess with the processId. The static WSDL_URL is shared by every instance of this
 * class.
 */
package com.welmevan.ubsService.subDealer.service;

import android.content.Context;
import android.os.AsyncTask;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;

import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.ServiceRequest;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.SubdealerMerchant;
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

public class SubdealerMerchantsListAsync extends AsyncTask<Object, Void, Object> {

    private IServiceListener listener;
    /**
     * Assigned only in doInBackground; createWSDL, callService and the parsers all read it, so it
     * must be set first.
     */
    private Context context;
    /**
     * Returned with the list so that a listener handling several requests can match them.
     */
    private int processId;

    /**
     * Replaced by params[1] when given; otherwise the request is sent with no properties.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<ServiceRequest>();
    String TAG = SubdealerMerchantsListAsync.class.getSimpleName();
    private static String WS_METHOD_NAME = "getSubdealerMerchantsList";
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    public static final String WSDL = "/evoucher/services/evoucher?wsdl";
    /**
     * Holds the URL of the current attempt. createWSDL sets it, and callService may switch its
     * scheme or point it at the backup server.
     */
    private static String WSDL_URL;

    public SubdealerMerchantsListAsync(IServiceListener listener, int processId) {
        this.listener = listener;
        this.processId = processId;
    }

    private void createWSDL() {
        final VoucherSetting setting = VoucherSetting.getInstance(context);
        WSDL_URL = "http://" + setting.getServerIp() + ":" + setting.getPort() + "/evoucher/services/evoucher?wsdl";
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object... params) {
        // The first argument must be a Context. The second, if present, replaces the empty default
        // parameter list.
        context = (Context) params[0];
        if (params.length > 1) {
            requestList = (ArrayList<ServiceRequest>) params[1];
        }

        createWSDL();
        // Returned before any network call, so no envelope is built when the device reports no
        // connection.
        if (!SystemOperation.isOnline(context)) {
            ErrorMessageInfo errorInfo = new ErrorMessageInfo();
            errorInfo.setStatus("2");
            errorInfo.setMessage(context.getString(R.string.internet_not_available));
            return errorInfo;
        }
        return callService();
    }

    /**
     * call soap service
     */
    private Object callService() {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The request parameters are fixed into the envelope once, and the same envelope is reused
        // if the backup server is tried.
        envelope.setOutputSoapObject(this.createRequest());

        // Seconds from the settings become milliseconds for HttpTransportSE, so 15 gives 15000.
        // Only an exact zero returns the valid_timeout error.
        int timeout = Setting.getInstance(context).getServiceTimeout() * 1000;
        if (timeout == 0) {
            final ErrorMessageInfo errorInfo = new ErrorMessageInfo();
            errorInfo.setStatus("2");
            errorInfo.setMessage(context.getString(R.string.valid_timeout));
            return errorInfo;
        }

        // Local copy, so switching to the backup server's flag does not touch the stored setting.
        boolean isHttps = VoucherSetting.getInstance(context).isHttps();

        Object response = new Object();
        boolean retry = true;
        // One pass normally. Resetting i to -1 in the catch block yields a single second pass at i
        // == 0, and retry set to false stops a third.
        for (int i = 0; i < 1; i++) {
            try {

                if (isHttps) {
                    // switch the URL to https when the setting asks for it
                    if (!WSDL_URL.contains("https:"))
                        WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
                }

                HttpTransportSE transportSE = new HttpTransportSE(WSDL_URL, timeout);
                transportSE.debug = true;
                // Blocks until the server replies or the timeout expires; the parsed reply is left
                // in envelope.bodyIn.
                transportSE.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);
                // Overwrites any error left by a failed primary attempt, so a successful backup
                // call counts as a success.
                response = new Object();
                break;
            } catch (Exception e) {
                ErrorMessageInfo errorInfo = new ErrorMessageInfo();
                // Stays as the result unless a later attempt succeeds.
                response = errorInfo;
                errorInfo.setStatus("2");
                errorInfo.setMessage(context.getString(R.string.error_in_connect));

                // retry once against the backup server, if one is configured
                if (retry && i == 0 && InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkserverIp()) && InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkport())) {
                    WSDL_URL = "http://" + VoucherSetting.getInstance(context).getBkserverIp() + ":" + VoucherSetting.getInstance(context).getBkport()
                            + "/evoucher/services/evoucher?wsdl";
                    // The backup URL is built with http, so the next pass converts it only when
                    // the backup's https flag is set.
                    isHttps = VoucherSetting.getInstance(context).isBkhttps();
                    i = -1;
                    retry = false;
                }
            }
        }

        // Both servers failed, or there was no backup to try.
        if (response instanceof ErrorMessageInfo) {
            return (ErrorMessageInfo) response;
        }

        if (envelope.bodyIn instanceof SoapObject) {

            // Only a reply body that is a SOAP object can hold the list. Faults and other bodies
            // become connection errors below.
            SoapObject soapObject = null;
            try {
                if (envelope.getResponse() instanceof SoapPrimitive) {
                    // primitive responses fall through to the connection error below
                } else if (envelope.getResponse() instanceof Vector<?>) {

                    // A Vector response is expected to hold a status element followed by one
                    // element per merchant.
                    Vector<Object> soapVector = (Vector<Object>) envelope.getResponse();
                    if (soapVector != null) {
                        return parseSOAPResponse(soapVector);
                    }

                } else {
                    // A lone object reaches the single-object parser and is reported as a failure.
                    soapObject = (SoapObject) envelope.getResponse();
                    return parseSOAPResponse(soapObject);

                }
            } catch (SoapFault e) {
                // Only logged; execution continues to the connection error after this block.
                e.printStackTrace();

            }
        } else if (envelope.bodyIn instanceof SoapFault) {
            SoapFault bodyIn = (SoapFault) envelope.bodyIn;

            ErrorMessageInfo errorInfo = new ErrorMessageInfo();
            errorInfo.setStatus("2");
            errorInfo.setMessage(context.getString(R.string.error_in_connect));
            return errorInfo;
        } else {
            ErrorMessageInfo errorInfo = new ErrorMessageInfo();
            errorInfo.setStatus("2");
            errorInfo.setMessage(context.getString(R.string.error_in_connect));
            return errorInfo;

        }
        // Also reached when the reply is primitive or a fault is caught above.
        ErrorMessageInfo errorInfo = new ErrorMessageInfo();
        errorInfo.setStatus("2");
        errorInfo.setMessage(context.getString(R.string.error_in_connect));
        return errorInfo;
    }

    /**
     * Always returns an ErrorMessageInfo carrying the reply's status, whatever that status is.
     * Params.handleServerErrors gets the object, the context and the status.
     */
    private Object parseSOAPResponse(SoapObject soapObject) {
        final String status = soapObject.getPrimitivePropertySafelyAsString("status");

        ErrorMessageInfo eMsgInfo = new ErrorMessageInfo();
        eMsgInfo.setStatus(status);

        Params.handleServerErrors(eMsgInfo, soapObject, context, status);
        return eMsgInfo;
    }

    /**
     * parsing of the response elements
     *
     * @param elements the elements to parse.
     * @return the list of merchants, or the error info.
     */
    private Object parseSOAPResponse(Vector<Object> elements) {
        // An empty Vector skips the status check and yields an empty list, which still counts as a
        // success.
        if (elements.size() > 0) {
            SoapObject soapResponse = (SoapObject) elements.get(0);
            String status = soapResponse.getPrimitivePropertySafelyAsString("status");
            // Only status "0" is accepted. Any other value returns the server error and no
            // merchants.
            if (!status.equalsIgnoreCase("0")) {
                ErrorMessageInfo eMsgInfo = new ErrorMessageInfo();
                eMsgInfo.setStatus(status);
                Params.handleServerErrors(eMsgInfo, soapResponse, context, status);
                return eMsgInfo;
            } else {
                // After removal, the Vector holds only merchant elements, so the loop below need
                // not skip one.
                elements.remove(0);// first element is the status
            }
        }

        // One SubdealerMerchant per remaining element, in the server's order.
        ArrayList<SubdealerMerchant> merchantsList = new ArrayList<SubdealerMerchant>();
        for (Object obj : elements) {
            final SoapObject tenant = (SoapObject) obj;

            SubdealerMerchant merchant = new SubdealerMerchant();
            String merchantId = tenant.getPrimitivePropertySafelyAsString("merchantId");
            merchant.setMerchantId(merchantId);

            String merchantName = tenant.getPrimitivePropertySafelyAsString("latinName");
            merchant.setLatinName(merchantName);

            // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives
            // true and "1" or a missing value gives false.
            boolean isSubdealer = Boolean.parseBoolean(tenant.getPrimitivePropertySafelyAsString("isSubDealer"));
            merchant.setIsSubDealer(isSubdealer);

            merchantsList.add(merchant);
        }
        return merchantsList;
    }

    /**
     * Each ServiceRequest becomes one named, typed property, added in list order to the
     * getSubdealerMerchantsList request.
     */
    public SoapObject createRequest() {
        SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);
        for (ServiceRequest service : requestList) {
            PropertyInfo propertyInfo;

            propertyInfo = new PropertyInfo();
            propertyInfo.setName(service.getName());

            propertyInfo.setType(service.getType());

            propertyInfo.setValue(service.getValue());
            request.addProperty(propertyInfo);
        }
        return request;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread. An ErrorMessageInfo means failure, and any other non-null result,
        // here the merchant list, means success.
        if (result != null) {
            if (result instanceof ErrorMessageInfo)
                listener.onServiceFailed((ErrorMessageInfo) result);
            else {
                listener.onServiceSuccess(result, processId);
            }
        }
    }
}
