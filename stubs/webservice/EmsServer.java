/*
 * Stand-in for the app's web service ems.php (not reachable here): a small SOAP 1.1 server, JDK
 * only. It stores each contact (AddUserContact_detail) and push key (AddNotificationUserkey) in
 * memory, prints it, and answers the new record's id; a request with a missing field answers -1,
 * an unknown method a SOAP fault. The app reaches it through the JVM's proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so any path is served.
 * Run on its own: java stubs/webservice/EmsServer.java PORT
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EmsServer {

	private static final Map<String, List<String>> METHODS = Map.of(
			"AddUserContact_detail", List.of("ncat_id", "con_name", "con_email", "con_phone", "con_message",
					"con_type", "con_about_phone", "con_app_version", "con_latitude", "con_longitude"),
			"AddNotificationUserkey", List.of("ncat_id", "nuser_key"));

	/** Every stored record, its method under "method", in the order they came. */
	public final List<Map<String, String>> stored = Collections.synchronizedList(new ArrayList<>());

	private final HttpServer server;

	public EmsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = "";
		String answer;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
			Element call = firstElement(body.getFirstChild());
			method = call.getLocalName();
			List<String> fields = METHODS.get(method);
			if (fields == null) {
				throw new IllegalArgumentException("unknown method " + method);
			}
			Map<String, String> record = new LinkedHashMap<>();
			for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
				record.put(e.getLocalName(), e.getTextContent());
			}
			answer = "-1";
			if (fields.stream().allMatch(f -> record.get(f) != null && !record.get(f).trim().isEmpty())) {
				record.put("method", method);
				stored.add(record);
				answer = String.valueOf(stored.size());
				System.out.println("ems: stored #" + answer + " " + record);
			}
			answer = "<" + method + "Response xmlns=\"http://schemas.xmlsoap.org/soap/encoding/\"><return>" + answer
					+ "</return></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			answer = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + answer + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		EmsServer server = new EmsServer(Integer.parseInt(args[0]));
		System.out.println("ems: listening on 127.0.0.1:" + server.port());
	}
}
