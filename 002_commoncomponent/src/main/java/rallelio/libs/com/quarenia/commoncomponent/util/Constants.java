/*
 * Holds nothing but public static final fields, with no methods or state: numeric ids and matching
 * text for signature formats, digest and asymmetric algorithms, certificate and signature check
 * results, CAdES, XAdES, PDF and PAdES signature levels, XML signature layouts, SignedInfo
 * property options, source kinds, PDF fonts and encodings. Each group is a run of plain int, long
 * or String values, and the same number often appears in several groups with different meanings,
 * so a code only means something together with the group it came from. Where an id and a
 * description exist, they are separate declarations that nothing links, so a change to one must be
 * repeated in the other by hand. Apart from the two Integer fields, every value is a compile-time
 * constant, which Java copies into the calling classes, so changing a value means recompiling
 * those callers.
 */
package rallelio.libs.com.quarenia.commoncomponent.util;

/**
* Class of Statics Constants
*
*/
public class Constants {
//Signer formats
public static final long PKCS7_FORMAT = 1;
/**
 * Each description string pairs with the long id declared just above it, and its text equals the
 * constant name without the suffix. XADES_FORMAT is the one exception.
 */
public static final String PKCS7_FORMAT_DESCRIPTION = "PKCS7";
/**
 * The ids are not assigned in declaration order: CMS is 3, while XMLDSIG is declared later but
 * holds 2.
 */
public static final long CMS_FORMAT = 3;
public static final String CMS_FORMAT_DESCRIPTION = "CMS";
public static final long SMIME_FORMAT = 4;
public static final String SMIME_FORMAT_DESCRIPTION = "SMIME";
public static final long CADES_FORMAT = 7;
public static final String CADES_FORMAT_DESCRIPTION = "CADES";
public static final long PDF_FORMAT = 8;
public static final String PDF_FORMAT_DESCRIPTION = "PDF";
public static final long PADES_FORMAT = 9;
public static final String PADES_FORMAT_DESCRIPTION = "PADES";
public static final long XMLDSIG_FORMAT = 2;
public static final String XMLDSIG_FORMAT_DESCRIPTION = "XMLDSIG";
public static final long XADES_FORMAT = 5;
/**
 * XADES_FORMAT (5) describes itself as XADES_1_2_2, so printing it shows a version number, while
 * the 1.3.2 variant has its own id, 10, just below.
 */
public static final String XADES_FORMAT_DESCRIPTION = "XADES_1_2_2";
/**
 * Together with XMLENC_FORMAT = 6, the ids 1 to 10 are each used exactly once in this group, so a
 * new format needs 11 or above to stay unique.
 */
public static final long XADES_1_3_2_FORMAT = 10;
public static final String XADES_1_3_2_FORMAT_DESCRIPTION = "XADES_1_3_2";

//Enveloping Format
public static final long XMLENC_FORMAT = 6;

/**
 * The three inclusion levels are 0, 1 and 2, the same numbers as SIGNING_CERT_NO_VERIFY,
 * SIGNING_CERT_VALIDITY and SIGNING_CERT_FULL, so the int alone doesn't show which setting it
 * belongs to.
 */
public static final int NOT_INCLUDE_CERTS = 0;
public static final int INCLUDE_SIGNING_CERT = 1;
public static final int INCLUDE_FULL_PATH = 2;

//Digest Algorithms
public static final long SHA_DIGEST_ALGORITHM = 1;
/**
 * The digest ids {1, 2, 15, 18} and the asymmetric ids {7, 8, 9, 16} share no value, so a single
 * long names one algorithm from either list without also knowing its kind.
 */
public static final long MD5_DIGEST_ALGORITHM = 2;
/**
 * The ids are not contiguous: 15 and 18 follow 2, so a range test such as id <= 2 covers SHA and
 * MD5 but not SHA-256 or SHA-512.
 */
public static final long SHA256_DIGEST_ALGORITHM = 15;
public static final long SHA512_DIGEST_ALGORITHM = 18;

//Asymmetric Algorithms
public static final long RSA_ASYMMETRIC_ALGORITHM = 7;
public static final long DSA_ASYMMETRIC_ALGORITHM = 8;
public static final long DIFFIE_HELLMAN_ALGORITHM = 9;
/**
 * RSA-OAEP has its own id, 16, not a variant of RSA's 7, so code that matches RSA keys by id has
 * to list both when both apply.
 */
public static final long RSAOAEP_ASYMMETRIC_ALGORITHM = 16;

//Status Certificate
public static final int CERT_STATUS_REVOKED = 1;
/**
 * GOOD is 0, REVOKED 1 and UNKNOWN 2; these status numbers differ from the certificate check codes
 * below, where revoked is 4.
 */
public static final int CERT_STATUS_GOOD = 0;
public static final int CERT_STATUS_UNKNOWN = 2;

// Certificate check validation
public static final int CERTIFICATE_NOT_VALID = 2;
/**
 * Check codes 2, 3, 4, 5 and 7 equal the SIGNATURE_CERTIFICATE_* result with the same suffix, and
 * 25 and 26 equal the chain-not-valid and APPOP signature results, so those certificate outcomes
 * carry the same number as signature results.
 */
public static final int CERTIFICATE_UNTRUSTED = 3;
public static final int CERTIFICATE_REVOKED = 4;
public static final int CERTIFICATE_NOT_VERIFIED = 5;
/**
 * CERTIFICATE_OK is 6, a number that no SIGNATURE_* result uses; a successful signature is
 * SIGNATURE_OK = 0, so a certificate result of 6 does not read as success if it is treated as a
 * signature result.
 */
public static final int CERTIFICATE_OK = 6;
public static final int CERTIFICATE_USE_NOT_VALID = 7;
public static final int CERTIFICATE_CHAIN_NO_VALID = 25;
public static final int CERTIFICATE_NOT_ASSOCIATED_WITH_APPOP = 26;
/**
 * Here 27 means a failed validity period, but as a signature result 27 is
 * SIGNATURE_NOT_VALID_FOR_COUNTERSIGNATURE_INTEGRITY_VALUE, so the same int reads differently
 * depending on which group produced it.
 */
public static final int CERTIFICATE_VALIDITY_PERIOD_NOT_VALID = 27;
/**
 * USE_CERT_ARRAY is 2, the same as CERTIFICATE_NOT_VALID and INCLUDE_FULL_PATH, so it can't be
 * told apart from them by value.
 */
public static final int USE_CERT_ARRAY = 2;

//RFC Constants
public static final String RFC_TIMESTAMP_ID = "RFCTimeStamp";
/**
 * 0 and 1 are the time-stamp protocol's granted and grantedWithMods statuses, both of which mean a
 * token was issued. Each is created with new, so it is a distinct Integer object: compare statuses
 * with equals or intValue, because == tests identity and fails for an equal value obtained
 * elsewhere. Unlike the other fields, these two are not compile-time constants and are not inlined
 * into callers.
 */
public static final Integer TIMESTAMPRESPONSESTATUS_GRANTED = new Integer(0);
public static final Integer TIMESTAMPRESPONSESTATUS_GRANTEDWITHMODS = new Integer(1);

/**
 * The value is the same text as the constant's name.
 */
public static final String TIME_STAMP_OK = "TIME_STAMP_OK";

// Signer Verified Result
public static final int SIGNER_VERIFIED_RESULT_NOT_FOUND = -2;

// Signer Verified Result & CounterSigner Result Same values
public static final int SIGNATURE_OK = 0;
/**
 * Only SIGNATURE_OK is 0. SIGNATURE_NOT_VERIFIED (-1) and SIGNER_VERIFIED_RESULT_NOT_FOUND (-2)
 * are the only negatives, and every other result is positive, including 21 and 22, whose names
 * describe a valid signature. A test of result == SIGNATURE_OK therefore treats those two as not
 * OK.
 */
public static final int SIGNATURE_NOT_VERIFIED = -1;
public static final int SIGNATURE_NOT_VALID = 1;
public static final int SIGNATURE_CERTIFICATE_NOT_VALID = 2;
public static final int SIGNATURE_CERTIFICATE_UNTRUSTED = 3;
public static final int SIGNATURE_CERTIFICATE_REVOKED = 4;
public static final int SIGNATURE_CERTIFICATE_NOT_VERIFIED = 5;
public static final int SIGNATURE_CERTIFICATE_USE_NOT_VALID = 7;
public static final int SIGNATURE_CERTIFICATE_ALGORITHM_NOT_DEFINED = 8;
public static final int SIGNATURE_CERTIFICATE_ALGORITHM_NOT_VALID = 9;
/**
 * The numbers 6 and 11 to 15 are not used by any SIGNATURE_* name; the XML_* errors take 11 to 14
 * and PDF_INVALID_BYTES_RANK takes 15, so those errors share one numbering with these results
 * without overlapping them.
 */
public static final int SIGNATURE_TIME_STAMP_NOT_VALID = 16;
public static final int SIGNATURE_TIME_STAMP_NOT_PRESENT = 17;
public static final int SIGNATURE_CERTIFICATE_NOT_FOUND = 10;
public static final int SIGNATURE_CERTIFICATE_CHAIN_NOT_FOUND = 20;
public static final int SIGNING_CERTIFICATE_ATTRIBUTE_NOT_VALID = 18;
public static final int POLICY_ID_NOT_VALID = 19;
/**
 * This code is positive even though the signature is valid, like 21, so callers that split results
 * only into zero and non-zero need to handle it on its own.
 */
public static final int SIGNATURE_VALID_BUT_NOT_UPDATED = 22;
public static final int SIGNATURE_INTEGRITY_OK_SIGNED_DATA_NOT_VALID = 23;
public static final int SIGNATURE_DATE_NOT_VALID = 24;
/**
 * 25 and 26 hold the same numbers as CERTIFICATE_CHAIN_NO_VALID and
 * CERTIFICATE_NOT_ASSOCIATED_WITH_APPOP.
 */
public static final int SIGNATURE_CERTIFICATE_CHAIN_NOT_VALID = 25;
public static final int SIGNATURE_CERTIFICATE_NOT_ASSOCIATED_WITH_APPOP = 26;
/**
 * 27 is also CERTIFICATE_VALIDITY_PERIOD_NOT_VALID in the certificate check group.
 */
public static final int SIGNATURE_NOT_VALID_FOR_COUNTERSIGNATURE_INTEGRITY_VALUE = 27;
/**
 * CADES_BAD_FORMED and SIGNATURE_OK_BUT_THERE_HAVE_SUBSEQUENT_CHANGES_TO_THE_DOCUMENT are both 21,
 * so a result of 21 alone can't distinguish a malformed CAdES signature from a valid signature on
 * a document changed afterwards; only the format being checked can tell them apart.
 */
public static final int CADES_BAD_FORMED = 21;

//CAdES Signer Types with Values
public static final int CADES_BES = 1;
/**
 * Each CAdES level has an int and a description string; levels 1 to 4 are BES, EPES, T and C in
 * declaration order.
 */
public static final String CADES_BES_DESCRIPTION = "CADES-BES";
public static final int CADES_EPES = 2;
public static final String CADES_EPES_DESCRIPTION = "CADES-EPES";
public static final int CADES_T = 3;
public static final String CADES_T_DESCRIPTION = "CADES-T";
public static final int CADES_C = 4;
public static final String CADES_C_DESCRIPTION = "CADES-C";
public static final int CADES_XTYPE1 = 6;
public static final String CADES_XTYPE1_DESCRIPTION = "CADES-X-TYPE-1";
public static final int CADES_XTYPE2 = 7;
public static final String CADES_XTYPE2_DESCRIPTION = "CADES-X-TYPE-2";
/**
 * X-LONG is declared after the two X types but is numbered 5, below their 6 and 7, so the numbers
 * do not follow declaration order past C.
 */
public static final int CADES_XLONG = 5;
public static final String CADES_XLONG_DESCRIPTION = "CADES-X-LONG";
public static final int CADES_XLONGTYPE1 = 8;
public static final String CADES_XLONGTYPE1_DESCRIPTION = "CADES-X-LONG-TYPE-1";
public static final int CADES_XLONGTYPE2 = 9;
public static final String CADES_XLONGTYPE2_DESCRIPTION = "CADES-X-LONG-TYPE-2";
/**
 * A is the highest CAdES level at 10, after the X-LONG types 8 and 9.
 */
public static final int CADES_A = 10;
public static final String CADES_A_DESCRIPTION = "CADES-A";

//XADES Signer Types with Values
public static final int XADES_BES = 1;
/**
 * XAdES matches CAdES for BES to C (1 to 4) but leaves 5 unused: the X types are 6 and 7, X-LONG
 * 8, the X-LONG types 9 and 10, and A 11. Level numbers are therefore only comparable within one
 * family; for example, 8 is XADES_XLONG but CADES_XLONGTYPE1.
 */
public static final String XADES_BES_DESCRIPTION = "XADES-BES";
public static final int XADES_EPES = 2;
public static final String XADES_EPES_DESCRIPTION = "XADES-EPES";
public static final int XADES_T = 3;
public static final String XADES_T_DESCRIPTION = "XADES-T";
/**
 * XMLDSig_T shares 3 with XADES_T; only the description strings differ, so a level number of 3
 * alone does not say which of the two it is.
 */
public static final int XMLDSig_T = 3;
public static final String XMLDSig_T_DESCRIPTION = "XMLDSig-T";
public static final int XADES_C = 4;
public static final String XADES_C_DESCRIPTION = "XADES-C";
public static final int XADES_XTYPE1 = 6;
public static final String XADES_XTYPE1_DESCRIPTION = "XADES-X-TYPE-1";
public static final int XADES_XTYPE2 = 7;
public static final String XADES_XTYPE2_DESCRIPTION = "XADES-X-TYPE-2";
public static final int XADES_XLONG = 8;
public static final String XADES_XLONG_DESCRIPTION = "XADES-X-LONG";
public static final int XADES_XLONGTYPE1 = 9;
public static final String XADES_XLONGTYPE1_DESCRIPTION = "XADES-X-LONG-TYPE-1";
public static final int XADES_XLONGTYPE2 = 10;
public static final String XADES_XLONGTYPE2_DESCRIPTION = "XADES-X-LONG-TYPE-2";
public static final int XADES_A = 11;
public static final String XADES_A_DESCRIPTION = "XADES-A";

/**
 * The value is the same text as its name, and it is a string key rather than one of the numbered
 * levels.
 */
public static final String XMLDSIG_WITH_TIMESTAMP = "XMLDSIG_WITH_TIMESTAMP";

/**
 * 111 appears in no other int group of this class, so it can't be mistaken for a level or a result
 * code.
 */
public static final int XADES_INCOMPATIBILITY_PARAMS_ERR = 111;

//End XADES Signer Types with Values
public static final int XML_KEYINFO_WITHOUT_CERTIFICATE = 11;
/**
 * The four XML structure errors run from a KeyInfo without a certificate (11) to an invalid node
 * (14).
 */
public static final int XML_SIGNATURE_WITHOUT_KEYINFO = 12;
public static final int XML_WITHOUT_SIGNATURE = 13;
public static final int XML_NODE_NOT_VALID = 14;

//PDF Signer Types with Values
public static final int PDF_INVALID_BYTES_RANK = 15;
//End PDF Signer Types with Values
public static final int SIGNATURE_OK_BUT_THERE_HAVE_SUBSEQUENT_CHANGES_TO_THE_DOCUMENT = 21;

/**
 * Three settings numbered 0 to 2; as noted for the inclusion levels, they reuse those same
 * numbers.
 */
public static final int SIGNING_CERT_NO_VERIFY = 0;
public static final int SIGNING_CERT_VALIDITY = 1;
public static final int SIGNING_CERT_FULL = 2;

// XMLDSIG format type
public static final int ATACHEDENVELOPED = 0;
/**
 * The attached layouts are 0 and 1 and the detached ones 2 and 3, so value < 2 separates attached
 * from detached.
 */
public static final int ATACHEDENVELOPING = 1;
public static final int DETACHEDINTERNA = 2;
public static final int DETACHEDEXTERNA = 3;

//Enumerate of Sign properties for signedInfo node
public static final String SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
/**
 * Each of these strings holds exactly its own name. The names combine yes-or-no choices: sign
 * KeyInfo or not, then include or exclude issuer and serial number, subject key identifier, and
 * the X509 signing certificate. In each of the seven SIGN_KEY_INFO options, at least one of the
 * three items is included.
 */
public static final String SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";
/**
 * The NOT_SIGN_KEY_INFO options repeat the same seven inclusion combinations with KeyInfo left
 * unsigned.
 */
public static final String NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";
/**
 * This is the only option that leaves KeyInfo out entirely while including and signing the signing
 * certificate.
 */
public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_NOT_INCLUDE_KEY_INFO = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_NOT_INCLUDE_KEY_INFO";
/**
 * From here on, each name gives the signing-certificate choice first and the KeyInfo choice
 * second. All twelve of these keep the X509 signing certificate and vary only issuer-and-serial
 * and subject key identifier.
 */
public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
/**
 * These four include KeyInfo without signing it, with the same issuer and subject key identifier
 * combinations as the four above.
 */
public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
/**
 * These four leave the signing certificate out and always include and sign KeyInfo.
 */
public static final String NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
public static final String NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
/**
 * Default element prefixes: xades for XAdES properties and ds for XML signature elements.
 */
public static final String XADES_DEFAULT_PREFIX = "xades";
public static final String XMLDSIG_DEFAULT_PREFIX = "ds";
/**
 * Both names are charsets that every Java platform must support, so lookups such as
 * Charset.forName with them do not fail for lack of support.
 */
public static final String UTF_8_ENCODING = "UTF-8";
public static final String ISO_8859_1_ENCODING = "ISO-8859-1";
/**
 * The seven source kinds are numbered 1 to 7, and NO_CHECK sits apart at 100, so a test for a
 * value in 1..7 never includes NO_CHECK.
 */
public static final int OCSP = 1;
public static final int HTTP = 2;
public static final int LDAP = 3;
public static final int DATABASE = 4;
public static final int CDP = 5;
public static final int AIA = 6;
public static final int DAO = 7;
public static final int NO_CHECK = 100;

//PKCS7OrCMS Signer Types with Values
public static final int PKCS7_OR_CMS_T = 3;
/**
 * PKCS7/CMS levels reuse the CAdES numbers: T is 3 and X-LONG is 5, equal to CADES_T and
 * CADES_XLONG.
 */
public static final String PKCS7_OR_CMS_TYPE_T_DESCRIPTION = "PKCS7-OR-CMS-T";
public static final int PKCS7_OR_CMS_XLONG = 5;
public static final String PKCS7_OR_CMS_TYPE_XLONG_DESCRIPTION = "PKCS7-OR-CMS-XLONG";
/**
 * Fallback description text with no number paired with it.
 */
public static final String UNKNOWN_TYPE_DESCRIPTION = "UNKNOWN_TYPE";

//PDFSigner Fonts
public static final String COURIER = "Courier";
/**
 * Font names kept as plain strings; the first four are base font names defined by the PDF format.
 */
public static final String HELVETICA = "Helvetica";
public static final String TIMESROMAN = "Times-Roman";
public static final String SYMBOL = "Symbol";
public static final String ZAPTDINGBATS = "ZapfDingBats";

//AdobePDF Signer Types with Values
public static final int ADOBEPDF_T = 3;
/**
 * AdobePDF levels also use 3 for T and 5 for X-LONG, matching PKCS7_OR_CMS and CAdES.
 */
public static final String ADOBEPDF_TYPE_T_DESCRIPTION = "ADOBEPDF-T";
public static final int ADOBEPDF_XLONG = 5;
public static final String ADOBEPDF_TYPE_XLONG_DESCRIPTION = "ADOBEPDF-XLONG";
//End AdobePDF Signer Types with Values

//PadesPDF Signer Types with Values
public static final int PADES_BAD_FORMED_INT_VALUE = 90;
/**
 * Each PAdES level can have an int, a name and a description, and wherever both strings exist they
 * hold the same text. The tens digit groups the ints: 10 to 13 basic, 20 to 24 enhanced, 30 to 37
 * XAdES inside PDF, 50 to 52 plain PAdES, and 90 for a badly formed signature.
 */
public static final String PADES_BAD_FORMED = "PADES-BAD-FORMED";
public static final String PADES_BAD_FORMED_DESCRIPTION = "PADES-BAD-FORMED";

/**
 * The basic levels run 10 plain, 11 T, 12 LTV X-LONG and 13 LTV A.
 */
public static final int PADES_BASIC_INT_VALUE = 10;
public static final String PADES_BASIC = "PADES-BASIC";
public static final String PADES_BASIC_DESCRIPTION = "PADES-BASIC";

public static final int PADES_BASIC_T_INT_VALUE = 11;
public static final String PADES_BASIC_T = "PADES-BASIC-T";
public static final String PADES_BASIC_T_DESCRIPTION = "PADES-BASIC-T";

public static final int PADES_BASIC_LTV_XLONG_INT_VALUE = 12;
/**
 * Here the description is declared before the plain name; the order has no effect, because both
 * are independent constants with the same text.
 */
public static final String PADES_BASIC_LTV_XLONG_DESCRIPTION = "PADES-BASIC-LTV-XLONG";
public static final String PADES_BASIC_LTV_XLONG = "PADES-BASIC-LTV-XLONG";

public static final int PADES_BASIC_LTV_A_INT_VALUE = 13;
public static final String PADES_BASIC_LTV_A_DESCRIPTION = "PADES-BASIC-LTV-A";
public static final String PADES_BASIC_LTV_A = "PADES-BASIC-LTV-A";

/**
 * The enhanced levels run 20 BES, 21 EPES, 22 T, 23 LTV X-LONG and 24 LTV A.
 */
public static final int PADES_ENHANCED_BES_INT_VALUE = 20;
public static final String PADES_ENHANCED_BES = "PADES-ENHANCED-BES";
public static final String PADES_ENHANCED_BES_DESCRIPTION = "PADES-ENHANCED-BES";

public static final int PADES_ENHANCED_EPES_INT_VALUE = 21;
public static final String PADES_ENHANCED_EPES = "PADES-ENHANCED-EPES";
public static final String PADES_ENHANCED_EPES_DESCRIPTION = "PADES-ENHANCED-EPES";

public static final int PADES_ENHANCED_T_INT_VALUE = 22;
public static final String PADES_ENHANCED_T = "PADES-ENHANCED-T";
public static final String PADES_ENHANCED_T_DESCRIPTION = "PADES-ENHANCED-T";

public static final int PADES_ENHANCED_LTV_XLONG_INT_VALUE = 23;
public static final String PADES_ENHANCED_LTV_XLONG = "PADES-ENHANCED-LTV-XLONG";
public static final String PADES_ENHANCED_LTV_XLONG_DESCRIPTION = "PADES-ENHANCED-LTV-XLONG";

public static final int PADES_ENHANCED_LTV_A_INT_VALUE = 24;
public static final String PADES_ENHANCED_LTV_A = "PADES-ENHANCED-LTV-A";
public static final String PADES_ENHANCED_LTV_A_DESCRIPTION = "PADES-ENHANCED-LTV-A";

/**
 * The XAdES-in-PDF levels come in pairs: basic at 30 and 31, T at 32 and 33, then LTV X-LONG and
 * LTV A for an embedded signed document at 34 and 35, and for XFA forms at 36 and 37.
 */
public static final int PADES_BASIC_XADES_XML_DOC_EMBEDDED_IN_PDF_INT_VALUE = 30;
public static final String PADES_BASIC_XADES_XML_DOC_EMBEDDED_IN_PDF = "PADES-BASIC-XADES-XML-DOC-EMBEDDED-IN-PDF";
public static final String PADES_BASIC_XADES_XML_DOC_EMBEDDED_IN_PDF_DESCRIPTION = "PADES-BASIC-XADES-XML-DOC-EMBEDDED-IN-PDF";

public static final int PADES_BASIC_XADES_SIGNATURES_ON_XFA_FORMS_INT_VALUE = 31;
public static final String PADES_BASIC_XADES_SIGNATURES_ON_XFA_FORMS = "PADES-BASIC-XADES-SIGNATURES-ON-XFA-FORMS";
public static final String PADES_BASIC_XADES_SIGNATURES_ON_XFA_FORMS_DESCRIPTION = "PADES-BASIC-XADES-SIGNATURES-ON-XFA-FORMS";

public static final int PADES_T_XADES_XML_DOC_EMBEDDED_IN_PDF_INT_VALUE = 32;
public static final String PADES_T_XADES_XML_DOC_EMBEDDED_IN_PDF = "PADES-T-XADES-XML-DOC-EMBEDDED-IN-PDF";
public static final String PADES_T_XADES_XML_DOC_EMBEDDED_IN_PDF_DESCRIPTION = "PADES-T-XADES-XML-DOC-EMBEDDED-IN-PDF";

public static final int PADES_T_XADES_SIGNATURES_ON_XFA_FORMS_INT_VALUE = 33;
public static final String PADES_T_XADES_SIGNATURES_ON_XFA_FORMS = "PADES-T-XADES-SIGNATURES-ON-XFA-FORMS";
public static final String PADES_T_XADES_SIGNATURES_ON_XFA_FORMS_DESCRIPTION = "PADES-T-XADES-SIGNATURES-ON-XFA-FORMS";

public static final int PADES_LTV_XLONG_XADES_OF_SIGNED_DOC_EMBEDDED_INT_VALUE = 34;
public static final String PADES_LTV_XLONG_XADES_OF_SIGNED_DOC_EMBEDDED = "PADES-LTV-XLONG-XADES-OF-SIGNED-DOC-EMBEDDED";
public static final String PADES_LTV_XLONG_XADES_OF_SIGNED_DOC_EMBEDDED_DESCRIPTION = "PADES-LTV-XLONG-XADES-OF-SIGNED-DOC-EMBEDDED";

public static final int PADES_LTV_A_XADES_OF_SIGNED_DOC_EMBEDDED_INT_VALUE = 35;
public static final String PADES_LTV_A_XADES_OF_SIGNED_DOC_EMBEDDED = "PADES-LTV-A-XADES-OF-SIGNED-DOC-EMBEDDED";
public static final String PADES_LTV_A_XADES_OF_SIGNED_DOC_EMBEDDED_DESCRIPTION = "PADES-LTV-A-XADES-OF-SIGNED-DOC-EMBEDDED";

public static final int PADES_LTV_XLONG_XADES_SIGNATURES_ON_XFA_FORMS_INT_VALUE = 36;
public static final String PADES_LTV_XLONG_XADES_SIGNATURES_ON_XFA_FORMS = "PADES-LTV-XLONG-XADES-SIGNATURES-ON-XFA-FORMS";
public static final String PADES_LTV_XLONG_XADES_SIGNATURES_ON_XFA_FORMS_DESCRIPTION = "PADES-LTV-XLONG-XADES-SIGNATURES-ON-XFA-FORMS";

public static final int PADES_LTV_A_XADES_SIGNATURES_ON_XFA_FORMS_INT_VALUE = 37;
public static final String PADES_LTV_A_XADES_SIGNATURES_ON_XFA_FORMS = "PADES-LTV-A-XADES-SIGNATURES-ON-XFA-FORMS";
public static final String PADES_LTV_A_XADES_SIGNATURES_ON_XFA_FORMS_DESCRIPTION = "PADES-LTV-A-XADES-SIGNATURES-ON-XFA-FORMS";

/**
 * The plain T, LTV X-LONG and LTV A levels (50 to 52) each have an int and a name but no
 * _DESCRIPTION constant.
 */
public static final int PADES_T_INT_VALUE = 50;
public static final String PADES_T = "PADES-T";

public static final int PADES_LTV_XLONG_INT_VALUE = 51;
public static final String PADES_LTV_XLONG = "PADES-LTV-XLONG";

public static final int PADES_LTV_A_INT_VALUE = 52;
public static final String PADES_LTV_A = "PADES-LTV-A";

/**
 * The value is the same text as its name, a single key shared by four formats.
 */
public static final String PKCS7_OR_CMS_OR_XMLDSIG_OR_ADOBEPDF_WITH_TIMESTAMP = "PKCS7_OR_CMS_OR_XMLDSIG_OR_ADOBEPDF_WITH_TIMESTAMP";

/**
 * PADES_A_DESCRIPTION stands alone, with no int or plain name paired with it, and its text PADES-A
 * differs from PADES_LTV_A's PADES-LTV-A.
 */
public static final String PADES_A_DESCRIPTION = "PADES-A";
//End PadesPDF Signer Types with Values

public static final String PDF_FONTS_PATH = "/com/quarenia/pdfcomponent/fonts/";

}
