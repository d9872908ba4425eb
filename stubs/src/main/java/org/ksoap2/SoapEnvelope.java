// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2;

/**
 * A SOAP 1.1 envelope: the request object that goes out and the body that came back.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;

    /** the parsed reply body: a SoapObject, or a SoapFault */
    public Object bodyIn;
    /** the request object to send */
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
