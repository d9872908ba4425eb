// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP fault the server answered with.
 */
public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
