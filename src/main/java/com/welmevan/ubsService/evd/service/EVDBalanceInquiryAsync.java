/*
 * Calls the balance inquiry operation of an EVD SOAP service in the background and hands the
 * outcome to an IServiceListener on the main thread. doInBackground takes a context and an
 * optional request list, builds the endpoint from EVDSetting and checks connectivity. CallService
 * then sends the request, retries once against a backup server on failure, and turns the response
 * into a BalanceInquiry or an ErrorMessageInfo. onPostExecute sends errors to onServiceFailed and
 * other non-null results to onServiceSuccess with the process id. The endpoint URL is static, so
 * all instances share it.
 */
package com.welmevan.ubsService.evd.service;

import android.content.Context;
import android.os.AsyncTask;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.common.TrustManagerManipulator;
import com.welmevan.ubsService.common.interfaces.IServiceListener;
import com.welmevan.ubsService.dataAccess.entity.BalanceInquiry;
import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;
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

public class EVDBalanceInquiryAsync extends AsyncTask<Object, Void, Object> {
	public static final String WSDL = "/evoucher/services/EVDOperation?WSDL";
	/**
	 * Static and rewritten by createWSDL, by the https scheme change and by the backup fallback,
	 * so concurrent instances can overwrite each other's endpoint.
	 */
	private static String WSDL_URL = "";
	private static String WS_METHOD_NAME = "balanceInquery";
	private static String WS_NAMESPACE = "http://webServices.evoucher.welmevan.com/";

	private Context context;
	private ArrayList<ServiceRequest> requestList = new ArrayList<ServiceRequest>();
	private IServiceListener listener;
	private int processId;
	String TAG = EVDBalanceInquiryAsync.class.getSimpleName();

	public EVDBalanceInquiryAsync(IServiceListener listener, int processId) {
		this.listener = listener;
		this.processId = processId;
	}

	private void createWSDL() {
		EVDSetting voucherSetting = EVDSetting.getInstance(context);
		String serverIP = voucherSetting.getServerIp();
		String portNumber = voucherSetting.getPort();

		WSDL_URL = "http://" + serverIP + ":" + portNumber + WSDL;

	}

	@Override
	protected Object doInBackground(Object... paramss) {
		Object result;
		// The first parameter must be a Context; without a second parameter the empty request list
		// stays, and the request carries no properties.
		context = (Context) paramss[0];
		if (paramss.length > 1)
			requestList = (ArrayList<ServiceRequest>) paramss[1];
		createWSDL();
		// When offline, a status "2" error is returned without contacting the server.
		if (!SystemOperation.isOnline(context)) {
			ErrorMessageInfo errorMessage = new ErrorMessageInfo();
			errorMessage.setStatus("2");
			errorMessage.setMessage(context
					.getString(R.string.internet_not_available));
			result = errorMessage;
			return result;
		}
		return CallService();
	}

	private Object CallService() {
		Object result = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(createRequest());

		// The timeout setting is in seconds and is turned into milliseconds; 0 is reported as an
		// error before any call is made.
		int tOut = Setting.getInstance(context).getServiceTimeout() * 1000;
		if (tOut == 0) {
			ErrorMessageInfo errorMessage = new ErrorMessageInfo();
			errorMessage.setStatus("2");
			errorMessage.setMessage(context.getString(R.string.valid_timeout));
			return errorMessage;
		}

		boolean https = EVDSetting.getInstance(context).isHttps();
		// cleared once the backup server has been switched to, so it is tried only once
		boolean foo = true;
		// The loop runs once. The fallback sets i to -1, so the increment brings it back to 0 and
		// the body runs a second time against the backup server.
		for (int i = 0; i < 1; i++) {
			try {
				if (https) {
					TrustManagerManipulator.allowAllSSL();
					// When https is set, the first "http:" in the URL is rewritten to "https:", so
					// the scheme matches the flag.
					if (!WSDL_URL.contains("https:")) {
						WSDL_URL = WSDL_URL.replaceFirst("http:", "https:");
					}
				}
				HttpTransportSE androidHttpTransportObj = new HttpTransportSE(
						WSDL_URL, tOut);
				androidHttpTransportObj.debug = true;
				String url = WS_NAMESPACE + WS_METHOD_NAME;

				androidHttpTransportObj.call(url, envelope);
				// A plain Object marks success so the envelope is read below; an ErrorMessageInfo
				// marks failure.
				result = new Object();
				break;
			} catch (Exception ex) {
				result = new ErrorMessageInfo();
				((ErrorMessageInfo) result)
						.setStatus("2");
				((ErrorMessageInfo) result).setMessage(context
						.getString(R.string.error_in_connect));
				// Falls back only once, and only when both the backup IP and the backup port are
				// non-empty; otherwise the connection error stays and the loop ends.
				if (foo && (i == 0)
						&& InputValidation.isNotEmptyString(EVDSetting
								.getInstance(context).getBkserverIp())
						&& InputValidation.isNotEmptyString(EVDSetting
								.getInstance(context).getBkport())) {
					foo = false;
					WSDL_URL = "http://"
							+ EVDSetting.getInstance(context)
									.getBkserverIp()
							+ ":"
							+ EVDSetting.getInstance(context).getBkport()
							+ WSDL;
					// The backup uses its own https flag; its URL starts as http and is rewritten
					// on the next pass if that flag is set.
					https = EVDSetting.getInstance(context).isBkhttps();
					i = -1;
				}
			}
		}

		if (result instanceof ErrorMessageInfo) {
			result = (ErrorMessageInfo) result;
		} else {
			// A primitive response becomes a connection error, a Vector goes to the list parser,
			// and anything else goes to the single-object parser. A SoapFault from getResponse
			// leaves result null, so onPostExecute notifies neither listener method.
			if (envelope.bodyIn instanceof SoapObject) {
				result = null;
				try {
					if (envelope.getResponse() instanceof SoapPrimitive) {
						ErrorMessageInfo errorMessage = new ErrorMessageInfo();
						errorMessage.setStatus("2");
						errorMessage.setMessage(context.getString(R.string.error_in_connect));
						result = errorMessage;
					} else if (envelope.getResponse() instanceof Vector) {
						Vector<SoapObject> cards = (Vector<SoapObject>) envelope
								.getResponse();
						if (cards != null) {
							result = parseSOAPResponse(cards);
						}
					} else {
						result = parseSOAPResponse((SoapObject) envelope
								.getResponse());
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				}
			} else if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				result = new ErrorMessageInfo();
				((ErrorMessageInfo) result)
						.setStatus("2");
				((ErrorMessageInfo) result).setMessage(context
						.getString(R.string.error_in_connect));
			} else {
				ErrorMessageInfo errorMessage = new ErrorMessageInfo();
				errorMessage.setStatus("2");
				errorMessage.setMessage(context.getString(R.string.error_in_connect));
				result = errorMessage;
			}
		}
		return result;
	}

	// RESPONSE SOAP
	private Object parseSOAPResponse(SoapObject res) {

		// A single object is always returned as an ErrorMessageInfo carrying its status, even when
		// the status is "0", so onPostExecute passes it to onServiceFailed;
		// Params.handleServerErrors fills in the rest.
		ErrorMessageInfo erro = new ErrorMessageInfo();
		String status = res.getPrimitivePropertySafelyAsString("status");
		erro.setStatus(status);
		Params.handleServerErrors(erro, res, context, status);

		return erro;
	}

	private Object parseSOAPResponse(Vector<SoapObject> cards) {
		BalanceInquiry balanceInq = new BalanceInquiry();
		// The first element is a status header: any status other than "0" returns an error, and
		// otherwise it is removed from the vector so the loop below sees only data rows.
		if (cards.size() > 0) {
			SoapObject check = cards.get(0);
			String status = check.getPrimitivePropertySafelyAsString("status");
			if(!status.equalsIgnoreCase("0"))
			{
				ErrorMessageInfo erro = new ErrorMessageInfo();
				erro.setStatus(status);
				Params.handleServerErrors(erro, check, context, status);
				return erro;
			}
			cards.remove(0);
		}

		// Each row overwrites the same fields, so the last row wins. With a header and two rows,
		// the second row's values are returned; with no data rows an empty BalanceInquiry is
		// returned.
		for (SoapObject card : cards) {
			balanceInq.setBalanceCurrentType(card.getPrimitivePropertySafelyAsString("balanceCurrentType"));
						
			balanceInq.setCurrentBalance(card.getPrimitivePropertySafelyAsString("currentBalance"));
			balanceInq.setDate(card.getPrimitivePropertySafelyAsString("date"));
		}
		return balanceInq;
	}

	// REQUEST SOAP
	public SoapObject createRequest() {
		// Each ServiceRequest becomes a named, typed property, added in list order.
		SoapObject request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);
		for (ServiceRequest serviceRequest : requestList) {
			PropertyInfo pi = new PropertyInfo();
			pi.name = serviceRequest.getName();
			pi.type = serviceRequest.getType();
			pi.setValue(serviceRequest.getValue());
			request.addProperty(pi);
		}
		return request;
	}

	@Override
	protected void onPostExecute(Object result) {
		// A null result, from a SoapFault in getResponse or a null vector, is dropped without
		// calling the listener.
		if (result != null) {
			if (result instanceof ErrorMessageInfo) {
				listener.onServiceFailed((ErrorMessageInfo) result);
			} else {
				listener.onServiceSuccess(result, processId);
			}
		}
	}
}
