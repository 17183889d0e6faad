/*
 * Holds one key-agreement recipient entry: a recipient identifier plus the content-encryption key
 * wrapped for that recipient. It produces both the entry's DER encoding and the wrapped key
 * itself. encryptKey maps the wrap AlgorithmID to a cipher name and derives a shared
 * key-encryption key through an ESDH KeyAgreement from a private key, the peer public key and
 * optional user keying material; it then wraps the content key with that key through getCipher and
 * stores the result in encryptedKey. decryptKey repeats the mapping and the agreement, then
 * unwrapKey rebuilds the wrap parameters (RC2 effective bits or an IV) from the raw AlgorithmID
 * parameters and unwraps encryptedKey back to raw key bytes. The wrap AlgorithmID is shared
 * mutable state: wrapping may write cipher parameters into it, and encryptKey then copies its
 * encoding into the agreement AlgorithmID. Crypto failures are logged and reported as null or as
 * an unchanged encryptedKey rather than thrown to the caller.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import iaik.asn1.ObjectID;
import iaik.security.cipher.RC2WrapParameterSpec;
import iaik.security.dh.ESDHKEKParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

public class RecipientEncryptedKey {

	/** Recipient Identifier */
	private KeyAgreeRecipientIdentifier rid;
	/** Encrypted Key */
	private byte[] encryptedKey;
	
	/**
	 * Shared by all instances; every catch block and rejection path in this class logs through it
	 * at trace level 10.
	 */
	protected static Log log = Util.getLog(RecipientEncryptedKey.class);


	/**
	 * Default constructor.
	 *
	 * @param rid the recipient identifier.
	 */
	public RecipientEncryptedKey(KeyAgreeRecipientIdentifier rid) {
		// Leaves encryptedKey null, so encryptKey or setEncryptedKey must fill it before encode or
		// decryptKey, which both read it.
		this.rid = rid;
	}

	/**
	 * Constructor.
	 *
	 * @param rid the recipient identifier.
	 * @param encryptedKey the encrypted key.
	 */
	public RecipientEncryptedKey(KeyAgreeRecipientIdentifier rid, byte[] encryptedKey) {
		this.rid = rid;
		this.encryptedKey = encryptedKey;
	}
	
	/**
	 * Return the recipient identifier.
	 *
	 * @return the recipient identifier
	 */
	public KeyAgreeRecipientIdentifier getRid() {
		return rid;
	}	

	/**
	 * Return the encrypted key data.
	 *
	 * @return the encrypted key
	 */
	public byte[] getEncryptedKey() {
		// The stored array itself is returned, not a copy, so changes made through it show up in
		// later encodings and unwraps.
		return encryptedKey;
	}	

	/**
	 * Set the recipient identifier.
	 *
	 * @param rid the recipient identifier
	 */
	public void setRid(KeyAgreeRecipientIdentifier rid) {
		this.rid = rid;
	}	

	/**
	 * Set the encrypted key data.
	 *
	 * @param encryptedKey the encrypted key
	 */
	public void setEncryptedKey(byte[] encryptedKey) {
		this.encryptedKey = encryptedKey;
	}	

    /**
     * Internal method to perform an ASN.1 encoding for the RecipientEncryptedKey.
     *
     * @return the DER-encoded byte array
     * @exception IOException
     */
	public byte[] getEncoded() throws IOException {
		// A fresh inverted stream is needed because encode casts its argument to BAOSInvertido and
		// measures lengths from its size.
		BAOSInvertido out = new BAOSInvertido();
		this.encode(out);
		return out.toByteArray();
	}

    /**
     * The stream grows from the end toward the front, so fields are written in reverse: the key
     * bytes, then their OCTET STRING header, then rid, and last the SEQUENCE header, giving
     * SEQUENCE { rid, OCTET STRING encryptedKey }. out must be a BAOSInvertido or the cast fails,
     * and encryptedKey must be non-null.
     */
    public void encode(OutputStream out) throws IOException {
    	int start = ((BAOSInvertido)out).size();
    	
    	((BAOSInvertido)out).write(this.encryptedKey);
    	DerCoder.encodeOCT(this.encryptedKey.length, out);
    	
    	rid.encode(out);
    	
    	// The SEQUENCE length is the number of bytes written since start, so it covers rid and the
    	// OCTET STRING but nothing that was already in the stream.
    	DerCoder.encodeSEQ(((BAOSInvertido)out).size() - start, out);
    }
	
    /**
     * algEncContent is used as the key-agreement AlgorithmID, so it must be ESDH or SSDH, and it
     * receives the encoded wrap AlgorithmID as its parameters; algWrapManager selects the wrap
     * cipher and may be updated by it. encryptedKey is replaced only when wrapping returns bytes.
     */
    public void encryptKey(SecretKey key, AlgorithmID algEncContent, 
    PrivateKey privateKey, PublicKey publicKey, AlgorithmID algWrapManager,
    byte[] ukm, ProviderInfoSet providersKey) {
        SecretKey kek = null;
        String algEnc = null;
        
        try {  
            // The KEK algorithm name follows from the wrap algorithm: the three CMS wrap IDs map
            // to fixed names, and any other ID gives the part of its implementation name before
            // "Wrap", e.g. "XyzWrap" gives "Xyz". A name without "Wrap" gives null, which makes
            // KEK derivation return null.
            if (algWrapManager.equals(AlgorithmID.cms_3DES_wrap)) {
                algEnc = "DESede";
                // For triple-DES wrap, the AlgorithmID is set to encode absent parameters as NULL,
                // which shapes the encoding later copied into algEncContent.
                algWrapManager.encodeAbsentParametersAsNull(true);
            } else if (algWrapManager.equals(AlgorithmID.cms_rc2_wrap)) {
                algEnc = "RC2";
            } else if (algWrapManager.equals(AlgorithmID.cms_idea_wrap)) {
                algEnc = "IDEA";
            } else {
                algEnc = algWrapManager.getRawImplementationName();
                int point = algEnc.indexOf("Wrap");
                if (point == -1 || point >= algEnc.length())
                    algEnc = null;
                else
                    algEnc = algEnc.substring(0, point);
            }
            
            
            // creamos la shared Key Encryption Key
            kek = createSharedKeyEncryptionKey(privateKey, publicKey, algEncContent, ukm, algEnc);
        } catch (Exception e) {
            log.writeTrace(10, "Error creating shared key encryption key: " + TBSException.getStackTrace(e));
            return;
        }
        
        try {
            // Envolvemos la clave de cifrado del contenido 
            // usando la shared Key Encryption Key que hemos generado y 
            // el algoritmo de wrap indicado
            byte[] wrapped = wrapKey(key, algWrapManager, kek, providersKey);
            // kek may be null here, since createSharedKeyEncryptionKey reports failure by
            // returning null; the wrap then fails inside wrapKey and yields null, so the method
            // returns with encryptedKey untouched.
            if (wrapped == null)
                return;
            // Order matters: wrapKey may already have stored the cipher's parameters in
            // algWrapManager, and only after that is its encoding copied into algEncContent below.
            encryptedKey = wrapped;
            //Ponemos los parámetros con los que se ha cifrado.
            algEncContent.setAlgorithmParameters(algWrapManager.getEncoded());
            
        } catch (Exception e) {
            log.writeTrace(10,"Error wrapping content encryption key: " + e.getMessage());
            return;
        }

        
        return;

    }
	
    /**
     * Derives the KEK with an "ESDH" KeyAgreement for both the ESDH and SSDH algorithm IDs; any
     * other agreement ID, a null algEnc or any provider error yields null. The KEK spec carries
     * the wrap OID and a key length in bits only for DESede (192) and RC2 (128); for other names
     * spec stays null and ukm is not used.
     */
    private static SecretKey createSharedKeyEncryptionKey(PrivateKey 
    privateKey, PublicKey publicKey, AlgorithmID algAgree, 
    byte[] ukm, String algEnc) {
        try {
            SecretKey kek = null;
            
            if (algAgree.equals(AlgorithmID.esdhKeyAgreement) || 
                    algAgree.equals(AlgorithmID.ssdhKeyAgreement)) {
                AlgorithmParameterSpec spec = null;
                
                if (algEnc.equals("DESede"))
                    spec = new ESDHKEKParameterSpec((new ObjectID(AlgorithmID.cms_3DES_wrap.getAlgorithm())), 192);
                else if (algEnc.equals("RC2"))
                    spec = new ESDHKEKParameterSpec((new ObjectID(AlgorithmID.cms_rc2_wrap.getAlgorithm())), 128);
                // The user keying material enters the KEK derivation as partyAInfo.
                if (spec != null && ukm != null)
                    ((ESDHKEKParameterSpec)spec).setPartyAInfo(ukm);

                KeyAgreement keyAg = KeyAgreement.getInstance("ESDH");
                
                keyAg.init(privateKey, spec);
                // A single phase is enough: the private key and the one peer public key complete
                // the agreement, and generateSecret(algEnc) returns the shared secret as a
                // SecretKey of that algorithm.
                keyAg.doPhase(publicKey, true);
                
                kek = keyAg.generateSecret(algEnc);
                
            } else {
                log.writeTrace(10, "Algoritmo: " + algAgree.getRawImplementationName() +
                " no soportado para crear Shared Key Encryption Key!");
                return null;
            } 
            return kek;
        } catch (Throwable e) {
            log.writeTrace(10, "Error durante createSharedKeyEncryptionKey: " + TBSException.getStackTrace(e));
        }
        return null;
        
    }

    /**
     * Returns the wrapped bytes or null; a null cipher from getCipher makes cipher.wrap throw, and
     * that Throwable is caught below.
     */
    private byte[] wrapKey(SecretKey key, AlgorithmID algWrapManager,
    Key kek, ProviderInfoSet providersKey) {
        Cipher cipher; 
        
        try {
            cipher = getCipher(algWrapManager, Cipher.WRAP_MODE, kek, providersKey);
            
            byte[] wrap = cipher.wrap(key);
            
            // Parameters the cipher settled on while wrapping, such as a generated IV, are written
            // back into algWrapManager so that its later encoding carries them.
            AlgorithmParameters p = cipher.getParameters(); 
            if (p != null) {
                algWrapManager.setAlgorithmParameters(p);
            }            
            return wrap;
        } catch (Throwable e) {
            log.writeTrace(10, "Error durante wrapKey: " + TBSException.getStackTrace(e));
        }        

        return null;
    }

    /**
     * The cipher is always initialized in WRAP_MODE, whatever mode holds; any failure is logged
     * and returned as null.
     */
    private Cipher getCipher(AlgorithmID alg, int mode, Key key, ProviderInfoSet providersKey) 
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
        try {
            Cipher cipher = alg.getCipherInstance(providersKey);

            // Parameters are passed to init only when the AlgorithmID has both a parameters object
            // and non-empty raw parameter bytes. Otherwise the key is rebuilt as a SecretKeySpec
            // named after the wrap algorithm, and init gets no parameters.
            if (alg.getAlgorithmParameters() != null && alg.getRawParameters() != null && 
            alg.getRawParameters().length > 0) {
                cipher.init(Cipher.WRAP_MODE, key, alg.getAlgorithmParameters());
                AlgorithmParameters p = cipher.getParameters();
                // Si el cipher ha fijado sus propios parametros, se guardan en el algoritmo
                if (p != null) {
                    alg.setAlgorithmParameters(p);
                } else {
                    AlgorithmParameters pTemp = alg.getAlgorithmParameters();
                    if (pTemp == null) {
                        byte[] IV = cipher.getIV();
                        if (IV != null) {
                            // El algoritmo necesita IV, lo insertamos ahora
                            // Solo tenemos el valor octets, pero hacen falta codificar como espera el asn1
                            try {
                                BAOSInvertido bufOut = new BAOSInvertido();
                                bufOut.write(IV);
                                
                                DerCoder.encodeOCT(IV.length, bufOut);
                                
                                alg.setAlgorithmParameters(bufOut.toByteArray());
                            } catch (Exception e) {
                            	log.writeTrace(10, "Excepci\u00f3n comprobando par\u00e1metros de domain: " + e.getMessage());
                            }
                        }
                    }
                }
            }            
            else {
                // makeBytesFromKey returns null for a null or encoding-less key; SecretKeySpec
                // then throws, the Throwable is caught below, and getCipher returns null.
                byte [] keybytes = makeBytesFromKey(key, alg);
                cipher.init(Cipher.WRAP_MODE, 
                new SecretKeySpec(keybytes, alg.getRawImplementationName()));
            } 
            return cipher;
        } catch (Throwable e) {
            log.writeTrace(10, "Error durante getCipher: " + TBSException.getStackTrace(e));
        }
        return null;
    }


    /**
     * Returns the encoded bytes of key, or null if key is null or its encoding is null or empty,
     * since SecretKeySpec rejects those. alg only supplies the algorithm name.
     */
    private static byte[] makeBytesFromKey(Key key, AlgorithmID alg) 
    throws Exception {
        byte [] keybytes = null;
        
        // Every Throwable is caught here, so despite the throws clause callers only ever receive
        // bytes or null.
        try {
            String algorithmName = alg.getRawImplementationName();
            byte [] encoded = key.getEncoded();
            SecretKeySpec keyspec = new SecretKeySpec(encoded, algorithmName);
            keybytes = keyspec.getEncoded();
        } catch (Throwable e) {
            log.writeTrace(10, "Error durante makeBytesFromKey: " + TBSException.getStackTrace(e));
        }
        return keybytes;
    }	
	
    /**
     * algEnc is used as the key-agreement AlgorithmID, and algWrapManager selects both the KEK
     * name and the unwrap cipher, the same split as in encryptKey. For DESede and RC2 wraps, ukm
     * enters the KEK derivation, so it must equal the value used when wrapping.
     */
    public byte[] decryptKey(AlgorithmID algEnc, PrivateKey privateKey, PublicKey publicKey, 
    AlgorithmID algWrapManager, byte[] ukm, ProviderInfoSet providersKey) {
        SecretKey kek = null;
        String algEncContent = null;
        byte[] clearKey = null;
        
        try {  
            // Same name mapping as in encryptKey; the two must stay in step, or the spec and
            // secret algorithm, and with them the derived KEK, will differ.
            if (algWrapManager.equals(AlgorithmID.cms_3DES_wrap))
                algEncContent = "DESede";
            else if (algWrapManager.equals(AlgorithmID.cms_rc2_wrap))
                algEncContent = "RC2";
            else if (algWrapManager.equals(AlgorithmID.cms_idea_wrap))
                algEncContent = "IDEA";
            else {
                algEncContent = algWrapManager.getRawImplementationName();
                int point = algEncContent.indexOf("Wrap");
                if (point == -1 || point >= algEncContent.length())
                    algEncContent = null;
                else
                    algEncContent = algEncContent.substring(0, point);
            }

            // creamos la shared Key Encryption Key
            kek = createSharedKeyEncryptionKey(privateKey, publicKey, algEnc, ukm, algEncContent);
        } catch (Exception e) {
            log.writeTrace(10, "Error creando shared key encryption key: " + e.getMessage());
            return null;
        }
        
        try {
            // kek may be null here; unwrapKey then throws while building its SecretKeySpec, and
            // that Throwable is turned into a null result.
            clearKey = unwrapKey(kek, algWrapManager, algEncContent, providersKey);
        } catch (Throwable e) {
            log.writeTrace(10, "Error unwrapping clave de cifrado del contenido: " + TBSException.getStackTrace(e));
            return null;
        }

        
        return clearKey;
    }
    
    /**
     * Needs encryptedKey to be set and algEnc to be non-null. Returns the raw bytes of the
     * unwrapped content key, or null when no cipher is found, the RC2 version is out of range or
     * the unwrapped key has no encoding.
     */
    private byte[] unwrapKey(Key kek, AlgorithmID algWrapManager, 
    String algEnc, ProviderInfoSet providersKey) throws Throwable {
        Cipher cipher = null;           
        AlgorithmParameters p = null;
        RC2WrapParameterSpec rc2Spec = null;
        IvParameterSpec ivSpec = null;
        SecretKeySpec secretKey = null;

        // Desencriptamos
        cipher = algWrapManager.getCipherInstance(providersKey);
        if (cipher == null) {
            log.writeTrace(10, "No encontrada una instancia del algoritmo: " + algWrapManager.toString());
            return null;
        }

        // SecretKeySpec throws for null bytes or a null algorithm name, so a null kek or an
        // unmapped wrap name stops the method here with an exception.
        byte[] keybytes = makeBytesFromKey(kek, algWrapManager);
        secretKey = new SecretKeySpec(keybytes, algEnc);    
        
        // Parameters are looked up with the given providers when there are any. A missing
        // parameter implementation is treated like absent parameters, so init below gets no spec.
        try {
        	if (providersKey != null) {
        		p = algWrapManager.getAlgorithmParameters(providersKey);
        	}
        	else {
        		p = algWrapManager.getAlgorithmParameters();

        	}
        } catch (NoSuchAlgorithmException e) {
        	p = null;
        }

        if (p != null && algWrapManager.getRawParameters() != null &&
        algWrapManager.getRawParameters().length > 0) {
            // Si tiene parametros, se construye la especificacion segun el algoritmo:
            // RC2 lleva la version (effective key bits), el resto un IV
            byte[] rawParameters = algWrapManager.getRawParameters();
            String algImpName = algWrapManager.getImplementationName();
            // The check is case-insensitive on the implementation name, so any name containing RC2
            // takes the version path.
            if (algImpName.toUpperCase().indexOf("RC2") >= 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(rawParameters);
                rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler compiler =
                        new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(in);
                // The raw parameters are parsed by the compiler into a BigInteger. The three fixed
                // codes map to effective bits (58 gives 128, 120 gives 64, 160 gives 40). Any
                // other value from 32 to 256 is taken as the bit count itself, e.g. 64 gives 64,
                // and a value such as 20 or 300 ends the unwrap with null.
                BigInteger version = compiler.entero();
                int effectiveKeyBits;
                
                
                if (version.equals(new BigInteger("58"))) {  
                    effectiveKeyBits = 128;
                } else if (version.equals(new BigInteger("120"))) {  
                    effectiveKeyBits = 64;
                } else if (version.equals(new BigInteger("160"))) {  
                    effectiveKeyBits = 40;
                } else if (version.compareTo(new BigInteger("32")) >= 0 &&
                version.compareTo(new BigInteger("256")) <= 0) {  
                    // En este caso el valor es directo
                    effectiveKeyBits = version.intValue();
                } else {
                    log.writeTrace(10, "Incorrecta effective Key Bits");
                    return null;
                }

                rc2Spec = new RC2WrapParameterSpec(effectiveKeyBits);
            } else {
                // The first two bytes are skipped as the OCTET STRING tag and length, so a 10-byte
                // raw value yields an 8-byte IV from offset 2; this holds only while the length
                // fits in one byte.
                ivSpec = new IvParameterSpec(rawParameters, 2, rawParameters.length - 2);   
            }
            // Se usa la kek si existe; si no, la clave construida a partir de sus bytes
            if (kek != null) {
               // An existing kek is preferred over secretKey, which holds the same key bytes under
               // the algEnc name.
               if (rc2Spec == null) 
                   cipher.init(Cipher.UNWRAP_MODE, kek, ivSpec);                    
               else 
            	   cipher.init(Cipher.UNWRAP_MODE, kek, rc2Spec);            		
            }
            else {
               if (rc2Spec == null)  
                   cipher.init(Cipher.UNWRAP_MODE, secretKey, ivSpec);                    
               else 
                   cipher.init(Cipher.UNWRAP_MODE, secretKey, rc2Spec);                        
            }
        }        
        else {
            if (kek != null) 
                cipher.init(Cipher.UNWRAP_MODE, kek);
            else
                cipher.init(Cipher.UNWRAP_MODE, secretKey);
        }
        // encryptedKey is unwrapped as a secret key of the algEnc algorithm, then reduced to its
        // encoded bytes for the caller.
        Key key = cipher.unwrap(encryptedKey, algEnc, Cipher.SECRET_KEY);
        // desencriptamos la clave del contenido
        byte[] clearKey = makeBytesFromKey(key, algWrapManager);
    
        return clearKey;
    }

}
