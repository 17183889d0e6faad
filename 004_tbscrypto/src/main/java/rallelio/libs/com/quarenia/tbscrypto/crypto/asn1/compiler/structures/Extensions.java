/*
 * Keeps extensions in insertion order, looks one up by OID, reports whether any critical extension
 * lies outside the OIDs that X509Certificate can read, and DER-encodes all of them as one
 * SEQUENCE. The vector is the only state, and each method walks it by index. Encoding writes in
 * reverse into a BAOSInvertido, with the extensions last to first and the header after them.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;

/**
 * Extensions.java
 *
 * Extensions ::= SEQUENCE OF Extension, en el orden en que se leyeron o anadieron.
 */
public class Extensions {

	/** Extensiones que X509Certificate sabe leer */
	private static final List SOPORTADAS = Arrays.asList(new String[] { X509Certificate.SUBJECT_ALT_NAME_OID,
			X509Certificate.OLD_SUBJECT_ALT_NAME_OID, X509Certificate.id_ce_extKeyUsage,
			X509Certificate.id_ce_cRLDistributionPoints, X509Certificate.id_pe_authorityInfoAccess,
			X509Certificate.id_pe_subjectInfoAccess, X509Certificate.id_ce_keyUsage,
			X509Certificate.id_ce_basicConstraints, X509Certificate.id_ce_certificatePolicies,
			X509Certificate.id_ce_directoryAttributes, X509Certificate.id_ce_authorityKeyIdentifier,
			X509Certificate.id_ce_subjectKeyIdentifier });

	/**
	 * Duplicates are allowed; for a repeated OID, getExtension returns the one added earliest.
	 */
	private final Vector extensions = new Vector();

	public Extensions() {
	}

	public void addExtension(V3Extension ext) {
		extensions.addElement(ext);
	}

	public V3Extension getExtension(String oid) {
		// This is a linear search on getObjectID().equals, returning null when no extension
		// matches.
		for (int i = 0; i < extensions.size(); i++) {
			V3Extension ext = (V3Extension) extensions.elementAt(i);
			if (ext.getObjectID().equals(oid)) {
				return ext;
			}
		}
		return null;
	}

	public Enumeration listExtensions() {
		return extensions.elements();
	}

	public int countExtensions() {
		return extensions.size();
	}

	public boolean hasExtensions() {
		return !extensions.isEmpty();
	}

	public boolean hasUnsupportedCriticalExtension() {
		for (int i = 0; i < extensions.size(); i++) {
			V3Extension ext = (V3Extension) extensions.elementAt(i);
			// The check returns true at the first critical extension whose OID is not in
			// SOPORTADAS. Unknown non-critical extensions are ignored, and an empty list gives
			// false.
			if (ext.isCritical() && !SOPORTADAS.contains(ext.getObjectID())) {
				return true;
			}
		}
		return false;
	}

	/** Extensiones de la ultima a la primera y la cabecera SEQUENCE; out debe ser un BAOSInvertido. */
	public void encode(OutputStream out) throws IOException {
		// This is the start mark; the cast requires out to be a BAOSInvertido.
		int total = ((BAOSInvertido) out).size();
		// The loop runs from the end so that the reversed writes yield the extensions in list
		// order.
		for (int i = extensions.size() - 1; i >= 0; i--) {
			((V3Extension) extensions.elementAt(i)).encode(out);
		}
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < extensions.size(); i++) {
			// Each entry is indented and ends with Util.lineSep, so an empty list gives an empty
			// string.
			sb.append("         ").append(extensions.elementAt(i)).append(Util.lineSep);
		}
		return sb.toString();
	}
}
