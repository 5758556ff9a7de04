// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope, holding the
// request going out and the result coming back; HttpTransportSE does the XML.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** A .NET (ASMX) service wants the method element in its namespace as the default one. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return bodyIn;
    }
}
