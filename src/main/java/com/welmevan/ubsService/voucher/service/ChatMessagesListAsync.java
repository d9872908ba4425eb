/*
 * Fetches a terminal's chat messages through a SOAP call on a background thread and reports them
 * to an IServiceListener. doInBackground stores the Context and any request parameters, builds the
 * URL from VoucherSetting, and calls callService only when the device is online. callService sends
 * the envelope from createRequest to the main server and, if configured, to a backup server once,
 * then parses the reply. A successful list reply becomes a list of Message objects, and failures
 * become an ErrorMessageInfo. onPostExecute picks the listener callback based on that type.
 */
package com.welmevan.ubsService.voucher.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.TrustManagerManipulator;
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

public class ChatMessagesListAsync extends AsyncTask<Object, Void, Object> {
    private static final String TAG = ChatMessagesListAsync.class.getSimpleName();
    /**
     * Targets the evoucher service rather than the setting service; the backup URL in callService
     * repeats this path as a literal.
     */
    private static final String WSDL = "/evoucher/services/evoucher?wsdl";
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    private static String WS_METHOD_NAME = "getTerminalChatMessages";

    private Context context;
    /**
     * Static and shared by all instances of this class; it is reset by createWSDL on every run and
     * may be rewritten by callService for https or the backup server.
     */
    private static String WSDL_URL;
    private IServiceListener listener;
    private int processId;
    /**
     * Replaced only when execute receives a second argument.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<>();

    public ChatMessagesListAsync(IServiceListener listener, int processId) {

        this.listener = listener;
        this.processId = processId;
    }

    private void createWSDL() {
        VoucherSetting setting = VoucherSetting.getInstance(context);
        WSDL_URL = "http://" + setting.getServerIp() + ":" + setting.getPort() + WSDL;
    }

    @Override
    protected Object doInBackground(Object... params) {

        // The first argument must be a Context; a second, if present, must be the ArrayList of
        // ServiceRequest.
        context = (Context) params[0];
        if (params.length > 1) requestList = (ArrayList<ServiceRequest>) params[1];
        createWSDL();
        if (SystemOperation.isOnline(context)) {
            return callService();
        }

        ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
        errorMessageInfo.setStatus("2");
        errorMessageInfo.setMessage(context.getString(R.string.internet_not_available));
        return errorMessageInfo;
    }


    private Object callService() {
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = createRequest();
        soapEnvelope.setOutputSoapObject(request);
        // Converts the seconds setting to milliseconds, so 20 becomes 20000. A value of 0 stops
        // the call with a valid_timeout error.
        int timeOut = Setting.getInstance(context).getServiceTimeout() * 1000;
        if (timeOut == 0) {
            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(context.getString(R.string.valid_timeout));
            return errorMessageInfo;

        }

        boolean isHTTPS = VoucherSetting.getInstance(context).isHttps();
        Object res = new Object();

        boolean mainUrl = true;
        // One attempt per server; the catch block below resets the counter at most once to give
        // the backup its attempt.
        for (int countTry = 0; countTry < 1; countTry++) {
            try {
                if (isHTTPS) {
                    TrustManagerManipulator.allowAllSSL();
                    // Rewrites only the first "http:", and only when the URL is not already https.
                    if (!WSDL_URL.contains("https:")) {
                        WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
                    }
                }
                HttpTransportSE httpTransport = new HttpTransportSE(WSDL_URL, timeOut);
                httpTransport.debug = true;
                httpTransport.call(WS_NAMESPACE + WS_METHOD_NAME, soapEnvelope);
                // Clears any error stored by a failed main-server attempt, so a backup success is
                // treated as success.
                res = new Object();
                break;
            } catch (Exception e) {

                // Kept as the result unless a backup attempt later succeeds.
                ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
                errorMessageInfo.setStatus("2");
                errorMessageInfo.setMessage(context.getString(R.string.error_in_connect));
                res = errorMessageInfo;
                // Needs both a backup IP and a backup port; mainUrl then turns false, so the
                // backup can fail only once before the loop ends.
                if (mainUrl && countTry == 0 &&
                        InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkserverIp()) &&
                        InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkport())) {

                    // Starts as plain http; the backup https flag read next may turn it into https
                    // on the next pass.
                    WSDL_URL = "http://" + VoucherSetting.getInstance(context).getBkserverIp() + ":" + VoucherSetting.getInstance(context).getBkport() +
                            "/evoucher/services/evoucher?wsdl";
                    isHTTPS = VoucherSetting.getInstance(context).isBkhttps();
                    // the loop increment brings this back to 0, so the backup server gets one try
                    countTry = -1;
                    mainUrl = false;
                }


            }
        }
        if (res instanceof ErrorMessageInfo) {
            return ((ErrorMessageInfo) res);
        } else {


            // handle body of response
            ErrorMessageInfo connectError = new ErrorMessageInfo();
            connectError.setStatus("2");
            connectError.setMessage(context.getString(R.string.error_in_connect));
            Object object = connectError;

            SoapObject soapResponse = null;
            // Only a SoapObject body is parsed; a SoapFault or any other body returns a connection
            // error.
            if (soapEnvelope.bodyIn instanceof SoapObject) {
                try {
                    // A primitive reply carries no status or rows, so it is reported as a
                    // connection error.
                    if (soapEnvelope.getResponse() instanceof SoapPrimitive) {

                        return connectError;
                    } else {
                        if (soapEnvelope.getResponse() instanceof Vector) {
                            Vector<SoapObject> list = (Vector<SoapObject>) soapEnvelope.getResponse();
                            if (list != null) {
                                object = parseSOAPResponse(list);
                            }
                        } else {

                            soapResponse = (SoapObject) soapEnvelope.getResponse();
                            object = parseSOAPResponse(soapResponse);
                        }
                    }


                } catch (SoapFault e) {
                    // On a fault from getResponse, the connectError assigned above is returned.
                    e.printStackTrace();
                }
            } else if (soapEnvelope.bodyIn instanceof SoapFault) {
                SoapFault soapFault = (SoapFault) soapEnvelope.bodyIn;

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
            return object;
        }
    }

    /**
     * Always returns an ErrorMessageInfo, after logging it and passing it with the reply to
     * Params.handleServerErrors. A single-object reply therefore reaches onServiceFailed whatever
     * its status.
     */
    private Object parseSOAPResponse(SoapObject object) {
        String status = object.getPrimitivePropertySafelyAsString("status");
        ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
        errorMessageInfo.setStatus(status);
        Log.d(TAG, "bean----------->" + errorMessageInfo);
        Params.handleServerErrors(errorMessageInfo, object, context, status);
        return errorMessageInfo;
    }

    /**
     * Element 0 holds the status. A status other than "0" returns an error, while "0" drops that
     * element before the rows are read. An empty list returns an empty message list.
     */
    private Object parseSOAPResponse(Vector<SoapObject> list) {
        if (list.size() > 0) {
            SoapObject soapObject = (SoapObject) list.get(0);
            String status = soapObject.getPrimitivePropertySafelyAsString("status");
            if (!status.equalsIgnoreCase("0")) {
                ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
                errorMessageInfo.setStatus(status);

                Params.handleServerErrors(errorMessageInfo, soapObject, context, status);
                return errorMessageInfo;
            } else {
                list.remove(0);
            }

        }
        ArrayList<Message> messageList = new ArrayList<>();
        // Builds one Message per remaining row, in reply order.
        for (SoapObject o : list) {
            Message message = new Message();
            message.setMessage(o.getPrimitivePropertySafelyAsString("messageBody"));
            message.setMessageId(Integer.parseInt(o.getPrimitivePropertySafelyAsString("messageId")));
            try {
                // A date that does not parse is only logged, and the Message keeps whatever date
                // it already had.
                message.setDate(Long.parseLong(o.getPrimitivePropertySafelyAsString("transactionDate")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // True only when messageType is exactly "1"; values such as "0" or "2" give false.
            message.setMessageType((o.getPrimitivePropertySafelyAsString("messageType")).equals("1") ? true : false);
            messageList.add(message);
        }
        return messageList;
    }

    /**
     * Each ServiceRequest becomes one property, in list order, named and typed from that entry.
     * With no parameters, the request carries none.
     */
    public SoapObject createRequest() {
        SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);
        for (ServiceRequest param : requestList) {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.name = param.getName();
            propertyInfo.type = param.getType();
            propertyInfo.setValue(param.getValue());
            request.addProperty(propertyInfo);
        }
        return request;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread. A null result is ignored, an ErrorMessageInfo goes to
        // onServiceFailed, and a message list goes to onServiceSuccess with processId.
        if (o != null) {
            if (o instanceof ErrorMessageInfo) {
                listener.onServiceFailed((ErrorMessageInfo) o);
            } else {
                listener.onServiceSuccess(o, processId);
            }
        }
    }
}
