/*
 * Fetches a sales report through the salesReport SOAP operation on a background thread and passes
 * the outcome to an IServiceListener. doInBackground stores the Context and request list, rebuilds
 * the shared URL, checks connectivity and calls callService. callService tries the main server
 * and, after one failure, the backup server. A vector reply whose first element has status 0
 * becomes a list of SalesReport rows, and the other outcomes become an ErrorMessageInfo.
 * onPostExecute sends errors to onServiceFailed and lists to onServiceSuccess with processType.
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
import com.welmevan.ubsService.dataAccess.entity.SalesReport;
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

public class SalesReportAsync extends AsyncTask<Object, Void, Object> {
	private Context context;
	public static final String WSDL = "/evoucher/services/evoucher?wsdl";
	/**
	 * Static, so all instances share it. createWSDL resets it to the primary server each run, and
	 * callService may rewrite it for https or for the backup server.
	 */
	private static String WSDL_URL;
	private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";
	private static String WS_METHOD_NAME = "salesReport";
	/**
	 * Starts empty; when it stays empty, createRequest sends a request with no properties.
	 */
	private ArrayList<ServiceRequest> requestList = new ArrayList<ServiceRequest>();
	private IServiceListener listener;
	private int processType;
	public SalesReportAsync(IServiceListener listener,int processType) {
		this.listener = listener;
		this.processType=processType;
	}

	/**
	 * Reads context, so it must run after doInBackground has set that field.
	 */
	private void createWSDL() {
		VoucherSetting voucherSetting = VoucherSetting.getInstance(context);
		WSDL_URL = "http://" + voucherSetting.getServerIp() + ":"
				+ voucherSetting.getPort() + WSDL;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Expects two parameters: params[0] a Context and params[1] the ArrayList of
		// ServiceRequest sent as request properties.
		context = (Context) params[0];
		if (params[1] instanceof ArrayList<?>)
			requestList = (ArrayList<ServiceRequest>) params[1];
		if (params.length > 1) {
			requestList = (ArrayList<ServiceRequest>) params[1];
		}
		// Runs before the online check, so a backup or https URL left in the static field by an
		// earlier run is replaced by the primary one.
		createWSDL();
		// With no network it returns status 2 with the internet_not_available text and never calls
		// callService.
		if (!SystemOperation.isOnline(context)) {
			ErrorMessageInfo error = new ErrorMessageInfo();
			error.setStatus("2");
			error.setMessage(context
					.getString(R.string.internet_not_available));
			return error;
		}
		return callService();
	}

	private Object callService() {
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
				// The contains check prevents a second conversion on rerun; the rebuilt backup URL
				// starts with http: and is converted only if isBkhttps is set.
				if (isHttps) {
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
			} catch (Exception exception) {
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
			ErrorMessageInfo error = new ErrorMessageInfo();
			// Default result, replaced only when a vector or object reply is parsed.
			error.setStatus("2");
			error.setMessage(context.getString(R.string.error_in_connect));
			objToReturn = error;
			try {
				// A primitive reply, or a SoapFault thrown by getResponse, leaves the result a
				// connection error, and onServiceFailed is called.
				if (soapSerializationEnvelope.getResponse() instanceof SoapPrimitive) {
					// primitive responses are not parsed
				} else if (soapSerializationEnvelope.getResponse() instanceof Vector) {
					Vector<SoapObject> soapObjectVector = (Vector<SoapObject>) soapSerializationEnvelope
							.getResponse();
					if (soapObjectVector != null)
						objToReturn = parseSOAPResponse(soapObjectVector);
				} else {
					SoapObject soapResponse = (SoapObject) soapSerializationEnvelope
							.getResponse();
					objToReturn = parseSOAPResponse(soapResponse);
				}
			} catch (SoapFault e) {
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
	 * Returns an ErrorMessageInfo with the reply's status whatever that status is, so a
	 * single-object reply always reaches onServiceFailed.
	 */
	private Object parseSOAPResponse(SoapObject responseObject) {
		String status = responseObject
				.getPrimitivePropertySafelyAsString("status");
		ErrorMessageInfo error = new ErrorMessageInfo();
		error.setStatus(status);
		Params.handleServerErrors(error, responseObject,
				context, status);
		return error;
	}

	private Object parseSOAPResponse(Vector<SoapObject> vectorObject) {
		// The first element carries the service status. Any value other than 0 ends parsing with
		// an error. A 0 status removes that element so that only report rows remain.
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
			} else
				vectorObject.remove(0);

		}

		ArrayList<SalesReport> salesReportList = new ArrayList<SalesReport>();
		// One SalesReport per remaining element, in reply order, with amount, type and date kept
		// as strings. A vector holding only the status element gives an empty list, which is still
		// passed to onServiceSuccess.
		for (SoapObject responseObject : vectorObject) {
			SalesReport salesReport = new SalesReport();
			salesReport.setTransAmount(responseObject.getPrimitivePropertySafelyAsString("transAmount"));
			salesReport.setTransType(responseObject.getPrimitivePropertySafelyAsString("transType"));
			salesReport.setTransDate(responseObject.getPrimitivePropertySafelyAsString("transDate"));
			salesReportList.add(salesReport);
		}
		return salesReportList;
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
