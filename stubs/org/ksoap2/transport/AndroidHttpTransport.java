/*
 * Stand-in for ksoap2 (not served here): a SOAP 1.1 client over HttpURLConnection. It POSTs the
 * envelope with the SOAPAction header and parses the answer; an HTTP error or a SOAP fault throws.
 * HttpURLConnection honours the JVM's proxy settings (https.proxyHost, https.proxyPort for an https URL).
 */
package org.ksoap2.transport;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

public class AndroidHttpTransport {

	public boolean debug;

	private final String url;
	private String xmlVersionTag = "";

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
		StringWriter request = new StringWriter();
		request.write(xmlVersionTag);
		soap.write(request);
		if (debug) {
			Log.d("SOAP", "request " + request);
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			Writer out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			out.write(request.toString());
			out.close();

			int status = connection.getResponseCode();
			// A SOAP 1.1 fault comes with status 500 and is read from the body; any other
			// non-2xx status is an HTTP error.
			if (status != HttpURLConnection.HTTP_INTERNAL_ERROR && (status < 200 || status > 299)) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = status == HttpURLConnection.HTTP_INTERNAL_ERROR ? connection.getErrorStream() : connection.getInputStream();
			try {
				soap.parse(in);
			} finally {
				in.close();
			}
			if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new IOException("HTTP 500 from " + url);
			}
		} finally {
			connection.disconnect();
		}
	}
}
