package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Nonce;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.LogConstants;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;

public class BasicOCSPResponse extends Response
{
	private static Log log = Util.getLog(BasicOCSPResponse.class);
    private boolean                 unsigned = true;
    private ResponseData            responseData;
    private AlgorithmID             signatureAlgorithm;
    private byte[]                  signatureBytes;
    private X509Certificate[]       certificates;
	public  static final String     responseType = "1.3.6.1.5.5.7.48.1.1";

	public String toString(boolean comment) 
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(responseData.toString() + LogConstants.LS );
		sb.append(signatureAlgorithm + LogConstants.LS );
		if ( certificates != null )
		{
			sb.append(certificates.length + LogConstants.LS );
		}
			
		return sb.toString();
	}
	
    @Override
    public String toString()
    {
        return(toString(false));
    }

    /**
     * Checks the signature of the basic OCSP response
     * 
     * @param publickey The public key of the signing certificate
     * @param providerInfoSet List of providers to use to perform the operation
     * @throws java.security.SignatureException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.InvalidKeyException 
     */
     public void verify(PublicKey publickey, ProviderInfoSet providerInfoSet) throws SignatureException, NoSuchAlgorithmException, InvalidKeyException, IOException {
        log.writeTrace(20,"Entrando en verify(publicKey, string) ...");

        if (unsigned)
        {
        	log.writeTrace(10,"Respuesta no firmada!!!");
            throw new SignatureException("Respuesta no firmada!");
        } else
        {
        	log.writeTrace(30,"Respuesta firmada");
            Signature sig = signatureAlgorithm.getSignatureInstance(providerInfoSet);
            log.writeTrace(20,"Datos firmados BASE64: " + BASE64Encoder.encode(getTBSResponseData()));
            sig.initVerify(publickey);
            sig.update(getTBSResponseData());
            if (!sig.verify(signatureBytes))
            {
                throw new SignatureException("Error de verificaci\u00f3n de firma!");
            }
        }
    }

    /**
     * Checks the signature of the basic OCSP response
     * 
     * @param publickey The public key of the signing certificate
     * @param sProvider The name of the provider to use to verify the signature
     * @throws java.security.SignatureException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.InvalidKeyException 
     */
     public void verify(PublicKey publickey, String sProvider) throws SignatureException, NoSuchAlgorithmException, InvalidKeyException, IOException {
     	ProviderInfoSet providerInfoSet = null;
     	Provider prov;
     	ArrayList arrayListProviders;
     	
     	if ( (sProvider != null) && (Security.getProvider(sProvider) != null ) )
     	{
     		ProviderInfo providerInfo = new ProviderInfo();
     		providerInfo.setProviderName(sProvider);
     		prov = Security.getProvider(sProvider);
     		providerInfo.setProviderClassName(prov.getClass().getName());
     		arrayListProviders = new ArrayList();
     		arrayListProviders.add(providerInfo);
     		providerInfoSet = new ProviderInfoSet(arrayListProviders);
     	}
        this.verify(publickey, providerInfoSet);
     }
         
    /**
     * Checks the signature of the basic OCSP response
     * 
     * @param publickey The public key of the signing certificate
     * @throws java.security.SignatureException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.InvalidKeyException 
     */
     public void verify(PublicKey publickey) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException, IOException {
     	
        this.verify(publickey,(String)null);
     }
     
     
    /**
     * Throws an exception if the signature is not vaild.
     * Retrieves the signer's public key from the included certificates 
     * (if any)
     * 
     * @param providerInfoSet List of providers to use to perform the operation
     * @return the certificate whose public key verified the signature
     * @throws java.lang.Exception
     * @throws java.security.SignatureException
     * @throws java.security.InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     */
    public X509Certificate verify(ProviderInfoSet providerInfoSet) throws Exception , SignatureException, InvalidKeyException, NoSuchAlgorithmException
    {
        X509Certificate[]   pathCerts = null;
        PublicKey           publicKey = null;
        log.writeTrace(20,"Entrando en verify() ...");
        if (certificates != null && certificates.length > 0 )
        {
            // dump certs to get an idea:
            for ( int i = 0; i < certificates.length; i++)
                log.writeTrace(20,"Asunto del cert: " + i + certificates[i].getSubjectDN().getName());

            if ( (pathCerts = Util.arrangeCertificateChain(certificates, false)) != null && pathCerts.length > 0 )
            {
            	log.writeTrace(30,"Contruida la cadena de certificacion a partir de los certs incluidos en la respuesta.");
	        	publicKey = pathCerts[0].getPublicKey();
	            this.verify(publicKey, providerInfoSet);
	            return pathCerts[0];
            }
            else
            {
	            log.writeTrace(20,"No se puede verificar la respuesta. No se peude contruir una cadena de certificacion a partir de los certs incluidos en la respuesta.");
	            
            	for ( int i = 0; i < certificates.length; i++)
            	{
        	        try
        	        {
	            		this.verify(certificates[i].getPublicKey(), providerInfoSet);
	            		return certificates[i];
        	        }
        	        catch	(Exception e)
        	        {
        	        	continue;
        	        }
            	}
            	throw new Exception("Signature verification error.");
            }
        }
        else
        {
            throw new Exception("No se puede verificar la respuesta. no se incluyeron certificados.");
        }
    }

    /**
     * Throws an exception if the signature is not vaild.
     * Retrieves the signer's public key from the included certificates 
     * (if any)
     * 
     * @return the certificate whose public key verified the signature
     * @throws java.lang.Exception
     * @throws java.security.SignatureException
     * @throws java.security.InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     */
    public X509Certificate verify() throws Exception , SignatureException , InvalidKeyException , NoSuchAlgorithmException
    {
        return this.verify((ProviderInfoSet)null);
    }

    /**
     * Signs the data described by the individual SingleResponses in
     * 'singleResponses'
     * 
     * @param signatureAlgorithm AlgorithmID to use for signing
     * @param privatekey Private key to use for signing
     * @param providerListSignature List of providers in which to find the specified algorithm
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.InvalidKeyException
     */
    public void sign(AlgorithmID signatureAlgorithm, PrivateKey privatekey, ProviderInfoSet providerListSignature) throws NoSuchAlgorithmException, InvalidKeyException , SignatureException, Exception 
    {
        Signature sig;
        log.writeTrace(20,"Entrando en sign ...");
        if( signatureAlgorithm == null)
        {
            throw new Exception("No se puede firmar la respuesta! No se especifico el algoritmo de firma!");
        }
        
        this.signatureAlgorithm = signatureAlgorithm;
        // Sign the data
        sig = this.signatureAlgorithm.getSignatureInstance(providerListSignature);
        sig.initSign(privatekey);
        
        log.writeTrace(20,"Datos a firmar: " + Util.toString(getTBSResponseData()));
        sig.update(getTBSResponseData());
        this.signatureBytes = sig.sign();
        unsigned = false;
    }


    /**
     * Signs the data described by the individual SingleResponses in
     * 'singleResponses'
     * 
     * @param signatureAlgorithm AlgorithmID to use for signing
     * @param privatekey Private key to use for signing
     * @param sProvider The name of the provider to use to create the signature
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.InvalidKeyException
     */
    public void sign(AlgorithmID signatureAlgorithm, PrivateKey privatekey, String sProvider) throws NoSuchAlgorithmException, InvalidKeyException , SignatureException, Exception 
    {
        ProviderInfoSet providerInfoSet = null;
        ProviderInfo providerInfo;
        Provider prov;
        ArrayList arrayListProviders;
        
        if ( (sProvider != null) && (Security.getProvider(sProvider) != null ) )
        {
            providerInfo = new ProviderInfo();
            providerInfo.setProviderName(sProvider);
            prov = Security.getProvider(sProvider);
            providerInfo.setProviderClassName(prov.getClass().getName());
            arrayListProviders = new ArrayList();
            arrayListProviders.add(providerInfo);
            providerInfoSet = new ProviderInfoSet(arrayListProviders);
        }
        this.sign(signatureAlgorithm, privatekey, providerInfoSet);
    }

    /**
     * Signs the data described by the individual SingleResponses in
     * 'singleResponses'
     * 
     * @param signatureAlgorithm AlgorithmID to use for signing
     * @param privatekey Private key to use for signing
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.InvalidKeyException
     */
    public void sign(AlgorithmID signatureAlgorithm, PrivateKey privatekey) throws NoSuchAlgorithmException, InvalidKeyException , SignatureException, Exception 
    {
         this.sign(signatureAlgorithm, privatekey, (String) null);
    }
        
    public void setSignature(AlgorithmID signatureAlgorithm, byte[] signature) throws  Exception
    {
        if( signatureAlgorithm == null)
        {
            throw new Exception("No se puede firmar la respuesta! No se especifico el algoritmo de firma!");
        }
        if( signature == null || signature.length == 0 )
        {
            throw new Exception("No se puede establecer como firma valida un array bytes vacio!");
        }
        
        this.signatureAlgorithm = signatureAlgorithm;
        this.signatureBytes = signature;
        unsigned = false;
    }

    public void setSingleResponses(SingleResponse[] singleResponses)
    {
        if( responseData != null)
        {
                responseData.setSingleResponses(singleResponses);
                unsigned = true;        
        }
    }

    public void setResponderID(ResponderID responderID)
    {
        if( responseData != null)
        {
                responseData.setResponderID(responderID);
                unsigned = true;        
        }
    }

    public void setProducedAt(Date producedAt)
    {
        if( responseData != null)
        {
                responseData.setProducedAt(producedAt);
                unsigned = true;        
        }
    }
    
    public Date getProducedAt()
    {
    	if ( this.responseData == null )  return null;
        return responseData.getProducedAt();
    }

    public BigInteger getVersion()
    {
    	if ( this.responseData == null )  return null;
        return responseData.getVersion();
    }

    public void setNonce(byte[] nonce)
    {
        if( responseData != null)
        {
                responseData.addExtension(new Nonce(nonce));
                unsigned = true;        
        }
    }

    public byte[] getNonce()
    {
    	if ( this.responseData == null )  return null;
        return responseData.getNonce();
    }
    
    public SingleResponse[] getSingleResponses()
    {
        return responseData.getSingleResponses();
    }

    public void            setCertificates( X509Certificate[] certificates )
    {
        this.certificates = certificates;
    }

    public byte[]   getTBSResponseData() throws IOException
    {
    BAOSInvertido out = new BAOSInvertido();
        
        responseData.encode(out);          
        return out.toByteArray();
    }

    public ResponderID getResponderID() 
    {
        if( responseData == null)
            return null;
        else
            return responseData.getResponderID();
    }
    
    public AlgorithmID getSignatureAlgorithm() 
    {
        return this.signatureAlgorithm;
    }
    
    public byte[] getSignature() 
    {
        return this.signatureBytes;
    }
    
    /**
    * @return The responseType.
    */
    @Override
    public String getResponseType() {
    	return responseType;
    }
    
    @Override
    public byte[]  getEncoded() throws IOException {
    BAOSInvertido out = new BAOSInvertido();
    	
    	if ( unsigned ) return (null);

		this.encode(out);
		
    	return out.toByteArray();
    }
        
    public X509Certificate[]            getCertificates()
    {
        return this.certificates;
    }
    
    @Override
    public SingleResponse  getCertificateResponse(CertID testCertID)
    {
        if( responseData == null)
        {
            return null;
        }
        else
        {
            return responseData.getCertificateResponse(testCertID);  
        }
    }
    
    @Override
    public SingleResponse  getCertificateResponse(X509Certificate certificate,X509Certificate issuerCertificate, GeneralName responder) throws Exception {
        if( responseData == null)
        {
            return null;
        }
        else
        {
            return responseData.getCertificateResponse(certificate,issuerCertificate, responder);
        }
    }
    
    
    public int     countSingleResponses()
    {
        if ( this.responseData == null )
            return 0;
        else
            return this.responseData.countSingleResponses();

    }
    
    public int     countExtensions()
    {
        if ( this.responseData == null )
            return 0;
        else
            return this.responseData.countExtensions();

    }
    
    public boolean containsCertificates() {
    	if ( this.certificates != null && certificates.length > 0 )
            return true;
        else
            return false;
    }
    
    public void            addExtension(V3Extension ext)
    {
        if( responseData != null)
        {
                responseData.addExtension(ext);
                unsigned = true;        
        }
    }

    /**
     * Creates signed response from data passed      
     */
    public BasicOCSPResponse(
        ResponseData    responseData,
        AlgorithmID     signatureAlgorithm,
        byte[]          signature,
        X509Certificate[]  certs)
    {
        this();
        
        this.responseData = responseData;
        if ( signatureAlgorithm != null && signature != null )
        {
            log.writeTrace(30,"firma vale: " + Util.toString(signature) + LogConstants.LS + "algID vale: " + signatureAlgorithm.toString());
            this.signatureAlgorithm = signatureAlgorithm;
            
            this.signatureBytes = signature;
            unsigned = false;
            if (certs != null)
            {
                this.certificates = certs;
            }
            
        }
    }    
    
    /**
     * Creates unsigned response
     */
    public BasicOCSPResponse()
    {
        unsigned = true;
    }
    

    @Override
    public void encode(OutputStream out) throws IOException
    {
    	log.writeTrace(30,"Entrando en encode de BasicOCSPResponse");
        int len = ((BAOSInvertido)out).size();
        if( certificates != null )
        {
            try
            {
                for ( int iCount = certificates.length -1;  iCount >= 0;  iCount-- )
                    out.write(certificates[iCount].getEncoded());
            }
            catch ( CertificateEncodingException e)
            {
            	log.writeTrace(10,"Error codificando los certificados: " + e.getMessage());
            }
            //wrap the sequence
            DerCoder.encodeSEQ(((BAOSInvertido)out).size() - len,out);         
            //wrap the explicit [0] tag
            DerCoder.longitud(((BAOSInvertido)out).size() - len,out);
            out.write( 0xA0 );     
        }      
        DerCoder.encodeBitString(signatureBytes,0 , out);    

        signatureAlgorithm.encode(out);
        
        this.responseData.encode(out);
        
    //wrap the sequence
        DerCoder.encodeSEQ(((BAOSInvertido)out).size() - len,out);         

        log.writeTrace(30,"Saliendo de encode de BasicOCSPResponse");

    }
    
	/**
     * Metodo checkValidity
     * 
	 * M&eacute;todo encargado de determinar si una respuesta OCSP es v&aacute;lida o no, esta se considera v&aacute;lida si la fecha actual est&aacute; contenida en dentro del intervalo de 
	 * validez de la misma.
	 * 
     * @return b, true si la respuesta es v&aacute;lida y false en caso contrario.
     */
    public boolean checkValidity() 
	{
	boolean b;
		
		log.writeTrace(30,"Entrando a checkValidity()");
		
		b = this.checkValidity(new GregorianCalendar().getTime());
		
		log.writeTrace(30,"Saliendo de checkValidity()");
		
		return(b);
	}

	/**
     * Metodo checkValidity
     * 
	 * M&eacute;todo encargado de determinar si una respuesta OCSP es v&aacute;lida o no, esta se considera v&aacute;lida si la fecha pasada como par&aacute;metro est&aacute; contenida 
	 * en dentro del intervalo de validez de la misma.
	 * 
     * @param objDateValidation, representa la fecha de validaci&oacute;n (si es nula se toma la fecha actual).
     * @return b, true si la respuesta es v&aacute;lida y false en caso contrario.
     */
    public boolean checkValidity(Date objDateValidation) 
	{
	int iCont;
	boolean b;
	SingleResponse []arrSSingleResponse;
	Date objDateNextUpdate;		
	
		log.writeTrace(30,"Entrando a checkValidity(Date objDateValidation)");
		
		b = true;
		
		if (objDateValidation == null)
		{
			objDateValidation = new GregorianCalendar().getTime();
		}
		
		arrSSingleResponse = this.getSingleResponses();
		
		for (iCont = 0; iCont < arrSSingleResponse.length; iCont++)
		{		
			objDateNextUpdate = arrSSingleResponse[iCont].getNextUpdate();
			
			if ( (objDateNextUpdate != null) && (objDateValidation.after(objDateNextUpdate)) || (arrSSingleResponse[iCont].getThisUpdate().after(objDateValidation)) )
			{
				/*
				 * La respuesta OCSP tiene un intervalo de validez no valido, luego da igual que se haya emitido alguna respuesta mas reciente, porque la actual tiene un
				 * intervalo de validez no valido.
				 */
				b = false;
				
				log.writeTrace(30,"Respuesta OCSP con intervalo de validez no valido");
				break;
			}

			if (objDateNextUpdate != null)
			{
				log.writeTrace(30,"Respuesta OCSP valida si no se ha emitido ninguna nueva");
			}
			else if (objDateNextUpdate== null)
			{
				log.writeTrace(30,"Respuesta OCSP valida, no tiene fecha de proxima actualizacion luego siempre estara actualizada");
			}
		}
			
		log.writeTrace(30,"Saliendo de checkValidity(Date objDateValidation)");
		
		return(b);
	}
	
	/**
     * Metodo checkValidityAndVerify
     * 
	 * M&eacute;todo encargado de determinar si una respuesta OCSP es v&aacute;lida o no, esta se considera v&aacute;lida si la fecha actual est&aacute; contenida en dentro del intervalo de 
	 * validez de la misma y ademas est&aacute; firmada por alguno de los certificados del KeyStore que corresponden al ResponderID de la respuesta.
	 * 
     * @param objTbscryptoKS, representa el KeyStore de donde extraer el certificado que firmo la respuesta.
     * @return b, true si la respuesta es v&aacute;lida y false en caso contrario.
     */
    public boolean checkValidityAndVerify(TbscryptoKS objTbscryptoKS) 
	{
		return(this.checkValidityAndVerify(objTbscryptoKS, new GregorianCalendar().getTime()));
	}
	
	/**
     * Metodo checkValidityAndVerify
     * 
	 * M&eacute;todo encargado de determinar si una respuesta OCSP es v&aacute;lida o no, esta se considera v&aacute;lida si la fecha pasada como par&aacute;metro est&aacute; contenida 
	 * en dentro del intervalo de validez de la misma y ademas est&aacute; firmada por alguno de los certificados del KeyStore que corresponden al ResponderID de la respuesta.
	 * 
     * @param objTbscryptoKS, representa el KeyStore de donde extraer el certificado que firmo la respuesta.
     * @param objDateValidation, representa la fecha de validaci&oacute;n.
     * @return b, true si la respuesta es v&aacute;lida y false en caso contrario.
     */
    public boolean checkValidityAndVerify(TbscryptoKS objTbscryptoKS, Date objDateValidation) 
	{
	boolean b;
	X509Certificate arrObjX509CertificateOCSPResponseSigner[] = null;
		
		if (objTbscryptoKS == null)
		{
			b = false;
		}
		else
		{
			log.writeTrace(30,"Entrando a checkValidityAndVerify(TbscryptoKS)");
				
			b = true;
		
			try
			{
				if (this.getResponderID().byName())
				{
					arrObjX509CertificateOCSPResponseSigner = objTbscryptoKS.findAllCertificatesWithSubject(this.getResponderID().getName().getName());	
				}
				else
				{
					arrObjX509CertificateOCSPResponseSigner = objTbscryptoKS.findAllCertificatesWihtSKI(this.getResponderID().getKeyHash());
				}
				
				if ( (arrObjX509CertificateOCSPResponseSigner != null) && (arrObjX509CertificateOCSPResponseSigner.length > 0) )
				{
					b = false;
					
					for (int iCont = 0; iCont < arrObjX509CertificateOCSPResponseSigner.length; iCont++)
					{
						b = this.checkValidityAndVerify(arrObjX509CertificateOCSPResponseSigner[iCont], objDateValidation);
						
						if (b)
						{
							break;
						}
					}
				}
				else
				{
					b = false;
				}
			}
			catch (Exception e)
			{
				b = false;		
			}
		}

		return(b);
	}
	
	/**
     * Metodo checkValidityAndVerify
     * 
	 * M&eacute;todo encargado de determinar si una respuesta OCSP es v&aacute;lida o no, esta se considera v&aacute;lida si la fecha actual est&aacute; contenida en dentro del intervalo de 
	 * validez de la misma y ademas est&aacute; firmada por el certificado del KeyStore con el alias indicado.
	 * 
     * @param objKeyStore, representa el KeyStore de donde extraer el certificado que firmo la respuesta.
	 * @param sCertificateOCSPResponseSignerAlias, representa el alias del certificado firmante de la respuesta OCSP para verificar dicha respuesta.
     * @return b, true si la respuesta es v&aacute;lida y false en caso contrario.
     */
    public boolean checkValidityAndVerify(KeyStore objKeyStore, String sCertificateOCSPResponseSignerAlias) 
	{
	boolean b;
		
		log.writeTrace(30,"Entrando a checkValidityAndVerify(KeyStore objKeyStore, String sCertificateOCSPResponseSignerAlias)");
		
		b = this.checkValidityAndVerify(objKeyStore, sCertificateOCSPResponseSignerAlias, new GregorianCalendar().getTime());
		
		log.writeTrace(30,"Saliendo de checkValidityAndVerify(KeyStore objKeyStore, String sCertificateOCSPResponseSignerAlias)");
		
		return(b);
	}
	
	/**
     * Metodo checkValidityAndVerify
     * 
	 * M&eacute;todo encargado de determinar si una respuesta OCSP es v&aacute;lida o no, esta se considera v&aacute;lida si la fecha pasada como par&aacute;metro est&aacute; contenida 
	 * en dentro del intervalo de validez de la misma y ademas est&aacute; firmada por el certificado del KeyStore con el alias indicado.
	 * 
     * @param objKeyStore, representa el KeyStore de donde extraer el certificado que firmo la respuesta.
	 * @param sCertificateOCSPResponseSignerAlias, representa el alias del certificado firmante de la respuesta OCSP para verificar dicha respuesta.
     * @param objDateValidation, representa la fecha de validaci&oacute;n.
     * @return b, true si la respuesta es v&aacute;lida y false en caso contrario.
     */
    public boolean checkValidityAndVerify(KeyStore objKeyStore, String sCertificateOCSPResponseSignerAlias, Date objDateValidation) 
	{
	boolean b;
	X509Certificate objX509CertificateOCSPResponseSigner;
		
		log.writeTrace(30,"Entrando a checkValidityAndVerify(KeyStore objKeyStore, String sCertificateOCSPResponseSignerAlias, Date objDateValidation)");
		
		b = true;
		
		if ( (objKeyStore == null) || (sCertificateOCSPResponseSignerAlias == null) || (sCertificateOCSPResponseSignerAlias.equals("")) || (objDateValidation == null) )
		{
			/*
			 * Cualquiera de los parametros a nulo provocaria una excepcion y debemos dar por invalida la respuesta OCSP ante la duda.
			 */
			b = false;
			
			log.writeTrace(10,"Parametros incorrectos, no se verifica la respuesta OCSP, se da por invalida:");
			if (objKeyStore == null)
			{
				log.writeTrace(30,"KeyStore de donde extraer el certificado firmante de la respuesta OCSP para verificar dicha respuesta recibido a nulo");
			}
			if (sCertificateOCSPResponseSignerAlias == null)
			{
				log.writeTrace(30,"Alias del certificado firmante de la respuesta OCSP para verificar dicha respuesta recibido a nulo");
			}
			else if (sCertificateOCSPResponseSignerAlias.equals(""))
			{
				log.writeTrace(30,"Alias del certificado firmante de la respuesta OCSP para verificar dicha respuesta recibido a cadena vacia");
			}
			if (objDateValidation == null)
			{
				log.writeTrace(30,"Fecha de validacion para verificar la respuesta OCSP recibida a nulo");
			}
		}
		else
		{
			/*
			 * Comprobamos que dentro del KeyStore se encuentra el certificado firmante de la respuesta OCSP.
			 */
			try
			{
				log.writeTrace(30,"Alias del certificado firmante de la respuesta OCSP para verificar dicha respuesta: " + sCertificateOCSPResponseSignerAlias);
					
				objX509CertificateOCSPResponseSigner = (X509Certificate)objKeyStore.getCertificate(sCertificateOCSPResponseSignerAlias);
					
				if (objX509CertificateOCSPResponseSigner == null)
				{
					/*
					 * El KeyStore no contiene el certificado firmante de la respuesta OCSP; la verificacion posterior con un certificado nulo da la respuesta por invalida.
					 */
					b = false;
						
					log.writeTrace(30,"Certificado firmante de la respuesta OCSP con alias " + sCertificateOCSPResponseSignerAlias + " no encontrado dentro del KeyStore");
				}
						
				b = this.checkValidityAndVerify(objX509CertificateOCSPResponseSigner, objDateValidation);
			}
			catch (Exception e)
			{
				b = false;
					
				log.writeTrace(10,"Certificado firmante de la respuesta OCSP con alias " + sCertificateOCSPResponseSignerAlias + " no encontrado dentro del KeyStore: " + TBSException.getStackTrace(e));
			}
		}
			
		log.writeTrace(30,"Saliendo de checkValidityAndVerify(KeyStore objKeyStore, String sCAAlias, Date objDateValidation)");
		
		return(b);
	}
	
	/**
     * Metodo checkValidityAndVerify
     * 
	 * M&eacute;todo encargado de determinar si una respuesta OCSP es v&aacute;lida o no, esta se considera v&aacute;lida si la fecha actual est&aacute; contenida en dentro del intervalo de 
	 * validez de la misma y ademas est&aacute; firmada por el certificado que hay contenido en el par&aacute;metro objX509CertificateOCSPResponseSigner.
	 * 
     * @param objX509CertificateOCSPResponseSigner, representa el certificado que se supone que es el que firmo la respuesta.
     * @return b, true si la respuesta es v&aacute;lida y false en caso contrario.
     */
    public boolean checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner) 
	{
	boolean b;
		
		log.writeTrace(30,"Entrando a checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner)");
		
		b = this.checkValidityAndVerify(objX509CertificateOCSPResponseSigner , new GregorianCalendar().getTime());
		
		log.writeTrace(30,"Saliendo de checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner)");
		
		return(b);
	}
	
	/**
     * Metodo checkValidityAndVerify
     * 
	 * M&eacute;todo encargado de determinar si una respuesta OCSP es v&aacute;lida o no, esta se considera v&aacute;lida si la fecha pasada como par&aacute;metro est&aacute; contenida 
	 * en dentro del intervalo de validez de la misma y ademas est&aacute; firmada por el certificado que hay contenido en el par&aacute;metro 
	 * objX509CertificateOCSPResponseSigner.
	 * 
     * @param objX509CertificateOCSPResponseSigner, representa el certificado que se supone que es el que firmo la respuesta.
     * @param objDateValidation, representa la fecha de validaci&oacute;n.
     * @return b, true si la respuesta es v&aacute;lida y false en caso contrario.
     */
    public boolean checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner, Date objDateValidation) 
	{
	boolean b;
	PublicKey objPublicKey;
		
		log.writeTrace(30,"Entrando a checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner, Date objDateValidation)");
		
		b = true;
		
		if ( (objX509CertificateOCSPResponseSigner == null) || (objDateValidation == null) )
		{
			/*
			 * Cualquiera de los parametros a nulo provocaria una excepcion y debemos dar por invalida la respuesta OCSP ante la duda.
			 */
			b = false;
			
			log.writeTrace(10,"Parametros incorrectos, no se puede verificar la respuesta OCSP, se da por invalida:");
			if (objX509CertificateOCSPResponseSigner == null)
			{
				log.writeTrace(30,"Certificado para verificar la respuesta OCSP recibido a nulo");
			}
			if (objDateValidation == null)
			{
				log.writeTrace(30,"Fecha de validacion para verificar la respuesta OCSP recibida a nulo");
			}
		}
		else
		{
			/*
			 * Verificamos el intervalo de validez de la respuesta con respecto a la fecha.
			 */
			b = this.checkValidity(objDateValidation);
			
			if (b)
			{
				objPublicKey = objX509CertificateOCSPResponseSigner.getPublicKey();
					
				if (objPublicKey == null)
				{
					b = false;
						
					log.writeTrace(30,"El certificado para verificar la respuesta no posee clave publica");
				}
				else
				{
					try
					{
						this.verify(objPublicKey);
						
						log.writeTrace(30,"Firma de la respuesta OCSP verificada correctamente");
					}
					catch	(Exception e)
					{
						b = false;
							
						log.writeTrace(10,"Firma de la respuesta OCSP incorrecta, respuesta invalida: " + TBSException.getStackTrace(e));
					}
				}
			}
		}
			
		log.writeTrace(30,"Saliendo de checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner, Date objDateValidation)");
		
		return(b);
	}
	
	/**
	 * M&eacute;todo encargado de comprobar que la respuesta OCSP obtenida es valida con respecto a su firma y al periodo de la respuesta comparado con las fechas
	 * de los sellos de tiempo obtenidos
	 * 
	 * La respuesta OCSP no debe haberse producido antes del sello de tiempo T (menos un tiempo de gracia) ni despues del sello de tiempo X-LONG
	 * (mas un tiempo de gracia)
	 * 
	 * @param objX509Certificate, el certificado que se supone que es el que firmo la respuesta
	 * @param objStimestamp_T, la fecha del sello de tiempo de nivel T
	 * @param objStimestamp_X_LONG, la fecha del sello de tiempo de nivel X-LONG (puede ser nula)
	 * @return boolean, true si la repuesta es valida en el periodo y con respecto a su firma y false en caso contrario
	 */
	public boolean verifyOCSPResponseSignatureAndCheckValidPeriodForAdES(X509Certificate objX509Certificate, Date objStimestamp_T, Date objStimestamp_X_LONG)
	{
	boolean b;
	Date objDateOCSPResponseProduced;
	
		b = true;
			
		objDateOCSPResponseProduced = this.getProducedAt();			
		
		/*
		 * Tiempo de gracia para evitar pequeñas desincronias entre los relojes de distintas maquinas.
		 */					
		Date objToleranceRestriction = new Date(10*60*1000L);// 10 minutos
			
		Date objDateStimestamp_TFilterTrue = objStimestamp_T;
		
		Date objDateStimestamp_TFilterFalse = new Date(objDateStimestamp_TFilterTrue.getTime() - objToleranceRestriction.getTime());
		
		log.writeTrace(30,"El periodo de gracia de la respuesta OCSP lo consideramos: " + objToleranceRestriction.getTime() + " milisegundos, esto es para evitar pequeñas desincronías entre relojes de distintas máquinas");
					
		/*
		 * Comprobamos si la respuesta OCSP fue producida antes del sello de tiempo T; en ese caso solo se acepta si lo fue dentro del tiempo de gracia.
		 */
		if (objDateOCSPResponseProduced.before(objDateStimestamp_TFilterTrue))
		{
			log.writeTrace(30,"La fecha de produccion de la respuesta OCSP (" + objDateOCSPResponseProduced + ") es anterior a la fecha del sello de tiempo incluida en AdES-T (" + objStimestamp_T + "), esto es erroneo ya que significa que no sabemos si " + 
								"cuando se puso el sello de tiempo había una respuesta OCSP posterior a esta (en la que el certificado podria estar revocado), no obstante, vamos a realizar otra comprobacion, vamos a comprobar si esto no puede haber sido debido al tiempo de gracia de la " +
								"respuesta OCSP, en cuyo caso la daremos por valida");
				
			if (objDateOCSPResponseProduced.before(objDateStimestamp_TFilterFalse))
			{
				b = false;
					
				log.writeTrace(10,"La fecha de produccion de la respuesta OCSP (" + objDateOCSPResponseProduced + ") es " +
									"anterior a la fecha del sello de tiempo incluida en AdES-T menos el tiempo de gracia (" + objDateStimestamp_TFilterFalse + "), esto es erroneo ya que significa que no sabemos si " + 
									"cuando se puso el sello de tiempo había una respuesta OCSP posterior a esta (en la que el certificado podria estar revocado), por lo que despues de esta segunda comprobacion damos la respuesta " +
									"OCSP por invalida");
			}
			else
			{
				log.writeTrace(30,"La fecha de produccion de la respuesta OCSP (" + objDateOCSPResponseProduced + ") es " +
									"posterior a la fecha del sello de tiempo incluida en AdES-T menos el tiempo de gracia (" + objDateStimestamp_TFilterFalse + "), por lo que despues de esta segunda comprobacion " +
									"damos de momento la respuesta OCSP por valida");
			}
		}
		if (b)
		{
			/*
			 * Comprobamos si la respuesta OCSP fue producida despues del sello de tiempo X-LONG; en ese caso solo se acepta si lo fue dentro del tiempo de gracia.
			 */
			if (objStimestamp_X_LONG != null)
			{
				if (objDateOCSPResponseProduced.after(objStimestamp_X_LONG))
				{
					Date objDateOCSPResponseProducedToleranceFilter = new Date(objStimestamp_X_LONG.getTime() + objToleranceRestriction.getTime());
					
					log.writeTrace(30,"La fecha de produccion de la respuesta OCSP (" + objDateOCSPResponseProduced + ") es posterior " +
										"a la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 (" + objStimestamp_X_LONG + "), esto es erroneo ya que el sello de " + 
										"tiempo (da igual el tipo 1 o el tipo 2) se debe hacer sobre la referencia de la respuesta OCSP, por lo que la respuesta OCSP " +
										"debe haber sido obtenida antes de hacer el sello, sino es asi podria darse el caso de que el certificado no estuviese revocado " + 
										"en la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 pero que si estuviese revocado en la respuesta OCSP " + 
										"actual, no obstante, vamos a realizar otra comprobacion, vamos a comprobar si esto no puede haber sido debido al tiempo de " + 
										"gracia de la respuesta OCSP, en cuyo caso la daremos por valida");
						
					if (objDateOCSPResponseProduced.after(objDateOCSPResponseProducedToleranceFilter))
					{
						b = false;
						
						log.writeTrace(10, "La fecha de produccion de la respuesta OCSP (" + objDateOCSPResponseProduced + ") es posterior " +
											"a la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 mas el tiempo de gracia ("+ objDateOCSPResponseProducedToleranceFilter +"), esto es erroneo ya que el sello de tiempo (da igual el tipo 1 o el tipo 2) se debe hacer sobre la referencia de la " +
											"respuesta OCSP, por lo que la respuesta OCSP debe haber sido obtenida antes de hacer el sello, sino es asi podria darse " +
											"el caso de que el certificado no estuviese revocado en la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 " +
											"pero que si estuviese revocado en la respuesta OCSP actual, por lo que despues de esta segunda comprobacion damos la " +
											"respuesta OCSP por invalida");
					}
					else
					{
						log.writeTrace(30, "La fecha de produccion de la respuesta OCSP (" + objDateOCSPResponseProduced + ") es " +
												"anterior a la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 mas el tiempo de gracia ("+ objDateOCSPResponseProducedToleranceFilter +"), por lo que despues de esta segunda comprobacion " +
												"damos de momento la respuesta OCSP por valida");
					}
				}
				else
				{
					log.writeTrace(30, "La fecha de produccion de la respuesta OCSP (" + objDateOCSPResponseProduced + ") es " +
										"anterior a la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 (" + objStimestamp_X_LONG + "), por lo que " +
										"damos de momento la respuesta OCSP por valida");
				}
			}//objStimestamp_X_LONG != null
			else
			{
				log.writeTrace(30, "No existe una fecha posterior a la fecha de produccion de la respuesta OCSP (" + objDateOCSPResponseProduced +
									") para realizar la comprobacion del periodo por la cota superior, por lo que damos de " +
									"momento la respuesta OCSP por valida");
			}//objStimestamp_X_LONG == null
		}
		
		if (b)
		{				
			log.writeTrace(30, "Validado correctamente el periodo de la respuesta OCSP, pasamos a verificar su firma");
			
			/*
			 * Comprobamos la firma de la respuesta OCSP con la clave publica del certificado indicado
			 */		
			PublicKey objPublicKey = objX509Certificate.getPublicKey();
				
			if (objPublicKey == null)
			{
				b = false;
					
				log.writeTrace(10, "El certificado para verificar la respuesta OCSP no posee clave publica");
			}
			else
			{
				try
				{
					this.verify(objPublicKey);
					
					log.writeTrace(30,"Firma de la respuesta OCSP verificada correctamente");
				}
				catch	(Throwable t)
				{
					b = false;
						
					log.writeTrace(30,"Firma de la respuesta OCSP incorrecta, respuesta invalida: " + TBSException.getStackTrace(t));
				}
			}	
		}
		
		return(b);
	}
}
