/*
 * Calls the makeOrder SOAP operation in the background and hands the outcome to an
 * IServiceListener. doInBackground takes a Context and an optional list of ServiceRequest
 * parameters, builds the endpoint URL from EVDSetting, checks connectivity and then runs
 * callService. callService sends the envelope built by createRequest and retries once against a
 * backup server when one is configured. It turns the reply into either an ErrorMessageInfo or an
 * Order through one of the two parseSOAPResponse overloads. onPostExecute sends an
 * ErrorMessageInfo to onServiceFailed and anything else to onServiceSuccess with the processId
 * given to the constructor.
 */
package com.welmevan.ubsService.evd.service;

import android.content.Context;
import android.os.AsyncTask;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;

import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.Order;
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

public class EVDMakeOrderAsync extends AsyncTask<Object,Void,Object> {


    /**
     * Static, so one value is shared by every instance of this class; createWSDL resets it on each
     * run, and callService may rewrite it to https or to the backup server.
     */
    private static String WSDL_URL;
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    private static String WS_METHOD_NAME = "makeOrder";
    public  static final String WSDL = "/evoucher/services/EVDOperation?WSDL";
    private IServiceListener listener;
    private Context context;
    /**
     * Passed back unchanged to onServiceSuccess alongside the result.
     */
    private int processId;
    /**
     * Empty by default; when doInBackground gets no second argument, createRequest builds a
     * request with no properties.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<>();
    String TAG = EVDMakeOrderAsync.class.getSimpleName();

    public EVDMakeOrderAsync(IServiceListener listener ,int processId){
        this.listener = listener;
        this.processId = processId;
    }

    private void createWSDL(){

        EVDSetting setting = EVDSetting.getInstance(context);
        WSDL_URL = "http://" + setting.getServerIp()
                + ":" + setting.getPort() + WSDL;
    }

    @Override
    protected Object doInBackground(Object... params){

        // params[0] must be a Context and params[1], when present, an ArrayList of ServiceRequest,
        // or the casts fail; context must be set before createWSDL, which reads EVDSetting through
        // it.
        context = (Context) params[0];
        if(params.length>1)
            requestList = (ArrayList<ServiceRequest>) params[1];

        createWSDL();
        // When offline, returns status 2 with the no-internet message without touching the
        // network.
        if(!SystemOperation.isOnline(context)){
            ErrorMessageInfo messageInfo = new ErrorMessageInfo();
            messageInfo.setStatus("2");
            messageInfo.setMessage(context.getString(R.string.internet_not_available));
            return messageInfo;
        }
        return callService();

    }

    private Object callService(){
        Object response = null;
        SoapSerializationEnvelope envelope = new
                SoapSerializationEnvelope
                (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(createRequest());

        // The stored timeout is in seconds and HttpTransportSE takes milliseconds, so 30 becomes
        // 30000; a stored 0 gives 0 and is rejected just below.
        int timeOut = Setting.getInstance(context).getServiceTimeout() * 1000;
        if(timeOut==0){
            ErrorMessageInfo messageInfo = new ErrorMessageInfo();
            messageInfo.setStatus("2");
            messageInfo.setMessage(context.getString(R.string.valid_timeout));
            return messageInfo;
        }

        boolean backuprunn=true;
        boolean procc=false;
        boolean checkhttps=EVDSetting.getInstance(context).isHttps();
        // Runs one pass by default. A failure with a backup IP and port set makes i -1, so the
        // increment brings it back to 0 for a second pass, and backuprunn=false stops a third.
        // Trace: the primary fails at i=0, i goes to -1 and then 0, and the backup is tried; if
        // that fails too, i becomes 1 and the loop ends with the connection error in response.
        for(int i=0;i<1;i++){
            try {
                if (checkhttps){
                    if (!WSDL_URL.contains("https:")) {
                        WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
                    }
                }
                HttpTransportSE httpTransport = new HttpTransportSE(WSDL_URL,timeOut);
                httpTransport.debug=true;
                httpTransport.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);
                procc=true;
                // Clears the error stored by a failed primary attempt so that the backup's reply
                // is read from the envelope below.
                response = null;

            } catch (Exception e) {
                procc=false;
                ErrorMessageInfo messageInfo = new ErrorMessageInfo();
                messageInfo.setStatus("2");
                messageInfo.setMessage(context.getString(R.string.error_in_connect));
                response = messageInfo;

                // switch once to the backup server and retry
                if (backuprunn && i==0 && InputValidation.isNotEmptyString(EVDSetting.getInstance(context).getBkserverIp()) &&
                        InputValidation.isNotEmptyString(EVDSetting.getInstance(context).getBkport())){
                    WSDL_URL="http://"+EVDSetting.getInstance(context).getBkserverIp()
                           +":"+EVDSetting.getInstance(context).getBkport()+ WSDL;
                    // The backup URL was rebuilt with http, so its own https flag decides whether
                    // the next pass upgrades it.
                    checkhttps=EVDSetting.getInstance(context).isBkhttps();
                    i=-1;
                    backuprunn=false;
                }
            }

            if(procc)
                break;
        }

        // Reached when the only attempt failed, or when both the primary and the backup failed.
        if(response instanceof ErrorMessageInfo)
            return (ErrorMessageInfo)response;

        // After a successful call, bodyIn holds the parsed reply; only a SoapObject body goes on
        // to parsing, and the other two branches both return the connection error.
        if(envelope.bodyIn instanceof SoapObject) {
            // Preset as the fallback result, which each parsing path below replaces when it
            // succeeds.
            ErrorMessageInfo messageInfo = new ErrorMessageInfo();
            messageInfo.setStatus("2");
            messageInfo.setMessage(context.getString(R.string.error_in_connect));
            response = messageInfo;

            try {
                // A SoapPrimitive body, or a SoapFault thrown by getResponse, leaves response
                // as a connection error, so onPostExecute reports it to onServiceFailed.
                if (! (envelope.getResponse() instanceof SoapPrimitive)){
                    if (! (envelope.getResponse() instanceof Vector))
                        return parseSOAPResponse((SoapObject) envelope.getResponse());
                    else {
                        Vector soapResponse = (Vector) envelope.getResponse();
                        if(soapResponse!=null)
                            response = parseSOAPResponse(soapResponse);
                    }
                }
            } catch (SoapFault soapFault) {
                soapFault.printStackTrace();
            }
        } else if (envelope.bodyIn instanceof SoapFault) {

            // A server fault gets the same status 2 connection message as a transport failure.
            SoapFault fault = (SoapFault) envelope.bodyIn;
            ErrorMessageInfo messageInfo = new ErrorMessageInfo();
            messageInfo.setStatus("2");
            messageInfo.setMessage(context.getString(R.string.error_in_connect));
            return messageInfo;
        } else {

            ErrorMessageInfo messageInfo = new ErrorMessageInfo();
            messageInfo.setStatus("2");
            messageInfo.setMessage(context.getString(R.string.error_in_connect));
            return messageInfo;
        }
        return response;
    }

    /**
     * A single SoapObject reply is always turned into an ErrorMessageInfo carrying its status, and
     * the object goes to Params.handleServerErrors together with messageInfo.
     */
    private  Object parseSOAPResponse(SoapObject response){

        String status = response.getPrimitivePropertySafelyAsString("status");
        Object message;
        ErrorMessageInfo messageInfo = new ErrorMessageInfo();
        messageInfo.setStatus(status);
        Params.handleServerErrors(messageInfo,response, context, status);
        message = messageInfo;
        return message;
    }

    /**
     * Element 0 carries the call status: any value other than 0 (compared ignoring case) returns
     * an ErrorMessageInfo, while 0 is removed from the envelope's vector so that only data
     * elements remain.
     */
    private  Object parseSOAPResponse(Vector response){

        Object message = null;
        Order order = new Order();

        if(response.size()>0){
            SoapObject errorSoapObject = (SoapObject) response.get(0);
            String status = errorSoapObject.getPrimitivePropertySafelyAsString("status");
            if (!status.equalsIgnoreCase("0")) {
                ErrorMessageInfo messageInfo = new ErrorMessageInfo();
                messageInfo.setStatus(status);
                Params.handleServerErrors(messageInfo,errorSoapObject, context, status);
                message = messageInfo;
                return message;
            }
            else
                response.remove(0);
        }

        // Every element overwrites the same Order, so with several elements only the last one's
        // message, processId and status remain; a vector that was empty, or held only the status
        // element, returns an Order with nothing set.
        for(SoapObject vector : ((Vector<SoapObject>)response) ){

            order.setMessage(vector.getPrimitivePropertySafelyAsString("message"));
            order.setProcessId(vector.getPrimitivePropertySafelyAsString("processId"));
            order.setStatus(vector.getPrimitivePropertySafelyAsString("status"));
        }

        return order;
    }

    /**
     * Adds one property per ServiceRequest in list order, copying its name, type and value; the
     * element's namespace and name match the SOAP action used in callService.
     */
    public SoapObject createRequest() {
        SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);
        for(ServiceRequest requestProp:requestList){
            PropertyInfo property = new PropertyInfo();
            property.name = requestProp.getName();
            property.type = requestProp.getType();
            property.setValue(requestProp.getValue());
            request.addProperty(property);
        }

        return request;
    }

    /**
     * Runs on the main thread after doInBackground; a null result triggers neither callback.
     */
    protected void onPostExecute(Object response) {

        if (response!=null){
            if (response instanceof ErrorMessageInfo)
                listener.onServiceFailed((ErrorMessageInfo)response);
            else
                listener.onServiceSuccess(response,processId);
        }
    }
}
