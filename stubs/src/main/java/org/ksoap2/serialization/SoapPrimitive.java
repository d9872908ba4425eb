// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2.serialization;

/**
 * A reply element that holds only text.
 */
public class SoapPrimitive {
    private final String text;

    SoapPrimitive(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
