/*
 * Calls the getTerminalInfo SOAP operation of the settings service on a background thread and
 * hands the outcome to an IServiceListener. doInBackground takes the Context and an optional
 * request list. callService then builds the envelope from createRequest and sends it to the main
 * server, and after one failure once more to the configured backup server, before converting the
 * reply. A vector reply whose first element has status 0 becomes a MerchantInfo, and the other
 * outcomes become an ErrorMessageInfo. onPostExecute sends ErrorMessageInfo to onServiceFailed and
 * any other non-null result to onServiceSuccess, with the processType given to the constructor.
 */
package com.welmevan.ubsService.voucher.service;

import android.content.Context;
import android.os.AsyncTask;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.MerchantInfo;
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

public class MerchantInfoByIdAsync extends AsyncTask<Object, Void, Object> {
	public static final String WSDL = "/evoucher/services/setting?wsdl";
	/**
	 * Held per instance, so each task keeps its own URL. The constructor builds it, and this
	 * task alone may rewrite it for the backup server.
	 */
	private String WSDL_URL;
	private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
	/**
	 * Also forms the SOAP action, which is this namespace followed directly by this name.
	 */
	private static String WS_METHOD_NAME = "getTerminalInfo";
	/**
	 * Starts empty, so a task run without a second parameter sends a request with no properties.
	 */
	private ArrayList<ServiceRequest> requestList = new ArrayList<ServiceRequest>();
	private IServiceListener listener;
	/**
	 * Set from the first parameter in doInBackground; callService and both parse methods read
	 * settings and strings through it.
	 */
	private Context context;
	private int processType;
	private static final String TAG = MerchantInfoByIdAsync.class.getSimpleName();
	/**
	 * Builds the primary URL from VoucherSetting's server ip and port with an http scheme;
	 * callService switches it to https when the setting asks for it.
	 */
	public MerchantInfoByIdAsync(IServiceListener listener,int processType) {
		this.listener = listener;
		this.processType=processType;
		VoucherSetting voucherSetting = VoucherSetting.getInstance(context);
		WSDL_URL = "http://"
				+ voucherSetting.getServerIp() + ":"+ voucherSetting.getPort() + WSDL;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// params[0] must be a Context; params[1], when present, must be an ArrayList of
		// ServiceRequest.
		context = (Context) params[0];
		if (params.length > 1)
			requestList = (ArrayList<ServiceRequest>) params[1];

		return callService();
	}

	private Object callService() {
		HttpTransportSE androidHttpTransport;
		Object objToReturn = null;

		// Creating the SOAPEnvelope object for the SOAP Object
		SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapSerializationEnvelope.setOutputSoapObject(createRequest());

		// The setting is in seconds, so 30 becomes 30000 ms for the transport. A zero setting
		// returns a status 2 error here, before any network call.
		int timeOut = Setting.getInstance(context).getServiceTimeout()* 1000;
		if(timeOut==0){
			ErrorMessageInfo error=new ErrorMessageInfo();
			error.setStatus("2");
  			error.setMessage(context.getString(R.string.valid_timeout));
	        return error;
	      }
		boolean isHttps=VoucherSetting.getInstance(context).isHttps();
		Object soapError = null;
		boolean checkBackupServer = true;
		int i =0;
		// One pass per server. Success breaks out. A first failure with a backup configured reruns
		// the loop against the backup. Any other failure lets finally raise i to 1 and end the
		// loop with soapError holding the last ErrorMessageInfo.
		while(i<1){
		try {
			if(isHttps){
	  			// The contains check keeps a rerun from converting twice; the backup URL is
	  			// rebuilt with http: and is converted again only if isBkhttps is set.
	  			if(!WSDL_URL.contains("https:"))
	  				WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
	  		}
			androidHttpTransport = new HttpTransportSE(WSDL_URL, timeOut);
			androidHttpTransport.debug = true;		
							/*
	  						 * Invoking the web service
	  						 * 
	  						 * Parameters: 1) SOAP_ACTION 2) soapEnvelope object
	  						 */
			androidHttpTransport.call(WS_NAMESPACE + WS_METHOD_NAME, soapSerializationEnvelope);
			// A plain Object marks success, so the instanceof test after the loop falls through to
			// reading the reply.
			soapError = new Object();
			break;
		} catch (Exception exception) {
			ErrorMessageInfo error=new ErrorMessageInfo();
			soapError = error;
			error.setStatus("2");
			error.setMessage(context.getString(R.string.error_in_connect));
			// try next server
			if (checkBackupServer) {
				// Cleared before the backup check, so the backup is tried at most once, even when
				// it fails too.
				checkBackupServer = false;
				if (InputValidation.isNotEmptyString(VoucherSetting
						.getInstance(context).getBkserverIp())
					&& InputValidation.isNotEmptyString(VoucherSetting
							.getInstance(context).getBkport())) {
					WSDL_URL = "http://"
							+ VoucherSetting.getInstance(context)
									.getBkserverIp() + ":"
							+ VoucherSetting.getInstance(context).getBkport()
							+ WSDL;
					isHttps=VoucherSetting.getInstance(context).isBkhttps();
					// the finally block brings i back to 0 so the backup server is called
					i = -1;
					continue;
				}
			}
			} finally {
				i++;
	        }
		}
			
			// Every server tried failed to connect, so the status 2 error from the catch block is
			// returned unchanged.
			if (soapError instanceof ErrorMessageInfo) {
	             ErrorMessageInfo error_message = (ErrorMessageInfo)soapError;
	             return error_message ;  
	         } else
	         if (soapSerializationEnvelope.bodyIn instanceof SoapObject) {
				// converting the response into SOAP Object
				/*
				 * SoapObject is used to have the response from SOAPEnvelop
				 * object
				 */
				ErrorMessageInfo error = new ErrorMessageInfo();
				// Default result with status 1, replaced only when a vector or object reply is
				// parsed.
				error.setStatus("1");
				error.setMessage(context.getString(R.string.error_in_connect));
				objToReturn = error;
				try {
					// A primitive reply, or a SoapFault thrown by getResponse, leaves the result
					// a connection error, and onPostExecute then calls onServiceFailed.
					if (soapSerializationEnvelope.getResponse() instanceof SoapPrimitive) {
						// primitive responses are not parsed
					} else if (soapSerializationEnvelope.getResponse() instanceof Vector) {
						Vector<SoapObject> soapObjectVector = (Vector<SoapObject>) soapSerializationEnvelope.getResponse();
						if (soapObjectVector != null)
							objToReturn = parseSOAPResponse(soapObjectVector);
					} else {
						SoapObject soapResponse = (SoapObject) soapSerializationEnvelope.getResponse();
						objToReturn = parseSOAPResponse(soapResponse);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				}
			} else if (soapSerializationEnvelope.bodyIn instanceof SoapFault) {

				SoapFault soapFault = (SoapFault) soapSerializationEnvelope.bodyIn;
				ErrorMessageInfo error = new ErrorMessageInfo();
				error.setStatus("1");
				error
						.setMessage(context.getString(R.string.error_in_connect));
			
				objToReturn = error;
			} else {
				ErrorMessageInfo error = new ErrorMessageInfo();
				error.setStatus("1");
				error
						.setMessage(context.getString(R.string.error_in_connect));
			
				objToReturn = error;
			}



		return objToReturn;
	}
	/**
	 * Returns an ErrorMessageInfo carrying the reply's status whatever that status is, so a
	 * single-object reply always reaches onServiceFailed.
	 */
	private Object parseSOAPResponse(SoapObject responseObject) {
		String status = responseObject.getPrimitivePropertySafelyAsString("status");
		ErrorMessageInfo error = new ErrorMessageInfo();
		error.setStatus(status);
		Params.handleServerErrors(error, responseObject, context, status);
		return error;
	}
	private Object parseSOAPResponse(Vector<SoapObject> vectorObject) {
		Object voucherInfoObject =null;
		// The first element carries the service status. Any value other than 0 ends parsing with
		// an error. A 0 status removes that element so that only data elements remain. An empty
		// vector skips this and yields a MerchantInfo with no fields set.
		if(vectorObject.size()>0){
			SoapObject serviceStatus = vectorObject.get(0);
			String status=serviceStatus.getPrimitivePropertySafelyAsString("status");
			if (!status.equalsIgnoreCase("0")) {
				ErrorMessageInfo error = new ErrorMessageInfo();
				error.setStatus(status);
				Params.handleServerErrors(error, serviceStatus, context, status);
				return error;
			}
			else
				vectorObject.remove(0);
			
		}
		
		MerchantInfo merchantInfo = new MerchantInfo();
		// Each element overwrites the same MerchantInfo, so with several data elements the last
		// one's values are returned.
		for (SoapObject responseObject : vectorObject) {
			merchantInfo.setSeq(responseObject
					.getPrimitivePropertySafelyAsString("seq"));
			merchantInfo.setMessage(responseObject
					.getPrimitivePropertySafelyAsString("message"));
			merchantInfo.setDate(responseObject
					.getPrimitivePropertySafelyAsString("date"));
			merchantInfo.setStatus(responseObject
					.getPrimitivePropertySafelyAsString("status"));
			merchantInfo.setLatinName(responseObject
					.getPrimitivePropertySafelyAsString("latinName"));
			merchantInfo.setMerchantId(responseObject
					.getPrimitivePropertySafelyAsString("merchantId"));
			
			
		}
	
		voucherInfoObject= merchantInfo;		
		return voucherInfoObject;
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
		// Runs on the UI thread; a null result calls neither listener method.
		if (result != null) {
			if (result instanceof ErrorMessageInfo) {
				listener.onServiceFailed((ErrorMessageInfo) result);
			} else {
				listener.onServiceSuccess(result, processType);
			}
		}
	}

}
