/*
 * Represents one revoked-certificate entry of a CRL as a java.security.cert.X509CRLEntry. It
 * answers the standard queries from its serial, date and optional Extensions, and encodes itself
 * as DER. Each extension query treats a null Extensions as no extensions.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;

/**
 * RevokedCertificate.java
 *
 * Entrada de una CRL: SEQUENCE { userCertificate INTEGER, revocationDate Time,
 * crlEntryExtensions Extensions OPTIONAL }.
 */
public class RevokedCertificate extends X509CRLEntry {

	/** reasonCode, invalidityDate y certificateIssuer */
	private static final List SOPORTADAS = Arrays.asList(new String[] { "2.5.29.21", "2.5.29.24", "2.5.29.29" });

	private final BigInteger serialNumber;
	private final Date revocationDate;
	private final Extensions extensions;

	/** entryExtensions null si la entrada no tiene extensiones */
	public RevokedCertificate(BigInteger serialNumber, Date revocationDate, Extensions entryExtensions) {
		this.serialNumber = serialNumber;
		this.revocationDate = revocationDate;
		this.extensions = entryExtensions;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public Date getRevocationDate() {
		return revocationDate;
	}

	public boolean hasExtensions() {
		return extensions != null && extensions.hasExtensions();
	}

	/** extnValue con su OCTET STRING, o null. */
	public byte[] getExtensionValue(String oid) {
		V3Extension ext = (extensions == null) ? null : extensions.getExtension(oid);
		try {
			return (ext == null) ? null : ext.getEncodedValue();
		} catch (IOException e) {
			// An encoding failure is reported as null, the same answer as an absent extension.
			return null;
		}
	}

	private Set getExtensionOIDs(boolean critical) {
		if (extensions == null) {
			// Returns null, not an empty set, when the entry has no Extensions. It returns an
			// empty set when there are extensions but none of the asked criticality.
			return null;
		}
		Set set = new HashSet();
		for (Enumeration en = extensions.listExtensions(); en.hasMoreElements();) {
			V3Extension ext = (V3Extension) en.nextElement();
			if (ext.isCritical() == critical) {
				set.add(ext.getObjectID());
			}
		}
		return set;
	}

	public Set getCriticalExtensionOIDs() {
		return getExtensionOIDs(true);
	}

	public Set getNonCriticalExtensionOIDs() {
		return getExtensionOIDs(false);
	}

	public boolean hasUnsupportedCriticalExtension() {
		Set criticas = getCriticalExtensionOIDs();
		return criticas != null && !SOPORTADAS.containsAll(criticas);
	}

	public void encode(OutputStream out) throws IOException {
		// Writes extensions, date, serial, then the SEQUENCE header sized by the growth of out
		// since total, in reverse of ASN.1 order. The Extensions encoding is written unchanged
		// because crlEntryExtensions carries no context tag. out must be a BAOSInvertido.
		int total = ((BAOSInvertido) out).size();
		if (extensions != null) {
			extensions.encode(out);
		}
		DerCoder.encodeTime(revocationDate, out);
		DerCoder.encodeInt(serialNumber, out);
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
	}

	public byte[] getEncoded() throws CRLException {
		try {
			BAOSInvertido out = new BAOSInvertido();
			encode(out);
			return out.toByteArray();
		} catch (IOException e) {
			// Wraps the IOException in CRLException, the checked type that X509CRLEntry.getEncoded
			// declares.
			throw new CRLException(e.toString());
		}
	}

	public String toString() {
		return "SerialNumber: " + serialNumber + " Fecha de revocacion: " + revocationDate
				+ (extensions == null ? "" : Util.lineSep + extensions);
	}
}
