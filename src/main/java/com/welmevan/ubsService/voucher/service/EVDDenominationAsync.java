/*
 * Fetches the list of EVD denominations from a SOAP web service on a background thread and hands
 * the outcome to an IServiceListener. doInBackground stores the Context and the request
 * parameters, builds the endpoint URL from EVDSetting, checks connectivity and then calls
 * callService. callService sends the request built by createRequest and retries once on the backup
 * server if the first call throws. The reply becomes either a list of Denomination objects or an
 * ErrorMessageInfo, and onPostExecute, back on the UI thread, routes that object to
 * onServiceSuccess or onServiceFailed.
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
import com.welmevan.ubsService.dataAccess.entity.Denomination;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.ServiceRequest;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.EVDSetting;

import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The result type is Object because doInBackground returns either an ArrayList of Denomination or
 * an ErrorMessageInfo, and onPostExecute tells them apart with instanceof.
 */
public class EVDDenominationAsync extends AsyncTask<Object, Void, Object> {
    /**
     * Path appended after host and port, both by createWSDL and by the backup-server branch of
     * callService.
     */
    public static final String WSDL = "/evoucher/services/EVDOperation?WSDL";
    private static final String TAG = EVDDenominationAsync.class.getSimpleName();
    private static String WS_METHOD_NAME = "getDenominationList";
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    /**
     * Full endpoint URL. It is static, so every instance of this class reads and writes the same
     * value, and callService may rewrite it to https or to the backup server during a call.
     */
    private static String WSDL_URL;
    /**
     * Passed back unchanged to onServiceSuccess so the listener can tell which request produced
     * the result.
     */
    private int processType;
    private IServiceListener listener;
    private Context context;
    /**
     * Parameters sent with the request; left empty, they yield a request with no properties.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<ServiceRequest>();

    public EVDDenominationAsync(IServiceListener listener ,int processType) {
        this.listener = listener;
        this.processType = processType;
    }

    /**
     * Must run after context is assigned, because the server address and port are read through it.
     * The scheme is always http here; callService switches it to https when the settings ask for
     * it.
     */
    private void createWSDL() {
        EVDSetting setting = EVDSetting.getInstance(context);
        WSDL_URL = "http://"+setting.getServerIp()+":"+setting.getPort()+WSDL;
    }

    @Override
    protected Object doInBackground(Object... args) {
        // Expects args[0] to be a Context and args[1] an ArrayList of ServiceRequest. The context
        // is set first because createWSDL and callService both depend on it.
        context = (Context) args[0];
        if(args[1] instanceof ArrayList<?>){
            requestList = (ArrayList<ServiceRequest>) args[1];
        }
        if(args.length>1){
            requestList = (ArrayList<ServiceRequest>) args[1];
        }
        createWSDL();
        // An offline device gets an error with local status "2" without any network attempt.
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
     * Every local failure comes back as an ErrorMessageInfo with status "2". A well-formed reply
     * comes back as whatever parseSOAPResponse builds from it.
     */
    private Object callService() {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapSerializationEnvelope.VER11);
        envelope.setOutputSoapObject(createRequest());

        // The setting is multiplied by 1000 to give milliseconds for HttpTransportSE, so 30
        // becomes 30000. A stored 0 stops the call before any connection is made.
        int timeout = Setting.getInstance(context).getServiceTimeout() * 1000;
        if (timeout == 0) {
            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(context.getString(R.string.valid_timeout));
            return errorMessageInfo;
        }

        boolean openssl = EVDSetting.getInstance(context).isHttps();
        boolean canUseBackup = true;
        Object result = new Object();
        // The body runs once by default. The catch branch sets i to -1 so the increment brings it
        // back to 0 and the loop runs exactly one more time against the backup server. Example:
        // the first call throws, i becomes -1 then 0; the second call throws, canUseBackup is now
        // false, and the loop ends with result holding the error.
        for (int i = 0; i < 1; i++) {

            try {
                // When HTTPS is configured, allowAllSSL is called and the scheme is upgraded in
                // place. The contains check keeps the replacement from touching a URL that is
                // already https.
                if (openssl) {
                    TrustManagerManipulator.allowAllSSL();
                    if (!WSDL_URL.contains("https:")) {
                        WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");

                    }
                }
                HttpTransportSE transport = new HttpTransportSE(WSDL_URL, timeout);
                transport.debug = true;
                transport.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);
                // Any non-error value marks success; the real reply stays in envelope.bodyIn and
                // is read after the loop.
                result = new Object();

                break;

            } catch (Exception eException) {
                ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
                errorMessageInfo.setStatus("2");
                errorMessageInfo.setMessage(context.getString(R.string.error_in_connect));
                result = errorMessageInfo;
                // switch once to the backup server and retry
                if (canUseBackup && i == 0 && InputValidation.isNotEmptyString(EVDSetting.getInstance(context).getBkserverIp())&&InputValidation.isNotEmptyString(EVDSetting.getInstance(context).getBkport())) {
                    WSDL_URL = "http://" + EVDSetting.getInstance(context).getBkserverIp() + ":"
                            + EVDSetting.getInstance(context).getBkport() + WSDL;
                    openssl = EVDSetting.getInstance(context).isBkhttps();
                    canUseBackup = false;
                    i = -1;
                }

            }

        }

        // A connection error from the loop takes priority over anything left in the envelope.
        if (result instanceof ErrorMessageInfo) {
            return (ErrorMessageInfo) result;
        } else if (envelope.bodyIn instanceof SoapObject) {
            try {
                // A primitive reply is not parsed and falls through to the generic connection
                // error below. A Vector goes to the list parser, and any other object is cast to
                // SoapObject for the single-object parser.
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
                // A fault raised by getResponse is only printed; control then falls through to the
                // generic error.
                e.printStackTrace();
            }

            ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus("2");
            errorMessageInfo.setMessage(context.getString(R.string.error_in_connect));
            return errorMessageInfo;
        } else if (envelope.bodyIn instanceof SoapFault) {
            // The server fault is not passed on; the listener sees the same generic connection
            // message as for other failures.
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
     * Always returns an ErrorMessageInfo carrying the server status, with its message filled in by
     * Params.handleServerErrors. Whether it counts as success is decided later, in onPostExecute,
     * from the message text.
     */
    private Object parseSOAPResponse(SoapObject so) {
        String status = so.getPrimitivePropertySafelyAsString("status");

             ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
            errorMessageInfo.setStatus(status);
            Params.handleServerErrors(errorMessageInfo,so,context,status);

            return errorMessageInfo;

    }
    /**
     * Treats element 0 as a status header. If it says "0", the header is removed and every
     * remaining element is read as a Denomination; any other status returns an error built from
     * that header. For [header 0, A, B] the result is a list of two denominations, and an empty
     * vector gives an empty list.
     */
    private Object parseSOAPResponse(Vector<SoapObject> so) {

        if(so.size()>0){
            SoapObject soapObject = so.get(0);
            String status = soapObject.getPrimitivePropertySafelyAsString("status");

            if (status.equalsIgnoreCase("0")) {
                so.remove(0);
            }else {
                ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
                errorMessageInfo.setStatus(status);
                Params.handleServerErrors(errorMessageInfo,soapObject,context,status);

                return errorMessageInfo;

            }

        }
            ArrayList<Denomination> arrayList= new ArrayList<>();
        for (SoapObject soapObject1 :so){
            // An element whose numeric fields fail to parse is logged and skipped, so the list can
            // be shorter than the reply.
            try {
                Denomination denomination = new Denomination();
                denomination.setProductId(Integer.parseInt(soapObject1.getPrimitivePropertySafelyAsString("productId")));
                denomination.setId(Integer.parseInt(soapObject1.getPrimitivePropertySafelyAsString("denominationId")));
                denomination.setValue(Double.parseDouble(soapObject1.getPrimitivePropertySafelyAsString("productValue")));
                denomination.setSellingPrice(Double.parseDouble(soapObject1.getPrimitivePropertySafelyAsString("sellingPrice")));
                denomination.setLogo(soapObject1.getPrimitivePropertySafelyAsString("logo"));

                arrayList.add(denomination);

            }catch (Exception eException){
                Log.d(TAG,"Denomination--->>"+eException);

            }
        }


        return arrayList;

    }


    /**
     * Copies each ServiceRequest into a PropertyInfo in list order, so the parameter order on the
     * wire matches requestList.
     */
    public SoapObject createRequest() {
        SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);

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
        // A null result triggers no listener callback.
        if (object != null)
            if (object  instanceof ErrorMessageInfo) {

                ErrorMessageInfo officeInfo1=(ErrorMessageInfo)object;

                // An ErrorMessageInfo whose message contains one of three success markers is
                // reported as success with an empty ArrayList; any other goes to onServiceFailed.
                if(!officeInfo1.getMessage().contains("success")&&!officeInfo1.getMessage().contains("Success")&&!officeInfo1.getMessage().contains("بنجاح"))
                {
                    listener.onServiceFailed(officeInfo1);
                }else {
                    ArrayList<ErrorMessageInfo> arrayList= new ArrayList<ErrorMessageInfo>();

                    listener.onServiceSuccess(arrayList, processType);
                }

            } else {
                // Non-error results, such as the denomination list, go straight to the listener
                // together with processType.
                listener.onServiceSuccess(object, processType);
            }
    }
}
