/*
 * Verifies XAdES signatures by handing parsing, the core signature check and the assembly of
 * results to XMLDSigServerVerifier.verify, with checkSigner plugged in as the check for each
 * signature. checkSigner falls back to the plain XMLDSig check when there are no SignedProperties.
 * Otherwise it validates the qualifying properties and matches the signing certificate reference.
 * It then checks the time stamps in a fixed order (signature, SigAndRefs, RefsOnly, archive)
 * through checkTimeStamps, compares embedded revocation values with their references, and finally
 * checks the certificate at the signing time. Results come back as an int state, and most failures
 * also set a ResultInfo on the ResultVerifyInfo through fail.
 */
package rallelio.libs.com.quarenia.xmlcomponent.xades;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.Element;

import eu.europa.esig.xades.jaxb.xades122.CertIDType;
import eu.europa.esig.xades.jaxb.xades122.CompleteRevocationRefsType;
import eu.europa.esig.xades.jaxb.xades122.DigestAlgAndValueType;
import eu.europa.esig.xades.jaxb.xades122.EncapsulatedPKIDataType;
import eu.europa.esig.xades.jaxb.xades122.IncludeType;
import eu.europa.esig.xades.jaxb.xades122.QualifyingPropertiesType;
import eu.europa.esig.xades.jaxb.xades122.RevocationValuesType;
import eu.europa.esig.xades.jaxb.xades122.SignedSignaturePropertiesType;
import eu.europa.esig.xades.jaxb.xades122.TimeStampType;
import eu.europa.esig.xades.jaxb.xades122.UnsignedSignaturePropertiesType;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.SignatureStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.SignatureStampInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.VerificationCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonErrorCodeConstants;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.commoncomponent.util.Util;
import rallelio.libs.com.quarenia.commoncomponent.util.UtilLogs;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;
import rallelio.libs.com.quarenia.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.quarenia.xmlcomponent.common.jaxball.util.UtilXades122;
import rallelio.libs.com.quarenia.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.quarenia.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.XMLDSigServerVerifier;
import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.util.XMLDSigData;

/**
 * Verificacion de firmas XAdES (1.2.2, y 1.3.2 leida con los mismos tipos): la del nucleo y del
 * certificado de XMLDSigServerVerifier mas las propiedades cualificadas, la fecha de firma y los sellos.
 */
public class XAdESServerVerifier {

    /**
     * Static logger, used here only to trace the first invalid-property exception.
     */
    private static Log log = UtilLogs.getLog(XAdESServerVerifier.class);

    /**
     * The component is not stored, and every method is static, so instances hold no state.
     */
    public XAdESServerVerifier(XMLComponent component) {
    }

    /**
     * Un ResultVerifyInfo por ds:Signature con estado, firmante, subtipo, sellos y, si el estado
     * viene de una regla XAdES, su ResultInfo. Una firma sin SignedProperties se verifica como XMLDSig.
     */
    public ResultVerifyInfoSet verifyXAdES(ParamsVerifyInfo params, boolean addCMSInSignature) throws Throwable {
        // verify calls checkSigner with each signature's index. checkSigner casts the data it
        // receives to SignedDoc, so that data must be a SignedDoc or the cast throws.
        return XMLDSigServerVerifier.verify(params, params.getDataInDEREncoding(), XMLUtil.getDereferencer(), XAdESServerVerifier::checkSigner);
    }

    /**
     * Returns a Constants state for signature i of doc. It fills info in place and passes
     * listCertInfo through to XMLDSigServerVerifier, which gathers the certificate results there.
     */
    private static int checkSigner(ParamsVerifyInfo params, XMLDSigData data, X509Certificate cert, int i, ArrayList listCertInfo, ResultVerifyInfo info)
            throws Exception {
        SignedDoc doc = (SignedDoc) data;
        QualifyingPropertiesType qp = doc.getQualifyingProperties(i);
        // On this path subtype and stamps stay unset, and the state comes straight from the
        // XMLDSig signer check.
        if (qp == null || qp.getSignedProperties() == null)
            return XMLDSigServerVerifier.checkSigner(params, doc, doc.getSignatures().get(i), cert, listCertInfo, i);
        int subtype = doc.getSubtype(i);
        info.setSubtype(Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(subtype));
        // The list is attached to info before any stamp is checked, so stamps verified before a
        // later failure still show up in the result.
        ArrayList stamps = new ArrayList();
        info.setSignatureStamps(new SignatureStampInfoSet(stamps));
        SignedSignaturePropertiesType ssp = qp.getSignedProperties().getSignedSignatureProperties();
        if (ssp == null || ssp.getSigningCertificate() == null)
            return fail(info, Constants.SIGNING_CERTIFICATE_ATTRIBUTE_NOT_VALID, CommonErrorCodeConstants.COMMONCOMPONENT_VXB_NSC,
                    CommonErrorCodeConstants.COMMONCOMPONENT_VXB_NSC_MSG);
        // usp is null when there are no UnsignedProperties or when they carry no unsigned
        // signature properties.
        UnsignedSignaturePropertiesType usp = qp.getUnsignedProperties() == null ? null : qp.getUnsignedProperties().getUnsignedSignatureProperties();
        // With unsigned properties present the whole QualifyingProperties is validated; otherwise
        // only SignedProperties is validated. Only the first exception counts, because the loop
        // returns on its first pass, and no ResultInfo is set. For example, code 39 returns
        // SIGNING_CERTIFICATE_ATTRIBUTE_NOT_VALID, while code 5 returns SIGNATURE_NOT_VALID.
        for (Object o : usp == null ? UtilXades122.validate(qp.getSignedProperties()) : UtilXades122.validate(qp)) {
            DigiDocException e = (DigiDocException) o;
            log.writeTrace(10, "Propiedades XAdES no validas: " + e.getCode() + " " + e.getMessage());
            return Arrays.asList(21, 39, 41, 42).contains(e.getCode()) ? Constants.SIGNING_CERTIFICATE_ATTRIBUTE_NOT_VALID : Constants.SIGNATURE_NOT_VALID;
        }
        // One matching CertID is enough. A match needs the serial number to be equal and the
        // stored digest to equal the digest of the certificate's DER encoding, computed with the
        // algorithm that CertID names.
        boolean signingCertificateFound = false;
        for (CertIDType id : ssp.getSigningCertificate().getCert())
            signingCertificateFound |= cert.getSerialNumber().equals(id.getIssuerSerial().getX509SerialNumber()) && Arrays.equals(id.getCertDigest().getDigestValue(),
                    XMLUtil.getMessageDigest(id.getCertDigest().getDigestMethod().getAlgorithm()).digest(cert.getEncoded()));
        // Returns without setting a ResultInfo, unlike the missing-attribute case above.
        if (!signingCertificateFound)
            return Constants.SIGNING_CERTIFICATE_ATTRIBUTE_NOT_VALID;

        if (usp != null) {
            // A signature time stamp is required only for subtypes at or above XADES_C. For lower
            // subtypes an empty list simply verifies nothing.
            if (usp.getSignatureTimeStamp().isEmpty() && subtype >= Constants.XADES_C)
                return fail(info, Constants.SIGNATURE_TIME_STAMP_NOT_PRESENT, CommonErrorCodeConstants.COMMONCOMPONENT_VXT_NTS,
                        CommonErrorCodeConstants.COMMONCOMPONENT_VXT_NTS_MSG);
            Element signature = doc.getSignatures().get(i);
            // Takes the Id of the first SignatureValue inside this signature. The signature time
            // stamps must include exactly the one URI "#" plus that Id.
            String svId = ((Element) signature.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue").item(0)).getAttribute("Id");
            // These Ids build the Include list that every RefsOnly stamp must match exactly,
            // certificate refs first and revocation refs second.
            String certRefs = usp.getCompleteCertificateRefs() == null ? null : usp.getCompleteCertificateRefs().getId();
            String revRefs = usp.getCompleteRevocationRefs() == null ? null : usp.getCompleteRevocationRefs().getId();
            // Each later kind of stamp is checked only while the previous call returned null, so
            // the first failing kind decides the error. SigAndRefs and archive stamps take a null
            // expected list, which accepts any non-empty Include set.
            ResultInfo stampError = checkTimeStamps(signature, usp.getSignatureTimeStamp(), Constants.XADES_T_DESCRIPTION, List.of("#" + svId),
                    new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXT_INC2, CommonErrorCodeConstants.COMMONCOMPONENT_VXT_INC2_MSG),
                    new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXT_TSNV, CommonErrorCodeConstants.COMMONCOMPONENT_VXT_TSNV_MSG), stamps);
            if (stampError == null)
                stampError = checkTimeStamps(signature, usp.getSigAndRefsTimeStamp(), Constants.XADES_XTYPE1_DESCRIPTION, null,
                        new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXX_INC1, CommonErrorCodeConstants.COMMONCOMPONENT_VXX_INC1_MSG),
                        new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXX_ERR, CommonErrorCodeConstants.COMMONCOMPONENT_VXX_ERR_MSG), stamps);
            if (stampError == null)
                stampError = checkTimeStamps(signature, usp.getRefsOnlyTimeStamp(), Constants.XADES_XTYPE2_DESCRIPTION, List.of("#" + certRefs, "#" + revRefs),
                        new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXX_INC3, CommonErrorCodeConstants.COMMONCOMPONENT_VXX_INC3_MSG),
                        new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXX_ERR, CommonErrorCodeConstants.COMMONCOMPONENT_VXX_ERR_MSG), stamps);
            if (stampError == null)
                stampError = checkTimeStamps(signature, usp.getArchiveTimeStamp(), Constants.XADES_A_DESCRIPTION, null,
                        new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXA_INC2, CommonErrorCodeConstants.COMMONCOMPONENT_VXA_INC2_MSG),
                        new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXA_TSNV, CommonErrorCodeConstants.COMMONCOMPONENT_VXA_TSNV_MSG), stamps);
            // Any stamp failure yields SIGNATURE_TIME_STAMP_NOT_VALID, carrying the error code
            // specific to that kind of stamp.
            if (stampError != null) {
                info.setResultInfo(stampError);
                return Constants.SIGNATURE_TIME_STAMP_NOT_VALID;
            }
            // Revocation values are checked only when unsigned properties exist. Their failure is
            // reported as SIGNATURE_NOT_VALID.
            ResultInfo valuesError = checkRevocationValues(usp.getCompleteRevocationRefs(), usp.getRevocationValues(), info);
            if (valuesError != null) {
                info.setResultInfo(valuesError);
                return Constants.SIGNATURE_NOT_VALID;
            }
        }
        // SigningTime is converted to a Date, or null when absent, and the certificate is checked
        // at that time under the XAdES format.
        int state = XMLDSigServerVerifier.checkCertificate(params, doc, cert, ssp.getSigningTime() == null ? null : ssp.getSigningTime().toGregorianCalendar().getTime(),
                Constants.XADES_FORMAT, listCertInfo, i);
        // Only SIGNATURE_DATE_NOT_VALID gets an FFNV ResultInfo here; every other state is
        // returned as is.
        return state == Constants.SIGNATURE_DATE_NOT_VALID
                ? fail(info, state, CommonErrorCodeConstants.COMMONCOMPONENT_VXB_FFNV, CommonErrorCodeConstants.COMMONCOMPONENT_VXB_FFNV_MSG) : state;
    }

    /**
     * Verifica cada sello sobre la entrada que recalculan sus Include (que deben ser expected si no
     * es null, si no includeError) y anade su SignatureStampInfo a stamps; devuelve null o el error.
     */
    private static ResultInfo checkTimeStamps(Element signature, List<TimeStampType> timeStamps, String tipo, List<String> expected, ResultInfo includeError,
            ResultInfo invalid, ArrayList stamps) {
        // An empty list adds nothing to stamps and returns null.
        for (TimeStampType ts : timeStamps) {
            List<String> uris = new ArrayList<String>();
            for (IncludeType include : ts.getInclude())
                uris.add(include.getURI());
            byte[] input;
            try {
                // List.equals compares both order and count. For example, expected ["#sv"] against
                // Include ["#sv","#x"] returns includeError.
                if (uris.isEmpty() || expected != null && !uris.equals(expected))
                    return includeError;
                // A failure to rebuild the stamped input is also reported as includeError rather
                // than being thrown.
                input = SignedDoc.getTimeStampInput(signature, ts);
            } catch (Exception e) {
                return includeError;
            }
            // The encapsulated token is base64-encoded again and verified against the input
            // rebuilt from the signature.
            ResultVerifyTimeStampInfo verified = XMLUtil.verifyTimeStamp(BASE64Encoder.encode(ts.getEncapsulatedTimeStamp().getValue()), input);
            if (verified.getResultInfo().getError())
                return invalid;
            SignatureStampInfo stamp = new SignatureStampInfo();
            stamp.setTipo(tipo);
            stamp.setSello(verified);
            // The stamp is recorded only after it verifies, along with its caducity computed from
            // the verified stamp.
            stamp.setCaducity(Util.calculaCaducidadSello(verified));
            stamps.add(stamp);
        }
        return null;
    }

    /**
     * X-LONG: tantos valores CRL/OCSP como referencias, con el resumen de la referencia; los valores
     * quedan como serverRevocationResponse de info.
     */
    private static ResultInfo checkRevocationValues(CompleteRevocationRefsType refs, RevocationValuesType values, ResultVerifyInfo info) throws Exception {
        // If either refs or values is absent there is nothing to compare, and no
        // serverRevocationResponse is set.
        if (refs == null || values == null)
            return null;
        List<DigestAlgAndValueType> crlRefs = new ArrayList<DigestAlgAndValueType>(), ocspRefs = new ArrayList<DigestAlgAndValueType>();
        if (refs.getCRLRefs() != null)
            refs.getCRLRefs().getCRLRef().forEach(r -> crlRefs.add(r.getDigestAlgAndValue()));
        if (refs.getOCSPRefs() != null)
            refs.getOCSPRefs().getOCSPRef().forEach(r -> ocspRefs.add(r.getDigestAlgAndValue()));
        List<EncapsulatedPKIDataType> crls = values.getCRLValues() == null ? Collections.emptyList() : values.getCRLValues().getEncapsulatedCRLValue();
        List<EncapsulatedPKIDataType> ocsps = values.getOCSPValues() == null ? Collections.emptyList() : values.getOCSPValues().getEncapsulatedOCSPValue();
        // Counts are compared before any digest. For example, two CRLRefs with one encapsulated
        // CRL returns NUMC.
        if (crls.size() != crlRefs.size())
            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXXL_NUMC, CommonErrorCodeConstants.COMMONCOMPONENT_VXXL_NUMC_MSG);
        if (ocsps.size() != ocspRefs.size())
            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXXL_NUMO, CommonErrorCodeConstants.COMMONCOMPONENT_VXXL_NUMO_MSG);
        // Values and references are paired by position, so the k-th value must match the k-th
        // reference's digest.
        for (int k = 0; k < crls.size(); k++)
            if (!matches(crlRefs.get(k), crls.get(k)))
                return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXXL_CRLS, CommonErrorCodeConstants.COMMONCOMPONENT_VXXL_CRLS_MSG);
        for (int k = 0; k < ocsps.size(); k++)
            if (!matches(ocspRefs.get(k), ocsps.get(k)))
                return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXXL_OCSP, CommonErrorCodeConstants.COMMONCOMPONENT_VXXL_OCSP_MSG);
        // All CRL and OCSP values go into a single evidence entry as base64, wrapped in a
        // one-by-one array.
        VerificationCertInfo evidence = new VerificationCertInfo();
        evidence.setCRLArray(crls.stream().map(v -> BASE64Encoder.encode(v.getValue())).toArray(String[]::new));
        evidence.setOCSPArray(ocsps.stream().map(v -> BASE64Encoder.encode(v.getValue())).toArray(String[]::new));
        ResultVerifyCertInfo response = new ResultVerifyCertInfo();
        response.setResponses(new VerificationCertInfo[][] { { evidence } });
        info.setServerRevocationResponse(response);
        return null;
    }

    /**
     * A reference without a DigestAlgAndValue never matches. The digest algorithm is taken from
     * the reference.
     */
    private static boolean matches(DigestAlgAndValueType ref, EncapsulatedPKIDataType value) throws Exception {
        return ref != null && Arrays.equals(ref.getDigestValue(), XMLUtil.getMessageDigest(ref.getDigestMethod().getAlgorithm()).digest(value.getValue()));
    }

    /**
     * Records an error ResultInfo with the given code and message, and returns state, so callers
     * can fail in a single return.
     */
    private static int fail(ResultVerifyInfo info, int state, String code, String message) {
        info.setResultInfo(new ResultInfo(true, code, message));
        return state;
    }
}
