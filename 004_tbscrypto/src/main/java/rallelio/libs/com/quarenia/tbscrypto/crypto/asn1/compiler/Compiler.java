package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificateInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AuthorityKeyIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GralExtension;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.SubjectPublicKeyInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.DistributionPoint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.IssuingDistributionPoint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.CertID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.Response;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.ResponseData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.SingleResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.EncryptedContentInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.ExtendedCertificateOrCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KEKIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KEKRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.OriginatorIdentifierOrKey;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.OriginatorPublicKey;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.OtherRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.PasswordRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientEncryptedKey;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.OtherKeyAttribute;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyInformation;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.MessageImprint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.PKIStatusInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.TimeStampReq;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.TimeStampResp;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.RecipientKeyIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.RevokedCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509CRL;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;

/**
 * Compiler.java
 *
 * Analizador DER descendente: cada metodo publico lee una produccion ASN.1 del stream.
 * <ul>
 * <li>Lee exactamente lo que ocupa la produccion, sin lectura adelantada ni buffer, y no cierra el
 * stream. Las producciones de cabecera (sequence, oct_string) devuelven la longitud del contenido y
 * dejan el stream al principio de este; las demas leen un TLV completo.</li>
 * <li>Los elementos OPTIONAL se distinguen dentro del contenido ya leido de la estructura que los
 * contiene (un Compiler sobre ese contenido, ver contents y peek), nunca en el stream original.</li>
 * <li>Fin prematuro de los datos, etiqueta inesperada y longitud indefinida (BER): ParseError.</li>
 * </ul>
 * Los objetos construidos se vuelven a codificar byte a byte igual que lo leido.
 */
public class Compiler {

	private static final String UPN_OID = "1.3.6.1.4.1.311.20.2.3";

	private final InputStream in;

	/** No lee nada del stream. */
	public Compiler(InputStream in) {
		this.in = in;
	}

	// ------------------------------------------------------------------ lectura basica

	private int read() throws ParseError {
		int b;
		try {
			b = in.read();
		} catch (IOException e) {
			throw new ParseError("Error de lectura: " + e.getMessage());
		}
		if (b < 0) {
			throw new ParseError("Fin prematuro de los datos");
		}
		return b;
	}

	private byte[] read(int len) throws ParseError {
		byte[] b;
		try {
			b = in.readNBytes(len);
		} catch (IOException e) {
			throw new ParseError("Error de lectura: " + e.getMessage());
		}
		if (b.length < len) {
			throw new ParseError("Fin prematuro de los datos");
		}
		return b;
	}

	/** Octetos de longitud; la forma indefinida (0x80) no es DER. */
	private int length() throws ParseError {
		int b = read();
		if (b < 0x80) {
			return b;
		}
		if (b == 0x80) {
			throw new ParseError("Longitud indefinida: la codificacion no es DER");
		}
		int len = 0;
		for (int n = b & 0x7F; n > 0; n--) {
			if (len > 0x7FFFFF) {
				throw new ParseError("Longitud demasiado grande");
			}
			len = (len << 8) | read();
		}
		return len;
	}

	/** Lee la etiqueta, que debe ser tag, y la longitud, que devuelve. */
	private int header(int tag) throws ParseError {
		int t = read();
		if (t != tag) {
			throw new ParseError("Se esperaba la etiqueta 0x" + Integer.toHexString(tag) + " y se ha leido 0x"
					+ Integer.toHexString(t));
		}
		return length();
	}

	/** Contenido de un TLV con la etiqueta tag. */
	private byte[] content(int tag) throws ParseError {
		return read(header(tag));
	}

	/** Un Compiler sobre el contenido de un TLV con la etiqueta tag. */
	private Compiler contents(int tag) throws ParseError {
		return new Compiler(new ByteArrayInputStream(content(tag)));
	}

	/** TLV con la etiqueta tag, completo. */
	private byte[] der(int tag) throws ParseError {
		return DerCoder.tlv(tag, content(tag));
	}

	/** Etiqueta siguiente sin consumirla, -1 al final. Solo sobre contenidos ya leidos (contents). */
	private int peek() {
		in.mark(1);
		try {
			int t = in.read();
			in.reset();
			return t;
		} catch (IOException e) {
			return -1;
		}
	}

	private boolean more() {
		return peek() >= 0;
	}

	/** Octetos del campo longitud DER para length (1 si length < 128). */
	public static int calculaNumeroBytesCodificacion(int length) {
		return DerCoder.lengthOctets(length).length;
	}

	// ------------------------------------------------------------------ tipos basicos

	/** Cabecera SEQUENCE: devuelve la longitud del contenido. */
	public int sequence() throws ParseError {
		return header(0x30);
	}

	/** Cabecera OCTET STRING: devuelve la longitud del contenido. */
	public int oct_string() throws ParseError {
		return header(0x04);
	}

	/** Contenido de un OCTET STRING. */
	public byte[] octetString() throws ParseError {
		return content(0x04);
	}

	/** Un TLV cualquiera, completo. */
	public byte[] anyDER() throws ParseError {
		int t = read();
		if ((t & 0x1F) == 0x1F) {
			throw new ParseError("Etiquetas de mas de un octeto no soportadas");
		}
		return DerCoder.tlv(t, read(length()));
	}

	public boolean booleano() throws ParseError {
		return bool(0x01);
	}

	private boolean bool(int tag) throws ParseError {
		byte[] c = content(tag);
		if (c.length != 1) {
			throw new ParseError("BOOLEAN incorrecto");
		}
		return c[0] != 0;
	}

	public BigInteger entero() throws ParseError {
		return integer(content(0x02));
	}

	public int enumerado() throws ParseError {
		return integer(content(0x0A)).intValue();
	}

	private static BigInteger integer(byte[] c) throws ParseError {
		if (c.length == 0) {
			throw new ParseError("INTEGER vacio");
		}
		return new BigInteger(c);
	}

	/** BIT STRING: bit = octetos tras el de bits sobrantes, relleno = bits sobrantes. */
	public BitStream bit_string() throws ParseError {
		return bitString(content(0x03));
	}

	private static BitStream bitString(byte[] c) throws ParseError {
		if (c.length == 0 || c[0] > 7) {
			throw new ParseError("BIT STRING incorrecto");
		}
		return new BitStream(Arrays.copyOfRange(c, 1, c.length), c[0]);
	}

	/** Exactamente length octetos de contenido, sin cabecera, como bit (relleno 0). */
	public BitStream bit_string_content(int length) throws ParseError {
		return new BitStream(read(length));
	}

	/** OBJECT IDENTIFIER en notacion de puntos. */
	public String OID() throws ParseError {
		return oid(content(0x06));
	}

	private static String oid(byte[] c) throws ParseError {
		if (c.length == 0 || (c[c.length - 1] & 0x80) != 0) {
			throw new ParseError("OBJECT IDENTIFIER incorrecto");
		}
		StringBuffer sb = new StringBuffer();
		long v = 0;
		for (int i = 0; i < c.length; i++) {
			v = (v << 7) | (c[i] & 0x7F);
			if ((c[i] & 0x80) == 0) {
				if (sb.length() == 0) {
					int first = (v < 80) ? (int) v / 40 : 2;
					sb.append(first).append('.').append(v - 40L * first);
				} else {
					sb.append('.').append(v);
				}
				v = 0;
			}
		}
		return sb.toString();
	}

	/** Cualquier tipo de cadena ASN.1 (UTF8, BMP, Universal, Printable, IA5, Visible, Teletex). */
	public String string() throws ParseError {
		int t = read();
		byte[] c = read(length());
		switch (t) {
		case 0x0C:
			return new String(c, StandardCharsets.UTF_8);
		case 0x1E:
			return new String(c, StandardCharsets.UTF_16BE);
		case 0x1C:
			return new String(c, Charset.forName("UTF-32BE"));
		case 0x13:
		case 0x16:
		case 0x1A:
			return new String(c, StandardCharsets.US_ASCII);
		case 0x14:
			return new String(c, StandardCharsets.ISO_8859_1);
		default:
			throw new ParseError("Se esperaba una cadena y se ha leido la etiqueta 0x" + Integer.toHexString(t));
		}
	}

	/** Time ::= CHOICE { UTCTime, GeneralizedTime } (tambien para GeneralizedTime solo). */
	public Date Time() throws ParseError {
		int t = read();
		byte[] c = read(length());
		try {
			if (t == 0x18) {
				return Util.getGeneralizedTime(new ByteArrayInputStream(c));
			}
			if (t != 0x17) {
				throw new ParseError("Se esperaba UTCTime o GeneralizedTime y se ha leido 0x" + Integer.toHexString(t));
			}
			Date d = Util.getUTCTime(new ByteArrayInputStream(c));
			if (c[0] != '5' || c[1] != '0') {
				return d;
			}
			// Util lee el ano 50 como 2050; RFC 5280 (y DerCoder.encodeTime) como 1950
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(d);
			cal.add(Calendar.YEAR, -100);
			return cal.getTime();
		} catch (IOException e) {
			throw new ParseError(e.getMessage());
		}
	}

	// ------------------------------------------------------------------ nombres

	public Name Name() throws ParseError {
		return name(der(0x30));
	}

	private static Name name(byte[] der) throws ParseError {
		try {
			return new Name(der);
		} catch (IllegalArgumentException e) {
			throw new ParseError("Name incorrecto: " + e.getMessage());
		}
	}

	public GeneralName GeneralName() throws ParseError {
		int t = read();
		byte[] c = read(length());
		Object value;
		switch (t) {
		case 0x81: // rfc822Name
		case 0x82: // dNSName
		case 0x86: // uniformResourceIdentifier
			value = new String(c, StandardCharsets.US_ASCII);
			break;
		case 0xA4: // directoryName
			value = new Compiler(new ByteArrayInputStream(c)).Name();
			break;
		case 0x87: // iPAddress
			try {
				value = InetAddress.getByAddress(c).getHostAddress();
			} catch (UnknownHostException e) {
				value = Util.toString(c);
			}
			break;
		case 0x88: // registeredID
			value = oid(c);
			break;
		case 0xA0: // otherName
			Compiler o = new Compiler(new ByteArrayInputStream(c));
			String type = o.OID();
			value = UPN_OID.equals(type) ? o.UPN_Value_Without_OID() : type + ": " + Util.toString(o.content(0xA0));
			break;
		case 0xA3: // x400Address
		case 0xA5: // ediPartyName
			value = Util.toString(c);
			break;
		default:
			throw new ParseError("GeneralName con etiqueta 0x" + Integer.toHexString(t));
		}
		return new GeneralName(t & 0x1F, DerCoder.tlv(t, c), value);
	}

	/** GeneralName hasta el final del contenido. */
	private Vector generalNames() throws ParseError {
		Vector v = new Vector();
		while (more()) {
			v.addElement(GeneralName());
		}
		return v;
	}

	/** GeneralNames ::= SEQUENCE OF GeneralName, lee la SEQUENCE; flag no cambia nada. */
	public Vector GeneralNames(boolean flag) throws ParseError {
		return contents(0x30).generalNames();
	}

	public Vector SubjectAltName() throws ParseError {
		return contents(0x30).generalNames();
	}

	/** Valor UPN de un otherName: [0] EXPLICIT UTF8String o BMPString. */
	public String UPN_Value_Without_OID() throws ParseError {
		return contents(0xA0).string();
	}

	// ------------------------------------------------------------------ X.509

	public AlgorithmID AlgorithmIdentifier() throws ParseError {
		Compiler c = contents(0x30);
		return new AlgorithmID(c.OID(), c.more() ? c.anyDER() : null);
	}

	public SubjectPublicKeyInfo SubjectPublicKeyInfo() throws ParseError {
		Compiler c = contents(0x30);
		return new SubjectPublicKeyInfo(c.AlgorithmIdentifier(), c.bit_string());
	}

	public Extensions Extensions() throws ParseError {
		Compiler c = contents(0x30);
		Extensions exts = new Extensions();
		while (c.more()) {
			exts.addExtension(c.Extension());
		}
		return exts;
	}

	/**
	 * Extension ::= SEQUENCE { extnID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }.
	 * AuthorityKeyIdentifier para 2.5.29.35, GralExtension con el extnValue para las demas.
	 */
	public V3Extension Extension() throws ParseError {
		Compiler c = contents(0x30);
		String oid = c.OID();
		boolean criticalSet = c.peek() == 0x01;
		boolean critical = criticalSet && c.booleano();
		byte[] value = c.der(0x04);
		if (!AuthorityKeyIdentifier.oid.equals(oid)) {
			return new GralExtension(oid, critical, value, criticalSet);
		}
		Compiler v = new Compiler(new ByteArrayInputStream(value));
		v.oct_string();
		V3Extension aki = v.AuthorityKeyIdentifier().setCritical(critical);
		aki.setIsCriticalSet(criticalSet);
		return aki;
	}

	public AuthorityKeyIdentifier AuthorityKeyIdentifier() throws ParseError {
		Compiler c = contents(0x30);
		byte[] keyId = (c.peek() == 0x80) ? c.content(0x80) : null;
		Vector issuer = (c.peek() == 0xA1) ? c.contents(0xA1).generalNames() : null;
		BigInteger serial = (c.peek() == 0x82) ? integer(c.content(0x82)) : null;
		return new AuthorityKeyIdentifier(keyId, issuer, serial);
	}

	/** DistributionPointName: Vector de GeneralName (fullName) o Name (nameRelativeToCRLIssuer). */
	private Object distributionPointName() throws ParseError {
		int t = read();
		byte[] c = read(length());
		if (t == 0xA0) {
			return new Compiler(new ByteArrayInputStream(c)).generalNames();
		}
		if (t != 0xA1) {
			throw new ParseError("DistributionPointName con etiqueta 0x" + Integer.toHexString(t));
		}
		// RelativeDistinguishedName: un Name de un solo RDN
		return name(DerCoder.tlv(0x30, DerCoder.tlv(0x31, c)));
	}

	public DistributionPoint[] CRLDistPointsSyntax() throws ParseError {
		Compiler c = contents(0x30);
		Vector v = new Vector();
		while (c.more()) {
			Compiler p = c.contents(0x30);
			DistributionPoint dp = new DistributionPoint();
			if (p.peek() == 0xA0) {
				Object n = p.contents(0xA0).distributionPointName();
				dp.isPointNameByfullName = n instanceof Vector;
				if (n instanceof Vector) {
					dp.fullName = (Vector) n;
				} else {
					dp.nameRelativeToCRLIssuer = (Name) n;
				}
			}
			if (p.peek() == 0x81) {
				dp.flags = bitString(p.content(0x81)).bit;
			}
			if (p.peek() == 0xA2) {
				dp.cRLIssuer = p.contents(0xA2).generalNames();
			}
			v.addElement(dp);
		}
		return (DistributionPoint[]) v.toArray(new DistributionPoint[v.size()]);
	}

	public IssuingDistributionPoint IssuingDistributionPoint() throws ParseError {
		Compiler c = contents(0x30);
		IssuingDistributionPoint idp = new IssuingDistributionPoint();
		if (c.peek() == 0xA0) {
			Object n = c.contents(0xA0).distributionPointName();
			idp.isPointNameByfullName = n instanceof Vector;
			if (n instanceof Vector) {
				idp.fullName = (Vector) n;
			} else {
				idp.nameRelativeToCRLIssuer = (Name) n;
			}
		}
		idp.onlyContainsUseCerts = c.peek() == 0x81 && c.bool(0x81);
		idp.onlyContainsCACerts = c.peek() == 0x82 && c.bool(0x82);
		if (c.peek() == 0x83) {
			idp.flags = bitString(c.content(0x83)).bit;
		}
		idp.indirectCRL = c.peek() == 0x84 && c.bool(0x84);
		idp.onlyContainsAttributeCerts = c.peek() == 0x85 && c.bool(0x85);
		return idp;
	}

	/** SEQUENCE OF KeyPurposeId: los OID. */
	public String[] ExtendedKeyUsage() throws ParseError {
		Compiler c = contents(0x30);
		Vector v = new Vector();
		while (c.more()) {
			v.addElement(c.OID());
		}
		return (String[]) v.toArray(new String[v.size()]);
	}

	/** SEQUENCE OF AccessDescription, todas (flag no cambia nada). */
	public AccessDescription[] AuthorityInfoAccess(boolean flag) throws ParseError {
		Compiler c = contents(0x30);
		Vector v = new Vector();
		while (c.more()) {
			Compiler a = c.contents(0x30);
			AccessDescription ad = new AccessDescription();
			ad.accessMethod = a.OID();
			ad.accessLocation = a.GeneralName();
			v.addElement(ad);
		}
		return (AccessDescription[]) v.toArray(new AccessDescription[v.size()]);
	}

	/** Una PolicyInformation (SEQUENCE completa); los policyQualifiers se guardan tal cual. */
	public PolicyInformation PolicyInformation() throws ParseError {
		Compiler c = contents(0x30);
		return new PolicyInformation(c.OID(), c.more() ? c.anyDER() : null);
	}

	/**
	 * Contenido (tipo y SET OF valores) de un Attribute cuya cabecera ya se ha leido.
	 * Devuelve el OID del tipo seguido del DER completo de cada valor (byte[]).
	 */
	public Vector AttributeImplicit(int length) throws ParseError {
		Compiler c = new Compiler(new ByteArrayInputStream(read(length)));
		Vector v = new Vector();
		v.addElement(c.OID());
		Compiler values = c.contents(0x31);
		while (values.more()) {
			v.addElement(values.anyDER());
		}
		return v;
	}

	public X509Certificate Certificate() throws ParseError {
		Compiler c = contents(0x30);
		Compiler tbs = c.contents(0x30);
		AlgorithmID signatureAlgorithm = c.AlgorithmIdentifier();
		BitStream signature = c.bit_string();
		BigInteger version = (tbs.peek() == 0xA0) ? tbs.contents(0xA0).entero() : BigInteger.ZERO;
		BigInteger serial = tbs.entero();
		AlgorithmID algorithm = tbs.AlgorithmIdentifier();
		Name issuer = tbs.Name();
		Compiler validity = tbs.contents(0x30);
		Date notBefore = validity.Time();
		Date notAfter = validity.Time();
		X509Certificate cert = new X509Certificate(version, serial, algorithm, issuer, tbs.Name(),
				tbs.SubjectPublicKeyInfo(), notAfter, notBefore);
		if (tbs.peek() == 0x81) {
			cert.setIssuerUniqueID(bitString(tbs.content(0x81)));
		}
		if (tbs.peek() == 0x82) {
			cert.setSubjectUniqueID(bitString(tbs.content(0x82)));
		}
		if (tbs.peek() == 0xA3) {
			cert.setExtensions(tbs.contents(0xA3).Extensions());
		}
		cert.setSignatureAlgorithm(signatureAlgorithm);
		cert.setSignatureValue(signature);
		return cert;
	}

	public X509CRL CRL() throws ParseError {
		Compiler c = contents(0x30);
		Compiler tbs = c.contents(0x30);
		AlgorithmID signatureAlgorithm = c.AlgorithmIdentifier();
		BitStream signature = c.bit_string();
		BigInteger version = (tbs.peek() == 0x02) ? tbs.entero() : null;
		AlgorithmID algorithm = tbs.AlgorithmIdentifier();
		Name issuer = tbs.Name();
		X509CRL crl = new X509CRL(version, issuer, tbs.Time(), algorithm);
		if (tbs.peek() == 0x17 || tbs.peek() == 0x18) {
			crl.setNextUpdate(tbs.Time());
		}
		if (tbs.peek() == 0x30) {
			Compiler r = tbs.contents(0x30);
			Vector v = new Vector();
			while (r.more()) {
				Compiler e = r.contents(0x30);
				v.addElement(new RevokedCertificate(e.entero(), e.Time(), e.more() ? e.Extensions() : null));
			}
			crl.setRevokedCertificates((RevokedCertificate[]) v.toArray(new RevokedCertificate[v.size()]));
		}
		if (tbs.peek() == 0xA0) {
			crl.setExtensions(tbs.contents(0xA0).Extensions());
		}
		crl.setSignatureAlgorithm(signatureAlgorithm);
		crl.setSignatureValue(signature);
		return crl;
	}

	// ------------------------------------------------------------------ OCSP

	public OCSPResponse OCSPResponse() throws ParseError {
		Compiler c = contents(0x30);
		int status = c.enumerado();
		Response response = null;
		if (c.more()) {
			Compiler bytes = c.contents(0xA0).contents(0x30);
			String type = bytes.OID();
			Compiler body = bytes.contents(0x04);
			if (BasicOCSPResponse.responseType.equals(type)) {
				response = body.BasicOCSPResponse();
			}
		}
		return new OCSPResponse(status, response);
	}

	public BasicOCSPResponse BasicOCSPResponse() throws ParseError {
		Compiler c = contents(0x30);
		ResponseData data = c.ResponseData();
		AlgorithmID algorithm = c.AlgorithmIdentifier();
		BitStream signature = c.bit_string();
		X509Certificate[] certs = null;
		if (c.more()) {
			Compiler s = c.contents(0xA0).contents(0x30);
			Vector v = new Vector();
			while (s.more()) {
				v.addElement(s.Certificate());
			}
			certs = (X509Certificate[]) v.toArray(new X509Certificate[v.size()]);
		}
		return new BasicOCSPResponse(data, algorithm, signature.bit, certs);
	}

	public ResponseData ResponseData() throws ParseError {
		Compiler c = contents(0x30);
		BigInteger version = (c.peek() == 0xA0) ? c.contents(0xA0).entero() : null;
		ResponderID responderID = c.ResponderID();
		Date producedAt = c.Time();
		Compiler r = c.contents(0x30);
		Vector v = new Vector();
		while (r.more()) {
			v.addElement(r.SingleResponse());
		}
		Extensions exts = c.more() ? c.contents(0xA1).Extensions() : null;
		return new ResponseData(version, responderID, producedAt, (SingleResponse[]) v.toArray(new SingleResponse[v.size()]), exts);
	}

	public ResponderID ResponderID() throws ParseError {
		int t = read();
		Compiler c = new Compiler(new ByteArrayInputStream(read(length())));
		if (t == 0xA1) {
			return new ResponderID(c.Name());
		}
		if (t == 0xA2) {
			return new ResponderID(c.octetString());
		}
		throw new ParseError("ResponderID con etiqueta 0x" + Integer.toHexString(t));
	}

	public SingleResponse SingleResponse() throws ParseError {
		Compiler c = contents(0x30);
		CertID certID = c.CertID();
		byte[] certStatus = c.anyDER();
		Date thisUpdate = c.Time();
		Date nextUpdate = (c.peek() == 0xA0) ? c.contents(0xA0).Time() : null;
		Extensions exts = (c.peek() == 0xA1) ? c.contents(0xA1).Extensions() : null;
		return new SingleResponse(certID, certStatus, thisUpdate, nextUpdate, exts);
	}

	public CertID CertID() throws ParseError {
		Compiler c = contents(0x30);
		return new CertID(c.AlgorithmIdentifier(), c.octetString(), c.octetString(), c.entero());
	}

	// ------------------------------------------------------------------ PKCS#7 / CMS SignedData

	/** Destino del contenido encapsulado (id-data) en PKCS7WithoutContent; null en PKCS7() */
	private OutputStream contentSink;

	/**
	 * ContentInfo ::= SEQUENCE { contentType OID, content [0] EXPLICIT ANY }. En el stream original solo
	 * se leen cabeceras y longitudes, sin peek (el llamante puede tener una marca puesta en el).
	 */
	public PKCS7 PKCS7() throws ParseError {
		sequence();
		String type = OID();
		header(0xA0);
		if (PKCS7SignedData.oid.equals(type)) {
			return signedData();
		}
		if (PKCS7EnvelopedData.oid.equals(type)) {
			return envelopedData();
		}
		throw new ParseError("Tipo de contenido PKCS#7 no soportado: " + type);
	}

	/**
	 * Como PKCS7(), pero los octetos del contenido id-data (o del contenido cifrado de un EnvelopedData) se escriben
	 * en contentSink en lugar de guardarse.
	 */
	public PKCS7 PKCS7WithoutContent(OutputStream contentSink) throws ParseError {
		this.contentSink = contentSink;
		try {
			return PKCS7();
		} finally {
			this.contentSink = null;
		}
	}

	/** Copia los n octetos siguientes del stream en contentSink. */
	private void toSink(int n) throws ParseError {
		try {
			for (int chunk; n > 0; n -= chunk) {
				chunk = Math.min(n, 8192);
				contentSink.write(read(chunk));
			}
		} catch (IOException e) {
			throw new ParseError("Error escribiendo el contenido: " + e.getMessage());
		}
	}

	/** Octetos de un TLV con contenido de length octetos. */
	private static int tlvSize(int length) {
		return 1 + calculaNumeroBytesCodificacion(length) + length;
	}

	/**
	 * SignedData ::= SEQUENCE { version INTEGER, digestAlgorithms SET, encapContentInfo, certificates [0] IMPLICIT
	 * OPTIONAL, crls [1] IMPLICIT OPTIONAL, signerInfos SET }. Algoritmos de digest, firmantes y CRLs se guardan
	 * en orden inverso al leido porque PKCS7SignedData los escribe del primero al ultimo en el BAOSInvertido: asi se
	 * vuelven a codificar igual.
	 */
	private PKCS7SignedData signedData() throws ParseError {
		int rest = sequence();
		byte[] version = content(0x02);
		byte[] digestAlgorithms = content(0x31);
		int encap = sequence();
		byte[] type = content(0x06);
		rest -= tlvSize(version.length) + tlvSize(digestAlgorithms.length) + tlvSize(encap);
		PKCS7 data = encapsulatedContent(oid(type), encap - tlvSize(type.length));
		Compiler c = new Compiler(new ByteArrayInputStream(read(rest)));
		Vector certs = null;
		Vector crls = null;
		if (c.peek() == 0xA0) {
			Compiler s = c.contents(0xA0);
			certs = new Vector();
			while (s.more()) {
				certs.addElement(s.certificateChoice());
			}
		}
		if (c.peek() == 0xA1) {
			Compiler s = c.contents(0xA1);
			crls = new Vector();
			while (s.more()) {
				crls.insertElementAt(s.CRL(), 0);
			}
		}
		Compiler s = c.contents(0x31);
		Vector signers = new Vector();
		while (s.more()) {
			signers.insertElementAt(s.SignerInfo(), 0);
		}
		PKCS7SignedData signedData = new PKCS7SignedData(integer(version), data, certs, crls, signers);
		signedData.setDetached(encap == tlvSize(type.length));
		Compiler d = new Compiler(new ByteArrayInputStream(digestAlgorithms));
		Vector algorithms = new Vector();
		while (d.more()) {
			algorithms.insertElementAt(d.AlgorithmIdentifier(), 0);
		}
		signedData.setDigestAlgorithmIds(algorithms);
		return signedData;
	}

	/**
	 * Contenido ([0] EXPLICIT, length octetos; 0 si no viene) de un encapContentInfo de tipo type: OCTET STRING
	 * para id-data; para un SignedData anidado, el OCTET STRING de CMS o la SEQUENCE directa de PKCS#7 v1.5.
	 */
	private PKCS7 encapsulatedContent(String type, int length) throws ParseError {
		if (PKCS7Data.oid.equals(type)) {
			if (length == 0) {
				return new PKCS7Data(null);
			}
			header(0xA0);
			int n = oct_string();
			if (contentSink == null) {
				return new PKCS7Data(read(n));
			}
			toSink(n);
			return new PKCS7Data(null);
		}
		if (PKCS7SignedData.oid.equals(type) && length > 0) {
			return eContent().signedData();
		}
		if (PKCS7TSTInfo.oid.equals(type) && length > 0) {
			return eContent().TSTInfo();
		}
		throw new ParseError("Contenido encapsulado no soportado: " + type);
	}

	/** Un Compiler sobre el eContent ([0] EXPLICIT): el OCTET STRING de CMS o el valor directo de PKCS#7 v1.5. */
	private Compiler eContent() throws ParseError {
		header(0xA0);
		byte[] inner = anyDER();
		Compiler c = new Compiler(new ByteArrayInputStream(inner));
		return inner[0] == 0x04 ? c.contents(0x04) : c;
	}

	/** CertificateChoices: certificado X.509, certificado de atributo v2 ([2]) o cualquier otro (DER tal cual). */
	private ExtendedCertificateOrCertificate certificateChoice() throws ParseError {
		if (peek() == 0x30) {
			return new ExtendedCertificateOrCertificate(null, null, Certificate());
		}
		if (peek() == 0xA2) {
			byte[] der = DerCoder.tlv(0x30, content(0xA2));
			Compiler info = new Compiler(new ByteArrayInputStream(der)).contents(0x30).contents(0x30);
			int version = (info.peek() == 0x02) ? info.entero().intValue() : 0;
			return new ExtendedCertificateOrCertificate(null,
					new AttributeCertificate(der, new AttributeCertificateInfo(version)), null);
		}
		return new ExtendedCertificateOrCertificate(anyDER(), null, null);
	}

	/**
	 * SignerInfo ::= SEQUENCE { version, sid (IssuerAndSerialNumber o [0] subjectKeyIdentifier), digestAlgorithm,
	 * signedAttrs [0] IMPLICIT OPTIONAL, signatureAlgorithm, signature OCTET STRING, unsignedAttrs [1] IMPLICIT OPTIONAL }
	 */
	public SignerInfo SignerInfo() throws ParseError {
		Compiler c = contents(0x30);
		BigInteger version = c.entero();
		IssuerAndSerialNumber isn = null;
		byte[] keyIdentifier = null;
		if (c.peek() == 0x80) {
			keyIdentifier = c.content(0x80);
		} else {
			isn = c.IssuerAndSerialNumber();
		}
		AlgorithmID digestAlgorithm = c.AlgorithmIdentifier();
		Vector signed = new Vector();
		byte[] received = null;
		if (c.peek() == 0xA0) {
			byte[] set = c.content(0xA0);
			received = DerCoder.tlv(0x31, set);
			signed = attributes(set);
		}
		AlgorithmID signatureAlgorithm = c.AlgorithmIdentifier();
		byte[] signature = c.octetString();
		Vector unsigned = c.more() ? attributes(c.content(0xA1)) : new Vector();
		return new SignerInfo(version, isn, keyIdentifier, digestAlgorithm, signed, received, signatureAlgorithm,
				signature, unsigned);
	}

	/** Contenido de un SET OF Attribute; cada valor queda con su DER tal cual. */
	private static Vector attributes(byte[] set) throws ParseError {
		Compiler c = new Compiler(new ByteArrayInputStream(set));
		Vector attributes = new Vector();
		while (c.more()) {
			Vector v = c.AttributeImplicit(c.sequence());
			Attribute attribute = new Attribute((String) v.elementAt(0));
			for (int i = 1; i < v.size(); i++) {
				attribute.addValue(new AttributeValue((byte[]) v.elementAt(i)));
			}
			attributes.addElement(attribute);
		}
		return attributes;
	}

	// ------------------------------------------------------------------ sellos de tiempo (RFC 3161)

	/**
	 * TSTInfo ::= SEQUENCE { version, policy, messageImprint, serialNumber, genTime, accuracy OPTIONAL, ordering
	 * BOOLEAN DEFAULT FALSE, nonce INTEGER OPTIONAL, tsa [0] OPTIONAL, extensions [1] OPTIONAL }. accuracy, tsa y
	 * extensions no se interpretan: el PKCS7TSTInfo guarda el contenido leido y lo vuelve a escribir tal cual.
	 */
	public PKCS7TSTInfo TSTInfo() throws ParseError {
		byte[] content = content(0x30);
		Compiler c = new Compiler(new ByteArrayInputStream(content));
		BigInteger version = c.entero();
		String policy = c.OID();
		MessageImprint imprint = c.MessageImprint();
		BigInteger serial = c.entero();
		Date genTime = c.Time();
		if (c.peek() == 0x30) {
			c.anyDER();
		}
		boolean ordering = c.peek() == 0x01 && c.booleano();
		BigInteger nonce = (c.peek() == 0x02) ? c.entero() : null;
		return new PKCS7TSTInfo(content, version, policy, imprint, serial, genTime, ordering, nonce);
	}

	public MessageImprint MessageImprint() throws ParseError {
		Compiler c = contents(0x30);
		return new MessageImprint(c.AlgorithmIdentifier(), c.octetString());
	}

	/** PKIStatusInfo ::= SEQUENCE { status INTEGER, statusString SEQUENCE OF UTF8String OPTIONAL, failInfo BIT STRING OPTIONAL } */
	public PKIStatusInfo PKIStatusInfo() throws ParseError {
		Compiler c = contents(0x30);
		PKIStatusInfo info = new PKIStatusInfo(c.entero());
		if (c.peek() == 0x30) {
			Compiler s = c.contents(0x30);
			Vector v = new Vector();
			while (s.more()) {
				v.addElement(s.string());
			}
			info.setStatusString(v);
		}
		if (c.more()) {
			info.setFailInfo(c.bit_string());
		}
		return info;
	}

	/** TimeStampResp ::= SEQUENCE { status PKIStatusInfo, timeStampToken ContentInfo (SignedData) OPTIONAL } */
	public TimeStampResp TimeStampResp() throws ParseError {
		Compiler c = contents(0x30);
		TimeStampResp resp = new TimeStampResp(c.PKIStatusInfo());
		if (c.more()) {
			resp.setTimeStampToken((PKCS7SignedData) c.PKCS7());
		}
		return resp;
	}

	/**
	 * TimeStampReq ::= SEQUENCE { version, messageImprint, reqPolicy OID OPTIONAL, nonce INTEGER OPTIONAL, certReq
	 * BOOLEAN DEFAULT FALSE, extensions [0] IMPLICIT Extensions OPTIONAL }
	 */
	public TimeStampReq TimeStampReq() throws ParseError {
		Compiler c = contents(0x30);
		BigInteger version = c.entero();
		MessageImprint imprint = c.MessageImprint();
		String policy = (c.peek() == 0x06) ? c.OID() : null;
		BigInteger nonce = (c.peek() == 0x02) ? c.entero() : null;
		TimeStampReq req = new TimeStampReq(version, imprint, c.peek() == 0x01 && c.booleano());
		req.setReqPolicy(policy);
		req.setNonce(nonce);
		if (c.more()) {
			req.setExtensions(new Compiler(new ByteArrayInputStream(DerCoder.tlv(0x30, c.content(0xA0)))).Extensions());
		}
		return req;
	}

	// ------------------------------------------------------------------ PKCS#7 / CMS EnvelopedData

	/**
	 * EnvelopedData ::= SEQUENCE { version INTEGER, originatorInfo [0] IMPLICIT OPTIONAL, recipientInfos SET,
	 * encryptedContentInfo, unprotectedAttrs [1] IMPLICIT OPTIONAL }. Del stream original solo se leen TLV completos y
	 * cabeceras, como en signedData. La version no se guarda: PKCS7EnvelopedData la deduce de lo que contiene.
	 * Destinatarios, certificados y CRLs se guardan en orden inverso al leido porque PKCS7EnvelopedData los escribe
	 * del primero al ultimo en el BAOSInvertido.
	 */
	private PKCS7EnvelopedData envelopedData() throws ParseError {
		int rest = sequence();
		rest -= tlvSize(content(0x02).length);
		byte[] next = anyDER();
		Vector certs = null;
		Vector crls = null;
		if ((next[0] & 0xFF) == 0xA0) {
			Compiler o = new Compiler(new ByteArrayInputStream(next)).contents(0xA0);
			if (o.peek() == 0xA0) {
				Compiler s = o.contents(0xA0);
				certs = new Vector();
				while (s.more()) {
					certs.insertElementAt(s.certificateChoice(), 0);
				}
			}
			if (o.peek() == 0xA1) {
				Compiler s = o.contents(0xA1);
				crls = new Vector();
				while (s.more()) {
					crls.insertElementAt(s.CRL(), 0);
				}
			}
			rest -= next.length;
			next = anyDER();
		}
		rest -= next.length;
		Compiler r = new Compiler(new ByteArrayInputStream(next)).contents(0x31);
		Vector recipients = new Vector();
		while (r.more()) {
			recipients.insertElementAt(r.RecipientInfo(), 0);
		}
		int length = sequence();
		rest -= tlvSize(length);
		PKCS7EnvelopedData envelopedData = new PKCS7EnvelopedData(encryptedContentInfo(length), recipients);
		if (certs != null) {
			envelopedData.setRawCertificateChoices(certs);
		}
		if (crls != null) {
			envelopedData.setRevocationInfoChoices(crls);
		}
		if (rest > 0) {
			envelopedData.setUnprotectedAttrs(attributes(content(0xA1)));
		}
		return envelopedData;
	}

	/**
	 * Contenido (length octetos) de EncryptedContentInfo ::= SEQUENCE { contentType, contentEncryptionAlgorithm,
	 * encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }. Con contentSink el contenido cifrado se escribe en el y
	 * solo se guarda su longitud.
	 */
	private EncryptedContentInfo encryptedContentInfo(int length) throws ParseError {
		byte[] type = content(0x06);
		byte[] algorithm = der(0x30);
		EncryptedContentInfo info = new EncryptedContentInfo(oid(type),
				new Compiler(new ByteArrayInputStream(algorithm)).AlgorithmIdentifier(), null);
		if (length > tlvSize(type.length) + algorithm.length) {
			int n = header(0x80);
			if (contentSink == null) {
				info.setEncryptedContent(read(n));
			} else {
				toSink(n);
				info.setExplicitEncryptedContentLength(n);
			}
		}
		return info;
	}

	public IssuerAndSerialNumber IssuerAndSerialNumber() throws ParseError {
		Compiler c = contents(0x30);
		return new IssuerAndSerialNumber(c.Name(), c.entero());
	}

	/**
	 * RecipientInfo ::= CHOICE { ktri KeyTransRecipientInfo, kari [1] KeyAgreeRecipientInfo, kekri [2] KEKRecipientInfo,
	 * pwri [3] PasswordRecipientInfo, ori [4] OtherRecipientInfo }. El ukm de kari se acepta como [1] construido (como
	 * lo escribe KeyAgreeRecipientInfo) o primitivo (0x81).
	 */
	public RecipientInfo RecipientInfo() throws ParseError {
		int t = read();
		Compiler c = new Compiler(new ByteArrayInputStream(read(length())));
		switch (t) {
		case 0x30: // version 0 (issuerAndSerialNumber) o 2 ([0] subjectKeyIdentifier): la fijan los setters
			c.entero();
			byte[] keyId = (c.peek() == 0x80) ? c.content(0x80) : null;
			IssuerAndSerialNumber isn = (keyId == null) ? c.IssuerAndSerialNumber() : null;
			KeyTransRecipientInfo ktri = new KeyTransRecipientInfo(c.AlgorithmIdentifier(), c.octetString());
			if (keyId != null) {
				ktri.setKeyIdentifier(keyId);
			} else {
				ktri.setIssuerAndSerialNumber(isn);
			}
			return ktri;
		case 0xA1:
			BigInteger version = c.entero();
			OriginatorIdentifierOrKey originator = c.contents(0xA0).originatorIdentifierOrKey();
			byte[] ukm = (c.peek() == 0xA1 || c.peek() == 0x81) ? c.contents(c.peek()).octetString() : null;
			AlgorithmID algorithm = c.AlgorithmIdentifier();
			Compiler s = c.contents(0x30);
			Vector keys = new Vector();
			while (s.more()) {
				Compiler k = s.contents(0x30);
				keys.addElement(new RecipientEncryptedKey(k.keyAgreeRecipientIdentifier(), k.octetString()));
			}
			KeyAgreeRecipientInfo kari = new KeyAgreeRecipientInfo(version, originator, algorithm, keys);
			kari.setUkm(ukm);
			return kari;
		case 0xA2:
			version = c.entero();
			Compiler k = c.contents(0x30);
			KEKIdentifier kekid = new KEKIdentifier(k.octetString());
			if (k.peek() == 0x18) {
				kekid.setDate(k.Time());
			}
			if (k.more()) {
				kekid.setOther(k.otherKeyAttribute());
			}
			return new KEKRecipientInfo(version, kekid, c.AlgorithmIdentifier(), c.octetString());
		case 0xA3:
			version = c.entero();
			AlgorithmID kdf = (c.peek() == 0xA0)
					? new Compiler(new ByteArrayInputStream(DerCoder.tlv(0x30, c.content(0xA0)))).AlgorithmIdentifier() : null;
			PasswordRecipientInfo pwri = new PasswordRecipientInfo(version, c.AlgorithmIdentifier(), c.octetString());
			if (kdf != null) {
				pwri.setKeyDerivationAlgorithm(kdf);
			}
			return pwri;
		case 0xA4:
			return new OtherRecipientInfo(c.OID(), c.anyDER());
		default:
			throw new ParseError("RecipientInfo con etiqueta 0x" + Integer.toHexString(t));
		}
	}

	/** OriginatorIdentifierOrKey ::= CHOICE { IssuerAndSerialNumber, [0] SubjectKeyIdentifier, [1] OriginatorPublicKey } */
	private OriginatorIdentifierOrKey originatorIdentifierOrKey() throws ParseError {
		if (peek() == 0x80) {
			return new OriginatorIdentifierOrKey(content(0x80));
		}
		if (peek() == 0xA1) {
			Compiler k = contents(0xA1);
			return new OriginatorIdentifierOrKey(new OriginatorPublicKey(k.AlgorithmIdentifier(), k.bit_string()));
		}
		return new OriginatorIdentifierOrKey(IssuerAndSerialNumber());
	}

	/**
	 * KeyAgreeRecipientIdentifier ::= CHOICE { IssuerAndSerialNumber, rKeyId [0] IMPLICIT RecipientKeyIdentifier },
	 * RecipientKeyIdentifier ::= SEQUENCE { subjectKeyIdentifier, date GeneralizedTime OPTIONAL, other OPTIONAL }
	 */
	private KeyAgreeRecipientIdentifier keyAgreeRecipientIdentifier() throws ParseError {
		if (peek() == 0x30) {
			return new KeyAgreeRecipientIdentifier(IssuerAndSerialNumber());
		}
		Compiler k = contents(0xA0);
		RecipientKeyIdentifier rKeyId = new RecipientKeyIdentifier(k.octetString());
		if (k.peek() == 0x18) {
			rKeyId.setDate(k.Time());
		}
		if (k.more()) {
			rKeyId.setOther(k.otherKeyAttribute());
		}
		return new KeyAgreeRecipientIdentifier(rKeyId);
	}

	/** OtherKeyAttribute ::= SEQUENCE { keyAttrId OID, keyAttr ANY OPTIONAL } */
	private OtherKeyAttribute otherKeyAttribute() throws ParseError {
		Compiler c = contents(0x30);
		return new OtherKeyAttribute(c.OID(), c.more() ? c.anyDER() : null);
	}
}
