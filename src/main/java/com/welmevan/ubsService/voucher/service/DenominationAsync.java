/*
 * Fetches the denomination list from the voucher settings SOAP service on a background thread and
 * hands the result to an IServiceListener. doInBackground takes a Context and an optional
 * ServiceRequest list, builds the endpoint URL from VoucherSetting and checks connectivity.
 * callService then sends the request built by createRequest and falls back once to a backup server
 * if the call throws. The reply becomes either a list of Denomination objects or an
 * ErrorMessageInfo, and onPostExecute passes it on the main thread to onServiceSuccess or
 * onServiceFailed.
 */
package com.welmevan.ubsService.voucher.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;

import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.Denomination;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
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

public class DenominationAsync extends AsyncTask<Object, Void, Object>
{

    private static final String TAG = "DenominationAsync";
    private IServiceListener listener;
    /**
     * The SOAP action sent to the server is this method name appended to WS_NAMESPACE.
     */
    private static String WS_METHOD_NAME = "getDenominationList";
    public static final String WSDL = "/evoucher/services/setting?wsdl";
    /**
     * Static, so one URL is shared by every instance of this class; createWSDL rebuilds it from
     * the primary server on each run, and callService may rewrite it to https or to the backup
     * server.
     */
    private static String WSDL_URL;
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    /**
     * Stays empty when execute gets only a Context, and the request is then sent with no
     * properties.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<ServiceRequest>();

    /**
     * Returned unchanged to onServiceSuccess so the listener can match the result to the request
     * that caused it.
     */
    private int processType;
    private Context context;

    public DenominationAsync(IServiceListener listener, int processType)
    {
        this.listener = listener;
        this.processType = processType;
    }

    /**
     * Always builds an http URL; callService switches the scheme later when the server setting
     * asks for https.
     */
    private void createWSDL()
    {
        VoucherSetting setting = VoucherSetting.getInstance(context);
        WSDL_URL = "http://" + setting.getServerIp() + ":" + setting.getPort() + WSDL;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // params[0] must be a Context; params[1], when present, is used as the ServiceRequest
        // list.
        context = (Context) params[0];
        if (params.length > 1 && params[1] instanceof ArrayList)
            requestList = (ArrayList<ServiceRequest>) params[1];
        if (params.length > 1)
            requestList = (ArrayList<ServiceRequest>) params[1];
        // create WSDL string
        createWSDL();
        // Connectivity is checked before any SOAP work, giving status "2" with the not-available
        // message when offline.
        if (!SystemOperation.isOnline(context))
        {
            ErrorMessageInfo error = new ErrorMessageInfo();
            error.setStatus("2");
            error.setMessage(context.getString(R.string.internet_not_available));
            return error;
        } else
        {
            return callService();
        }
    }

    /**
     * Returns an ErrorMessageInfo on every failure path, otherwise whatever the matching
     * parseSOAPResponse overload returns.
     */
    private Object callService()
    {
        // The envelope is built once and reused if the backup server is tried, so both servers
        // receive the same request body.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(createRequest());
        // get timeout in second and convert it to millisecond
        int timeout = Setting.getInstance(context).getServiceTimeout() * 1000;
        // check timeout from setting
        if (timeout == 0)
        {
            // if timeout not valid return error
            ErrorMessageInfo error = new ErrorMessageInfo();
            error.setStatus("2");
            error.setMessage(context.getString(R.string.valid_timeout));
            return error;
        } else
        {
            boolean retry = true;

            // The primary server's https flag applies first; the backup's flag replaces it if the
            // loop switches servers.
            boolean isHttps = VoucherSetting.getInstance(context).isHttps();
            Object response = new Object();
            int retryCount = 0;
            // With a backup configured this runs at most twice: the first failure switches to the
            // backup without counting, and a second failure raises retryCount to 1 and ends the
            // loop. Without a backup, one failure ends it.
            while (retryCount < 1)
            {
                try
                {
                    if (isHttps)
                    {
                        // Only the first "http:" is replaced, and a URL already holding "https:"
                        // is left as it is.
                        if (!(WSDL_URL.contains("https:")))
                            WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
                    }

                    // The timeout is in milliseconds, so a 30 second setting arrives here as
                    // 30000.
                    HttpTransportSE transportSE = new HttpTransportSE(WSDL_URL, timeout);

                    transportSE.debug = true;
                    transportSE.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);

                    // A plain Object marks success; the actual reply is read from envelope after
                    // the loop.
                    response = new Object();

                    break;
                } catch (Exception e)
                {
                    ErrorMessageInfo info = new ErrorMessageInfo();
                    response = info;
                    info.setStatus("2");
                    info.setMessage(context.getString(R.string.error_in_connect));
                    // on first failure switch once to the backup server
                    if (retry && retryCount == 0)
                        if ((InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkserverIp())) && (InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkport())))
                        {
                            // The backup URL is rebuilt with http and is upgraded at the top of
                            // the next pass if the backup https flag is set.
                            WSDL_URL = "http://" + VoucherSetting.getInstance(context).getBkserverIp() + ":" + VoucherSetting.getInstance(context).getBkport() + WSDL;
                            isHttps = VoucherSetting.getInstance(context).isBkhttps();
                            retry = false;
                            // Left at 0 so the loop runs again; because retry is now false, the
                            // next failure skips this branch and increments the count.
                            retryCount = 0;
                            continue;
                        }
                    retryCount++;
                }
            }
            if (response instanceof ErrorMessageInfo)
            {
                return (ErrorMessageInfo) response;
            }
            // bodyIn holds the parsed body; getResponse then gives a primitive, a Vector of
            // objects or a single object.
            if (envelope.bodyIn instanceof SoapObject)
            {
                SoapObject object = null;
                try
                {
                    // A primitive reply, a null vector or a SoapFault thrown by getResponse all
                    // fall through to the generic connection error after this block.
                    if (envelope.getResponse() instanceof SoapPrimitive)
                    {
                        // primitive responses fall through to the connection error below
                    } else if (envelope.getResponse() instanceof Vector<?>)
                    {
                        Vector<SoapObject> soapObjects = (Vector<SoapObject>) envelope.getResponse();
                        if (soapObjects != null)
                        {
                            return parseSOAPResponse(soapObjects);
                        }

                    } else
                    {
                        // A single object is read only for its status, so this path yields an
                        // ErrorMessageInfo.
                        object = (SoapObject) envelope.getResponse();
                        return parseSOAPResponse(object);
                    }
                } catch (SoapFault e)
                {
                    e.printStackTrace();
                }
            } else if (envelope.bodyIn instanceof SoapFault)
            {
                SoapFault fault = (SoapFault) envelope.bodyIn;
                ErrorMessageInfo error = new ErrorMessageInfo();
                error.setStatus("2");
                error.setMessage(context.getString(R.string.error_in_connect));
                return error;
            } else
            {
                ErrorMessageInfo error = new ErrorMessageInfo();
                error.setStatus("2");
                error.setMessage(context.getString(R.string.error_in_connect));
                return error;
            }
        }
        ErrorMessageInfo error = new ErrorMessageInfo();
        error.setStatus("2");
        error.setMessage(context.getString(R.string.error_in_connect));
        return error;
    }

    /**
     * Only the status is read here, and Params.handleServerErrors fills the rest of the error from
     * the object; onPostExecute may still treat the result as success if the message text says so.
     */
    private Object parseSOAPResponse(SoapObject object)
    {
        String s = object.getPrimitivePropertySafelyAsString("status");
        ErrorMessageInfo info = new ErrorMessageInfo();
        info.setStatus(s);
        Params.handleServerErrors(info, object, context, s);

        return info;
    }

    /**
     * The first element is a status header. For example, [status "0", d1, d2] loses the header and
     * gives two Denominations, while a non-"0" status returns an error at once. An empty vector
     * gives an empty list.
     */
    private Object parseSOAPResponse(Vector<SoapObject> soapObjects)
    {
        if (soapObjects.size() > 0)
        {
            SoapObject firstObject = soapObjects.get(0);
            String obj_status_str = firstObject.getPrimitivePropertySafelyAsString("status");
            if (!obj_status_str.equalsIgnoreCase("0"))
            {
                ErrorMessageInfo info = new ErrorMessageInfo();
                info.setStatus(obj_status_str);
                Params.handleServerErrors(info, firstObject, context, obj_status_str);

                return info;
            }
            // Removing the header keeps it from being parsed as a denomination in the loop below.
            soapObjects.remove(0);
        }
        Denomination denomination;
        ArrayList<Object> list = new ArrayList<Object>();
        for (SoapObject object : soapObjects)
        {
            // A field that fails to parse is logged and that item is skipped, so the list can be
            // shorter than the reply.
            try
            {
                denomination = new Denomination();
                denomination.setProductId(Integer.parseInt(object.getPrimitivePropertySafelyAsString("productId")));
                denomination.setId(Integer.parseInt(object.getPrimitivePropertySafelyAsString("denominationId")));
                denomination.setValue(Double.parseDouble((object.getPrimitivePropertySafelyAsString("productValue"))));
                denomination.setSellingPrice(Double.parseDouble(object.getPrimitivePropertySafelyAsString("sellingPrice")));
                denomination.setLogo(object.getPrimitivePropertySafelyAsString("logo"));
                list.add(denomination);
            } catch (Exception e)
            {
                Log.d(TAG, "Denomination--->>" + e);
            }
        }
        return list;
    }

    /**
     * Each ServiceRequest becomes one SOAP property with its name, type and value, in list order.
     */
    public SoapObject createRequest()
    {
        SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);
        for (ServiceRequest param : requestList)
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.name = param.getName();
            propertyInfo.type = param.getType();
            propertyInfo.setValue(param.getValue());
            request.addProperty(propertyInfo);
        }
        return request;
    }

    @Override
    protected void onPostExecute(Object results)
    {
        // A null result produces no callback at all.
        if (results != null)
        {
            if (results instanceof ErrorMessageInfo)
            {
                ErrorMessageInfo info = (ErrorMessageInfo) results;
                // An ErrorMessageInfo whose message holds one of these three success markers
                // counts as success.
                if (info.getMessage().contains("success") || info.getMessage().contains("Success") || info.getMessage().contains("بنجاح"))
                {
                    // The success callback gets an empty list here, since no denominations were
                    // parsed.
                    listener.onServiceSuccess(new ArrayList<Object>(), processType);
                } else
                {
                    listener.onServiceFailed(info);
                }
            } else
            {
                listener.onServiceSuccess(results, processType);
            }

        }
    }
}
