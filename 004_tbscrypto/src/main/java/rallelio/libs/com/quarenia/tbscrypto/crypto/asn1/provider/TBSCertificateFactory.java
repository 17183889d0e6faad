package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;

/**
 * TBSCertificateFactory.java
 *
 * CertificateFactory "X.509" de TBSProvider: lee certificados y CRLs en DER o PEM con el
 * Compiler propio. Cada llamada consume solo el objeto leido (y, en PEM, su linea -----END),
 * de modo que puede repetirse sobre el mismo stream hasta que available() sea 0.
 */
public class TBSCertificateFactory extends CertificateFactorySpi {

	public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
		return certificado(new PushbackInputStream(in));
	}

	public Collection engineGenerateCertificates(InputStream in) throws CertificateException {
		PushbackInputStream entrada = new PushbackInputStream(in);
		ArrayList certificados = new ArrayList();
		try {
			while (hayMas(entrada)) {
				certificados.add(certificado(entrada));
			}
		} catch (IOException e) {
			throw new CertificateException(e);
		}
		return certificados;
	}

	public CRL engineGenerateCRL(InputStream in) throws CRLException {
		return crl(new PushbackInputStream(in));
	}

	public Collection engineGenerateCRLs(InputStream in) throws CRLException {
		PushbackInputStream entrada = new PushbackInputStream(in);
		ArrayList crls = new ArrayList();
		try {
			while (hayMas(entrada)) {
				crls.add(crl(entrada));
			}
		} catch (IOException e) {
			throw new CRLException(e);
		}
		return crls;
	}

	private static Certificate certificado(PushbackInputStream in) throws CertificateException {
		try {
			return compilador(in).Certificate();
		} catch (ParseError e) {
			throw new CertificateException(e.getMessage(), e);
		} catch (IOException e) {
			throw new CertificateException(e);
		}
	}

	private static CRL crl(PushbackInputStream in) throws CRLException {
		try {
			return compilador(in).CRL();
		} catch (ParseError e) {
			throw new CRLException(e.getMessage(), e);
		} catch (IOException e) {
			throw new CRLException(e);
		}
	}

	/**
	 * Salta los espacios y dice si queda algun objeto, dejando su primer byte sin consumir.
	 */
	private static boolean hayMas(PushbackInputStream in) throws IOException {
		int c;
		do {
			c = in.read();
		} while (c == ' ' || c == '\t' || c == '\r' || c == '\n');
		if (c == -1) {
			return false;
		}
		in.unread(c);
		return true;
	}

	/**
	 * Parser sobre el DER siguiente: el propio stream, o el Base64 de un bloque PEM
	 * (-----BEGIN ...----- a -----END ...-----, con cualquier etiqueta).
	 */
	private static Compiler compilador(PushbackInputStream in) throws IOException, ParseError {
		if (!hayMas(in)) {
			throw new ParseError("No hay datos");
		}
		int c = in.read();
		if (c != '-') {
			in.unread(c);
			return new Compiler(in);
		}
		leerLinea(in);
		StringBuilder base64 = new StringBuilder();
		String linea;
		while ((linea = leerLinea(in)) != null && !linea.startsWith("-----END")) {
			base64.append(linea);
		}
		return new Compiler(new ByteArrayInputStream(BASE64Decoder.decode(base64.toString())));
	}

	/** @return la linea siguiente sin el fin de linea, o null al final del stream */
	private static String leerLinea(InputStream in) throws IOException {
		StringBuilder linea = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			linea.append((char) c);
		}
		return (c == -1 && linea.length() == 0) ? null : linea.toString().trim();
	}
}
