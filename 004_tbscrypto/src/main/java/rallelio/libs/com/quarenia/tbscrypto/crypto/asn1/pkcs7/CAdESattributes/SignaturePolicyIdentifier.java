/*
 * Encodes the signature policy identifier attribute value: a DER NULL after the no-argument
 * constructor, otherwise whatever the wrapped SignaturePolicyId writes.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

public class SignaturePolicyIdentifier {
	private boolean nullPolicy;
	private static Log log = Util.getLog(SignaturePolicyIdentifier.class);		
	
	public static final String sAttributeID = "1.2.840.113549.1.9.16.2.15";
	private SignaturePolicyId signaturePolicyId;
		
	public SignaturePolicyIdentifier() {
		this.signaturePolicyId = null;
		this.nullPolicy = true;
	}
	
	public SignaturePolicyId getSignaturePolicyId(){
		return signaturePolicyId;
	}
		
	/**
	 * nullPolicy is false even when the argument is null, and encode then fails with a
	 * NullPointerException.
	 */
	public SignaturePolicyIdentifier(SignaturePolicyId signaturePolicyId){
		this.signaturePolicyId = signaturePolicyId;
		this.nullPolicy = false;
	}

	public byte[] getEncoded() throws IOException{		
		// A fresh BAOSInvertido satisfies the cast inside SignaturePolicyId.encode; callers of
		// encode directly must pass one too.
		BAOSInvertido bo = new BAOSInvertido();
		encode(bo);
		return bo.toByteArray();
	}

	public void encode(OutputStream rOutput) throws IOException {
		log.writeTrace(20, "Entrando en encode"); 
		if(this.nullPolicy){
			DerCoder.encodeNull(rOutput);			
		}else{
			this.signaturePolicyId.encode(rOutput);
		}
		log.writeTrace(20, "Saliendo de encode");
	}
}
