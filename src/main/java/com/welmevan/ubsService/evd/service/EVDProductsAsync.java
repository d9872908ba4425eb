/*
 * Fetches the product list through the getProductsList SOAP operation in the background and
 * delivers it to an IServiceListener. doInBackground reads a Context and an optional
 * ServiceRequest list, builds the endpoint from EVDSetting, rejects the call when offline and
 * hands off to callService. callService posts the request from createRequest, retries once on the
 * backup server if one is configured, and then sorts the reply. A single SoapObject reply becomes
 * an ErrorMessageInfo, and a vector becomes an ArrayList of Product after its leading status
 * element is checked. onPostExecute routes errors to onServiceFailed and the list to
 * onServiceSuccess together with processType.
 */
package com.welmevan.ubsService.evd.service;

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

public class EVDProductsAsync extends AsyncTask<Object, Void, Object> {

    public  static final String WSDL = "/evoucher/services/EVDOperation?WSDL";
    /**
     * Static and shared by all instances of this class; createWSDL rebuilds it at the start of
     * each run, and callService can switch it to https or to the backup host.
     */
    private static String WSDL_URL;
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    private static String WS_METHOD_NAME = "getProductsList";
    private IServiceListener listener;
    private Context context;
    /**
     * Handed back untouched to onServiceSuccess with the product list.
     */
    private int processType;
    /**
     * Stays empty unless doInBackground gets a second argument, in which case the request carries
     * no properties.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<>();

    public EVDProductsAsync(IServiceListener listener, int processType){
        this.listener = listener;
        this.processType = processType;
    }

    private void createWSDL(){

        EVDSetting setting = EVDSetting.getInstance(context);
        WSDL_URL = "http://" + setting.getServerIp()
                + ":" + setting.getPort() + WSDL;
    }

    @Override
    protected Object doInBackground(Object... params) {

        // params[0] must be a Context and params[1], if given, an ArrayList of ServiceRequest.
        // context is set first because createWSDL and the connectivity check both use it.
        context = (Context)params[0];
        if(params.length>1)
            requestList = (ArrayList<ServiceRequest>)params[1];

        createWSDL();
        // No network connection returns status 2 with the no-internet message, and no request is
        // built.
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

        // Seconds are converted to the milliseconds HttpTransportSE expects: 20 becomes 20000. A
        // stored 0 is caught just below, while other values pass unchecked.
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
        // The bound of 1 gives a single pass unless a failure resets i to -1. The increment then
        // makes it 0, so the backup server gets exactly one pass, since backuprunn is then false
        // and the next failure leaves i to reach 1 and exit.
        for(int i=0;i<1;i++){
            try {
                if (checkhttps){
                    // replaceFirst turns only the leading http: into https:, and the contains
                    // check skips URLs that already use https.
                    if (!WSDL_URL.contains("https:")) {
                        WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
                    }
                }
                HttpTransportSE httpTransport = new HttpTransportSE(WSDL_URL,
                        timeOut);
                httpTransport.debug=true;
                httpTransport.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);
                procc=true;
                // A success after a failed primary attempt drops the stored connection error, so
                // the code below parses the envelope instead of returning early.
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
                    // The rebuilt backup URL uses http, so the backup's own https flag decides
                    // whether the next pass converts it.
                    checkhttps=EVDSetting.getInstance(context).isBkhttps();
                    i=-1;
                    backuprunn=false;
                }
            }

            if(procc)
                break;
        }
        // Either the single attempt or both attempts failed at the transport level.
        if(response instanceof ErrorMessageInfo) {
            return (ErrorMessageInfo)response;
        }

        // Only a SoapObject body is parsed; a fault body or any other body returns the connection
        // error.
        if(envelope.bodyIn instanceof SoapObject) {
            // Default result, kept when the response is a SoapPrimitive or when getResponse throws
            // a SoapFault.
            ErrorMessageInfo messageInfo = new ErrorMessageInfo();
            messageInfo.setStatus("2");
            messageInfo.setMessage(context.getString(R.string.error_in_connect));
            response = messageInfo;
            try {
                // A SoapPrimitive body, or a SoapFault from getResponse, leaves response as a
                // connection error, so onPostExecute reports it to onServiceFailed.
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
                Log.d("TAG", soapFault.getMessage());
                soapFault.printStackTrace();
            }
        } else if (envelope.bodyIn instanceof SoapFault) {
            // A fault from the server is reported with the same status 2 connection message as a
            // transport failure.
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
     * A lone SoapObject is always treated as a server error: its status is copied into
     * messageInfo, and both go to Params.handleServerErrors.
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
     * The vector's first element is a status holder. A status other than 0 (compared ignoring
     * case) returns an ErrorMessageInfo; status 0 is removed from the envelope's own vector before
     * the products are read.
     */
    private  Object parseSOAPResponse(Vector response){

        Object message;
        ArrayList<Product> products = new ArrayList<>();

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

        // Each remaining element becomes a new Product added in server order, so an empty or
        // status-only vector yields an empty list, not an error. productId goes through
        // Integer.parseInt and must be a decimal int string; this call is outside the try block
        // below.
        for(SoapObject vector : ((Vector<SoapObject>)response) ){
            Product product = new Product();
            product.setProductId(Integer.parseInt(vector.getPrimitivePropertySafelyAsString("productId")));
            product.setProductLatinDesc(vector.getPrimitivePropertySafelyAsString("latinName"));
            product.setVendorId(vector.getPrimitivePropertySafelyAsString("vendorId"));

            //parameters for printing
            product.setTicketText1(vector.getPrimitivePropertySafelyAsString("ticketText1"));
            product.setTicketText2(vector.getPrimitivePropertySafelyAsString("ticketText2"));
            product.setTicketText3(vector.getPrimitivePropertySafelyAsString("ticketText3"));

            // An exception here stops filling the rest of this block for this product only; the
            // fields set before it, including the ticket texts above, are kept, and the product is
            // still added.
            try {
                product.setVendorLocalName(vector.getPrimitivePropertySafelyAsString("vendorLocalName"));
                product.setVendorLatinName(vector.getPrimitivePropertySafelyAsString("vendorLatinName"));
                product.setTicketText10(vector.getPrimitivePropertySafelyAsString("ticketText10"));
                product.setTicketText4(vector.getPrimitivePropertySafelyAsString("ticketText4"));
                product.setTicketText5(vector.getPrimitivePropertySafelyAsString("ticketText5"));
                product.setTicketText6(vector.getPrimitivePropertySafelyAsString("ticketText6"));
                product.setTicketText7(vector.getPrimitivePropertySafelyAsString("ticketText7"));
                product.setTicketText8(vector.getPrimitivePropertySafelyAsString("ticketText8"));
                product.setTicketText9(vector.getPrimitivePropertySafelyAsString("ticketText9"));
                product.setLogUrl(vector.getPrimitivePropertySafelyAsString("logoFile"));
                product.setPrinterLogUrl(vector.getPrimitivePropertySafelyAsString("printerLogoFile"));
                product.setVendorLogo(vector.getPrimitivePropertySafelyAsString("vendorLogoFile"));
                // hasDenomination is stored as the raw string from the server.
                product.setHasDenomination(vector.getPrimitivePropertySafelyAsString("hasDenomination"));
            }catch (Exception e){
                Log.d("Print Exception", e.getMessage());
            }

            products.add(product);
        }
        message = products;
        return message;
    }

    /**
     * Builds the request element under the same namespace and method name as the SOAP action, with
     * one PropertyInfo per ServiceRequest in list order.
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
     * Runs on the main thread once doInBackground returns; nothing is called for a null result.
     */
    protected void onPostExecute(Object response) {

        if (response!=null){
            if (response instanceof ErrorMessageInfo)
                listener.onServiceFailed((ErrorMessageInfo)response);
            else
                listener.onServiceSuccess(response,processType);
        }
    }
}
