/*
 * Downloads terminal vouchers from the evoucher SOAP service on a background thread and reports
 * them to an IServiceListener. doInBackground reads a Context and an optional ServiceRequest list,
 * builds the endpoint from VoucherSetting and checks connectivity before calling callService. That
 * method sends the request from createRequest, switching once to a backup server if the call
 * throws, and turns the reply into a list of Voucher objects or an ErrorMessageInfo. onPostExecute
 * then calls onServiceFailed for any ErrorMessageInfo and onServiceSuccess for anything else.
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
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.ServiceRequest;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.Voucher;
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DownloadAsync extends AsyncTask<Object, Void, Object>
{

    private IServiceListener listener;
    private static String WS_METHOD_NAME = "downloadTerminalVouchers";
    /**
     * Joined to the server address by createWSDL and by the backup branch in callService.
     */
    public static final String WSDL = "/evoucher/services/evoucher?wsdl";
    private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    /**
     * Static and shared across instances; each run resets it to the primary server before any
     * rewrite.
     */
    private static String WSDL_URL;
    /**
     * Sent as the request's properties; it stays empty if only a Context is passed to execute.
     */
    private ArrayList<ServiceRequest> requestList = new ArrayList<>();
    /**
     * Handed back to onServiceSuccess so the listener knows which call produced the vouchers.
     */
    private int processId;
    private Context context;

    public DownloadAsync(IServiceListener listener, int processId)
    {
        this.listener = listener;
        this.processId = processId;
    }

    private void createWSDL()
    {

        VoucherSetting setting = VoucherSetting.getInstance(context);
        // The URL starts as http; callService upgrades it when https is configured.
        WSDL_URL = "http://" + setting.getServerIp() + ":" + setting.getPort() + WSDL;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // params[0] must be a Context; a second element is used as the list of request parameters.
        context = (Context) params[0];
        if (params.length > 1)
            requestList = (ArrayList<ServiceRequest>) params[1];
        // create WSDL string
        createWSDL();

        // Offline devices get status "2" and the internet-not-available message without any
        // network attempt.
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
     * Every failure path returns an ErrorMessageInfo; a successful reply is handed to one of the
     * parseSOAPResponse overloads.
     */
    private Object callService()
    {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // One envelope serves both attempts, so the backup receives the same parameters as the
        // primary.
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
            // Allows only one switch to the backup server per call.
            boolean retry = true;

            boolean isHttps = VoucherSetting.getInstance(context).isHttps();
            Object response = new Object();
            int retryCount = 0;
            // The primary is tried once; on failure the backup is tried once if its address and
            // port are set, and the next failure sets retryCount to 1 and stops the loop.
            while (retryCount < 1)
            {
                try
                {
                    if (isHttps)
                    {
                        // A URL that already contains "https:" is kept as is; otherwise only the
                        // first "http:" is changed.
                        if (!(WSDL_URL.contains("https:")))
                            WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
                    }

                    HttpTransportSE transportSE = new HttpTransportSE(WSDL_URL, timeout);

                    transportSE.debug = true;
                    transportSE.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);

                    // Marks success with a plain Object; the body is read from envelope after the
                    // loop.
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
                            // The backup URL also starts with http and is upgraded on the next
                            // pass when its own https flag is set.
                            WSDL_URL = "http://" + VoucherSetting.getInstance(context).getBkserverIp() + ":" + VoucherSetting.getInstance(context).getBkport() + WSDL;
                            isHttps = VoucherSetting.getInstance(context).isBkhttps();
                            retry = false;
                            // Kept at 0 so the loop repeats for the backup attempt instead of
                            // ending.
                            retryCount = 0;
                            continue;
                        }
                    retryCount++;
                }
            }

            // An exception on the final attempt leaves an ErrorMessageInfo here, which is returned
            // as it is.
            if (response instanceof ErrorMessageInfo)
            {
                return (ErrorMessageInfo) response;
            } else if (envelope.bodyIn instanceof SoapObject)
            {
                SoapObject object = null;
                try
                {
                    // A primitive reply, a null vector or a SoapFault thrown by getResponse all
                    // end at the generic connection error below.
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
                        // A lone object carries only a status, so it becomes an ErrorMessageInfo.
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
     * Reads only the status and lets Params.handleServerErrors fill in the message, so this
     * overload returns an ErrorMessageInfo.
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
     * The first element is a status header; only "0" lets the rest be read. For example, [status
     * "0", v1, v2] gives two vouchers, while [status "3"] returns an error. An empty vector gives
     * an empty list.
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
            // Dropping the header stops the loop from parsing it as a voucher.
            soapObjects.remove(0);
        }
        Voucher voucher;
        ArrayList<Object> list = new ArrayList<>();
        // This loop has no catch of its own, so a field that fails to parse throws out of this
        // method instead of skipping the item.
        for (SoapObject object : soapObjects)
        {
            voucher = new Voucher();
            voucher.setProductId(Integer.parseInt(object.getPrimitivePropertySafelyAsString("productId")));
            voucher.setProductValue(Double.parseDouble(object.getPrimitivePropertySafelyAsString("productValue")));
            String expireDate = object.getPrimitivePropertySafelyAsString("voucherExpieredDate");
            // expire date comes as MMYY
            if (InputValidation.isNotEmptyString(expireDate))
            {
                // Only a four-character MMYY value sets a date; any other length leaves the expire
                // date unset.
                if (expireDate.length() == 4)
                {
                    Calendar calendar = Calendar.getInstance();
                    // The last two characters get a "20" prefix, so "1130" gives year 2030.
                    calendar.set(Calendar.YEAR, Integer.valueOf("20" + expireDate.substring(2)));
                    // Calendar months start at 0, so "11" becomes index 10; the day is then set to
                    // 1, and the time of day stays at the current time.
                    calendar.set(Calendar.MONTH, (Integer.valueOf(expireDate.substring(0, 2))) - 1);
                    calendar.set(Calendar.DATE, 1);
                    voucher.setExpireDate(calendar.getTime());
                }
            }
            voucher.setPin1(object.getPrimitivePropertySafelyAsString("voucherPin1"));
            voucher.setPin2(object.getPrimitivePropertySafelyAsString("voucherPin2"));
            voucher.setSerial(object.getPrimitivePropertySafelyAsString("voucherSerialNo"));
            voucher.setEncryptionKey(object.getPrimitivePropertySafelyAsString("encryptionKey"));
            // Every downloaded voucher gets status 4, whatever the server sent.
            voucher.setStatus(4);
            // The value is parsed as a long and used as milliseconds since the epoch by the Date
            // constructor.
            voucher.setTransDate(new Date(Long.parseLong(object.getPrimitivePropertySafelyAsString("voucherTransDateHHMISS"))));
            list.add(voucher);
            Log.d("Download Async", "downlowded bean--:    " + voucher);
        }
        return list;
    }

    /**
     * Adds one SOAP property per ServiceRequest, in list order, with its name, type and value.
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
        // A null result produces no callback.
        if (results != null)
        {
            if (results instanceof ErrorMessageInfo)
            {
                ErrorMessageInfo info = (ErrorMessageInfo) results;
                // Unlike the denomination task, this task treats every ErrorMessageInfo as a
                // failure, whatever its message says.
                listener.onServiceFailed(info);
            } else
            {
                listener.onServiceSuccess(results, processId);
            }

        }
    }
}
