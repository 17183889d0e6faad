/*
 * Builds the DER encoding of a signature policy identifier: the policy OID, an already-encoded
 * hash block and, optionally, a SEQUENCE holding one URI qualifier. The hash block is fixed at
 * construction, either the shared default or one built from a Base64 hash value. encode then
 * writes the parts into a BAOSInvertido in reverse order, with each header after its contents.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;

public class SignaturePolicyId {
	/**
	 * This must stay above defaultHashOptional, because static fields initialise top to bottom and
	 * createDefaultHashOptional writes to log.
	 */
	private static Log log = Util.getLog(SignaturePolicyId.class);	
	private String oidSigPolicyId;
	private SigPolicyQualifierInfo qualifierInfo;
	
	/**
	 * Holds the already-encoded hash SEQUENCE, which encode writes as it is; null means building
	 * it failed, and a zero-length array writes nothing.
	 */
	private byte[] restOfOptional;
	/**
	 * Built once at class load and shared by reference among all instances that were given no
	 * external hash.
	 */
	private static byte[] defaultHashOptional = createDefaultHashOptional();
	
	public SignaturePolicyId(String oidSigPolicyId){
		this.oidSigPolicyId = oidSigPolicyId;
		this.restOfOptional= defaultHashOptional;
	}
	public SignaturePolicyId(String oidSigPolicyId, String qualifier, String precalculatedHashValue, String precalculatedHashAlg){
		this.oidSigPolicyId = oidSigPolicyId;
		//Compruebo si hay que usar el valor a nulo o un hash externo
		if((precalculatedHashValue == null) || ("".equals(precalculatedHashValue.trim()))){
			this.restOfOptional= defaultHashOptional;
		}else{
			this.restOfOptional = createHashFromPrecalculatedValue(precalculatedHashValue, precalculatedHashAlg);			
		}
		if((qualifier != null) && (!"".equals(qualifier.trim()))){
			this.qualifierInfo = new SigPolicyQualifierInfo(qualifier);
		}
	}
	
	public String getOIDSigPolicyId(){
		return this.oidSigPolicyId;
	}
		
	public void setRestOfOptional(byte[] restOfOptional) {
		this.restOfOptional = restOfOptional;
	}

	public void encode(OutputStream rOutput) throws IOException {
		log.writeTrace(20, "Entrando en encode"); 
		int tam = ((BAOSInvertido) rOutput).size();

		// Everything written since tam belongs to the qualifier, so its SEQUENCE measures from
		// there; for example, 10 bytes before and 40 after gives 30 bytes of content.
		if(this.qualifierInfo != null){
			this.qualifierInfo.encode(rOutput);			
			DerCoder.encodeSEQ(((BAOSInvertido) rOutput).size() - tam, rOutput);
		}

		// The hash block is mandatory: null is what a failed hash build returns.
		if(this.restOfOptional == null){
			throw new IOException("No se pudo construir el hash de la politica de firma");
		}
		if(this.restOfOptional.length > 0){
			rOutput.write(this.restOfOptional);
		}
		
		DerCoder.encodeOID(this.oidSigPolicyId, rOutput);
		
		// tam now spans the qualifier, the hash and the OID, so the outer SEQUENCE covers all
		// three, which come out as OID, hash, qualifier in the final bytes.
		tam = ((BAOSInvertido) rOutput).size() - tam;
		DerCoder.encodeSEQ(tam, rOutput);
		
		log.writeTrace(20, "Saliendo de encode");
	}
	
	
	private static byte[] createDefaultHashOptional() {
		try{
			log.writeTrace(20, "Entrando en createDefaultHashOptional");
			BAOSInvertido out = new BAOSInvertido();			
			// Writes an empty OCTET STRING header with no content bytes, then SHA-1, and wraps
			// both in a SEQUENCE over the whole buffer, which started empty.
			DerCoder.encodeOCT(0, out);
			AlgorithmID sigPolicyHashAlg = AlgorithmID.sha1;
			sigPolicyHashAlg.encode(out);
			DerCoder.encodeSEQ(out.size(), out);	    
			log.writeTrace(20, "Saliendo de createDefaultHashOptional");
			return out.toByteArray();
		}catch(IOException ex){
			log.writeTrace(10, "Se ha producido un error en createDefaultHashOptional" + TBSException.getStackTrace(ex));
			return null;
		}
	}
	
	private static byte[] createHashFromPrecalculatedValue(String precalculatedHashValue, String sigPolicyHashAlg) {
		try{
			log.writeTrace(20, "Entrando en createHashFromPrecalculatedValue");
			BAOSInvertido out = new BAOSInvertido();
			byte[] decodedHashValue = BASE64Decoder.decode(precalculatedHashValue);

			// The hash bytes go in before their OCTET STRING header; for a 20-byte decoded value,
			// the header carries length 20.
			out.write(decodedHashValue);
			
			DerCoder.encodeOCT(decodedHashValue.length, out);
			AlgorithmID sigPolicyHashAlg_ID = null;
			//Compruebo el algoritmo
			if((sigPolicyHashAlg != null) && (sigPolicyHashAlg.trim().length() >= 1)){
				sigPolicyHashAlg_ID = AlgorithmID.getAlgOIDByName(sigPolicyHashAlg);
			}else{
				sigPolicyHashAlg_ID = AlgorithmID.sha1;
			}
			sigPolicyHashAlg_ID.encode(out);
			DerCoder.encodeSEQ(out.size(), out);	    
			log.writeTrace(20, "Saliendo de createHashFromPrecalculatedValue");
			return out.toByteArray();
		}catch(IOException ex){
			log.writeTrace(10, "Se ha producido un error en createHashFromPrecalculatedValue: " + TBSException.getStackTrace(ex));
			return null;
		}
	}	
}
