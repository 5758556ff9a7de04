// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, which no registry here serves; it holds
// only what the app uses.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The request's SoapObject, and the text of the result element once answered. */
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
