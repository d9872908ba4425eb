/*
 * Asks a SOAP web service for the terminal details needed during registration, including a master
 * key, and delivers a TerminalInfo or an ErrorMessageInfo to an IServiceListener. doInBackground
 * records the Context and optional parameters, builds the primary URL and, when the device is
 * online, runs callService. callService sends the createRequest envelope, tries the backup server
 * once if the primary fails, and parses the reply. A vector reply is a status header followed by
 * records, read into a TerminalInfo; other replies and faults become connection errors, and
 * onPostExecute passes errors to onServiceFailed and other results to onServiceSuccess.
 */
package com.welmevan.ubsService.voucher.service;

import android.content.Context;
import android.os.AsyncTask;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;

import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
import com.welmevan.ubsService.dataAccess.entity.ServiceRequest;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.TerminalInfo;
import com.welmevan.ubsService.dataAccess.entity.VoucherSetting;

import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TerminalInfoForRegistrationAsync extends AsyncTask<Object, Void, Object>{
	
	public static final String WSDL="/evoucher/services/setting?wsdl";
	/**
	 * One static URL for all instances of this class; createWSDL sets it per run and callService
	 * may rewrite its scheme or host.
	 */
	private static String WSDL_URL;
	private static String WS_NAMESPACE="http://webServices.evoucher.welmevan.com/";
	/**
	 * Used as the operation name in createRequest and, joined to the namespace, as the SOAPAction
	 * for the call.
	 */
	private static String WS_METHOD_NAME="getTerminalInfoForRegistration";

	private Context context;
	private IServiceListener listener;
	/**
	 * Returned with a successful result so the listener can match the reply to its request.
	 */
	private int processId;
	/**
	 * Left empty unless doInBackground receives a second argument, giving a request without
	 * parameters.
	 */
	private ArrayList<ServiceRequest> requestList=new ArrayList<>();

	public TerminalInfoForRegistrationAsync(IServiceListener listener,int processId){
		this.listener=listener;
		this.processId=processId;
	}

	private void createWSDL(){
		VoucherSetting voucherSetting=VoucherSetting.getInstance(context);
		WSDL_URL="http://"+voucherSetting.getServerIp()+":"+voucherSetting.getPort()+WSDL;
	}
	/**
	 * The first argument must be a Context, stored before createWSDL because that method reads
	 * settings through it. Without a network, the task returns internet_not_available with status
	 * "2" and sends nothing.
	 */
	@Override
	protected Object doInBackground(Object... objects) {
		context=(Context)objects[0];
		if(objects.length>1){
			requestList=(ArrayList<ServiceRequest>)objects[1];
		}

		createWSDL();		
		
		Object result;

		if (!SystemOperation.isOnline(context)) {
			ErrorMessageInfo errorMessageInfo = new ErrorMessageInfo();
			errorMessageInfo.setStatus("2");
			errorMessageInfo
					.setMessage(context.getString(R.string.internet_not_available));
			result = errorMessageInfo;
			return result;
		}

		result = callService();

		return result;
	}

	private Object callService() {
		Object result=null;
		// Instantiate Envelope Object
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(createRequest());

		// Seconds are converted to milliseconds, so 15 becomes 15000; a setting of 0 returns a
		// valid_timeout error before any connection.
		int timeout = Setting.getInstance(context).getServiceTimeout() * 1000;
		if (timeout == 0) {
			ErrorMessageInfo error = new ErrorMessageInfo();
			error.setStatus("2");
			error.setMessage(context.getString(R.string.valid_timeout));
			result = error;
			return result;
		}

		boolean https=VoucherSetting.getInstance(context).isHttps();
		
		// A plain Object marks a completed call; an ErrorMessageInfo left here after the loop
		// skips parsing entirely.
		result = new Object();
		
		int retry=1;
		ErrorMessageInfo error;
		// One pass unless the catch block sets i to -1, which i++ turns back into 0 for a single
		// backup pass; retry=0 prevents another.
		for(int i=0;i<1;i++){
			try {
				
				// Converts the URL's first http: to https: when the current target's flag is set
				// and the URL has no https: yet.
				if(https){
					if(!WSDL_URL.contains("https:")){
						WSDL_URL=WSDL_URL.replaceFirst("http:", "https:");
					}
				}
				
				HttpTransportSE httpTransportSE = new HttpTransportSE(WSDL_URL,
						timeout);
	
				httpTransportSE.debug = true;
	
				httpTransportSE.call(WS_NAMESPACE + WS_METHOD_NAME, envelope);
	
				result=new Object();
				
				break;
			} catch (Exception e) {
				error = new ErrorMessageInfo();
				
				error.setStatus("2");
				error.setMessage(context.getString(R.string.error_in_connect));
				
				result=error;
				
				// A backup is tried only on the first failure and only when both backup IP and
				// port are non-empty strings.
				if(retry!=0&&i==0){
					if(InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkserverIp())&&
	        				InputValidation.isNotEmptyString(VoucherSetting.getInstance(context).getBkport())){
						// switch to the backup server and try once more
						WSDL_URL="http://"+VoucherSetting.getInstance(context).getBkserverIp()+":"+VoucherSetting.getInstance(context).getBkport()+WSDL;
						https=VoucherSetting.getInstance(context).isBkhttps();
						retry=0;
						i=-1;
	    			}
				}
			}
		}

		if (result instanceof ErrorMessageInfo) {
			error = (ErrorMessageInfo) result;
		} else {
			// Parsing happens only for a SoapObject body; a SoapFault body or any other body is
			// reported as error_in_connect.
			if (envelope.bodyIn instanceof SoapObject) {

				// parse response
				Object response;
				// A primitive reply, or a SoapFault from getResponse, leaves this connection error.
				error = new ErrorMessageInfo();
				error.setStatus("2");
				error.setMessage(context.getString(R.string.error_in_connect));
				result = error;
				try {
					response = envelope.getResponse();
					if (!(response instanceof SoapPrimitive)) {
						if (!(response instanceof Vector<?>)) {
							// A single SoapObject reply always becomes an ErrorMessageInfo through
							// the status-only parser.
							result = parseSOAPResponse((SoapObject) response);
						} else {
							Vector<SoapObject> list = (Vector<SoapObject>) response;
							result = (list != null) ? parseSOAPResponse(list)
									: null;
						}
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				}
			} else if (envelope.bodyIn instanceof SoapFault) {
				SoapFault response = (SoapFault) envelope.bodyIn;

				error = new ErrorMessageInfo();
				error.setStatus("2");
				error.setMessage(context.getString(R.string.error_in_connect));

				result = error;
			} else {
				error = new ErrorMessageInfo();
				error.setStatus("2");
				error.setMessage(context.getString(R.string.error_in_connect));

				result = error;
			}
		}

		return result;
	}

	/**
	 * Returns an ErrorMessageInfo for any status, filled from the reply by
	 * Params.handleServerErrors.
	 */
	private Object parseSOAPResponse(SoapObject response) {
		String status = response.getPrimitivePropertySafelyAsString("status");
		ErrorMessageInfo error = new ErrorMessageInfo();
		error.setStatus(status);

		Params.handleServerErrors(error, response, context, status);
		return error;
	}

	/**
	 * Element 0 carries the status; any value other than "0", compared ignoring case, returns an
	 * ErrorMessageInfo built from it, and "0" lets the records be read.
	 */
	private Object parseSOAPResponse(Vector<SoapObject> response) {
		TerminalInfo terminalInfo;
		
		if (response.size() > 0) {
			SoapObject responseInfo = response.get(0);
			String status = responseInfo.getPrimitivePropertySafelyAsString("status");
			if (status.equalsIgnoreCase("0")) {

			} else {
				ErrorMessageInfo error = new ErrorMessageInfo();
				error.setStatus(status);

				Params.handleServerErrors(error, responseInfo, context, status);

				return error;
			}
			// Removing the header leaves only data records in the vector for the loop below.
			response.remove(0);
		}

		terminalInfo = new TerminalInfo();
		// All records write to one TerminalInfo, so the last record's values win; an empty vector
		// gives a TerminalInfo with nothing set.
		for (SoapObject responseInfo : response) {
			terminalInfo.setSiteId(responseInfo.getPrimitivePropertySafelyAsString("siteId"));
			terminalInfo.setMerchantId(responseInfo.getPrimitivePropertySafelyAsString("merchantId"));
			terminalInfo.setSerialNum(responseInfo.getPrimitivePropertySafelyAsString("serialNo"));
			terminalInfo.setAddress(responseInfo.getPrimitivePropertySafelyAsString("address"));
			terminalInfo.setLatinName(responseInfo.getPrimitivePropertySafelyAsString("latinName"));
			terminalInfo.setMerchantName(responseInfo.getPrimitivePropertySafelyAsString("merchantName"));
			terminalInfo.setVoucherHeader(responseInfo.getPrimitivePropertySafelyAsString("dealerName"));
			terminalInfo.setPhone(responseInfo.getPrimitivePropertySafelyAsString("mobile"));
			// Only "true", in any case, parses as true; an absent or other value becomes false.
			terminalInfo.setIsSubDealer(Boolean.parseBoolean(responseInfo.getPrimitivePropertySafelyAsString("isSubDealer")));
			terminalInfo.setIsEVDEnabled(Boolean.parseBoolean(responseInfo.getPrimitivePropertySafelyAsString("isEVDEnabled")));		
			terminalInfo.setPurchaseMode(responseInfo.getPrimitivePropertySafelyAsString("purchaseMode"));
			terminalInfo.setMasterKey(responseInfo.getPrimitivePropertySafelyAsString("masterKey"));
			
		}
		return terminalInfo;
	}
	
	/**
	 * Adds one property per ServiceRequest, in list order, with its name, type and value.
	 */
	public SoapObject createRequest() {
		SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);

		PropertyInfo propertyInfo;
		for (ServiceRequest info : requestList) {
			propertyInfo = new PropertyInfo();
			propertyInfo.setName(info.getName());
			propertyInfo.setType(info.getType());
			propertyInfo.setValue(info.getValue());

			request.addProperty(propertyInfo);
		}

		return request;
	}

	/**
	 * Runs on the UI thread; a null result triggers no listener call.
	 */
	@Override
	protected void onPostExecute(Object result) {

		if (result != null) {
			if (result instanceof ErrorMessageInfo) {
				listener.onServiceFailed((ErrorMessageInfo) result);
			} else {
				listener.onServiceSuccess(result, processId);
			}
		}

	}

}
