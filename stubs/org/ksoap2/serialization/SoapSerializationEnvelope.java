/*
 * Stand-in for ksoap2 (not served here): writes the request envelope and reads the answer's
 * first result. With dotNet the method's namespace is the default one, so the properties fall in
 * it, as .NET services expect; else they stand unqualified under a prefixed method element.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	private SoapObject bodyOut;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return response;
	}

	public void write(Writer writer) throws IOException {
		XmlSerializer s = Xml.newSerializer();
		s.setOutput(writer);
		s.setPrefix("v", ENV);
		s.startTag(ENV, "Envelope").startTag(ENV, "Body");
		if (dotNet) {
			s.setPrefix("", bodyOut.namespace);
		} else {
			s.setPrefix("n0", bodyOut.namespace);
		}
		s.startTag(bodyOut.namespace, bodyOut.name);
		for (Map.Entry<String, Object> p : bodyOut.properties.entrySet()) {
			s.startTag(null, p.getKey()).text(String.valueOf(p.getValue())).endTag(null, p.getKey());
		}
		s.endTag(bodyOut.namespace, bodyOut.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
		s.endDocument();
	}

	/**
	 * Keeps the text of the first element inside the body's answer element; a Fault in the body
	 * throws with its faultstring.
	 */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		int depth = -1;
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e != XmlPullParser.START_TAG) {
				continue;
			}
			if (depth < 0 && "Body".equals(p.getName())) {
				depth = p.getDepth();
			} else if (depth > 0 && p.getDepth() == depth + 1 && "Fault".equals(p.getName())) {
				throw new IOException("SOAP fault: " + faultString(p));
			} else if (depth > 0 && p.getDepth() == depth + 2) {
				response = p.nextText();
				return;
			}
		}
		throw new XmlPullParserException("no result in the SOAP answer");
	}

	private static String faultString(XmlPullParser p) throws IOException, XmlPullParserException {
		for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) {
				return p.nextText();
			}
		}
		return "";
	}
}
