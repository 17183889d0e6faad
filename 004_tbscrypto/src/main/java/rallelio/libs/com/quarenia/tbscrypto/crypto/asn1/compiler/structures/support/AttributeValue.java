/*
 * Holds one attribute value in one of three forms and writes its DER encoding to a BAOSInvertido.
 * The forms are ready-made DER bytes copied as they are, content bytes wrapped with a tag the
 * caller gives, or a Java object encoded according to the codificacion key. The constructor used
 * decides the form through isDefined and isStructured, which encode tests first. For the object
 * form, encode picks a DerCoder string, OID or time routine, or calls the value's own encode
 * method. getEncoded runs encode on a fresh stream and returns its bytes.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.attributevalues.Clearance;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.attributevalues.IetfAttrSyntax;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.attributevalues.RoleSyntax;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.attributevalues.SvceAuthInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.CertificateValues;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.RevocationValues;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CompleteCertificateRefs;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CompleteRevocationRefs;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherSigningCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SMIMECapabilities;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SMIMEEncryptionKeyPreference;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SigningCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

public class AttributeValue {

  public byte tag;
  /**
   * Used only when isDefined is false: it holds the whole TLV, or just the contents when
   * isStructured is true.
   */
  public byte[] derValue;
  public Object valor;
  /**
   * Key matched exactly and case-sensitively in encode; it must be non-null for an object value.
   */
  public String codificacion;

  public boolean isDefined = false;
  public boolean isStructured = false;

/**
 * Shared logger for the trace calls in the constructor and in encode.
 */
public static Log log = Util.getLog(AttributeValue.class);
  public AttributeValue(byte[] derValue) {
    this.derValue = derValue;
    this.isDefined = false;
    this.isStructured = false;
  }

  public AttributeValue(byte tag, byte[] derValue) {
    this.tag = tag;
    this.derValue = derValue;
    this.isDefined = false;
    this.isStructured = true;
  }

  /**
   * A null codificacion leaves the field null, and encode then throws NullPointerException at its
   * first key comparison.
   */
  public AttributeValue(Object valor, String codificacion) {
	 if(codificacion != null){
		 this.codificacion = codificacion;
	 }
    this.valor = valor;

    this.isStructured = false;
    this.isDefined = true;
    
    log.writeTrace(20, "codificacion: "+codificacion);
    log.writeTrace(20, "valor: "+valor);
  }

  /**
   * Gives a raw value of a single byte, which encode writes unchanged.
   */
  public AttributeValue() {
    derValue = new byte[1];
    this.isDefined = false;
  }

  public byte[] getEncoded() throws IOException {
    BAOSInvertido secuencia = new BAOSInvertido();
    encode(secuencia);

    return secuencia.toByteArray();
  }

  /**
   * Dispatches on the form flags and then on codificacion. A key that matches no branch writes
   * nothing and raises no error. A value whose class differs from the one its key expects fails
   * with ClassCastException.
   */
  public void encode(OutputStream out) throws IOException {

    // Structured form: contents, then the length via DerCoder.longitud, then the tag byte. Written
    // in reverse this way, the result reads tag, length, contents.
    if (!isDefined && isStructured) {
      out.write(this.derValue);
      DerCoder.longitud(this.derValue.length, out);
      out.write(tag);
      return;
    }else if(!isDefined && !isStructured) {
      out.write(this.derValue);
      return;
    }else if(codificacion.equals("BMPString")) {

      DerCoder.encodeBMPString((String)valor, out);
      return;
    }else if(codificacion.equals("UNIString")) {

      DerCoder.encodeUniversalString((String)valor, out);
      return;

    }else if(codificacion.equals("UTF8String")) {

      DerCoder.encodeUTF8String((String)valor, out);
      return;

    }else if(codificacion.equals("T61String")) {

      DerCoder.encodeTeletexString((String)valor, out);
      return;

    }else if(codificacion.equals("PrintableString")) {
      DerCoder.encodePrintableString((String)valor, out);
    }else if(codificacion.equals("IA5String")) {
      DerCoder.encodeIA5String((String)valor, out);
    }else if(codificacion.equals("OctectString")) {
      // Expects valor to be a byte[]; the bytes are written before their OCTET STRING header.
      out.write((byte[])valor);
      DerCoder.encodeOCT(((byte[])valor).length, out);
      return;
    }else if(codificacion.equals("OID")) {
      DerCoder.encodeOID((String) valor, out);
      return;
    }else if(codificacion.equals("Time")) {
      // Time and GenTime both take a Date and differ only in the DerCoder routine used.
      DerCoder.encodeTime((Date) valor, out);
      return;
    }else if(codificacion.equals("GenTime")) {
      DerCoder.encodeGeneralizedTime((Date) valor, out);
      return;
    }else if(codificacion.equals("SMIMECapabilities")) {
      ((SMIMECapabilities) valor).encode(out);
      return;
    }else if(codificacion.equals("SMIMEEncryptionKeyPreference")) {
      ((SMIMEEncryptionKeyPreference) valor).encode(out);
      return;
    }else if(codificacion.equals("SigningCertificate")) {
      ((SigningCertificate) valor).encode(out);
      return;
    }else if(codificacion.equals("IetfAttrSyntax")) {
      ((IetfAttrSyntax) valor).encode(out);
      return;
    }else if(codificacion.equals("Clearance")){
      ((Clearance) valor).encode(out);
      return;
    }else if(codificacion.equals("RoleSyntax")){
      ((RoleSyntax) valor).encode(out);
      return;
    }else if(codificacion.equals("PKCS7SignedData")){      
      // Traces the value at level 30, noting when it is null, before handing it to its own encode.
      log.writeTrace(30, "valor1: "+valor);
      if( (PKCS7SignedData)valor == null ){
    	  log.writeTrace(30, "(PKCS7SignedData)valor) es null");
      }
      log.writeTrace(30, "(PKCS7SignedData)valor): "+ (PKCS7SignedData)valor);
      ((PKCS7SignedData) valor).encode(out);
      
      return;
    }else if(codificacion.equals("SvceAuthInfo")){
      ((SvceAuthInfo) valor).encode(out);
      return;
    }else if(codificacion.equals("CounterSignature")){
      ((SignerInfo) valor).encode(out);
      return;
    }else if(codificacion.equals("OtherSigningCertificate")){
      ((OtherSigningCertificate) valor).encode(out);
      return;
    }else if(codificacion.equals("SignaturePolicyIdentifier")){
      log.writeTrace(30, "Es SignaturePolicyIdentifier");
      ((SignaturePolicyIdentifier) valor).encode(out);
      return;
    }else if(codificacion.equals("CompleteCertificateRefs")){
      ((CompleteCertificateRefs) valor).encode(out);
      return;
    }else if(codificacion.equals("CompleteRevocationRefs")){
      // Traces how many bytes the stream already holds before these refs are added.
      log.writeTrace(30, "Es CompleteRevocationRefs con longitud: "+ ((BAOSInvertido) out).size());
      ((CompleteRevocationRefs) valor).encode(out);
      return;
    }else if(codificacion.equals("CertificateValues")){
      ((CertificateValues) valor).encode(out);
      return;
    }else if(codificacion.equals("RevocationValues")){
      ((RevocationValues) valor).encode(out);
      return;
    }else if(codificacion.equals("Signature-Time-Stamp")){
      ((PKCS7SignedData) valor).encode(out);
      // This branch and the three after it all expect a PKCS7SignedData, so timestamp tokens go
      // through the same encoder as the PKCS7SignedData key.
      return;
    }else if(codificacion.equals("ESCTimeStampToken")){
      ((PKCS7SignedData) valor).encode(out);
      return;
    }else if(codificacion.equals("certCRLTimestamp")){
      ((PKCS7SignedData) valor).encode(out);
      return;
    }else if(codificacion.equals("archiveTimeStamp")){
      ((PKCS7SignedData) valor).encode(out);
      return;
    }else if(codificacion.equals("contentHints")){
      ((ContentHints) valor).encode(out);
      return;
    }
  }
} //AttributeValue
