// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts SOAP 1.1 requests over HttpURLConnection (HttpsURLConnection for https URLs, so the
 * default SSL settings apply).
 */
public class HttpTransportSE {
    private final String url;
    private final int timeout;
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends envelope's request and fills its bodyIn from the reply.
     *
     * @throws IOException when the server can't be reached, or answers with an error and no SOAP body
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.toXml().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    reply.write(buffer, 0, n);
                in.close();
            }
            if (status >= 400 && !reply.toString("UTF-8").contains("Envelope"))
                throw new IOException("HTTP " + status);
            try {
                envelope.parse(new ByteArrayInputStream(reply.toByteArray()));
            } catch (XmlPullParserException e) {
                throw new IOException(e);
            }
        } finally {
            connection.disconnect();
        }
    }
}
