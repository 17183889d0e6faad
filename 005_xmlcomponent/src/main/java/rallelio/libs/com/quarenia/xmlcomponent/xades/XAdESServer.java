/*
 * Builds XAdES 1.2.2 signatures and adds archive time stamps to XAdES 1.2.2 or 1.3.2 signatures
 * that already exist. sign rejects disabled subtypes and bad parameters, then hands the work to
 * XMLDSigServer with a Signing object. Its qualify hook inserts the signed properties and their
 * Reference before the signature value is computed. Its complete hook then appends the unsigned
 * properties for the subtype and re-reads the output to confirm that subtype. The properties are
 * built as JAXB objects and marshalled into the DOM through append, and each time stamp comes from
 * the component's time stamp engine. addArchiveTimeStamp first requires every signature to verify,
 * then stamps each one that has qualifying properties.
 */
package rallelio.libs.com.quarenia.xmlcomponent.xades;

import static rallelio.libs.com.quarenia.xmlcomponent.xmldsig.XMLDSigServer.error;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import javax.xml.XMLConstants;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.ResponseData;
import org.bouncycastle.asn1.x509.X509Name;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import eu.europa.esig.xades.jaxb.xades122.AnyType;
import eu.europa.esig.xades.jaxb.xades122.CRLIdentifierType;
import eu.europa.esig.xades.jaxb.xades122.CRLRefType;
import eu.europa.esig.xades.jaxb.xades122.CRLRefsType;
import eu.europa.esig.xades.jaxb.xades122.CRLValuesType;
import eu.europa.esig.xades.jaxb.xades122.CertIDListType;
import eu.europa.esig.xades.jaxb.xades122.CertIDType;
import eu.europa.esig.xades.jaxb.xades122.CertificateValuesType;
import eu.europa.esig.xades.jaxb.xades122.CompleteCertificateRefsType;
import eu.europa.esig.xades.jaxb.xades122.CompleteRevocationRefsType;
import eu.europa.esig.xades.jaxb.xades122.DigestAlgAndValueType;
import eu.europa.esig.xades.jaxb.xades122.EncapsulatedPKIDataType;
import eu.europa.esig.xades.jaxb.xades122.IdentifierType;
import eu.europa.esig.xades.jaxb.xades122.IncludeType;
import eu.europa.esig.xades.jaxb.xades122.IntegerListType;
import eu.europa.esig.xades.jaxb.xades122.NoticeReferenceType;
import eu.europa.esig.xades.jaxb.xades122.OCSPIdentifierType;
import eu.europa.esig.xades.jaxb.xades122.OCSPRefType;
import eu.europa.esig.xades.jaxb.xades122.OCSPRefsType;
import eu.europa.esig.xades.jaxb.xades122.OCSPValuesType;
import eu.europa.esig.xades.jaxb.xades122.ObjectFactory;
import eu.europa.esig.xades.jaxb.xades122.ObjectIdentifierType;
import eu.europa.esig.xades.jaxb.xades122.QualifyingPropertiesType;
import eu.europa.esig.xades.jaxb.xades122.RevocationValuesType;
import eu.europa.esig.xades.jaxb.xades122.SPUserNoticeType;
import eu.europa.esig.xades.jaxb.xades122.SigPolicyQualifiersListType;
import eu.europa.esig.xades.jaxb.xades122.SignaturePolicyIdType;
import eu.europa.esig.xades.jaxb.xades122.SignaturePolicyIdentifierType;
import eu.europa.esig.xades.jaxb.xades122.SignedPropertiesType;
import eu.europa.esig.xades.jaxb.xades122.SignedSignaturePropertiesType;
import eu.europa.esig.xades.jaxb.xades122.TimeStampType;
import eu.europa.esig.xmldsig.jaxb.CanonicalizationMethodType;
import eu.europa.esig.xmldsig.jaxb.DigestMethodType;
import eu.europa.esig.xmldsig.jaxb.X509IssuerSerialType;
import jakarta.xml.bind.JAXBElement;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultRestampingAdESInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.SignCertsIntermediateInformation;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.VerificationCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonCertValidationUtilities;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonErrorCodeConstants;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.commoncomponent.util.Util;
import rallelio.libs.com.quarenia.commoncomponent.util.UtilLogs;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;
import rallelio.libs.com.quarenia.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.quarenia.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.quarenia.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.quarenia.xmlcomponent.sa.signature.policy.ParamsXAdESUserNoticeInfo;
import rallelio.libs.com.quarenia.xmlcomponent.util.XMLUtilProperties;
import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.XMLDSigServer;

/**
 * Firma XAdES 1.2.2 (BES a A) sobre la firma XMLDSig de XMLDSigServer y sello de archivo de firmas
 * XAdES. Las propiedades se escriben con los tipos JAXB de specs-xades; cada sello cubre la
 * concatenacion de las canonicalizaciones de sus Include (SignedDoc.getTimeStampInput).
 */
public class XAdESServer {

    /**
     * Failures caught in complete and addArchiveTimeStamp are traced here at level 10 with their
     * stack trace, then mapped to error codes.
     */
    private static Log log = UtilLogs.getLog(XAdESServer.class);

    /**
     * JAXB factory for XAdES 1.2.2 elements. Its create methods are also passed to addTimeStamp as
     * function references, which chooses the name of the time stamp element.
     */
    private static final ObjectFactory OF = new ObjectFactory();

    /**
     * Does the XMLDSig part of signing; the XAdES content enters only through the
     * SignatureQualifier hooks of Signing.
     */
    private XMLDSigServer xmldsigServer;

    /**
     * Used only by addArchiveTimeStamp, to verify signatures before they are stamped.
     */
    private XAdESServerVerifier verifier;

    public XAdESServer(XMLComponent component) {
        xmldsigServer = new XMLDSigServer(component);
        verifier = new XAdESServerVerifier(component);
    }

    /**
     * Firma XAdES del subtipo params.getXadesSubType(). Los errores se devuelven en el ResultInfo
     * del resultado; nunca se lanza excepcion.
     */
    public ResultSignInfo sign(ParamsSignXAdESInfo params, InputStream optCryptogPathTemplateStream, InputStream optInfoAddParamsStream,
            boolean addCMSInSignature) {
        ResultSignInfo result = new ResultSignInfo();
        int subType = params.getXadesSubType();
        // A subtype disabled in the component configuration is rejected before any parameter check
        // runs.
        if (!isAllowed(subType))
            return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_CIP_TAG, CommonErrorCodeConstants.COMMONCOMPONENT_CIP_TAG_MSG);
        // The common AdES check receives whether a policy identifier was given; any error it
        // reports is returned unchanged.
        ResultInfo check = Util.checkAdesSignatureParams(params, subType, params.getPolicyIdentifier() != null, false, true);
        if (check.getError()) {
            result.setResultInfo(check);
            return result;
        }
        // A new Signing per call holds the per-signature state (signer, certificate, digest URI
        // and properties element) between the qualify and complete hooks.
        return xmldsigServer.sign(params, optCryptogPathTemplateStream, optInfoAddParamsStream, new Signing(params));
    }

    /**
     * X types 1 and 2 share the X switch, and the three X-Long variants share the X-L switch. Any
     * subtype not listed in the switch is allowed.
     */
    private static boolean isAllowed(int subType) {
        switch (subType) {
        case Constants.XADES_EPES:
            return XMLComponent.isXAdESEPESAllowed();
        case Constants.XADES_T:
            return XMLComponent.isXAdESTAllowed();
        case Constants.XADES_C:
            return XMLComponent.isXAdESCAllowed();
        case Constants.XADES_XTYPE1:
        case Constants.XADES_XTYPE2:
            return XMLComponent.isXAdESXAllowed();
        case Constants.XADES_XLONG:
        case Constants.XADES_XLONGTYPE1:
        case Constants.XADES_XLONGTYPE2:
            return XMLComponent.isXAdESXLAllowed();
        case Constants.XADES_A:
            return XMLComponent.isXAdESAAllowed();
        default:
            return true;
        }
    }

    /**
     * Una firma en curso: antes de firmar anade el ds:Object con las propiedades firmadas y su
     * Reference (SignatureQualifier); despues, las propiedades no firmadas del subtipo.
     */
    private class Signing implements XMLDSigServer.SignatureQualifier {

        private ParamsSignXAdESInfo params;

        /**
         * Set in qualify; addUnsignedProperties later reuses its certificates, private keys and
         * algorithm to obtain revocation data.
         */
        private SignCertsIntermediateInformation signer;

        /**
         * Element 0 of the signer's certificates, treated as the signing certificate.
         */
        private X509Certificate cert;

        /**
         * Digest URI of the signature. It is reused for SigningCertificate, as the fallback for
         * the policy hash, and for every certificate and revocation digest.
         */
        private String digestUri;

        /**
         * QualifyingProperties built in qualify. complete finds or creates
         * UnsignedSignatureProperties under it, so qualify must run before complete.
         */
        private Element qpElement;

        Signing(ParamsSignXAdESInfo params) {
            this.params = params;
        }

        public void qualify(Document doc, String sigId, SignCertsIntermediateInformation signer, String digestUri, List<Reference> refs,
                List<XMLObject> objects) throws Exception {
            this.signer = signer;
            // Index 0 is assumed to hold the signer certificate; the rest of the path is computed
            // separately later.
            this.cert = signer.getCertificates()[0];
            this.digestUri = digestUri;
            // Todas las References con Id, para poder incluirlas en un sello de archivo.
            for (int i = 0; i < refs.size(); i++) {
                Reference r = refs.get(i);
                // A Reference cannot be modified, so each one is recreated with the same URI,
                // digest method, transforms and type, plus an Id such as Reference-0-<sigId>.
                // archiveIncludes needs these Ids, because it must not add Ids to signed elements.
                refs.set(i, XMLUtil.FAC.newReference(r.getURI(), r.getDigestMethod(), r.getTransforms(), r.getType(), "Reference-" + i + "-" + sigId));
            }
            String spId = "SignedProperties-" + sigId;
            // Points to the Id that giveId registers further down, and is typed as XAdES
            // SignedProperties, so it resolves when the signature value is computed.
            refs.add(XMLUtil.FAC.newReference("#" + spId, XMLUtil.FAC.newDigestMethod(digestUri, null), null, SignedDoc.XADES_NS + "SignedProperties",
                    "Reference-SignedProperties-" + sigId));

            SignedSignaturePropertiesType ssp = new SignedSignaturePropertiesType();
            // The signing time is taken from the local clock at the moment qualify runs.
            ssp.setSigningTime(calendar(new Date()));
            // SigningCertificate lists only the signer certificate; it is digested with digestUri
            // by certIds.
            ssp.setSigningCertificate(certIds(Collections.singletonList(cert)));
            SignaturePolicyIdentifierType policy = new SignaturePolicyIdentifierType();
            // With no policy identifier, an empty SignaturePolicyImplied element is written;
            // otherwise policyId builds the explicit policy.
            if (params.getPolicyIdentifier() == null)
                policy.setSignaturePolicyImplied(doc.createElementNS(SignedDoc.XADES_NS, Constants.XADES_DEFAULT_PREFIX + ":SignaturePolicyImplied"));
            else
                policy.setSignaturePolicyId(policyId());
            ssp.setSignaturePolicyIdentifier(policy);
            SignedPropertiesType sp = new SignedPropertiesType();
            sp.setId(spId);
            sp.setSignedSignatureProperties(ssp);
            QualifyingPropertiesType qp = new QualifyingPropertiesType();
            qp.setId("QualifyingProperties-" + sigId);
            qp.setTarget("#" + sigId);
            qp.setSignedProperties(sp);
            // Se escribe dentro de un elemento con los prefijos declarados, que se declaran tambien en
            // QualifyingProperties para que su canonicalizacion no dependa de donde se coloque.
            Element wrapper = declarePrefixes(doc.createElementNS(XMLSignature.XMLNS, Constants.XMLDSIG_DEFAULT_PREFIX + ":Object"));
            // Marshalling into the wrapper leaves QualifyingProperties as the wrapper's first
            // child.
            SignedDoc.JAXB.createMarshaller().marshal(OF.createQualifyingProperties(qp), wrapper);
            // Only this child goes into the ds:Object; the wrapper itself is never added to the
            // signature.
            qpElement = declarePrefixes((Element) wrapper.getFirstChild());
            // The first child of QualifyingProperties is SignedProperties. giveId keeps its
            // marshalled Id and registers it as an ID, so "#SignedProperties-<sigId>" can be
            // dereferenced.
            XMLUtil.giveId((Element) qpElement.getFirstChild(), spId);
            // The XMLObject gets no Id, MIME type or encoding.
            objects.add(XMLUtil.FAC.newXMLObject(Collections.singletonList(new DOMStructure(qpElement)), null, null, null));
        }

        private SignaturePolicyIdType policyId() {
            SignaturePolicyIdType id = new SignaturePolicyIdType();
            IdentifierType identifier = new IdentifierType();
            identifier.setValue(params.getPolicyIdentifier());
            ObjectIdentifierType oid = new ObjectIdentifierType();
            oid.setIdentifier(identifier);
            oid.setDescription(params.getPolicyDescription());
            id.setSigPolicyId(oid);
            // The hash algorithm falls back to the signature's digest URI. The Base64 hash is
            // decoded into raw bytes, and a null hash gives a null value.
            id.setSigPolicyHash(digestAlgAndValue(params.getPolicyDigestAlgorithm() != null ? params.getPolicyDigestAlgorithm() : digestUri,
                    params.getPolicyHashBase64() == null ? null : BASE64Decoder.decode(params.getPolicyHashBase64())));
            if (params.getPolicyQualifiers() != null) {
                SigPolicyQualifiersListType qualifiers = new SigPolicyQualifiersListType();
                for (Object o : params.getPolicyQualifiers()) {
                    // Every qualifier is cast to ParamsXAdESUserNoticeInfo.
                    ParamsXAdESUserNoticeInfo info = (ParamsXAdESUserNoticeInfo) o;
                    SPUserNoticeType notice = new SPUserNoticeType();
                    notice.setExplicitText(info.getExplicitText());
                    if (info.getOrganization() != null) {
                        NoticeReferenceType ref = new NoticeReferenceType();
                        ref.setOrganization(info.getOrganization());
                        // When an organization is set, NoticeNumbers is always present, even if it
                        // ends up empty.
                        ref.setNoticeNumbers(new IntegerListType());
                        // Each number is copied through its string form, so an Integer 3 becomes
                        // BigInteger 3. A null list adds no numbers.
                        for (Object n : info.getNoticeNumbers() == null ? Collections.emptyList() : info.getNoticeNumbers())
                            ref.getNoticeNumbers().getInt().add(new BigInteger(String.valueOf(n)));
                        notice.setNoticeRef(ref);
                    }
                    AnyType qualifier = new AnyType();
                    // Each notice is wrapped in its own SigPolicyQualifier.
                    qualifier.getContent().add(OF.createSPUserNotice(notice));
                    qualifiers.getSigPolicyQualifier().add(qualifier);
                }
                id.setSigPolicyQualifiers(qualifiers);
            }
            return id;
        }

        /**
         * Anade las propiedades no firmadas y comprueba que la firma resultante es del subtipo pedido.
         */
        public ResultSignInfo complete(Element signature, ResultSignInfo result) throws Throwable {
            // Any failure while the unsigned properties are added, for example from the time stamp
            // engine or revocation parsing, becomes the XSG_PTS error instead of propagating.
            try {
                addUnsignedProperties(signature);
            } catch (Throwable e) {
                log.writeTrace(10, "Error al sellar la firma XAdES: " + TBSException.getStackTrace(e));
                return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_PTS, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_PTS_MSG);
            }
            // The whole owner document is serialized, with its XML declaration, and becomes the
            // returned signature.
            byte[] signed = XMLUtil.serialize(signature.getOwnerDocument());
            int resultSubType;
            try {
                // The output is parsed again and the subtype of signature 0 is read from what was
                // actually written.
                resultSubType = new SignedDoc(signed).getSubtype(0);
            } catch (Exception e) {
                log.writeTrace(10, "Error al leer la firma XAdES generada: " + TBSException.getStackTrace(e));
                return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_SIG_EPXGSD, CommonErrorCodeConstants.COMMONCOMPONENT_SIG_EPXGSD_MSG);
            }
            // When the subtype read back differs from the requested one, the error message states
            // both, using their descriptions.
            if (resultSubType != params.getXadesSubType())
                return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_SIG_SUBT3, CommonErrorCodeConstants.COMMONCOMPONENT_SIG_SUBT3_MSG
                        .replaceAll("<REQ_SUB_TYPE>", Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(params.getXadesSubType()))
                        .replaceAll("<RESULT_SUB_TYPE>", Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(resultSubType)));
            result.setSignature(signed);
            result.setResultInfo(new ResultInfo(false, "", ""));
            return result;
        }

        /**
         * Propiedades no firmadas en el orden de XAdES 1.2.2: SignatureTimeStamp (T), referencias
         * completas (C), SigAndRefs/RefsOnlyTimeStamp (X tipo 1/2), valores (X-LONG) y ArchiveTimeStamp (A).
         */
        private void addUnsignedProperties(Element signature) throws Throwable {
            int subType = params.getXadesSubType();
            // Subtypes ordered below XADES_T get no unsigned properties.
            if (subType < Constants.XADES_T)
                return;
            String sigId = signature.getAttribute("Id");
            // Creates UnsignedProperties and UnsignedSignatureProperties under qpElement the first
            // time they are needed.
            Element usp = unsignedSignatureProperties(qpElement);
            // SignatureTimeStamp covers only the element with Id SignatureValue-<sigId>. Its
            // returned Id is needed later by the type 1 X time stamp.
            String signatureTimeStampId = addTimeStamp(signature, usp, OF::createSignatureTimeStamp, include("SignatureValue-" + sigId, false));
            if (subType == Constants.XADES_T)
                return;
            // The certificate path follows the configured limits. It is copied into a mutable list
            // because the signer certificate is inserted at its front further down.
            List<X509Certificate> chain = new ArrayList<X509Certificate>(CommonCertValidationUtilities.getCertificatePathAccordingToLimitSettings(cert));
            // Datos de revocacion del firmante y su cadena (verifySigningCerts es 2 desde C).
            ResultVerifyCertInfo[] certStatus = CommonCertValidationUtilities.verifiCertsForSign(params, signer.getCertificates(), signer.getPrivateKeys(),
                    signer.getAlgorithm(), new ResultSignInfo());
            // CRLs and OCSP responses are gathered into one flat list each, in response order. A
            // null at any level, whether result, row or entry, is skipped.
            List<byte[]> crls = new ArrayList<byte[]>(), ocsps = new ArrayList<byte[]>();
            for (ResultVerifyCertInfo status : certStatus == null ? new ResultVerifyCertInfo[0] : certStatus)
                for (VerificationCertInfo[] row : status == null || status.getResponses() == null ? new VerificationCertInfo[0][] : status.getResponses())
                    for (VerificationCertInfo v : row == null ? new VerificationCertInfo[0] : row) {
                        decodeAll(v == null ? null : v.getCRLArray(), crls);
                        decodeAll(v == null ? null : v.getOCSPArray(), ocsps);
                    }
            CompleteCertificateRefsType certRefs = new CompleteCertificateRefsType();
            certRefs.setId("CompleteCertificateRefs-" + sigId);
            // CompleteCertificateRefs lists the path as returned, before the signer certificate is
            // prepended.
            certRefs.setCertRefs(certIds(chain));
            append(usp, OF.createCompleteCertificateRefs(certRefs));
            append(usp, OF.createCompleteRevocationRefs(revocationRefs(sigId, crls, ocsps)));
            // The CompleteRevocationRefs Id is built here the same way revocationRefs builds it,
            // so the include matches the element that was appended.
            List<IncludeType> refsIncludes = List.of(include(certRefs.getId(), false), include("CompleteRevocationRefs-" + sigId, false));
            // Type 1 stamps SignatureValue, SignatureTimeStamp and both reference lists, in that
            // order; type 2 stamps only the two reference lists. C subtypes get neither.
            if (subType == Constants.XADES_XTYPE1 || subType == Constants.XADES_XLONGTYPE1) {
                List<IncludeType> includes = new ArrayList<IncludeType>(List.of(include("SignatureValue-" + sigId, false), include(signatureTimeStampId, false)));
                includes.addAll(refsIncludes);
                addTimeStamp(signature, usp, OF::createSigAndRefsTimeStamp, includes.toArray(new IncludeType[0]));
            } else if (subType == Constants.XADES_XTYPE2 || subType == Constants.XADES_XLONGTYPE2) {
                addTimeStamp(signature, usp, OF::createRefsOnlyTimeStamp, refsIncludes.toArray(new IncludeType[0]));
            }
            // Subtypes ordered below XADES_XLONG end here; the X-Long variants and A also embed
            // the values themselves.
            if (subType < Constants.XADES_XLONG)
                return;
            CertificateValuesType certValues = new CertificateValuesType();
            certValues.setId("CertificateValues-" + sigId);
            // CertificateValues starts with the signer certificate, followed by the path in order.
            chain.add(0, cert);
            for (X509Certificate c : chain)
                certValues.getEncapsulatedX509CertificateOrOtherCertificate().add(encapsulated(c.getEncoded()));
            append(usp, OF.createCertificateValues(certValues));
            RevocationValuesType revValues = new RevocationValuesType();
            revValues.setId("RevocationValues-" + sigId);
            // An empty CRL or OCSP list leaves out its container element.
            if (!crls.isEmpty()) {
                revValues.setCRLValues(new CRLValuesType());
                for (byte[] crl : crls)
                    revValues.getCRLValues().getEncapsulatedCRLValue().add(encapsulated(crl));
            }
            if (!ocsps.isEmpty()) {
                revValues.setOCSPValues(new OCSPValuesType());
                for (byte[] ocsp : ocsps)
                    revValues.getOCSPValues().getEncapsulatedOCSPValue().add(encapsulated(ocsp));
            }
            append(usp, OF.createRevocationValues(revValues));
            // The archive stamp is added last, so its includes cover every unsigned property
            // written before it.
            if (subType == Constants.XADES_A)
                addTimeStamp(signature, usp, OF::createArchiveTimeStamp, archiveIncludes(signature, qpElement).toArray(new IncludeType[0]));
        }

        private CompleteRevocationRefsType revocationRefs(String sigId, List<byte[]> crls, List<byte[]> ocsps) throws Exception {
            CompleteRevocationRefsType refs = new CompleteRevocationRefsType();
            refs.setId("CompleteRevocationRefs-" + sigId);
            if (!crls.isEmpty())
                refs.setCRLRefs(new CRLRefsType());
            for (byte[] der : crls) {
                // Each CRL is parsed only for its issuer and thisUpdate. Bytes that do not parse
                // as a CRL throw, and the whole signature fails with XSG_PTS.
                X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
                CRLIdentifierType id = new CRLIdentifierType();
                id.setIssuer(crl.getIssuerX500Principal().getName());
                id.setIssueTime(calendar(crl.getThisUpdate()));
                CRLRefType ref = new CRLRefType();
                ref.setDigestAlgAndValue(digest(der));
                ref.setCRLIdentifier(id);
                refs.getCRLRefs().getCRLRef().add(ref);
            }
            if (!ocsps.isEmpty())
                refs.setOCSPRefs(new OCSPRefsType());
            for (byte[] der : ocsps) {
                // The TBS response data of the basic OCSP response supplies the responder
                // identifier and producedAt.
                ResponseData data = BasicOCSPResponse.getInstance(ASN1Object.fromByteArray(der)).getTbsResponseData();
                // ResponderID is a tagged choice. Tag 1 is byName and is written as an X.500 name
                // string; any other tag is treated as byKey, and its key hash is written in
                // Base64.
                ASN1TaggedObject responder = (ASN1TaggedObject) data.getResponderID().toASN1Object();
                OCSPIdentifierType id = new OCSPIdentifierType();
                id.setResponderID(responder.getTagNo() == 1 ? X509Name.getInstance(responder.getObject()).toString()
                        : BASE64Encoder.encode(ASN1OctetString.getInstance(responder.getObject()).getOctets()));
                id.setProducedAt(calendar(data.getProducedAt().getDate()));
                OCSPRefType ref = new OCSPRefType();
                ref.setOCSPIdentifier(id);
                // The digest covers the whole DER encoding of the stored response, not just its
                // TBS part.
                ref.setDigestAlgAndValue(digest(der));
                refs.getOCSPRefs().getOCSPRef().add(ref);
            }
            return refs;
        }

        /**
         * Produces one CertID per certificate, in list order. Each holds the issuer name in
         * X500Principal's default RFC 2253 form, the serial number, and a digestUri digest of the
         * DER encoding.
         */
        private CertIDListType certIds(List<X509Certificate> certs) throws Exception {
            CertIDListType list = new CertIDListType();
            for (X509Certificate c : certs) {
                X509IssuerSerialType issuerSerial = new X509IssuerSerialType();
                issuerSerial.setX509IssuerName(c.getIssuerX500Principal().getName());
                issuerSerial.setX509SerialNumber(c.getSerialNumber());
                CertIDType id = new CertIDType();
                id.setCertDigest(digest(c.getEncoded()));
                id.setIssuerSerial(issuerSerial);
                list.getCert().add(id);
            }
            return list;
        }

        private DigestAlgAndValueType digest(byte[] data) throws Exception {
            // Both the algorithm URI and the hash come from digestUri, so every digest in the
            // properties uses the same algorithm.
            return digestAlgAndValue(digestUri, XMLUtil.getMessageDigest(digestUri).digest(data));
        }
    }

    /**
     * A null array adds nothing; each Base64 string adds one decoded entry.
     */
    private static void decodeAll(String[] base64, List<byte[]> to) {
        for (String b : base64 == null ? new String[0] : base64)
            to.add(BASE64Decoder.decode(b));
    }

    private static DigestAlgAndValueType digestAlgAndValue(String uri, byte[] value) {
        DigestMethodType method = new DigestMethodType();
        method.setAlgorithm(uri);
        DigestAlgAndValueType digest = new DigestAlgAndValueType();
        digest.setDigestMethod(method);
        digest.setDigestValue(value);
        return digest;
    }

    /**
     * Anade un nuevo ArchiveTimeStamp a cada firma XAdES (1.2.2 o 1.3.2) verificada del documento.
     */
    public ResultRestampingAdESInfo addArchiveTimeStamp(byte[] xadesSignature, long format) {
        ResultRestampingAdESInfo result = new ResultRestampingAdESInfo();
        // Checks run in a fixed order: a 1.2.2 or 1.3.2 format, then XAdES-A enabled, then
        // non-null input.
        if (format != Constants.XADES_FORMAT && format != Constants.XADES_1_3_2_FORMAT)
            return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_ATS_FNV, CommonErrorCodeConstants.COMMONCOMPONENT_ATS_FNV_MSG);
        if (!XMLComponent.isXAdESAAllowed())
            return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_CIP_TAG, CommonErrorCodeConstants.COMMONCOMPONENT_CIP_TAG_MSG);
        if (xadesSignature == null)
            return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_RAA_SDN, CommonErrorCodeConstants.COMMONCOMPONENT_RAA_SDN_MSG);
        SignedDoc doc;
        try {
            // Parsing happens before verification, so input that cannot be read reports RAA_ECSD
            // rather than a verification error.
            doc = new SignedDoc(xadesSignature);
        } catch (Exception e) {
            return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_RAA_ECSD, CommonErrorCodeConstants.COMMONCOMPONENT_RAA_ECSD_MSG);
        }
        try {
            ParamsVerifyInfo params = new ParamsVerifyInfo();
            params.setDataInDEREncoding(xadesSignature);
            params.setDataType(Long.valueOf(format));
            // When the combined check over all verification results reports an error, that
            // ResultInfo is returned unchanged and nothing is stamped.
            ResultInfo verified = Util.isAllSignaturesOKInResultVerifyInfoSet(verifier.verifyXAdES(params, false));
            if (verified.getError()) {
                result.setResultInfo(verified);
                return result;
            }
        } catch (Throwable e) {
            log.writeTrace(10, "Error al verificar la firma XAdES: " + TBSException.getStackTrace(e));
            return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_RAA_VNC3, CommonErrorCodeConstants.COMMONCOMPONENT_RAA_VNC3_MSG);
        }
        try {
            // Signatures without QualifyingProperties are skipped, so a plain XMLDSig signature in
            // the same document is left as it is.
            for (int i = 0; i < doc.getSignatures().size(); i++) {
                Element qp = doc.getQualifyingPropertiesElement(i);
                if (qp == null)
                    continue;
                List<IncludeType> includes = archiveIncludes(doc.getSignatures().get(i), qp);
                // A null list means a Reference or SignedInfo has no Id. The call then fails with
                // AXA_NEAITO and returns no document, even if earlier signatures were already
                // stamped in memory.
                if (includes == null)
                    return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_AXA_NEAITO, CommonErrorCodeConstants.COMMONCOMPONENT_AXA_NEAITO_MSG);
                // The new stamp goes at the end of the existing unsigned signature properties; for
                // 1.3.2, append moves it into the parent's namespace.
                addTimeStamp(doc.getSignatures().get(i), unsignedSignatureProperties(qp), OF::createArchiveTimeStamp, includes.toArray(new IncludeType[0]));
            }
        } catch (Throwable e) {
            log.writeTrace(10, "Error al anadir el sello de archivo: " + TBSException.getStackTrace(e));
            return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_AXA_EAXATS, CommonErrorCodeConstants.COMMONCOMPONENT_AXA_EAXATS_MSG);
        }
        try {
            // The stamped document is serialized and parsed again, so output that no longer reads
            // as a signed document is reported as AATS_ECSD.
            byte[] signed = XMLUtil.serialize(doc.getDocument());
            new SignedDoc(signed);
            result.setSignature(signed);
            result.setResultInfo(new ResultInfo(false, "", ""));
        } catch (Exception e) {
            return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_AATS_ECSD, CommonErrorCodeConstants.COMMONCOMPONENT_AATS_ECSD_MSG);
        }
        return result;
    }

    /**
     * Include del sello de archivo (ETSI TS 101 903 v1.2.2): cada ds:Reference (referencedData),
     * SignedInfo, SignatureValue, KeyInfo, las propiedades no firmadas anteriores y los ds:Object
     * distintos del de las propiedades. Los elementos sin Id lo reciben, salvo los firmados
     * (SignedInfo y sus Reference): entonces null.
     */
    private static List<IncludeType> archiveIncludes(Element signature, Element qp) {
        List<IncludeType> includes = new ArrayList<IncludeType>();
        List<Element> elements = new ArrayList<Element>();
        // The first SignedInfo among the signature's descendants is used; its direct Reference
        // children come first in the list.
        Element signedInfo = (Element) signature.getElementsByTagNameNS(XMLSignature.XMLNS, "SignedInfo").item(0);
        for (Node n = signedInfo.getFirstChild(); n != null; n = n.getNextSibling())
            if ("Reference".equals(n.getLocalName()))
                elements.add((Element) n);
        // Positions below this count are References. They are flagged referencedData and must
        // already carry an Id.
        int references = elements.size();
        // Direct children other than ds:Object, such as SignedInfo, SignatureValue and KeyInfo,
        // follow in document order.
        for (Node n = signature.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && !"Object".equals(n.getLocalName()))
                elements.add((Element) n);
        // Existing unsigned properties follow in order, including earlier archive stamps, so a new
        // archive stamp covers the older ones.
        for (Node n = unsignedSignatureProperties(qp).getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                elements.add((Element) n);
        // Every ds:Object except the one holding qp comes last.
        for (Node n = signature.getFirstChild(); n != null; n = n.getNextSibling())
            if ("Object".equals(n.getLocalName()) && n != qp.getParentNode())
                elements.add((Element) n);
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            // Adding an Id to a Reference or to SignedInfo would change the canonical SignedInfo
            // and invalidate the signature value, so null is returned instead.
            if (!e.hasAttributeNS(null, "Id") && (i < references || e == signedInfo))
                return null;
            // Any other element without an Id gets one such as SignatureValue-<random UUID>; an
            // existing Id is kept and registered.
            includes.add(include(XMLUtil.giveId(e, e.getLocalName() + "-" + UUID.randomUUID()), i < references));
        }
        return includes;
    }

    /**
     * UnsignedProperties/UnsignedSignatureProperties de las propiedades qp (creados si faltan).
     */
    private static Element unsignedSignatureProperties(Element qp) {
        // Both levels are found or created by child, so on a first call UnsignedProperties and
        // then UnsignedSignatureProperties are appended to qp.
        return child(child(qp, "UnsignedProperties"), "UnsignedSignatureProperties");
    }

    /**
     * Hijo localName de parent, en su espacio de nombres; si no lo hay, se crea al final.
     */
    private static Element child(Element parent, String localName) {
        // Matches direct children by local name only. A new element takes the parent's namespace
        // and prefix, so under xades:QualifyingProperties it becomes xades:UnsignedProperties.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (localName.equals(n.getLocalName()))
                return (Element) n;
        return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(),
                parent.getPrefix() == null ? localName : parent.getPrefix() + ":" + localName));
    }

    /**
     * Sella la entrada de los includes con el motor de sellos y anade el sello (con Id nuevo, que
     * devuelve) al final de usp como el elemento que crea element.
     */
    private static String addTimeStamp(Element signature, Element usp, Function<TimeStampType, JAXBElement<TimeStampType>> element,
            IncludeType... includes) throws Throwable {
        TimeStampType ts = new TimeStampType();
        // element.apply is used here only to learn the element name, which gives Ids such as
        // SignatureTimeStamp-<uuid>.
        ts.setId(element.apply(ts).getName().getLocalPart() + "-" + UUID.randomUUID());
        ts.getInclude().addAll(List.of(includes));
        CanonicalizationMethodType c14n = new CanonicalizationMethodType();
        // The canonicalization algorithm comes from the component properties and is written into
        // the stamp, so that verification can recompute the same input.
        c14n.setAlgorithm(XMLUtilProperties.getCanonicalizerProperty());
        ts.setCanonicalizationMethod(c14n);
        // The Includes and the canonicalization method are already on ts when getTimeStampInput
        // builds the stamped bytes. The engine returns the token in Base64, which is decoded here
        // and stored as raw bytes.
        ts.setEncapsulatedTimeStamp(encapsulated(BASE64Decoder.decode(
                XMLUtil.generateTimeStamp(SignedDoc.getTimeStampInput(signature, ts), null).getTimeStampToken())));
        // The stamp is appended only after the token has been obtained, so its own element never
        // appears in its input.
        append(usp, element.apply(ts));
        return ts.getId();
    }

    /**
     * Escribe el elemento JAXB (1.2.2) al final de parent, pasado al espacio de nombres y prefijo
     * de parent si son otros (1.3.2), y registra los Id del documento.
     */
    private static void append(Element parent, JAXBElement<?> element) throws Exception {
        // The JAXB types are 1.2.2. For a 1.3.2 parent, the 1.2.2 namespace is declared for a
        // moment under prefix xades122 on the parent; afterwards that declaration is removed and
        // the new last child is renamed into the parent's namespace and prefix.
        boolean other = !SignedDoc.XADES_NS.equals(parent.getNamespaceURI());
        if (other)
            parent.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xades122", SignedDoc.XADES_NS);
        SignedDoc.JAXB.createMarshaller().marshal(element, parent);
        if (other) {
            parent.removeAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xades122");
            SignedDoc.renameNamespace(parent.getLastChild(), SignedDoc.XADES_NS, parent.getNamespaceURI(), parent.getPrefix());
        }
        // Ids are registered again across the whole document, so a stamp added now can be
        // referenced by later includes, such as the SignatureTimeStamp in the type 1 X stamp.
        XMLUtil.registerIds(parent.getOwnerDocument());
    }

    private static IncludeType include(String id, boolean referencedData) {
        IncludeType include = new IncludeType();
        include.setURI("#" + id);
        // referencedData is written only when true; otherwise the attribute is left out.
        if (referencedData)
            include.setReferencedData(Boolean.TRUE);
        return include;
    }

    private static EncapsulatedPKIDataType encapsulated(byte[] value) {
        EncapsulatedPKIDataType data = new EncapsulatedPKIDataType();
        data.setValue(value);
        return data;
    }

    private static XMLGregorianCalendar calendar(Date date) throws Exception {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        // GregorianCalendar uses the JVM's default time zone, so the written offset is that
        // zone's.
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
    }

    /**
     * Declares the ds and xades prefixes from Constants on the element and returns the element, so
     * the call can be chained.
     */
    private static Element declarePrefixes(Element element) {
        element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + Constants.XMLDSIG_DEFAULT_PREFIX, XMLSignature.XMLNS);
        element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + Constants.XADES_DEFAULT_PREFIX, SignedDoc.XADES_NS);
        return element;
    }
}
