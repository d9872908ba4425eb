/*
 * Sends a recordChatMessage SOAP call to the evoucher service on a background thread and reports a
 * Message or an ErrorMessageInfo to an IServiceListener. doInBackground stores the Activity and
 * request list, rebuilds the shared URL through createWSDL and checks connectivity. callService
 * then tries the main server and, after one failure, the backup server. A reply with status 0
 * becomes a Message and any other reply an ErrorMessageInfo. onPostExecute passes errors to
 * onServiceFailed and other non-null results to onServiceSuccess with processId.
 */
package com.welmevan.ubsService.voucher.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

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

public class RecordChatMessageWSAsync extends AsyncTask<Object, Void, Object> {
    public static String WSDL = "/evoucher/services/evoucher?wsdl";
	/**
	 * Static, so all instances share it. createWSDL resets it to the primary server at the start
	 * of each run, and callService may rewrite it for https or for the backup server.
	 */
	public static String WSDL_URL;
	public static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
    public static String WS_METHOD_NAME= "recordChatMessage";

	public IServiceListener listener;
	/**
	 * Must be an Activity, because doInBackground casts params[0] to this type.
	 */
	public Activity context;
	public int processId;
    public ArrayList<ServiceRequest> requestList = new ArrayList<ServiceRequest>();

    public RecordChatMessageWSAsync(IServiceListener listener,int processId) {
        this.listener = listener;
        this.processId=processId;
    }
    
	/**
	 * Reads context, so it must run after doInBackground has set that field.
	 */
	public void createWSDL(){
		VoucherSetting voucherSetting = VoucherSetting.getInstance(context);
		WSDL_URL = "http://"+ voucherSetting.getServerIp() + ":"+ voucherSetting.getPort() + WSDL;
	}

	@Override
	protected Object doInBackground(Object... params) {

		context = (Activity) params[0];
		if(params.length>1)
			requestList = (ArrayList<ServiceRequest>) params[1];
		// Runs before the online check, so a backup or https URL left in the static field by an
		// earlier run is replaced by the primary one.
		createWSDL();
		// With no network it returns status 2 with the internet_not_available text and never calls
		// callService.
		if(!SystemOperation.isOnline(context)){
			ErrorMessageInfo error = new ErrorMessageInfo();
			error.setStatus("2");
			error.setMessage(context.getString(R.string.internet_not_available));
			return error;
		}
		return this.callService();
	}
	

	public Object callService() {
		HttpTransportSE androidHttpTransport;
		Object objToReturn = null;

		// Creating the SOAPEnvelope object for the SOAP Object
		SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapSerializationEnvelope.setOutputSoapObject(createRequest());

		// The setting is in seconds, so 30 becomes 30000 ms. A zero setting returns a status 2
		// error before any network call.
		int timeOut = Setting.getInstance(context).getServiceTimeout() * 1000;
		if (timeOut == 0) {
			ErrorMessageInfo error = new ErrorMessageInfo();
			error.setStatus("2");
			error.setMessage(context.getString(R.string.valid_timeout));
			return error;
		}
		boolean isHttps = VoucherSetting.getInstance(context).isHttps();
		Object soapError = null;
		boolean checkBackupServer = true;
		int i = 0;
		// One pass per server. Success breaks out. A first failure with a backup configured reruns
		// the loop against it. Any other failure ends it through finally, with soapError holding
		// the last ErrorMessageInfo.
		while (i < 1) {
			try {
				if (isHttps) {
					// The contains check prevents a second conversion on rerun; the rebuilt backup
					// URL starts with http: and is converted only if isBkhttps is set.
					if (!WSDL_URL.contains("https:"))
						WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
				}
				androidHttpTransport = new HttpTransportSE(WSDL_URL, timeOut);
				androidHttpTransport.debug = true;
				/*
				 * Invoking the web service
				 * 
				 * Parameters: 1) SOAP_ACTION 2) soapEnvelope object
				 */
				androidHttpTransport.call(WS_NAMESPACE + WS_METHOD_NAME,
						soapSerializationEnvelope);
				// A plain Object marks success, so the instanceof test after the loop moves on to
				// reading the reply.
				soapError = new Object();
				break;
			} catch (Exception e) {

				ErrorMessageInfo error = new ErrorMessageInfo();
				soapError = error;
				error.setStatus("2");
				error.setMessage(context.getString(R.string.error_in_connect));
				// try next server
				if (checkBackupServer) {
					// Cleared first, so the backup server is tried at most once.
					checkBackupServer = false;
					if (InputValidation.isNotEmptyString(VoucherSetting
							.getInstance(context).getBkserverIp())
							&& InputValidation.isNotEmptyString(VoucherSetting
									.getInstance(context).getBkport())) {
						WSDL_URL = "http://"
								+ VoucherSetting.getInstance(context)
										.getBkserverIp()
								+ ":"
								+ VoucherSetting.getInstance(context)
										.getBkport() + WSDL;
						isHttps = VoucherSetting.getInstance(context)
								.isBkhttps();
						// the finally block brings i back to 0 so the backup server is called
						i = -1;
						continue;
					}
				}
			} finally {
				i++;
			}
		}

		// Connection failed on every server tried, so the status 2 error from the catch block is
		// returned.
		if (soapError instanceof ErrorMessageInfo) {
			ErrorMessageInfo error_message = (ErrorMessageInfo) soapError;
			return error_message;
		} else if (soapSerializationEnvelope.bodyIn instanceof SoapObject) {
			// converting the response into SOAP Object
			/*
			 * SoapObject is used to have the response from SOAPEnvelop object
			 */
			
				try {
					// A primitive reply, or a SoapFault thrown by getResponse, returns a connection
					// error, and onServiceFailed is called.
					if (soapSerializationEnvelope.getResponse() instanceof SoapPrimitive) {
						// primitive responses are not parsed
						ErrorMessageInfo error = new ErrorMessageInfo();
						error.setStatus("2");
						error.setMessage(context.getString(R.string.error_in_connect));
						objToReturn = error;
					} else if (soapSerializationEnvelope.getResponse() instanceof Vector) {
						Vector<SoapObject> soapObjectVector = (Vector<SoapObject>) soapSerializationEnvelope
								.getResponse();
						if (soapObjectVector != null)
							objToReturn = parseSOAPResponse(soapObjectVector);
					} else {
						// parseSOAPResponse yields an ErrorMessageInfo with the reply's status;
						// the check below replaces it with a Message only when that status is 0.
						SoapObject soapResponse = (SoapObject) soapSerializationEnvelope.getResponse();
						objToReturn = parseSOAPResponse(soapResponse);
						
						// A single-object reply with status "0" is returned as a Message. Its date is
						// read with Long.parseLong, so it must be a decimal long.
						if ("0".equalsIgnoreCase(soapResponse.getPrimitivePropertySafelyAsString("status"))) {
						Message message = new Message();
		                message.setStatus(soapResponse.getPrimitivePropertySafelyAsString("status"));;
		                message.setProcessId(soapResponse.getPrimitivePropertySafelyAsString("processId"));
		                message.setMessage(soapResponse.getPrimitivePropertySafelyAsString("message"));
		                message.setDate(Long.parseLong(soapResponse.getPrimitivePropertySafelyAsString("date")));
		                objToReturn =  message;
						}

					}
				} catch (SoapFault e) {
					// A fault raised by getResponse becomes a status 2 connection error.
					e.printStackTrace();
					ErrorMessageInfo error = new ErrorMessageInfo();
					error.setStatus("2");
					error.setMessage(context.getString(R.string.error_in_connect));
					objToReturn = error;
				} catch (NumberFormatException e) {
					// A date that is not a decimal long lands here. In the single-object path the
					// result stays the ErrorMessageInfo from parseSOAPResponse. In the vector path
					// it stays null, so onPostExecute calls neither listener method.
					e.printStackTrace();
				} 
		} else if (soapSerializationEnvelope.bodyIn instanceof SoapFault) {

			SoapFault soapFault = (SoapFault) soapSerializationEnvelope.bodyIn;
			ErrorMessageInfo error = new ErrorMessageInfo();
			error.setStatus("2");
			error.setMessage(context.getString(R.string.error_in_connect));

			objToReturn = error;
		} else {
			ErrorMessageInfo error = new ErrorMessageInfo();
			error.setStatus("2");
			error.setMessage(context.getString(R.string.error_in_connect));

			objToReturn = error;
		}

		return objToReturn;
	}

	/**
	 * Returns an ErrorMessageInfo with the reply's status, whatever that status is; only
	 * callService turns a status 0 reply into a Message.
	 */
	public Object parseSOAPResponse(SoapObject responseObject) {
		String status = responseObject
				.getPrimitivePropertySafelyAsString("status");
		ErrorMessageInfo error = new ErrorMessageInfo();
		error.setStatus(status);
		Params.handleServerErrors(error, responseObject,
				context, status);
		return error;
	}

	public Object parseSOAPResponse(Vector<SoapObject> vectorObject) {
		// Only a first element whose status is not 0 ends with an error. That element is not
		// removed, so the loop below reads it as well.
		if (vectorObject.size() > 0) {
			SoapObject serviceStatus = vectorObject.get(0);
			String status = serviceStatus
					.getPrimitivePropertySafelyAsString("status");
			if (!status.equalsIgnoreCase("0")) {
				ErrorMessageInfo error = new ErrorMessageInfo();
				error.setStatus(status);
				Params.handleServerErrors(error,
						serviceStatus, context, status);
				return error;
			} 
		}
		
		Message message = new Message();
		// Each element overwrites the same Message, so the last element's values are returned, and
		// an empty vector yields a Message with no fields set. A non-numeric date throws
		// NumberFormatException, which callService catches.
		for (SoapObject responseObject : vectorObject) {
		    Log.d("Record Chat", "returned value ------>" + responseObject);
		    message.setStatus(responseObject.getPrimitivePropertySafelyAsString("status"));;
		    message.setProcessId(responseObject.getPrimitivePropertySafelyAsString("processId"));
		    message.setMessage(responseObject.getPrimitivePropertySafelyAsString("message"));
	        message.setDate(Long.parseLong(responseObject.getPrimitivePropertySafelyAsString("date")));
		}
		return message;
	}

	public SoapObject createRequest() {

		// Each ServiceRequest becomes one property, in list order, with its name, type and value.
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
	protected void onPostExecute(Object result) {
		// Runs on the UI thread; a null result, such as from a failed date parse, calls neither
		// listener method.
		if (result != null) {
			if (result instanceof ErrorMessageInfo) {
				listener.onServiceFailed((ErrorMessageInfo) result);
			} else {
				listener.onServiceSuccess(result, this.processId);
			}
		}
	}

}
