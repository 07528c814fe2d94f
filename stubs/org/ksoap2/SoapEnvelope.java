/*
 * Stand-in for ksoap2 (not served here): a SOAP envelope; VER11 is SOAP 1.1.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Only SOAP 1.1 is written, whatever the version asked for. */
	public SoapEnvelope(int version) {
	}
}
