// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A SOAP 1.1 envelope that writes its request object as XML and reads the reply into
 * SoapObject / SoapPrimitive / SoapFault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * @return the reply's only result, or a Vector of all of them when it holds several
     * @throws SoapFault when the server answered with a fault
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        if (!(bodyIn instanceof SoapObject))
            return null;
        SoapObject body = (SoapObject) bodyIn;
        if (body.properties.size() == 1)
            return body.properties.get(0).value;
        Vector<Object> results = new Vector<Object>();
        for (PropertyInfo property : body.properties)
            results.add(property.value);
        return results;
    }

    /**
     * @return the request as a SOAP 1.1 envelope document
     */
    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>");
        xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        for (PropertyInfo property : request.properties)
            write(xml, property.name, property.value);
        xml.append("</n0:").append(request.name).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    /**
     * Writes one element: a KvmSerializable value as its properties' elements, any other as text.
     */
    private static void write(StringBuilder xml, String name, Object value) {
        xml.append('<').append(name).append('>');
        if (value instanceof KvmSerializable) {
            KvmSerializable complex = (KvmSerializable) value;
            for (int i = 0; i < complex.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                complex.getPropertyInfo(i, null, info);
                write(xml, info.name, complex.getProperty(i));
            }
        } else if (value != null) {
            xml.append(escape(value.toString()));
        }
        xml.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Reads a reply envelope into bodyIn: a SoapObject for the body's element, or a SoapFault.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
                throw new IOException("no SOAP body in the reply");
        }
        if (parser.nextTag() != XmlPullParser.START_TAG)
            throw new IOException("empty SOAP body in the reply");
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject body = new SoapObject(namespace, name);
        readChildren(parser, body);
        if ("Fault".equals(name) && SOAP_NS.equals(namespace))
            bodyIn = new SoapFault(body.getPrimitivePropertySafelyAsString("faultstring"));
        else
            bodyIn = body;
    }

    /**
     * Reads the children of the element the parser stands on into element's properties, up to
     * its end tag.
     *
     * @return the element's own text
     */
    private static String readChildren(XmlPullParser parser, SoapObject element)
            throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                SoapObject child = new SoapObject(parser.getNamespace(), parser.getName());
                String childText = readChildren(parser, child);
                PropertyInfo property = new PropertyInfo();
                property.name = child.name;
                property.value = child.properties.isEmpty() ? new SoapPrimitive(childText) : child;
                element.properties.add(property);
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("unexpected end of the reply");
            }
        }
        return text.toString();
    }
}
