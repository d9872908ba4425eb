/*
 * Runs one makeSubdealerMerchantOrder SOAP call off the main thread and hands the outcome to an
 * IServiceListener. doInBackground takes a Context and an optional list of ServiceRequest entries,
 * builds the endpoint from VoucherSetting and checks connectivity. It then runs callService, which
 * sends the request built by createRequest to the main server and, after a transport failure, once
 * to the backup server. The reply is mapped through parseSOAPResponse into an Order or an
 * ErrorMessageInfo. onPostExecute routes ErrorMessageInfo to onServiceFailed and any other
 * non-null result to onServiceSuccess with the processId given at construction.
 */
package com.welmevan.ubsService.subDealer.service;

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

public class MakeSubdealerMerchantOrderAsync extends AsyncTask<Object, Void, Object> {
    public final static String WSDL = "/evoucher/services/evoucher?wsdl";
    /**
     * Static, so every task of this class shares one URL. createWSDL rebuilds it from the main
     * server settings at the start of each run, and callService may then switch its scheme to
     * https or point it at the backup server.
     */
    private static String WSDL_URL;
    /**
     * Passed back unchanged to onServiceSuccess so the caller can tell which request finished.
     */
    private int processId;

    private static String WS_NAMESPACE = "http://webServices.evoucher.example/";
    private static String WS_METHOD_NAME = "makeSubdealerMerchantOrder";
    /**
     * Starts empty, so a run given only a Context sends the method with no properties.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<ServiceRequest>();

    private Context context;

    private IServiceListener listener;

    public MakeSubdealerMerchantOrderAsync(IServiceListener listener, int processId) {
        this.listener = listener;
        this.processId = processId;
    }

    // generate WSDL of webService
    private void createWSDL() {
        VoucherSetting setting = VoucherSetting.getInstance(context);
        String host = setting.getServerIp();
        String port = setting.getPort();
        // The URL is the scheme, host, port and the fixed WSDL path, and it always starts as plain
        // http; callService rewrites the scheme when the https setting is on.
        WSDL_URL = "http://" + host + ":" + port + WSDL;
    }

    @Override
    protected Object doInBackground(Object... params) {

        // params[0] must be a Context. params[1], if present, must be an ArrayList of
        // ServiceRequest, or the cast fails.
        context = (Context) params[0];
        if (params.length > 1) {
            requestList = (ArrayList<ServiceRequest>) params[1];

        }
        createWSDL();
        // With no network, nothing is built or sent, and the listener receives an ErrorMessageInfo
        // with status 2 and the internet_not_available message.
        boolean onLine = SystemOperation.isOnline(context);
        if (!onLine) {
            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(
                    context.getString(R.string.internet_not_available));
            return errorMessageInfo;
        } else
            return callService();
    }

    // Initial to call WebService and retrieving data from the server
    private Object callService() {
        // service call initialize
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(createRequest());
        // The setting is multiplied by 1000 to give HttpTransportSE its timeout, so 30 becomes
        // 30000. A configured 0 ends the call here with status 2 and the valid_timeout message.
        int timeOut = 1000 * (Setting.getInstance(context).getServiceTimeout());
        if (timeOut == 0) {
            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(
                    context.getString(R.string.valid_timeout));
            return errorMessageInfo;

        }

        boolean https = VoucherSetting.getInstance(context).isHttps();
        int numberOfTry = 1;
        Object result = new Object();
        // The loop starts with one attempt. The catch block can raise numberOfTry to 2 and reset i
        // to 0; the loop's i++ then makes i 1, so exactly one more attempt runs, against the
        // backup. A success replaces result with a plain Object and breaks, so only a failed final
        // attempt leaves an ErrorMessageInfo in result.
        for (int i = 0; i < numberOfTry; i++) {
            try {
                // https
                if (https) {
                    // Called before every https attempt. The URL's scheme is rewritten once, from
                    // http: to https:, and a URL that already contains https: is left alone.
                    TrustManagerManipulator.allowAllSSL();
                    if (!WSDL_URL.contains("https:"))
                        WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
                }
                HttpTransportSE httpTransportSE = new HttpTransportSE(WSDL_URL, timeOut);
                httpTransportSE.debug = true;
                httpTransportSE.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);
                result = new Object();
                break;
            } catch (Exception e) {
                ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
                result = errorMessageInfo;
                errorMessageInfo.setStatus("2");
                errorMessageInfo.setMessage(
                        context.getString(R.string.error_in_connect));


                // on the first failure, switch to the backup server and try once more
                if (numberOfTry == 1 && i == 0) {
                    if (InputValidation.isNotEmptyString(
                            VoucherSetting.getInstance(context).getBkserverIp())
                            && InputValidation.isNotEmptyString(
                            VoucherSetting.getInstance(context).getBkport())) {
                        String hostBk =
                                VoucherSetting.getInstance(context).getBkserverIp();
                        String portBk =
                                VoucherSetting.getInstance(context).getBkport();

                        // The backup URL starts as http and takes the backup's own https flag,
                        // which the retry then applies.
                        WSDL_URL = "http://" + hostBk + ":" + portBk + WSDL;
                        https = VoucherSetting.getInstance(context).isBkhttps();
                        numberOfTry = 2;
                        i = 0;
                    }
                }


            }
        }
        // After a connection failure the envelope holds no reply, so parsing is skipped entirely.
        if (result instanceof ErrorMessageInfo)
            return (ErrorMessageInfo) result;
        // retrieve response of the server
        if (envelope.bodyIn instanceof SoapObject) {
            Object soapObject = null;
            try {
                // A primitive response, or a SoapFault thrown by getResponse, leaves soapObject
                // null and falls through to the status 2 error below. A Vector response is a list
                // of SoapObjects and is handled by the Vector overload.
                if (!(envelope.getResponse() instanceof SoapPrimitive)) {
                    if (!(envelope.getResponse() instanceof Vector)) {
                        soapObject = (SoapObject) envelope.getResponse();
                        return parseSOAPResponse((SoapObject) soapObject);
                    } else {
                        Vector v = (Vector) envelope.getResponse();
                        if (v != null)
                            soapObject = parseSOAPResponse(v);
                    }
                }
            } catch (SoapFault soapFault) {
                soapFault.printStackTrace();
            }
            if (soapObject == null) {
                ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
                errorMessageInfo.setStatus("2");
                errorMessageInfo.setMessage(
                        context.getString(R.string.error_in_connect));
                return errorMessageInfo;
            }
            return soapObject;

        } else if (envelope.bodyIn instanceof SoapFault) {
            SoapFault soapFault = (SoapFault) envelope.bodyIn;

            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(
                    context.getString(R.string.error_in_connect));
            return errorMessageInfo;

        } else {
            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(
                    context.getString(R.string.error_in_connect));
            return errorMessageInfo;

        }
    }

    // parsing of the server response
    private Object parseSOAPResponse(SoapObject soapObject) {
        // Status 0 and status 20 both count as success and yield an Order carrying the server's
        // message and processId. Any other status becomes an ErrorMessageInfo that
        // Params.handleServerErrors fills from the reply.
        String status = soapObject.getPrimitivePropertySafelyAsString("status");
        if (status.equalsIgnoreCase("0") ||
                status.equalsIgnoreCase("20")) {

            Order response = new Order();
            response.setMessage(
                    soapObject.getPrimitivePropertySafelyAsString("message"));
            response.setProcessId(
                    soapObject.getPrimitivePropertySafelyAsString("processId"));
            response.setStatus(status);
            return response;
        } else {
            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus(status);
            Params.handleServerErrors(errorMessageInfo, soapObject,
                    context, status);

            return errorMessageInfo;

        }
    }

    /**
     * The first element carries the overall status. On failure it becomes the error; on 0 or 20 it
     * is removed from the vector, so only data rows remain. Each data row overwrites the same
     * Order, so for rows A then B the result holds B's fields. An empty vector, or one holding
     * only the status row, yields an Order with nothing set.
     */
    private Object parseSOAPResponse(Vector v) {
        if (v.size() > 0) {
            SoapObject soapObject = (SoapObject) v.get(0);
            String status = soapObject.getPrimitivePropertySafelyAsString("status");
            if (!status.equalsIgnoreCase("0") &&
                    !status.equalsIgnoreCase("20")) {
                ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
                errorMessageInfo.setStatus(status);
                Params.handleServerErrors(errorMessageInfo, soapObject,
                        context, status);

                return errorMessageInfo;
            } else {
                v.remove(0);
            }
        }

        Order response = new Order();
        for (SoapObject so : (Vector<SoapObject>) v) {
            response.setMessage(
                    so.getPrimitivePropertySafelyAsString("message"));
            response.setProcessId(
                    so.getPrimitivePropertySafelyAsString("processId"));
            response.setStatus(
                    so.getPrimitivePropertySafelyAsString("status"));

        }
        return response;
    }

    // creation of the webService Request
    public SoapObject createRequest() {
        SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);
        for (ServiceRequest sr : requestList) {
            PropertyInfo unp = new PropertyInfo();
            unp.setName(sr.getName());
            unp.setType(sr.getType());
            unp.setValue(sr.getValue());
            request.addProperty(unp);
        }
        return request;
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result reaches neither listener method.
        if (result != null) {
            if (result instanceof ErrorMessageInfo) {
                listener.onServiceFailed((ErrorMessageInfo) result);
            } else
                listener.onServiceSuccess(result, processId);
        }
    }
}
