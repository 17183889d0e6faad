package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PKCS7.java
 *
 * ContentInfo de CMS: OID del tipo de contenido y el contenido [0] EXPLICIT.
 */
public interface PKCS7 {

	String getObjectID();

	boolean hasContent();

	Object getData();

	boolean isDetachedContent();

	/** Tras llamarlo, encode() omite el contenido */
	void setDetachedContent();

	void setExplicitContentSize(long size);

	/** El contenido sin su etiqueta y longitud exteriores */
	byte[] getEncodedContentImplicitly() throws IOException;

	/** El contenido con su propia cabecera */
	byte[] getEncodedContentExplicitly() throws IOException;

	void encodeContentImplicitly(OutputStream out) throws IOException;

	void encodeContentExplicitly(OutputStream out) throws IOException;

	/** La SEQUENCE ContentInfo completa */
	void encode(OutputStream out) throws IOException;

	byte[] getEncoded() throws IOException;
}
