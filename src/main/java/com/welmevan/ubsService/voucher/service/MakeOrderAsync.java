/*
 * Places an order through the evoucher SOAP method makeOrder on a background thread and reports
 * the result to an IServiceListener. doInBackground records the Context and parameters, builds the
 * endpoint from VoucherSetting and, when online, runs callService. callService sends the
 * createRequest payload with one retry on the backup server after a thrown exception. Replies with
 * status "0" or "18" are turned into an Order and other replies into an ErrorMessageInfo;
 * onPostExecute routes the object to onServiceSuccess or onServiceFailed on the UI thread.
 */
package com.welmevan.ubsService.voucher.service;

import android.content.Context;
import android.os.AsyncTask;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.TrustManagerManipulator;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Order;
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

public class MakeOrderAsync extends AsyncTask<Object, Void, Object> {

    public static final String WSDL = "/evoucher/services/evoucher?wsdl";
    private static String WS_METHOD_NAME = "makeOrder";
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    /**
     * Static, so all instances share one URL. createWSDL sets it at the start of each run, and
     * callService may later rewrite the scheme or host.
     */
    private static String WSDL_URL;
    /**
     * Returned untouched to onServiceSuccess to identify which request the result belongs to.
     */
    private int processId;
    private IServiceListener listener;
    private Context context;
    /**
     * An empty default list means a request with no parameters if none are supplied.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<ServiceRequest>();

    public MakeOrderAsync(IServiceListener listener, int processId) {
        this.listener = listener;
        this.processId = processId;
    }

    /**
     * Reads host and port through context, so it must follow the context assignment. The http
     * prefix may be upgraded later in callService.
     */
    private void createWSDL() {
        VoucherSetting setting = VoucherSetting.getInstance(context);
        WSDL_URL = "http://" + setting.getServerIp() + ":" + setting.getPort() + WSDL;

    }

    @Override
    protected Object doInBackground(Object... args) {
        // args[0] is taken as a Context; a second argument, if present, is used as the
        // ServiceRequest list.
        context = (Context) args[0];
        if (args.length > 1) {
            requestList = (ArrayList<ServiceRequest>) args[1];
        }
        createWSDL();
        // When offline, the task returns an error with status "2" and never touches the network.
        if (SystemOperation.isOnline(context)) {
            return callService();
        } else {
            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(context.getString(R.string.internet_not_available));
            return errorMessageInfo;

        }

    }


    /**
     * Every local failure path returns an ErrorMessageInfo with status "2"; only a completed
     * transport call reaches the parsers.
     */
    private Object callService() {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(createRequest());

        // Converts the configured seconds to the milliseconds HttpTransportSE expects; for
        // example, 15 gives 15000. A value of 0 returns a timeout error before any connection.
        int timeout = Setting.getInstance(context).getServiceTimeout() * 1000;
        if (timeout == 0) {
            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(context.getString(R.string.valid_timeout));
            return errorMessageInfo;
        }

        boolean openssl = VoucherSetting.getInstance(context).isHttps();
        boolean canUseBackup = true;
        Object result = new Object();
        // A single pass by default. Setting i to -1 in the catch makes the increment yield 0, so
        // the body repeats once against the backup. After that, canUseBackup is false and a second
        // failure ends the loop with the error in result.
        for (int i = 0; i < 1; i++) {

            try {
                // With HTTPS on, allowAllSSL is called and the http prefix is swapped for https,
                // unless the URL already contains https.
                if (openssl) {
                    TrustManagerManipulator.allowAllSSL();
                    if (!WSDL_URL.contains("https:")) {
                        WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");

                    }
                }
                HttpTransportSE transport = new HttpTransportSE(WSDL_URL, timeout);
                transport.debug = true;
                 transport.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);
                // Clears the error marker; the actual reply is read from envelope.bodyIn after the
                // loop.
                result = new Object();

                break;

            } catch (Exception eException) {
                  ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
                errorMessageInfo.setStatus("2");
                errorMessageInfo.setMessage(context.getString(R.string.error_in_connect));
                result = errorMessageInfo;
                // switch once to the backup server and retry
                if (canUseBackup && i == 0 && InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkserverIp())&&InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkport())) {
                    WSDL_URL = "http://" + VoucherSetting.getInstance(context).getBkserverIp() + ":"
                            + VoucherSetting.getInstance(context).getBkport() + WSDL;
                    openssl = VoucherSetting.getInstance(context).isBkhttps();
                    canUseBackup = false;
                    i = -1;
                }

            }

        }

        // A stored transport error short-circuits the parsing below.
        if (result instanceof ErrorMessageInfo) {
            return (ErrorMessageInfo) result;
        } else if (envelope.bodyIn instanceof SoapObject) {
            try {
                // Primitive replies are not parsed and end in the generic error. Vectors go to the
                // header-and-entries parser, and other replies to the single-object parser.
                if (!(envelope.getResponse() instanceof SoapPrimitive)) {

                    if (!(envelope.getResponse() instanceof Vector<?>)) {

                        return parseSOAPResponse((SoapObject) envelope.getResponse());
                    } else {
                        Vector<SoapObject> vector = (Vector<SoapObject>) envelope.getResponse();
                        if (vector != null) {
                            return parseSOAPResponse(vector);
                        }
                    }
                }
            } catch (SoapFault e) {
                // Only printed; the method then returns the generic connection error.
                e.printStackTrace();
            }

            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(context.getString(R.string.error_in_connect));
            return errorMessageInfo;
        } else if (envelope.bodyIn instanceof SoapFault) {
            // The fault content is not forwarded; the caller receives the generic connection
            // message.
            SoapFault exception = (SoapFault) envelope.bodyIn;
            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(context.getString(R.string.error_in_connect));
            return errorMessageInfo;
        } else {
            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(context.getString(R.string.error_in_connect));
            return errorMessageInfo;
        }
    }


    /**
     * Success is status "0" or "18", yielding an Order with message, processId and that status.
     * Any other status is turned into an ErrorMessageInfo by Params.handleServerErrors.
     */
    private Object parseSOAPResponse(SoapObject so) {

        String status = so.getPrimitivePropertySafelyAsString("status");

        if (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("18")) {

            Order order= new Order();
            order.setMessage(so.getPrimitivePropertySafelyAsString("message"));
            order.setProcessId(so.getPrimitivePropertySafelyAsString("processId"));
            order.setStatus(status);

             return order;
        }else

        {
            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus(status);
            Params.handleServerErrors(errorMessageInfo, so, context, status);

            return errorMessageInfo;

        }


    }

    /**
     * The first element is read as a status header and dropped when it is "0" or "18"; any other
     * status returns an error built from it. All later elements overwrite one Order, so [header
     * 18, P, Q] returns Q's fields. An empty vector gives an Order with no fields set.
     */
    private Object parseSOAPResponse(Vector<SoapObject> so) {

        if(so.size()>0){
            SoapObject soapObject = so.get(0);
            String status = soapObject.getPrimitivePropertySafelyAsString("status");

            if (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("18")) {
                so.remove(0);
            }else {
                ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
                errorMessageInfo.setStatus(status);
                Params.handleServerErrors(errorMessageInfo,soapObject,context,status);

                return errorMessageInfo;

            }

        }
        Order order= new Order();
        for (SoapObject soapObject:so) {
            order.setMessage(soapObject.getPrimitivePropertySafelyAsString("message"));
            order.setProcessId(soapObject.getPrimitivePropertySafelyAsString("processId"));
            order.setStatus(soapObject.getPrimitivePropertySafelyAsString("status"));

        }

        return order;

    }


    public SoapObject createRequest() {
        SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);

        // Parameters are added in requestList order, one PropertyInfo for each ServiceRequest.
        for (ServiceRequest serviceRequest : requestList) {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.name = serviceRequest.getName();
            propertyInfo.type = serviceRequest.getType();
            propertyInfo.setValue(serviceRequest.getValue());
            request.addProperty(propertyInfo);
        }
        return request;
    }

    @Override
    protected void onPostExecute(Object object) {
        // No callback fires for a null result. An ErrorMessageInfo goes to onServiceFailed, and
        // any other object, normally an Order, goes to onServiceSuccess with processId.
        if (object != null)
            if (object instanceof ErrorMessageInfo) {
                listener.onServiceFailed((ErrorMessageInfo)object);

            } else {
                listener.onServiceSuccess(object, processId);
            }
    }

}
