// Stand-in for the e-voucher server, written for this project: a small HTTP server on 127.0.0.1
// that answers the app's SOAP calls from the data in evoucherserver/data.txt.
package evoucherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves the three SOAP services the app calls (/evoucher/services/evoucher, setting and
 * EVDOperation), placeholder images under /evoucher/...Images/, and any *.apk path, also when it
 * is asked as an HTTP proxy (absolute URI in the request line), for the app's update link.
 * Tests call start(port) and stop(); main() runs it by hand on the port given by
 * -Devoucher.server.port (default 8009).
 */
public class EVoucherServer {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SERVICES = "/evoucher/services/";
    private static HttpServer server;
    private static Dealer dealer;

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("evoucher.server.port", 8009);
        start(port);
        System.out.println("E-voucher server stand-in listening on 127.0.0.1:" + port);
    }

    /**
     * Starts the server with the data file's state, stopping a running one first.
     */
    public static synchronized void start(int port) throws IOException {
        stop();
        dealer = Dealer.load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", EVoucherServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", "stand-in update package\n".getBytes("UTF-8"));
            } else if (path.matches("/evoucher/\\w+Images/.+")) {
                send(exchange, 200, "image/png", png(path.hashCode() & 0xFFFFFF));
            } else if (path.startsWith(SERVICES) && "POST".equals(exchange.getRequestMethod())) {
                soap(exchange, path.substring(SERVICES.length()));
            } else {
                send(exchange, 404, "text/plain", "not found\n".getBytes("UTF-8"));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Answers one SOAP call: the body's first element names the operation, its child elements
     * are the parameters (every "vouchersList" read as the serial and status elements it holds).
     */
    private static void soap(HttpExchange exchange, String service) throws IOException {
        Element call = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            call = child(child(builder.parse(exchange.getRequestBody()).getDocumentElement(), "Body"), null);
        } catch (Exception e) {
            // a malformed request gets a fault below
        }
        String answer = null;
        if (call != null) {
            Map<String, String> params = new HashMap<String, String>();
            Map<String, String> items = new HashMap<String, String>();
            for (Node node = call.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    if ("vouchersList".equals(node.getLocalName()))
                        items.put(text(child((Element) node, "serial")), text(child((Element) node, "status")));
                    else
                        params.put(node.getLocalName(), node.getTextContent().trim());
                }
            }
            synchronized (dealer) {
                answer = dealer.answer(service, call.getLocalName(), params, items);
            }
        }
        if (answer == null) {
            send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode>"
                    + "<faultstring>Malformed or unknown request</faultstring></soap:Fault>"));
        } else {
            String method = call.getLocalName() + "Response";
            send(exchange, 200, "text/xml; charset=utf-8", envelope("<ns2:" + method + " xmlns:ns2=\""
                    + Dealer.escape(String.valueOf(call.getNamespaceURI())) + "\">" + answer + "</ns2:" + method + ">"));
        }
    }

    /**
     * @return parent's first child element with the given local name (any name when null), or null
     */
    private static Element child(Element parent, String name) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(node.getLocalName())))
                return (Element) node;
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? "" : element.getTextContent().trim();
    }

    private static byte[] envelope(String body) throws IOException {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * @return a 16x16 PNG of one RGB colour
     */
    private static byte[] png(int rgb) throws IOException {
        int size = 16, line = 1 + 3 * size;
        byte[] pixels = new byte[size * line];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % line;
            pixels[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(deflated);
        deflater.write(pixels);
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
