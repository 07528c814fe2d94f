/*
 * Stand-in for the app's web service ems.php (not reachable here): a small SOAP 1.1 server over
 * HTTPS, JDK only. It stores each contact (AddUserContact_detail) and push key
 * (AddNotificationUserkey) in memory, prints it, and answers the new record's id; a request with a
 * missing field answers -1, an unknown method a SOAP fault. The app reaches it through the JVM's
 * proxy settings (https.proxyHost=127.0.0.1, https.proxyPort=PORT): the stand-in answers the
 * proxy's CONNECT itself, so any path is served, and TLS runs end to end under a self-signed
 * certificate for the service's host, made by the JDK's keytool at the JVM's first start of it. A
 * client trusts it through ssl, or through the printed key store as its trust store.
 * Run on its own: java stubs/webservice/EmsServer.java PORT
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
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

	/** The host of the app's web-service URL, named by the certificate. */
	public static final String HOST = "service.example";
	public static final String PASSWORD = "ems-stand-in";

	/** PKCS12, password PASSWORD: the stand-in's key and its self-signed certificate. */
	public final File keyStore;
	/** Serves with that key, and trusts that certificate alone when a client uses it. */
	public final SSLContext ssl;

	private final HttpsServer server;
	private final ServerSocket proxy;

	/** Made by keytool once for all the servers that this JVM starts. */
	private static File madeKeyStore;

	private static synchronized File makeKeyStore() throws Exception {
		if (madeKeyStore == null) {
			File file = File.createTempFile("ems", ".p12");
			file.delete();
			file.deleteOnExit();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ems",
					"-keyalg", "RSA", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "30", "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			madeKeyStore = file;
		}
		return madeKeyStore;
	}

	public EmsServer(int port) throws Exception {
		keyStore = makeKeyStore();
		java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.start();
		proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept, "ems-proxy");
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() throws IOException {
		proxy.close();
		server.stop(0);
	}

	private void accept() {
		while (true) {
			try {
				Socket client = proxy.accept();
				new Thread(() -> tunnel(client)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Answers the proxy request (CONNECT) and then joins the client to the HTTPS server. */
	private void tunnel(Socket client) {
		try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			// The request's head ends with an empty line.
			for (int newlines = 0, b; newlines < 4 && (b = in.read()) != -1;) {
				newlines = b == '\r' || b == '\n' ? newlines + 1 : 0;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			new Thread(() -> {
				try {
					in.transferTo(target.getOutputStream());
					target.shutdownOutput();
				} catch (IOException e) {
					// the client's side closed
				}
			}).start();
			target.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// either side closed
		}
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

	public static void main(String[] args) throws Exception {
		EmsServer server = new EmsServer(Integer.parseInt(args[0]));
		System.out.println("ems: proxy on 127.0.0.1:" + server.port() + ", trust store " + server.keyStore + " (password " + PASSWORD + ")");
	}
}
