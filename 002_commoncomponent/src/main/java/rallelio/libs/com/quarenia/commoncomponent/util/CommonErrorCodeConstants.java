/*
 * Holds the error codes and the Spanish user-facing messages that signing, verification and
 * timestamp code can report, all as string constants with no methods or state. Each code is a
 * string equal to its own field name and is paired with a message held in the field of the same
 * name plus _MSG. Nothing here links the two, so the pairing rests only on that naming. A group of
 * angle-bracketed tokens at the top matches text embedded in some messages, and those messages
 * read as concrete sentences once each token is replaced with a value. Several different codes
 * share identical message text, so the code, not the message, tells the errors apart.
 */
package rallelio.libs.com.quarenia.commoncomponent.util;

/**
 * Every member is a public static final String built from literals or literal concatenations, so
 * each is a compile-time constant that can serve in switch case labels and annotation values. No
 * constructor is declared, so the implicit public one allows instances, but an instance carries
 * nothing.
 */
public class CommonErrorCodeConstants {
	/***************************************************
	 * Códigos de Excepción
	 ***************************************************/

	public static final String SUB_TYPE = "<SUB_TYPE>";
	/**
	 * CERT appears, together with PATH, in COMMONCOMPONENT_SIG_REV_MSG and
	 * COMMONCOMPONENT_SIG_RRD_MSG. Replacing CERT with "0" and then PATH with "2" in SIG_REV_MSG
	 * gives "Certificado 0 de path de certificado 2 revocado.".
	 */
	public static final String CERT = "<CERT>";
	/**
	 * PATH is filled in the same two messages as CERT. Each token occurs once per message, so a
	 * single String.replace per token fills it, and the order of the two replacements does not
	 * change the result.
	 */
	public static final String PATH = "<PATH>";
	/**
	 * REQ_SUB_TYPE is the most widely used token. It appears in COMMONCOMPONENT_SIG_SUBT3_MSG and
	 * in the eight COMMONCOMPONENT_CSPC messages from BESCP through L2IF, where it names the
	 * subtype that was asked for.
	 */
	public static final String REQ_SUB_TYPE = "<REQ_SUB_TYPE>";
	/**
	 * RESULT_SUB_TYPE appears only in COMMONCOMPONENT_SIG_SUBT3_MSG, after REQ_SUB_TYPE. Filling
	 * both, for example with "XADES_A" and "XADES_T", gives "El subtipo requerido XADES_A no
	 * coincide con el devuelto XADES_T.".
	 */
	public static final String RESULT_SUB_TYPE = "<RESULT_SUB_TYPE>";
	/**
	 * INDEX, LEVEL, SIGN_CERT and STATUS are all used in COMMONCOMPONENT_SIG_CPD_MSG and nowhere
	 * else. All four must be replaced there, or the raw tokens remain in the text shown to the
	 * user.
	 */
	public static final String INDEX = "<INDEX>";
	/**
	 * LEVEL fills the chain level in SIG_CPD_MSG. With INDEX=1, LEVEL=2, SIGN_CERT="X" and
	 * STATUS="revoked", the message reads "Certificado 1 con nivel de cadena 2 cert-path del
	 * certificado X revocado o con revocacion desconocida. (estado: revoked)".
	 */
	public static final String LEVEL = "<LEVEL>";
	/**
	 * SIGN_CERT holds the signing certificate's identification in SIG_CPD_MSG. It is separate from
	 * CERT because SIG_CPD_MSG embeds "<SIGN_CERT>" and never "<CERT>".
	 */
	public static final String SIGN_CERT = "<SIGN_CERT>";
	/**
	 * STATUS goes inside the parentheses at the end of SIG_CPD_MSG, so the same text covers both
	 * the revoked and the unknown-revocation outcomes.
	 */
	public static final String STATUS = "<STATUS>";
	/**
	 * ALIAS appears only in COMMONCOMPONENT_GCPK_CNK_MSG. Replacing it with "firma1" gives "El
	 * certificado firma1 no se encuentra en el keystore.".
	 */
	public static final String ALIAS = "<ALIAS>";
	/**
	 * NUM_FIRMAS and NUM_RESULT_INFOS both appear in COMMONCOMPONENT_NRV_NCN_MSG. With 3 and 2 the
	 * message reads "Numero de firmas (3) y de resultados de infos (2) de verificacion no
	 * coinciden". Because the tokens are plain text, numbers must be turned into strings before
	 * replacing.
	 */
	public static final String NUM_FIRMAS = "<NUM_FIRMAS>";
	/**
	 * NUM_FIRMANTE appears only in COMMONCOMPONENT_NRV_CNE_MSG and names the signer whose
	 * certificate could not be found.
	 */
	public static final String NUM_FIRMANTE = "<NUM_FIRMANTE>";
	public static final String NUM_RESULT_INFOS = "<NUM_RESULT_INFOS>";
	
	/**
	 * The message states the rule that a XAdES-C signature or any higher form needs
	 * SIGNING_CERT_FULL passed to setVerifySigningCerts(). It gives the constant's fully qualified
	 * class name, whereas COMMONCOMPONENT_CSP_STE_MSG states the same rule as
	 * Constants.SIGNING_CERT_FULL.
	 */
	public static final String COMMONCOMPONENT_CSPC_CSF = "COMMONCOMPONENT_CSPC_CSF";
	public static final String COMMONCOMPONENT_CSPC_CSF_MSG = "Para realizar una firma en formato XAdES-C (o superior, X-LONG, A, etc.), debe incluir en setVerifySigningCerts() el valor com.quarenia.xmlcomponent.util.Constants.SIGNING_CERT_FULL";
	/**
	 * The COMMONCOMPONENT_CSPC pairs that follow come in two kinds. Messages for codes ending in
	 * ST reject a subtype requested without asking for a timestamp, and those ending in SF reject
	 * one requested without asking to verify the full certificate chain. This one covers
	 * XAdES-X-TYPE1 and the chain.
	 */
	public static final String COMMONCOMPONENT_CSPC_X1SF = "COMMONCOMPONENT_CSPC_X1SF";
	public static final String COMMONCOMPONENT_CSPC_X1SF_MSG = "Se ha especificado generar el subtipo XAdES-X-TYPE1, incompatible con no haber especificado que se quiere verificar la cadena completa de certificados.";
	/**
	 * GDFS_NEF and GDFS_NEEF carry exactly the same text, and so does XSG_NEF, so a caller that
	 * tells them apart must rely on the code.
	 */
	public static final String COMMONCOMPONENT_GDFS_NEF = "COMMONCOMPONENT_GDFS_NEF";
	public static final String COMMONCOMPONENT_GDFS_NEF_MSG = "No encontrado el elemento a firmar";
	public static final String COMMONCOMPONENT_GDFS_NEEF = "COMMONCOMPONENT_GDFS_NEEF";
	public static final String COMMONCOMPONENT_GDFS_NEEF_MSG = "No encontrado el elemento a firmar";
	/**
	 * The message reports that the given file holds no data. It covers empty input, which is
	 * separate from the read failure in PVS_EES.
	 */
	public static final String COMMONCOMPONENT_PVS_ESD = "COMMONCOMPONENT_PVS_ESD";
	public static final String COMMONCOMPONENT_PVS_ESD_MSG = "El fichero especificado no contiene datos.";
	/**
	 * The message reports an input/output error while fetching external data for an external
	 * detached signature, the case where the signed content lies outside the document.
	 */
	public static final String COMMONCOMPONENT_PVS_EES = "COMMONCOMPONENT_PVS_EES";
	public static final String COMMONCOMPONENT_PVS_EES_MSG = "Error de entrada/salida al obtener los datos externos en firma detached externa.";
	/**
	 * The message reports a malformed URL. It is distinct from PVS_EES, which covers a well-formed
	 * location that fails to read.
	 */
	public static final String COMMONCOMPONENT_PVS_ESU = "COMMONCOMPONENT_PVS_ESU";
	public static final String COMMONCOMPONENT_PVS_ESU_MSG = "Error en la sintaxis de la URL.";
	/**
	 * The message reports an invalid digest algorithm. SIG_NHS and XSG_NDM carry similar
	 * hash-algorithm messages under other codes.
	 */
	public static final String COMMONCOMPONENT_GS_ARN = "COMMONCOMPONENT_GS_ARN";
	public static final String COMMONCOMPONENT_GS_ARN_MSG = "El algoritmo de resumen especificado no es valido.";
	public static final String COMMONCOMPONENT_EAL_ERROR = "COMMONCOMPONENT_EAL_ERROR"; 
	public static final String COMMONCOMPONENT_EAL_ERROR_MSG ="";
	/**
	 * The message states the rule that generating XAdES-C requires asking for a timestamp.
	 */
	public static final String COMMONCOMPONENT_CSPC_CST = "COMMONCOMPONENT_CSPC_CST"; 
	public static final String COMMONCOMPONENT_CSPC_CST_MSG = "Se ha especificado generar el subtipo XAdES-C, incompatible con no haber especificado que se quiere incluir TimeStamp.";
	/**
	 * The message states that XAdES-X-TYPE1 also requires a timestamp. Together with X1SF, that
	 * subtype needs both a timestamp and full-chain verification.
	 */
	public static final String COMMONCOMPONENT_CSPC_X1ST = "COMMONCOMPONENT_CSPC_X1ST"; 
	public static final String COMMONCOMPONENT_CSPC_X1ST_MSG = "Se ha especificado generar el subtipo XAdES-X-TYPE1, incompatible con no haber especificado que se quiere incluir TimeStamp.";
	/**
	 * The message gives the timestamp rule for XAdES-X-TYPE2, with the same wording as X1ST apart
	 * from the subtype.
	 */
	public static final String COMMONCOMPONENT_CSPC_X2ST = "COMMONCOMPONENT_CSPC_X2ST"; 
	public static final String COMMONCOMPONENT_CSPC_X2ST_MSG = "Se ha especificado generar el subtipo XAdES-X-TYPE2, incompatible con no haber especificado que se quiere incluir TimeStamp.";
	/**
	 * The message gives the full-chain rule for XAdES-X-TYPE2, matching X1SF.
	 */
	public static final String COMMONCOMPONENT_CSPC_X2SF = "COMMONCOMPONENT_CSPC_X2SF"; 
	public static final String COMMONCOMPONENT_CSPC_X2SF_MSG = "Se ha especificado generar el subtipo XAdES-X-TYPE2, incompatible con no haber especificado que se quiere verificar la cadena completa de certificados.";
	/**
	 * The message gives the timestamp rule for XAdES-X-LONG.
	 */
	public static final String COMMONCOMPONENT_CSPC_LST = "COMMONCOMPONENT_CSPC_LST"; 
	public static final String COMMONCOMPONENT_CSPC_LST_MSG = "Se ha especificado generar el subtipo XAdES-X-LONG, incompatible con no haber especificado que se quiere incluir TimeStamp.";
	/**
	 * The message gives the full-chain rule for XAdES-X-LONG.
	 */
	public static final String COMMONCOMPONENT_CSPC_LSF = "COMMONCOMPONENT_CSPC_LSF"; 
	public static final String COMMONCOMPONENT_CSPC_LSF_MSG = "Se ha especificado generar el subtipo XAdES-X-LONG, incompatible con no haber especificado que se quiere verificar la cadena completa de certificados.";
	/**
	 * The message gives the timestamp rule for XAdES-X-LONG-TYPE1. The TYPE2 variants, L2ST and
	 * L2SF further down, take the subtype from REQ_SUB_TYPE rather than fixing it in the text.
	 */
	public static final String COMMONCOMPONENT_CSPC_L1ST = "COMMONCOMPONENT_CSPC_L1ST"; 
	public static final String COMMONCOMPONENT_CSPC_L1ST_MSG = "Se ha especificado generar el subtipo XAdES-X-LONG-TYPE1, incompatible con no haber especificado que se quiere incluir TimeStamp.";
	public static final String COMMONCOMPONENT_CSPC_L1SF = "COMMONCOMPONENT_CSPC_L1SF"; 
	public static final String COMMONCOMPONENT_CSPC_L1SF_MSG = "Se ha especificado generar el subtipo XAdES-X-LONG-TYPE1, incompatible con no haber especificado que se quiere verificar la cadena completa de certificados.";
	/**
	 * The message covers a requested subtype that is not recognised as a XAdES subtype at all, the
	 * case left over once the named subtypes above are ruled out.
	 */
	public static final String COMMONCOMPONENT_CSPC_OTHERS = "COMMONCOMPONENT_CSPC_OTHERS";
	public static final String COMMONCOMPONENT_CSPC_OTHERS_MSG = "Se ha especificado generar un subtipo no reconocido como subtipo de XAdES.";
	/**
	 * The message reports a failed check and parse, without saying which input failed.
	 */
	public static final String COMMONCOMPONENT_SIG_CPE = "COMMONCOMPONENT_SIG_CPE";
	public static final String COMMONCOMPONENT_SIG_CPE_MSG = "Checkeo y Parseo Erroneo.";
	/**
	 * The message reports that the signing certificate or its private key was not found in the
	 * keystore. GCPK_CPN covers a key that is found but does not work.
	 */
	public static final String COMMONCOMPONENT_SIG_CPN = "COMMONCOMPONENT_SIG_CPN";
	public static final String COMMONCOMPONENT_SIG_CPN_MSG = "Certificado de firma o la clave privada no encontrada en el keyStore.";
	/**
	 * The message reports an invalid signature algorithm. SIG_NSA's message says nearly the same,
	 * while SIG_ANS and SIG_AFS cover an algorithm the certificate does not support.
	 */
	public static final String COMMONCOMPONENT_SIG_ANV = "COMMONCOMPONENT_SIG_ANV";
	public static final String COMMONCOMPONENT_SIG_ANV_MSG = "El algoritmo de firma especificado no es valido.";
	/**
	 * The message needs CERT and PATH filled in. It reports a definite revocation, whereas
	 * SIG_RRD, with the same tokens, reports unknown revocation status.
	 */
	public static final String COMMONCOMPONENT_SIG_REV = "COMMONCOMPONENT_SIG_REV";
	public static final String COMMONCOMPONENT_SIG_REV_MSG = "Certificado <CERT> de path de certificado <PATH> revocado.";
	public static final String COMMONCOMPONENT_SIG_RRD = "COMMONCOMPONENT_SIG_RRD";
	public static final String COMMONCOMPONENT_SIG_RRD_MSG = "Certificado <CERT> de path de certificado <PATH> tiene revocacion desconocida.";
	public static final String COMMONCOMPONENT_SIG_ANS = "COMMONCOMPONENT_SIG_ANS";
	public static final String COMMONCOMPONENT_SIG_ANS_MSG = "Algoritmo de firma no soportado por el certificado";
	/**
	 * The message reports that the XML DocumentBuilder could not be created. PVS_NGD carries
	 * identical text.
	 */
	public static final String COMMONCOMPONENT_SIG_NGD = "COMMONCOMPONENT_SIG_NGD";
	public static final String COMMONCOMPONENT_SIG_NGD_MSG = "No se ha podido generar el DocumentBuilder del xml.";
	public static final String COMMONCOMPONENT_SIG_INERO = "COMMONCOMPONENT_SIG_INERO"; 
	public static final String COMMONCOMPONENT_SIG_INERO_MSG = "Incompatibilidad: No Encontrada Referencia al Object. (1)";
	/**
	 * The message states the rule that the first signature of a sequential chain, or the only one
	 * in parallel with ENVELOPING, must not be enveloped.
	 */
	public static final String COMMONCOMPONENT_SIG_PFNE = "COMMONCOMPONENT_SIG_PFNE"; 
	public static final String COMMONCOMPONENT_SIG_PFNE_MSG = "La Primera Firma generada en Secuencial o la única en paralelo (ENVELOPING) debe ser No Enveloped.";
	/**
	 * SIG_SUBT1 and SIG_SUBT2 fix the required subtype in their text, XADES_A and
	 * XADES_XLONGTYPE1. SIG_SUBT3 covers any pair of subtypes through REQ_SUB_TYPE and
	 * RESULT_SUB_TYPE.
	 */
	public static final String COMMONCOMPONENT_SIG_SUBT1 = "COMMONCOMPONENT_SIG_SUBT1"; 
	public static final String COMMONCOMPONENT_SIG_SUBT1_MSG = "El subtipo requerido XADES_A no coincide con el de la primera firma devuelta";
	public static final String COMMONCOMPONENT_SIG_SUBT2 = "COMMONCOMPONENT_SIG_SUBT2"; 
	public static final String COMMONCOMPONENT_SIG_SUBT2_MSG = "2 El subtipo requerido XADES_XLONGTYPE1 no coincide con el devuelto";
	public static final String COMMONCOMPONENT_SIG_SUBT3 = "COMMONCOMPONENT_SIG_SUBT3"; 
	public static final String COMMONCOMPONENT_SIG_SUBT3_MSG = "El subtipo requerido <REQ_SUB_TYPE> no coincide con el devuelto <RESULT_SUB_TYPE>.";
	public static final String COMMONCOMPONENT_SIG_EDF = "COMMONCOMPONENT_SIG_EDF"; 
	public static final String COMMONCOMPONENT_SIG_EDF_MSG = "Error firmando";
	/**
	 * The message reports a nested sequential signature with no reference of type
	 * CounterSignature.
	 */
	public static final String COMMONCOMPONENT_SIG_FSANCS = "COMMONCOMPONENT_SIG_FSANCS"; 
	public static final String COMMONCOMPONENT_SIG_FSANCS_MSG = "La Firma Secuencial Anidada No tenia ningun reference de tipo CounterSignature.";
	/**
	 * FRFCSNE, FRFCSNEN and FRFCSSQ cover three ways a signature referenced by an enveloped
	 * countersignature can fail: it is not found, it is not found as a node in the original
	 * document, or it has no QualifyingProperties.
	 */
	public static final String COMMONCOMPONENT_SIG_FRFCSNE = "COMMONCOMPONENT_SIG_FRFCSNE"; 
	public static final String COMMONCOMPONENT_SIG_FRFCSNE_MSG = "Firma Referenciada por la Firma enveloped CounterSig No Encontrada.";
	public static final String COMMONCOMPONENT_SIG_FRFCSNEN = "COMMONCOMPONENT_SIG_FRFCSNEN"; 
	public static final String COMMONCOMPONENT_SIG_FRFCSNEN_MSG = "Firma Referenciada por la Firma enveloped CounterSig No Encontrada como Nodo en el documento original.";
	public static final String COMMONCOMPONENT_SIG_FRFCSSQ = "COMMONCOMPONENT_SIG_FRFCSSQ"; 
	public static final String COMMONCOMPONENT_SIG_FRFCSSQ_MSG = "Firma Referenciada por la Firma enveloped CounterSig Sin QualifyingProps.";
	public static final String COMMONCOMPONENT_AATS_XEX = "COMMONCOMPONENT_AATS_XEX";
	public static final String COMMONCOMPONENT_AATS_XEX_MSG="Error añadiendo sello";
	/**
	 * The message states the rule that a signature's format can be raised only if the request
	 * either stores the signature for non-repudiation or asks for the signature back in the
	 * verification.
	 */
	public static final String COMMONCOMPONENT_CVXA_NORE = "COMMONCOMPONENT_CVXA_NORE";
	public static final String COMMONCOMPONENT_CVXA_NORE_MSG="No se puede subir el formato de la firma si no se solicita: 1. Almacenar en no-repudio la firma, ó 2. Se solicita que la firma se devuelva en la verificación.";

	/**
	 * The message covers a required XADES_XL where the signature is neither XL1 nor XL2, so only
	 * those two variants satisfy XL.
	 */
	public static final String COMMONCOMPONENT_VER_SUBT3 = "COMMONCOMPONENT_VER_SUBT3"; 
	public static final String COMMONCOMPONENT_VER_SUBT3_MSG = "El subtido requerido es XADES_XL pero el de la firma no es ni XL1 ni XL2";
	public static final String COMMONCOMPONENT_VER_SUBT = "COMMONCOMPONENT_VER_SUBT"; 
	public static final String COMMONCOMPONENT_VER_SUBT_MSG = "";
	/**
	 * The message reports a failure while verifying Archive TimeStamps in general. VXA_NTS and
	 * VXA_TSNV cover a missing stamp and a failure to obtain it.
	 */
	public static final String COMMONCOMPONENT_SSTS_ETS = "COMMONCOMPONENT_SSTS_ETS"; 
	public static final String COMMONCOMPONENT_SSTS_ETS_MSG = "Se ha producido un error al verificar los Archive TimeStamp.";
	/**
	 * VXX_INC1 to INC3 set the rules for a RefsOnlyTimeStamp. Every element it covers must have an
	 * Id, it must have exactly two includes, and those must point at CompleteCertificateRefs and
	 * CompleteRevocationRefs. A timestamp with three includes fails INC2, and one with two
	 * includes pointing elsewhere fails INC3.
	 */
	public static final String COMMONCOMPONENT_VXX_INC1 = "COMMONCOMPONENT_VXX_INC1"; 
	public static final String COMMONCOMPONENT_VXX_INC1_MSG = "Error verificando el Timestamp ((RefsOnlyTimeStamp). Alguno de los elementos a verificar no tienen Id.";
	public static final String COMMONCOMPONENT_VXX_INC2 = "COMMONCOMPONENT_VXX_INC2"; 
	public static final String COMMONCOMPONENT_VXX_INC2_MSG = "No se soportan timestamps (RefsOnlyTimeStamp) con un numero de includes distinto de dos (CompleteCertificateRefs y CompleteRevocationRefs).";
	public static final String COMMONCOMPONENT_VXX_INC3 = "COMMONCOMPONENT_VXX_INC3"; 
	public static final String COMMONCOMPONENT_VXX_INC3_MSG = "No se soportan timestamps (RefsOnlyTimeStamp) sin includes a los elementos CompleteCertificateRefs y CompleteRevocationRefs.";
	/**
	 * The message reports a signature with no ArchiveTimeStamp. It is kept apart from VXA_TSNV,
	 * where the stamp is present but cannot be obtained.
	 */
	public static final String COMMONCOMPONENT_VXA_NTS = "COMMONCOMPONENT_VXA_NTS"; 
	public static final String COMMONCOMPONENT_VXA_NTS_MSG = "No existe timestamp (ArchiveTimeStamp) en la Firma";
	public static final String COMMONCOMPONENT_VXA_TSNV = "COMMONCOMPONENT_VXA_TSNV"; 
	public static final String COMMONCOMPONENT_VXA_TSNV_MSG = "Error obteniendo el Timestamp (ArchiveTimeStamp)";
	/**
	 * The message reports that neither the SigningCertificate nor a reference to the certificate
	 * was found. Both are absent when this code applies.
	 */
	public static final String COMMONCOMPONENT_VXB_NSC = "COMMONCOMPONENT_VXB_NSC"; 
	public static final String COMMONCOMPONENT_VXB_NSC_MSG = "No se encuentra el SigningCertificate ni la referencia al certificado.";
	/**
	 * The message reports an invalid signing date. It sits among the AllDataObjectsTimeStamp
	 * checks, as a date check rather than a timestamp check.
	 */
	public static final String COMMONCOMPONENT_VXB_FFNV = "COMMONCOMPONENT_VXB_FFNV"; 
	public static final String COMMONCOMPONENT_VXB_FFNV_MSG = "La fecha de la firma no es válida.";
	/**
	 * VXB_TSNV means the AllDataObjectsTimeStamp was read but does not hold for the signature.
	 * VXB_ERR means it could not be obtained at all.
	 */
	public static final String COMMONCOMPONENT_VXB_TSNV = "COMMONCOMPONENT_VXB_TSNV"; 
	public static final String COMMONCOMPONENT_VXB_TSNV_MSG = "Timestamp (AllDataObjectsTimeStamp) no valido para la firma";
	public static final String COMMONCOMPONENT_VXB_ERR = "COMMONCOMPONENT_VXB_ERR"; 
	public static final String COMMONCOMPONENT_VXB_ERR_MSG = "Error obteniendo el Timestamp (AllDataObjectsTimeStamp)";
	/**
	 * VXT_NTS to VXT_TSNV set the SignatureTimeStamp rules. The stamp must exist, it must list
	 * explicit Includes, and the include must match the Id of SignatureValue. Only after those
	 * checks pass does VXT_TSNV report a stamp that does not hold for the signature.
	 */
	public static final String COMMONCOMPONENT_VXT_NTS = "COMMONCOMPONENT_VXT_NTS"; 
	public static final String COMMONCOMPONENT_VXT_NTS_MSG = "No existe timestamp (SignatureTimeStamp) en la firma";
	public static final String COMMONCOMPONENT_VXT_INC1 = "COMMONCOMPONENT_VXT_INC1"; 
	public static final String COMMONCOMPONENT_VXT_INC1_MSG = "No se soportan timestamps (SignatureTimeStamp) sin Includes explicitos.";
	public static final String COMMONCOMPONENT_VXT_INC2 = "COMMONCOMPONENT_VXT_INC2"; 
	public static final String COMMONCOMPONENT_VXT_INC2_MSG = "El include no se corresponde con el Id del SignatureValue (SignatureTimeStamp).";
	public static final String COMMONCOMPONENT_VXT_TSNV = "COMMONCOMPONENT_VXT_TSNV"; 
	public static final String COMMONCOMPONENT_VXT_TSNV_MSG = "Timestamp (SignatureTimeStamp) no valido para la firma";
	/**
	 * The message is a general failure while verifying Xades X, kept apart from the include and
	 * timestamp codes above.
	 */
	public static final String COMMONCOMPONENT_VXX_ERR = "COMMONCOMPONENT_VXX_ERR"; 
	public static final String COMMONCOMPONENT_VXX_ERR_MSG = "Error verificando Xades X";
	/**
	 * The message reports that the number of revocation references and the number of OCSP values
	 * differ. VXXL_NUMC gives the same count check for CRLs, so three OCSP references against two
	 * values would fall under this code.
	 */
	public static final String COMMONCOMPONENT_VXXL_NUMO = "COMMONCOMPONENT_VXXL_NUMO"; 
	public static final String COMMONCOMPONENT_VXXL_NUMO_MSG = "El numero de referencias no coincide con el de los valores (OCSP).";
	/**
	 * VXXL_OCSP and VXXL_CRLS carry identical text about failing to match revocation references
	 * with values. Only the code shows whether OCSP or CRL data was involved.
	 */
	public static final String COMMONCOMPONENT_VXXL_OCSP = "COMMONCOMPONENT_VXXL_OCSP"; 
	public static final String COMMONCOMPONENT_VXXL_OCSP_MSG = "No se ha podido validar la correspondencia de las referncias de revocacion con los valores.";
	/**
	 * The message reports that the signing certificates cannot be recovered. SIG_NRCF and SIG_ERCF
	 * below split a similar failure into "not obtained" and "error while obtaining".
	 */
	public static final String COMMONCOMPONENT_SIG_ECF = "COMMONCOMPONENT_SIG_ECF";
	public static final String COMMONCOMPONENT_SIG_ECF_MSG = "Imposible recuperar los certificados de firma.";
	public static final String COMMONCOMPONENT_SIG_NSA = "COMMONCOMPONENT_SIG_NSA";
	public static final String COMMONCOMPONENT_SIG_NSA_MSG = "El algoritmo de firma especificado no es un algoritmo valido.";
	public static final String COMMONCOMPONENT_SIG_NHS = "COMMONCOMPONENT_SIG_NHS";
	public static final String COMMONCOMPONENT_SIG_NHS_MSG = "El algoritmo Hash especificado no es un algoritmo valido.";
	/**
	 * The message needs INDEX, LEVEL, SIGN_CERT and STATUS filled in, and covers revoked and
	 * unknown status together. SIG_REV and SIG_RRD split those two cases with CERT and PATH
	 * instead.
	 */
	public static final String COMMONCOMPONENT_SIG_CPD = "COMMONCOMPONENT_SIG_CPD";
	public static final String COMMONCOMPONENT_SIG_CPD_MSG = "Certificado <INDEX> con nivel de cadena <LEVEL> cert-path del certificado <SIGN_CERT> revocado o con revocacion desconocida. (estado: <STATUS>)";
	/**
	 * The message reports an unknown error while checking certificate revocation, for failures
	 * that fit neither revoked nor unknown status.
	 */
	public static final String COMMONCOMPONENT_SIG_EDV = "COMMONCOMPONENT_SIG_EDV";
	public static final String COMMONCOMPONENT_SIG_EDV_MSG = "Error desconocido verificando la revocacion de los certificados.";
	/**
	 * The message reports that no private key is associated with the certificate.
	 */
	public static final String COMMONCOMPONENT_SIG_NCP = "COMMONCOMPONENT_SIG_NCP";
	public static final String COMMONCOMPONENT_SIG_NCP_MSG = "No hay clave privada asociada";
	public static final String COMMONCOMPONENT_SIG_AFS = "COMMONCOMPONENT_SIG_AFS";
	public static final String COMMONCOMPONENT_SIG_AFS_MSG = "El algoritmo de firma especificado no esta soportado para el certificado.";
	/**
	 * The message states the rule that a hash signature must be detached.
	 */
	public static final String COMMONCOMPONENT_SIG_NDT = "COMMONCOMPONENT_SIG_NDT";
	public static final String COMMONCOMPONENT_SIG_NDT_MSG = "No puede realizarse una firma hash si esta no es detached.";
	/**
	 * SIG_EMF and SIG_EDF both report a generic signing error under different codes.
	 */
	public static final String COMMONCOMPONENT_SIG_EMF = "COMMONCOMPONENT_SIG_EMF";
	public static final String COMMONCOMPONENT_SIG_EMF_MSG = "Error mientras firmaba";
	/**
	 * The GCPK codes cover key lookup step by step: a null nick in the parameters, a failure
	 * reading the certificate password from the database, an alias missing from the keystore
	 * (filled through ALIAS), and a certificate or key that does not work.
	 */
	public static final String COMMONCOMPONENT_GCPK_NNN = "COMMONCOMPONENT_GCPK_NNN";
	public static final String COMMONCOMPONENT_GCPK_NNN_MSG = "Nick nulo en los parametros.";
	public static final String COMMONCOMPONENT_GCPK_ECPBD = "COMMONCOMPONENT_GCPK_ECPBD";
	public static final String COMMONCOMPONENT_GCPK_ECPBD_MSG = "Error al obtener de BBDD el password del certificado";
	public static final String COMMONCOMPONENT_GCPK_CNK = "COMMONCOMPONENT_GCPK_CNK";
	public static final String COMMONCOMPONENT_GCPK_CNK_MSG = "El certificado <ALIAS> no se encuentra en el keystore.";
	public static final String COMMONCOMPONENT_GCPK_CPN = "COMMONCOMPONENT_GCPK_CPN";
	public static final String COMMONCOMPONENT_GCPK_CPN_MSG = "Certificado de firma o la clave privada no funciona en el keyStore.";
	/**
	 * NRCF reports that the signing certificates could not be obtained. ERCF reports an error
	 * raised while trying to obtain them.
	 */
	public static final String COMMONCOMPONENT_SIG_NRCF = "COMMONCOMPONENT_SIG_NRCF";
	public static final String COMMONCOMPONENT_SIG_NRCF_MSG = "No se han podido recuperar los certificados para firmar.";
	public static final String COMMONCOMPONENT_SIG_ERCF = "COMMONCOMPONENT_SIG_ERCF";
	public static final String COMMONCOMPONENT_SIG_ERCF_MSG = "Se ha producido un error al tratar de recuperar los certificados para firmar.";
	/**
	 * The message needs NUM_FIRMAS and NUM_RESULT_INFOS filled in. It reports that the count of
	 * signatures differs from the count of verification result infos.
	 */
	public static final String COMMONCOMPONENT_NRV_NCN = "COMMONCOMPONENT_NRV_NCN";
	public static final String COMMONCOMPONENT_NRV_NCN_MSG = "Numero de firmas (<NUM_FIRMAS>) y de resultados de infos (<NUM_RESULT_INFOS>) de verificacion no coinciden";
	/**
	 * The message needs NUM_FIRMANTE filled in.
	 */
	public static final String COMMONCOMPONENT_NRV_CNE = "COMMONCOMPONENT_NRV_CNE";
	public static final String COMMONCOMPONENT_NRV_CNE_MSG = "Certificado del firmante <NUM_FIRMANTE> no encontrado";
	public static final String COMMONCOMPONENT_NRV_EVF = "COMMONCOMPONENT_NRV_EVF";
	public static final String COMMONCOMPONENT_NRV_EVF_MSG = "Error validando la firma";
	/**
	 * NRV_EVF reports an error while validating the signature. NRV_AFI reports that validation
	 * found at least one incorrect signer.
	 */
	public static final String COMMONCOMPONENT_NRV_AFI = "COMMONCOMPONENT_NRV_AFI";
	public static final String COMMONCOMPONENT_NRV_AFI_MSG = "Algun firmante incorrecto.";
	/**
	 * CSD_FIC reports a wrong format in general and CSD_FIN a wrong XML signature format.
	 */
	public static final String COMMONCOMPONENT_CSD_FIC = "COMMONCOMPONENT_CSD_FIC";
	public static final String COMMONCOMPONENT_CSD_FIC_MSG = "Formato incorrecto.";
	public static final String COMMONCOMPONENT_CSD_FIN = "COMMONCOMPONENT_CSD_FIN";
	public static final String COMMONCOMPONENT_CSD_FIN_MSG = "Formato de la firma XML incorrecto.";
	/**
	 * The message reports that the properties file was not found, so this code concerns
	 * configuration rather than the input document.
	 */
	public static final String COMMONCOMPONENT_CSD_NPF = "COMMONCOMPONENT_CSD_NPF";
	public static final String COMMONCOMPONENT_CSD_NPF_MSG = "No encontrado el archivo de propiedades.";
	public static final String COMMONCOMPONENT_CSD_ECX = "COMMONCOMPONENT_CSD_ECX";
	public static final String COMMONCOMPONENT_CSD_ECX_MSG = "Error creando un objeto XMLDsigDAL.";
	/**
	 * The repeated word in this message is part of the literal text.
	 */
	public static final String COMMONCOMPONENT_CSD_ENN = "COMMONCOMPONENT_CSD_ENN";
	public static final String COMMONCOMPONENT_CSD_ENN_MSG = "Error chequeando un nuevo nuevo nodo.";
	public static final String COMMONCOMPONENT_CSD_RFN = "COMMONCOMPONENT_CSD_RFN";
	public static final String COMMONCOMPONENT_CSD_RFN_MSG = "Referencia no encontrada.";
	/**
	 * The message gives the CRL form of the reference-count check. Its OCSP counterpart is
	 * VXXL_NUMO.
	 */
	public static final String COMMONCOMPONENT_VXXL_NUMC = "COMMONCOMPONENT_VXXL_NUMC";
	public static final String COMMONCOMPONENT_VXXL_NUMC_MSG = "El numero de referencias no coincide con el de los valores (CRL).";
	/**
	 * VXXL_OCSPV and VXXL_CRLV report a revocation value that is itself invalid, as opposed to a
	 * mismatch between references and values.
	 */
	public static final String COMMONCOMPONENT_VXXL_OCSPV = "COMMONCOMPONENT_VXXL_OCSPV";
	public static final String COMMONCOMPONENT_VXXL_OCSPV_MSG = "La Respuesta OCSP no es valida.";
	public static final String COMMONCOMPONENT_VXXL_CRLV = "COMMONCOMPONENT_VXXL_CRLV";
	public static final String COMMONCOMPONENT_VXXL_CRLV_MSG = "La CRL no es valida.";
	public static final String COMMONCOMPONENT_VXXL_CRLS = "COMMONCOMPONENT_VXXL_CRLS";
	public static final String COMMONCOMPONENT_VXXL_CRLS_MSG = "No se ha podido validar la correspondencia de las referncias de revocacion con los valores.";
	public static final String COMMONCOMPONENT_VXXL_ERR = "COMMONCOMPONENT_VXXL_ERR";
	public static final String COMMONCOMPONENT_VXXL_ERR_MSG = "Error validando Xades XL";
	/**
	 * The message reports an error locating the signature node.
	 */
	public static final String COMMONCOMPONENT_VXA_ERR = "COMMONCOMPONENT_VXA_ERR";
	public static final String COMMONCOMPONENT_VXA_ERR_MSG = "Error buscando el nodo signature";
	/**
	 * VXA_NOID and AXA_NEAITO carry identical text about a missing Id attribute on the object tag.
	 */
	public static final String COMMONCOMPONENT_VXA_NOID = "COMMONCOMPONENT_VXA_NOID";
	public static final String COMMONCOMPONENT_VXA_NOID_MSG = "No encontrado atributo Id en el tag object.";
	/**
	 * The message applies the rule that every element covered must have an Id, here to the
	 * ArchiveTimeStamp. VXX_INC1 gives the same rule for RefsOnlyTimeStamp.
	 */
	public static final String COMMONCOMPONENT_VXA_INC2 = "COMMONCOMPONENT_VXA_INC2";
	public static final String COMMONCOMPONENT_VXA_INC2_MSG = "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id.";
	public static final String COMMONCOMPONENT_VXA_INC3 = "COMMONCOMPONENT_VXA_INC3";
	public static final String COMMONCOMPONENT_VXA_INC3_MSG = "";
	public static final String COMMONCOMPONENT_VXA_INC4 = "COMMONCOMPONENT_VXA_INC4";
	public static final String COMMONCOMPONENT_VXA_INC4_MSG = "";
	/**
	 * The message states the rule that the list of ids to sign must not hold duplicates. CSP_NPIdR
	 * gives the same rule in the CSP group.
	 */
	public static final String COMMONCOMPONENT_CHSP_IDRP = "COMMONCOMPONENT_CHSP_IDRP"; 
	public static final String COMMONCOMPONENT_CHSP_IDRP_MSG = "Hay ids repetidos en la lista de ids a firmar.";
	/**
	 * The message states the rule that a nested sequential signature cannot sign by ids.
	 */
	public static final String COMMONCOMPONENT_CHSP_IDSE= "COMMONCOMPONENT_CHSP_IDSE";
	public static final String COMMONCOMPONENT_CHSP_IDSE_MSG = "No se permite la firma de ids en una firma anidada secuencial.";
	/**
	 * XSG_PID to XSG_PPD state parameter rules: a detached signature cannot be enveloped, multiple
	 * sequential must be enveloping, multiple parallel must be enveloped, sequential must sign the
	 * whole document, and no second sequential signer may be detached.
	 */
	public static final String COMMONCOMPONENT_XSG_PID = "COMMONCOMPONENT_XSG_PID"; 
	public static final String COMMONCOMPONENT_XSG_PID_MSG = "Parámetros incorrectos: la firma detached no puede ser enveloped.";

	public static final String COMMONCOMPONENT_XSG_PIS = "COMMONCOMPONENT_XSG_PIS"; 
	public static final String COMMONCOMPONENT_XSG_PIS_MSG = "Parámetros incorrectos: la firma múltiple secuencial debe ser enveloping.";

	public static final String COMMONCOMPONENT_XSG_PIP = "COMMONCOMPONENT_XSG_PIP"; 
	public static final String COMMONCOMPONENT_XSG_PIP_MSG = "Parámetros incorrectos: la firma múltiple en paralelo debe ser enveloped.";

	public static final String COMMONCOMPONENT_XSG_PSD = "COMMONCOMPONENT_XSG_PSD"; 
	public static final String COMMONCOMPONENT_XSG_PSD_MSG = "Parámetros incorrectos: la firma múltiple secuencial debe firmar el documento entero.";

	public static final String COMMONCOMPONENT_XSG_PPD = "COMMONCOMPONENT_XSG_PPD"; 
	public static final String COMMONCOMPONENT_XSG_PPD_MSG = "Parámetros incorrectos: no puede haber un segundo firmante secuencial con firma detached.";


	/**
	 * The message reports that the XML document could not be generated.
	 */
	public static final String COMMONCOMPONENT_XSG_NGD = "COMMONCOMPONENT_XSG_NGD"; 
	public static final String COMMONCOMPONENT_XSG_NGD_MSG = "No se ha podido generar el documento xml.";
	/**
	 * The message reports an error while assigning the protocol.
	 */
	public static final String COMMONCOMPONENT_XSG_EAP = "COMMONCOMPONENT_XSG_EAP"; 
	public static final String COMMONCOMPONENT_XSG_EAP_MSG = "Error asignando el protocolo.";
	/**
	 * XSG_AOE and XSG_EAO carry identical text about failing to analyse the object sent by the
	 * client.
	 */
	public static final String COMMONCOMPONENT_XSG_AOE = "COMMONCOMPONENT_XSG_AOE"; 
	public static final String COMMONCOMPONENT_XSG_AOE_MSG = "Error al analizar el objeto enviado por el cliente.";
	public static final String COMMONCOMPONENT_XSG_EPN = "COMMONCOMPONENT_XSG_EPN"; 
	public static final String COMMONCOMPONENT_XSG_EPN_MSG = "Parent element no encontrado.";
	/**
	 * Same text as GDFS_NEF and GDFS_NEEF.
	 */
	public static final String COMMONCOMPONENT_XSG_NEF = "COMMONCOMPONENT_XSG_NEF"; 
	public static final String COMMONCOMPONENT_XSG_NEF_MSG = "No encontrado el elemento a firmar";
	/**
	 * XSG_TFD and XSG_NCF differ only by "de firma" at the end. Both report a signature type that
	 * is unknown or not compatible with the certificate.
	 */
	public static final String COMMONCOMPONENT_XSG_TFD = "COMMONCOMPONENT_XSG_TFD"; 
	public static final String COMMONCOMPONENT_XSG_TFD_MSG = "Tipo de firma desconocido o no compatible con el certificado.";
	/**
	 * XSG_CXS and XSG_XSG differ only by the article "el". Both report a failure creating the
	 * XMLSignature.
	 */
	public static final String COMMONCOMPONENT_XSG_CXS = "COMMONCOMPONENT_XSG_CXS"; 
	public static final String COMMONCOMPONENT_XSG_CXS_MSG = "Error creando XMLSignature.";
	public static final String COMMONCOMPONENT_XSG_EAO = "COMMONCOMPONENT_XSG_EAO"; 
	public static final String COMMONCOMPONENT_XSG_EAO_MSG = "Error al analizar el objeto enviado por el cliente.";
	public static final String COMMONCOMPONENT_XSG_NGO = "COMMONCOMPONENT_XSG_NGO"; 
	public static final String COMMONCOMPONENT_XSG_NGO_MSG = "Error no se puede generar el objeto a firmar.";
	/**
	 * XSG_IAF and XSG_FFF share one text about adding the signed signing-date attribute. XSG_OFF
	 * and XSG_GFF share another about generating the signing-date object.
	 */
	public static final String COMMONCOMPONENT_XSG_IAF = "COMMONCOMPONENT_XSG_IAF"; 
	public static final String COMMONCOMPONENT_XSG_IAF_MSG = "Error al incluir atributo firmado con fecha de firma.";
	/**
	 * XSG_ESE, XSG_ES and XSG_EES all carry "Error de entrada/salida.", and PVS_EES and LSG_EIO
	 * cover input/output under other wording.
	 */
	public static final String COMMONCOMPONENT_XSG_ESE = "COMMONCOMPONENT_XSG_ESE"; 
	public static final String COMMONCOMPONENT_XSG_ESE_MSG = "Error de entrada/salida.";
	public static final String COMMONCOMPONENT_XSG_OFF = "COMMONCOMPONENT_XSG_OFF"; 
	public static final String COMMONCOMPONENT_XSG_OFF_MSG = "Error no se puede generar el objeto con la fecha de firma.";
	/**
	 * XSG_TOT, XSG_TNT, XSG_NOT and XSG_TRD share the TransformDAL creation text. XSG_PRT, XSG_PTR
	 * and XSG_TRA share the generic transformation text.
	 */
	public static final String COMMONCOMPONENT_XSG_TOT = "COMMONCOMPONENT_XSG_TOT"; 
	public static final String COMMONCOMPONENT_XSG_TOT_MSG = "Error en el proceso de transformación no puedo crear el objeto TransformDAL.";
	public static final String COMMONCOMPONENT_XSG_PRT = "COMMONCOMPONENT_XSG_PRT"; 
	public static final String COMMONCOMPONENT_XSG_PRT_MSG = "Error en el proceso de transformación.";
	/**
	 * XSG_RES reports a failure adding the enveloped signature's reference. XSG_RDS reports the
	 * same for a detached signature.
	 */
	public static final String COMMONCOMPONENT_XSG_RES = "COMMONCOMPONENT_XSG_RES"; 
	public static final String COMMONCOMPONENT_XSG_RES_MSG = "Error al añadir la referencia del enveloped signature.";
	/**
	 * The message states the rule that an attached enveloping signature cannot be combined with an
	 * xpath. CSP_AtEIngXP states the same case.
	 */
	public static final String COMMONCOMPONENT_CHSP_PI = "COMMONCOMPONENT_CHSP_PI"; 
	public static final String COMMONCOMPONENT_CHSP_PI_MSG = "Parametros incompatibles. Una attached enveloping con xpath.";
	/**
	 * XSG_PI and CPX_PDEE2 differ only by the final period. Both reject an external detached
	 * signature over isolated nodes.
	 */
	public static final String COMMONCOMPONENT_XSG_PI = "COMMONCOMPONENT_XSG_PI"; 
	public static final String COMMONCOMPONENT_XSG_PI_MSG = "Firma detached externa de nodos aislados, no se soporta.";
	public static final String COMMONCOMPONENT_XSG_NDM = "COMMONCOMPONENT_XSG_NDM"; 
	public static final String COMMONCOMPONENT_XSG_NDM_MSG = "Metodo Digest no soportado.";
	public static final String COMMONCOMPONENT_XSG_RDS = "COMMONCOMPONENT_XSG_RDS"; 
	public static final String COMMONCOMPONENT_XSG_RDS_MSG = "Error al añadir la referencia del detached signature.";
	public static final String COMMONCOMPONENT_XSG_EPT = "COMMONCOMPONENT_XSG_EPT"; 
	public static final String COMMONCOMPONENT_XSG_EPT_MSG = "Error en el proceso de transformación no puedo crear el objeto XMLDsigDAL.";
	/**
	 * XSG_AKC and XSG_SKC carry identical text about failing to add the KeyInfo with the
	 * certificate.
	 */
	public static final String COMMONCOMPONENT_XSG_AKC = "COMMONCOMPONENT_XSG_AKC"; 
	public static final String COMMONCOMPONENT_XSG_AKC_MSG = "Error al añadir el KeyInfo con el certificado.";
	public static final String COMMONCOMPONENT_XSG_TNT = "COMMONCOMPONENT_XSG_TNT"; 
	public static final String COMMONCOMPONENT_XSG_TNT_MSG = "Error en el proceso de transformación no puedo crear el objeto TransformDAL.";
	public static final String COMMONCOMPONENT_XSG_PTR = "COMMONCOMPONENT_XSG_PTR"; 
	public static final String COMMONCOMPONENT_XSG_PTR_MSG = "Error en el proceso de transformación.";
	/**
	 * The message reports an error in the TimeStamp step of signature generation.
	 */
	public static final String COMMONCOMPONENT_XSG_PTS = "COMMONCOMPONENT_XSG_PTS"; 
	public static final String COMMONCOMPONENT_XSG_PTS_MSG = "Error en el proceso de TimeStamp";
	public static final String COMMONCOMPONENT_XSG_RFD = "COMMONCOMPONENT_XSG_RFD";
	public static final String COMMONCOMPONENT_XSG_RFD_MSG = "Error al realizar la firma del documento";
	public static final String COMMONCOMPONENT_XSG_TSP1 = "COMMONCOMPONENT_XSG_TSP1";
	public static final String COMMONCOMPONENT_XSG_TSP1_MSG = "Error firmando";
	/**
	 * The message states the rule that parallel signers cannot be added to an enveloping
	 * signature.
	 */
	public static final String COMMONCOMPONENT_XSG_PIA = "COMMONCOMPONENT_XSG_PIA";
	public static final String COMMONCOMPONENT_XSG_PIA_MSG = "Parámetros incorrectos: no pueden añadirse firmantes en paralelo a una firma enveloping.";
	public static final String COMMONCOMPONENT_XSG_NCF = "COMMONCOMPONENT_XSG_NCF";
	public static final String COMMONCOMPONENT_XSG_NCF_MSG = "Tipo de firma desconocido o no compatible con el certificado de firma.";
	public static final String COMMONCOMPONENT_XSG_XSG = "COMMONCOMPONENT_XSG_XSG";
	public static final String COMMONCOMPONENT_XSG_XSG_MSG = "Error creando el XMLSignature.";
	public static final String COMMONCOMPONENT_XSG_FFF = "COMMONCOMPONENT_XSG_FFF";
	public static final String COMMONCOMPONENT_XSG_FFF_MSG = "Error al incluir atributo firmado con fecha de firma.";
	public static final String COMMONCOMPONENT_XSG_ES = "COMMONCOMPONENT_XSG_ES";
	public static final String COMMONCOMPONENT_XSG_ES_MSG = "Error de entrada/salida.";
	public static final String COMMONCOMPONENT_XSG_GFF = "COMMONCOMPONENT_XSG_GFF";
	public static final String COMMONCOMPONENT_XSG_GFF_MSG = "Error no se puede generar el objeto con la fecha de firma.";
	public static final String COMMONCOMPONENT_XSG_TSP2 = "COMMONCOMPONENT_XSG_TSP2";
	public static final String COMMONCOMPONENT_XSG_TSP2_MSG = "Error añadiendo fecha de firma";
	public static final String COMMONCOMPONENT_XSG_NOT = "COMMONCOMPONENT_XSG_NOT"; 
	public static final String COMMONCOMPONENT_XSG_NOT_MSG = "Error en el proceso de transformación no puedo crear el objeto TransformDAL.";
	public static final String COMMONCOMPONENT_XSG_TRA = "COMMONCOMPONENT_XSG_TRA"; 
	public static final String COMMONCOMPONENT_XSG_TRA_MSG = "Error en el proceso de transformación.";
	public static final String COMMONCOMPONENT_XSG_TRD = "COMMONCOMPONENT_XSG_TRD"; 
	public static final String COMMONCOMPONENT_XSG_TRD_MSG = "Error en el proceso de transformación no puedo crear el objeto TransformDAL.";
	public static final String COMMONCOMPONENT_XSG_EES = "COMMONCOMPONENT_XSG_EES";
	public static final String COMMONCOMPONENT_XSG_EES_MSG = "Error de entrada/salida.";
	public static final String COMMONCOMPONENT_XSG_SKC = "COMMONCOMPONENT_XSG_SKC";
	public static final String COMMONCOMPONENT_XSG_SKC_MSG = "Error al añadir el KeyInfo con el certificado.";
	public static final String COMMONCOMPONENT_XSG_EFD = "COMMONCOMPONENT_XSG_EFD";
	/**
	 * EFD reports that no valid node was found to hold the signature. EFD2 and XSG_RFD report a
	 * failure to sign the document.
	 */
	public static final String COMMONCOMPONENT_XSG_EFD_MSG = 	"No se encontro un nodo valido para introducir la firma.";
	public static final String COMMONCOMPONENT_XSG_EFD2 = "COMMONCOMPONENT_XSG_EFD2";
	public static final String COMMONCOMPONENT_XSG_EFD2_MSG = 	"Error al realizar la firma del documento.";
	/**
	 * ATSTSS_UF is a generic process error. The ATSTS codes check a signature node in turn for
	 * being null, for being a Signature node, and for already having a TimeStamp.
	 */
	public static final String COMMONCOMPONENT_ATSTSS_UF = "COMMONCOMPONENT_ATSTSS_UF";
	public static final String COMMONCOMPONENT_ATSTSS_UF_MSG = 	"Se ha producido un error durante el proceso.";
	public static final  String COMMONCOMPONENT_ATSTS_NN = "COMMONCOMPONENT_ATSTS_NN";
	public static final  String COMMONCOMPONENT_ATSTS_NN_MSG = 	"El nodo con la firma es nulo.";
	public static final String COMMONCOMPONENT_ATSTS_NNDS = "COMMONCOMPONENT_ATSTS_NNDS";
	public static final String COMMONCOMPONENT_ATSTS_NNDS_MSG = "No es un nodo Signature.";
	/**
	 * The message reports that the signature already has a TimeStamp. COMMONCOMPONENT_ATTS_SYEX
	 * covers the case where the existing stamp is verified instead of a new one being added.
	 */
	public static final String COMMONCOMPONENT_ATSTS_YTTS = "COMMONCOMPONENT_ATSTS_YTTS";
	public static final String COMMONCOMPONENT_ATSTS_YTTS_MSG = "Ya tiene un TimeStamp";
	/**
	 * The message reports a failure creating an XMLDsigDAL object. CSD_ECX carries the same
	 * wording with "un" in place of "el".
	 */
	public static final String COMMONCOMPONENT_LSG_EXO = "COMMONCOMPONENT_LSG_EXO";
	public static final String COMMONCOMPONENT_LSG_EXO_MSG = 	"Error creando el objeto XMLDsigDAL.";
	public static final String COMMONCOMPONENT_LSG_EOF = "COMMONCOMPONENT_LSG_EOF";
	public static final String COMMONCOMPONENT_LSG_EOF_MSG = 	"Error al obtener las firmas.";
	/**
	 * LSG_XSA, LSG_CAN and LSG_CFC cover an SAX parse error, a parser configuration error and a
	 * factory configuration error.
	 */
	public static final String COMMONCOMPONENT_LSG_XSA = "COMMONCOMPONENT_LSG_XSA";
	public static final String COMMONCOMPONENT_LSG_XSA_MSG = 	"Error analizando XML con SAX.";
	public static final String COMMONCOMPONENT_LSG_CAN = "COMMONCOMPONENT_LSG_CAN";
	public static final String COMMONCOMPONENT_LSG_CAN_MSG = 	"Error en la configuracion del analizador.";
	public static final String COMMONCOMPONENT_LSG_CFC = "COMMONCOMPONENT_LSG_CFC";
	public static final String COMMONCOMPONENT_LSG_CFC_MSG = 	"Error en la configuracion de Factory.";
	public static final String COMMONCOMPONENT_LSG_EIO = "COMMONCOMPONENT_LSG_EIO";
	public static final String COMMONCOMPONENT_LSG_EIO_MSG = 	"Error Entrada/Salida.";
	/**
	 * LSG_EXF, LSG_OSX and LSG_EXC carry identical text about failing to obtain the signed XML.
	 */
	public static final String COMMONCOMPONENT_LSG_EXF = "COMMONCOMPONENT_LSG_EXF";
	public static final String COMMONCOMPONENT_LSG_EXF_MSG = 	"Error obteniendo XML firmado.";
	public static final String COMMONCOMPONENT_LSG_OSX = "COMMONCOMPONENT_LSG_OSX";
	public static final String COMMONCOMPONENT_LSG_OSX_MSG = 	"Error obteniendo XML firmado.";
	public static final String COMMONCOMPONENT_LSG_EXC = "COMMONCOMPONENT_LSG_EXC";
	public static final String COMMONCOMPONENT_LSG_EXC_MSG = 	"Error obteniendo XML firmado.";
	public static final String COMMONCOMPONENT_AXA_NEAITO = "COMMONCOMPONENT_AXA_NEAITO";
	public static final String COMMONCOMPONENT_AXA_NEAITO_MSG="No encontrado atributo Id en el tag object.";
	/**
	 * AXA_EAXATS reports a failure adding the A stamp. AATS_XEX's message is the same apart from
	 * the letter A.
	 */
	public static final String COMMONCOMPONENT_AXA_EAXATS = "COMMONCOMPONENT_AXA_EAXATS";
	public static final String COMMONCOMPONENT_AXA_EAXATS_MSG="Error añadiendo sello A.";
	/**
	 * AXT_EOTS reports a timestamp that could not be obtained and so not added. AXXT1_EOTS reports
	 * a timestamp over the signature that did not complete correctly.
	 */
	public static final  String COMMONCOMPONENT_AXT_EOTS = "COMMONCOMPONENT_AXT_EOTS";
	public static final  String COMMONCOMPONENT_AXT_EOTS_MSG="Error obteniendo el timeStamp. No se pudo añadir.";
	public static final  String COMMONCOMPONENT_AXXT1_EOTS = "COMMONCOMPONENT_AXXT1_EOTS";
	public static final  String COMMONCOMPONENT_AXXT1_EOTS_MSG="El TimeStamp sobre la firma no se ha realizado correctamente";
	/**
	 * The message states the rule that a policy cannot be added to a document that is already
	 * signed.
	 */
	public static final  String COMMONCOMPONENT_CVXA_EPES = "COMMONCOMPONENT_CVXA_EPES";
	public static final  String COMMONCOMPONENT_CVXA_EPES_MSG="No es posible anadir politica a un documento ya firmado.";
	/**
	 * The message states the rule that raising a XAdES signature to type C or above requires the
	 * revocation check to be enabled. CVP_STE names the setter, setVerifyCertPathRevocation(true).
	 */
	public static final  String COMMONCOMPONENT_CVXA_AIR = "COMMONCOMPONENT_CVXA_AIR";
	public static final  String COMMONCOMPONENT_CVXA_AIR_MSG="Actualizacion Incorrecta por Revocacion. Se ha solicitado incrementar el tipo de XAdES a tipo C o superior sin habilitar la comprobación de revocación.";
	/**
	 * The message states the rule that an upgrade is refused when the signature supplied is
	 * already of the requested type or higher.
	 */
	public static final  String COMMONCOMPONENT_CVXA_AI = "COMMONCOMPONENT_CVXA_AI";
	public static final  String COMMONCOMPONENT_CVXA_AI_MSG="Actualizacion Incorrecta. Se ha solicitado actualizar o incrementar el tipo de XAdES y el proporcionado ya es de este tipo o superior.";
	/**
	 * The message reports an unsupported character encoding while converting a string.
	 */
	public static final  String COMMONCOMPONENT_CSP_CNS = "COMMONCOMPONENT_CSP_CNS";
	public static final  String COMMONCOMPONENT_CSP_CNS_MSG="Error transformando el string de caracteres. Codificacion no soportada.";
	/**
	 * The message reports that claimed roles were asked for without any being provided.
	 */
	public static final  String COMMONCOMPONENT_CSP_ICRSC = "COMMONCOMPONENT_CSP_ICRSC";
	public static final  String COMMONCOMPONENT_CSP_ICRSC_MSG="Incluir Claimed Roles Sin Claimed.";
	public static final  String COMMONCOMPONENT_CSP_AtEIngXP = "COMMONCOMPONENT_CSP_AtEIngXP";
	public static final  String COMMONCOMPONENT_CSP_AtEIngXP_MSG="Firma ATACHED ENVELOPING con XPaths.";
	public static final  String COMMONCOMPONENT_CSP_DetExtXP = "COMMONCOMPONENT_CSP_DetExtXP";
	public static final  String COMMONCOMPONENT_CSP_DetExtXP_MSG="Firma DETACHED EXTERNA con XPaths.";
	/**
	 * The message states the rule that in a parallel signature the number of signers must equal
	 * the number of xPaths, so two signers with three xPaths are rejected.
	 */
	public static final  String COMMONCOMPONENT_CSP_FPINCOMP = "COMMONCOMPONENT_CSP_FPINCOMP";
	public static final  String COMMONCOMPONENT_CSP_FPINCOMP_MSG="Firma Paralela. Parametros incompatibles. Numero de firmantes y xPaths debe coincidir en firma paralela.";
	/**
	 * The message states the rule that a sequential signature needs exactly one target XPath for
	 * its first signature. PVS_FS1XP's message is the same apart from the last words.
	 */
	public static final  String COMMONCOMPONENT_CSP_FS1XP = "COMMONCOMPONENT_CSP_FS1XP";
	public static final  String COMMONCOMPONENT_CSP_FS1XP_MSG="Firma Secuencial. Debe venir 1 destino XPath para colocar la primera firma.";
	/**
	 * The message states the rule that IDs apply only to data.
	 */
	public static final  String COMMONCOMPONENT_CSP_IDsDATA = "COMMONCOMPONENT_CSP_IDsDATA";
	public static final  String COMMONCOMPONENT_CSP_IDsDATA_MSG="IDs solo sobre data.";
	/**
	 * NPFD rejects an internal detached signature whose idToSign is null or empty, and NEFN
	 * rejects one with a null or empty element inside the idToSign vector. SAUI allows a single ID
	 * whose value is '' or null.
	 */
	public static final  String COMMONCOMPONENT_CSP_NPFD = "COMMONCOMPONENT_CSP_NPFD";
	public static final  String COMMONCOMPONENT_CSP_NPFD_MSG="No permitida firma detached interna con idToSign null o vacío.";
	public static final  String COMMONCOMPONENT_CSP_NEFN = "COMMONCOMPONENT_CSP_NEFN";
	public static final  String COMMONCOMPONENT_CSP_NEFN_MSG="No permitida firma detached interna con Elemento del vector idToSign null o vacío.";
	public static final  String COMMONCOMPONENT_CSP_SAUI = "COMMONCOMPONENT_CSP_SAUI";
	public static final  String COMMONCOMPONENT_CSP_SAUI_MSG="Solo se admite un ID a firmar con valor '' o null.";
	/**
	 * The message states the rule that idToSign values must not repeat.
	 */
	public static final  String COMMONCOMPONENT_CSP_NPIdR = "COMMONCOMPONENT_CSP_NPIdR";
	public static final  String COMMONCOMPONENT_CSP_NPIdR_MSG="No se Permiten IdToSign con valores Repetidos.";
	/**
	 * P1F allows only one signer for an ATACHED ENVELOPING signature in parallel, and PDE allows
	 * only one for an external DETACHED signature in parallel.
	 */
	public static final  String COMMONCOMPONENT_CSP_P1F = "COMMONCOMPONENT_CSP_P1F";
	public static final  String COMMONCOMPONENT_CSP_P1F_MSG="Se Permite 1 solo Firmante para ATACHED ENVELOPING en firma paralela.";
	public static final  String COMMONCOMPONENT_CSP_PDE = "COMMONCOMPONENT_CSP_PDE";
	public static final  String COMMONCOMPONENT_CSP_PDE_MSG="Se permite 1 solo Firmante para DETACHED EXTERNA en firma paralela.";
	/**
	 * NEEDFromEING and NEEDFromED reject producing an Enveloping signature from an envelopING one
	 * and from an envelopED one.
	 */
	public static final  String COMMONCOMPONENT_CSP_NEEDFromEING = "COMMONCOMPONENT_CSP_NEEDFromEING";
	public static final  String COMMONCOMPONENT_CSP_NEEDFromEING_MSG="No se puede producir una Enveloping a partir de una envelopING.";
	public static final  String COMMONCOMPONENT_CSP_NEEDFromED = "COMMONCOMPONENT_CSP_NEEDFromED";
	public static final  String COMMONCOMPONENT_CSP_NEEDFromED_MSG="No se puede producir una Enveloping a partir de una envelopED.";	
	/**
	 * The message states the rule that a Signature cannot be placed arbitrarily inside another
	 * Signature.
	 */
	public static final  String COMMONCOMPONENT_CSP_DSNS = "COMMONCOMPONENT_CSP_DSNS";
	public static final  String COMMONCOMPONENT_CSP_DSNS_MSG="Dentro de un Signature No se permite la colocación de otro Signature aleatoriamente.";
	/**
	 * SIG_EPXGSD and PVS_EPXGSD carry identical text about an error parsing XADES while building a
	 * SignedDoc.
	 */
	public static final  String COMMONCOMPONENT_SIG_EPXGSD = "COMMONCOMPONENT_SIG_EPXGSD";
	public static final  String COMMONCOMPONENT_SIG_EPXGSD_MSG="Error de Parseando XADES, Generando un SignedDoc.";
	public static final  String COMMONCOMPONENT_PVS_NGD = "COMMONCOMPONENT_PVS_NGD";
	public static final  String COMMONCOMPONENT_PVS_NGD_MSG="No se ha podido generar el DocumentBuilder del xml.";
	public static final  String COMMONCOMPONENT_PVS_EPXGSD = "COMMONCOMPONENT_PVS_EPXGSD";
	public static final  String COMMONCOMPONENT_PVS_EPXGSD_MSG="Error de Parseando XADES, Generando un SignedDoc.";
	/**
	 * The message reports a signed XML or XADES input that contains no signature.
	 */
	public static final  String COMMONCOMPONENT_PVS_NS = "COMMONCOMPONENT_PVS_NS";
	public static final  String COMMONCOMPONENT_PVS_NS_MSG="Se ha proporcionado un XML firmado o XADES que no contiene ninguna firma.";
	public static final  String COMMONCOMPONENT_PVS_FS1XP = "COMMONCOMPONENT_PVS_FS1XP";
	public static final  String COMMONCOMPONENT_PVS_FS1XP_MSG="Firma Secuencial. Debe venir 1 destino XPath para colocar la primera.";
	/**
	 * The message states the rule that when there is only one top signature to add signatures to,
	 * no xPaths should be given, because the new signature is added as a countersignature of that
	 * top signature.
	 */
	public static final  String COMMONCOMPONENT_PVS_PUXP = "COMMONCOMPONENT_PVS_PUXP";
	public static final  String COMMONCOMPONENT_PVS_PUXP_MSG="Hay solo 1 top signature al que añadir firmas, luego no se deben proporcionar xPaths, se añadira como CounterSig de la top Signature.";
	/**
	 * The message reports that the top signature was not found.
	 */
	public static final  String COMMONCOMPONENT_PVS_TSNE = "COMMONCOMPONENT_PVS_TSNE";
	public static final  String COMMONCOMPONENT_PVS_TSNE_MSG="Top signature no encontrada.";
	/**
	 * The message states the rule that sequential A-type signatures are not generated over an
	 * A-type xades.
	 */
	public static final  String COMMONCOMPONENT_PVS_NSAA = "COMMONCOMPONENT_PVS_NSAA";
	public static final  String COMMONCOMPONENT_PVS_NSAA_MSG="No se generean Secuenciales de tipo A sobre un xades tipo A.";
	public static final  String COMMONCOMPONENT_PVS_EGDF = "COMMONCOMPONENT_PVS_EGDF";
	public static final  String COMMONCOMPONENT_PVS_EGDF_MSG="Error de Generando DFs.";
	/**
	 * Same text as XSG_EPN.
	 */
	public static final String COMMONCOMPONENT_PVS_PNE = "COMMONCOMPONENT_PVS_PNE"; 
	public static final String COMMONCOMPONENT_PVS_PNE_MSG = "Parent element no encontrado.";
	/**
	 * CPX_PDEE reports wrong parameters for an external detached signature. CPX_DEDN reports an
	 * error choosing between simple and multiple detached.
	 */
	public static final  String COMMONCOMPONENT_CPX_PDEE = "COMMONCOMPONENT_CPX_PDEE";
	public static final  String COMMONCOMPONENT_CPX_PDEE_MSG="Parametros erróneos en firma detached externa";
	public static final  String COMMONCOMPONENT_CPX_PDEE2 = "COMMONCOMPONENT_CPX_PDEE2";
	public static final  String COMMONCOMPONENT_CPX_PDEE2_MSG="Firma detached externa de nodos aislados, no se soporta";
	public static final  String COMMONCOMPONENT_CPX_DEDN = "COMMONCOMPONENT_CPX_DEDN";
	public static final  String COMMONCOMPONENT_CPX_DEDN_MSG="Error al elegir entre simple detached o multiple detached.";
	/**
	 * The message reports an inconsistency between getIncludeSubjectKeyIdentifier() and
	 * getSigningCertificateAndKeyInfoCombination(), the two parameters it names.
	 */
	public static final  String COMMONCOMPONENT_CPX_EIP = "COMMONCOMPONENT_CPX_EIP";
	public static final  String COMMONCOMPONENT_CPX_EIP_MSG="Error por incongruencia entre parámetros getIncludeSubjectKeyIdentifier() y  getSigningCertificateAndKeyInfoCombination().";
	/**
	 * The message states the rule that an external detached signature can be made only when a URL
	 * to sign is provided.
	 */
	public static final  String COMMONCOMPONENT_CPX_EIP2 = "COMMONCOMPONENT_CPX_EIP2";
	public static final  String COMMONCOMPONENT_CPX_EIP2_MSG="Solo se puede realizar una firma detached externa cuando se provee una url a firmar";
	public static final  String COMMONCOMPONENT_VFI_DVC = "COMMONCOMPONENT_VFI_DVC";
	public static final  String COMMONCOMPONENT_VFI_DVC_MSG="Error desconocido verificando los certificados.";
	/**
	 * The message rejects parameters that check revocation of the certificate path without
	 * checking the user's certificate.
	 */
	public static final  String COMMONCOMPONENT_VFI_NUC = "COMMONCOMPONENT_VFI_NUC";
	public static final  String COMMONCOMPONENT_VFI_NUC_MSG="Parametros erroneos, Chequeo de revocacion del certificado (path) y no se chequea el certificado del usuario.";
	/**
	 * SXAD_SIG rejects a XADES signature over a signature, and SENV_SIG rejects an XMLDSig
	 * signature over a signature.
	 */
	public static final  String COMMONCOMPONENT_SXAD_SIG = "COMMONCOMPONENT_SXAD_SIG";
	public static final  String COMMONCOMPONENT_SXAD_SIG_MSG="No se puede hacer una firma XADES sobre una firma.";
	/**
	 * The message states the rule that a signature cannot be both detached and sequential.
	 */
	public static final  String COMMONCOMPONENT_SGN_INC = "COMMONCOMPONENT_SGN_INC";
	public static final  String COMMONCOMPONENT_SGN_INC_MSG="Hay una incongruencia entre el parametro Detached y el parametro Secuential, no puede realizarse una firma secuencial detached.";
	/**
	 * The message reports that DataEncoded and Data are not equivalent. COMMONCOMPONENT_CSP_INCD
	 * carries the same text with "Error. " in front.
	 */
	public static final  String COMMONCOMPONENT_SGN_INC2 = "COMMONCOMPONENT_SGN_INC2";
	public static final  String COMMONCOMPONENT_SGN_INC2_MSG="Hay una incongruencia entre el parametro DataEncoded y Data, no son equivalentes.";
	/**
	 * The message states the rule that the data to sign cannot be null.
	 */
	public static final  String COMMONCOMPONENT_SGN_DFN = "COMMONCOMPONENT_SGN_DFN";
	public static final  String COMMONCOMPONENT_SGN_DFN_MSG="Los datos a firmar no pueden ser nulos.";
	/**
	 * For hash signing, NCR requires references to be present and NDA requires each reference to
	 * carry a digestValue and an algorithm.
	 */
	public static final  String COMMONCOMPONENT_CSP_NCR = "COMMONCOMPONENT_CSP_NCR";
	public static final  String COMMONCOMPONENT_CSP_NCR_MSG="Debe de contener referencias para poder realizar la firma Hash.";
	public static final  String COMMONCOMPONENT_CSP_NDA = "COMMONCOMPONENT_CSP_NDA";
	public static final  String COMMONCOMPONENT_CSP_NDA_MSG="La referencia debe contener digestValue y algoritmo.";
	/**
	 * The message states the rule that this parameter and the signed-data parameter are mutually
	 * exclusive: when one is non-null the other must be null. CSP_DDTS covers data arriving in
	 * both Data and SignedData.
	 */
	public static final  String COMMONCOMPONENT_CSP_DyDENotNull = "COMMONCOMPONENT_CSP_DyDENotNull";
	public static final  String COMMONCOMPONENT_CSP_DyDENotNull_MSG="Si este parametro se fija a un valor no nulo, el parametro de los datos firmados debe ser nulo y viceversa. Vea ParamsSignInfo.";
	/**
	 * CVP_FMT and CSP_FMT reject an operation DataType that is not allowed for the verification
	 * parameter type and for the signing parameter type.
	 */
	public static final  String COMMONCOMPONENT_CVP_FMT = "COMMONCOMPONENT_CVP_FMT";
	public static final  String COMMONCOMPONENT_CVP_FMT_MSG="El DataType de la operacion no esta permitido para el tipo de parámetro de verificación.";
	/**
	 * The message states the AdES-C rule for setVerifySigningCerts(). It differs from CSPC_CSF
	 * only in wording and in how the constant is named.
	 */
	public static final  String COMMONCOMPONENT_CSP_STE = "COMMONCOMPONENT_CSP_STE";
	public static final  String COMMONCOMPONENT_CSP_STE_MSG="Para realizar una firma en formato AdES-C (o superior, X-LONG, A, etc.), debe incluir en setVerifySigningCerts() el valor Constants.SIGNING_CERT_FULL.";
	public static final  String COMMONCOMPONENT_CSP_DDTS = "COMMONCOMPONENT_CSP_DDTS";
	public static final  String COMMONCOMPONENT_CSP_DDTS_MSG="Vienen datos a firmar tanto en Data como en SignedData. Duplicity Data To Sign.";
	public static final  String COMMONCOMPONENT_SENV_SIG = "COMMONCOMPONENT_SENV_SIG";
	public static final  String COMMONCOMPONENT_SENV_SIG_MSG="No se puede hacer una firma XMLDSig sobre una firma.";
	public static final  String COMMONCOMPONENT_CSP_FMT = "COMMONCOMPONENT_CSP_FMT";
	public static final  String COMMONCOMPONENT_CSP_FMT_MSG="El DataType de la operacion no esta permitido para el tipo de parámetro de firma.";
	/**
	 * The message states the rule that upgrading a signature during verification to XAdES-C or
	 * above requires setVerifyCertPathRevocation() to be true.
	 */
	public static final  String COMMONCOMPONENT_CVP_STE = "COMMONCOMPONENT_CVP_STE";
	public static final  String COMMONCOMPONENT_CVP_STE_MSG="Para realizar una actualización de la firma en verificación a un formato XAdES-C (o superior, X-LONG, A, etc.), debe incluir en setVerifyCertPathRevocation() el valor true.";
	/**
	 * The message reports wrong parameters for the verification.
	 */
	public static final  String COMMONCOMPONENT_VSG_EPP = "COMMONCOMPONENT_VSG_EPP";
	public static final  String COMMONCOMPONENT_VSG_EPP_MSG="Error en los parametros pasados.";
	public static final  String COMMONCOMPONENT_VSGS_EPX = "COMMONCOMPONENT_VSGS_EPX";
	public static final  String COMMONCOMPONENT_VSGS_EPX_MSG="Error parseando el mensaje XML.";
	/**
	 * VSGS_NSUP reports a signature format that is not supported. VSGS_NSUP2 reports that the
	 * format could not be detected automatically.
	 */
	public static final  String COMMONCOMPONENT_VSGS_NSUP = "COMMONCOMPONENT_VSGS_NSUP";
	public static final  String COMMONCOMPONENT_VSGS_NSUP_MSG="Formato de firma no soportado";
	public static final  String COMMONCOMPONENT_VSGS_NSUP2 = "COMMONCOMPONENT_VSGS_NSUP2";
	public static final  String COMMONCOMPONENT_VSGS_NSUP2_MSG="NO se ha podido autodetectar el formato de firma.";
	/**
	 * The message reports an error building the SignedDoc.
	 */
	public static final  String COMMONCOMPONENT_RAA_ECSD = "COMMONCOMPONENT_RAA_ECSD";
	public static final  String COMMONCOMPONENT_RAA_ECSD_MSG="Error construyendo SignedDoc.";
	/**
	 * The message reports a null SignedData in the signed data.
	 */
	public static final  String COMMONCOMPONENT_RAA_SDN = "COMMONCOMPONENT_RAA_SDN";
	public static final  String COMMONCOMPONENT_RAA_SDN_MSG="Error en datos firmados, SignedData Nulo.";
	/**
	 * The message reports a signature format not suited to receiving an archive timestamp.
	 */
	public static final  String COMMONCOMPONENT_ATS_FNV = "COMMONCOMPONENT_ATS_FNV";
	public static final  String COMMONCOMPONENT_ATS_FNV_MSG="El formato de firma no es el adecuado para añadir un Sello de tiempo de Archivo.";
	/**
	 * RAA_VNC reports invalid signers. RAA_VNC2 treats a verification result with no signatures as
	 * an error, and RAA_VNC3 reports an incorrect verification.
	 */
	public static final  String COMMONCOMPONENT_RAA_VNC = "COMMONCOMPONENT_RAA_VNC";
	public static final  String COMMONCOMPONENT_RAA_VNC_MSG="Se han encontrado firmantes no validos.";
	public static final  String COMMONCOMPONENT_RAA_VNC2 = "COMMONCOMPONENT_RAA_VNC2";
	public static final  String COMMONCOMPONENT_RAA_VNC2_MSG="No se han encontrado firmas en el resultado de la verificación, se considera un error.";
	public static final  String COMMONCOMPONENT_RAA_VNC3 = "COMMONCOMPONENT_RAA_VNC3";
	public static final  String COMMONCOMPONENT_RAA_VNC3_MSG="La verificación no es correcta.";
	/**
	 * The message reports a failure retrieving the data after the requested stamp was generated,
	 * so the stamp step itself had already run.
	 */
	public static final  String COMMONCOMPONENT_AATS_ECSD = "COMMONCOMPONENT_AATS_ECSD";
	public static final  String COMMONCOMPONENT_AATS_ECSD_MSG="Error al recuperar los datos tras haber generado el sello solicitado";
	/**
	 * GFDB_EPR reports wrong parameters, and GFDB_EPX reports an error parsing the XML received as
	 * a parameter.
	 */
	public static final  String COMMONCOMPONENT_GFDB_EPR = "COMMONCOMPONENT_GFDB_EPR";
	public static final  String COMMONCOMPONENT_GFDB_EPR_MSG="Error en los parametros.";
	public static final  String COMMONCOMPONENT_GFDB_EPX = "COMMONCOMPONENT_GFDB_EPX";
	public static final  String COMMONCOMPONENT_GFDB_EPX_MSG="Error parseando el XML recibido como parametro.";
	/**
	 * CIP_TAG rejects generating a subtype that is not allowed, and CIP_TAV rejects verifying one.
	 */
	public static final  String COMMONCOMPONENT_CIP_TAG = "COMMONCOMPONENT_CIP_TAG";
	public static final  String COMMONCOMPONENT_CIP_TAG_MSG="Se ha solicitado generar un subtipo de firma no permitido.";
	public static final  String COMMONCOMPONENT_CIP_TAV = "COMMONCOMPONENT_CIP_TAV";
	public static final  String COMMONCOMPONENT_CIP_TAV_MSG="Se ha solicitado verificar un subtipo de firma no permitido.";
	/**
	 * The message reports an error encoding or decoding the data.
	 */
	public static final  String COMMONCOMPONENT_CSP_ENC = "COMMONCOMPONENT_CSP_ENC";
	public static final  String COMMONCOMPONENT_CSP_ENC_MSG="Se ha producido un error la realizar la codificación o decodificación de los datos.";
	/**
	 * CSP_ERROR reports a failure while checking signing parameters. CSP_IMPL and CVP_IMPL report
	 * failures in the implementation's check of signing and verification parameters.
	 */
	public static final  String COMMONCOMPONENT_CSP_ERROR = "COMMONCOMPONENT_CSP_ERROR";
	public static final  String COMMONCOMPONENT_CSP_ERROR_MSG="Se ha producido un error al realizar la comprobación de los parámetros de firma.";
	public static final  String COMMONCOMPONENT_CSP_IMPL = "COMMONCOMPONENT_CSP_IMPL";
	public static final  String COMMONCOMPONENT_CSP_IMPL_MSG="Se ha producido un error al realizar la comprobación de los parámetros de firma en la implementación.";
	public static final  String COMMONCOMPONENT_CVP_IMPL = "COMMONCOMPONENT_CVP_IMPL";
	public static final  String COMMONCOMPONENT_CVP_IMPL_MSG="Se ha producido un error al realizar la comprobación de los parámetros de verificación en la implementación.";
	/**
	 * The message reports an error in XMLDSigServer verification.
	 */
	public static final  String COMMONCOMPONENT_VXS_ERR = "COMMONCOMPONENT_VXS_ERR";
	public static final  String COMMONCOMPONENT_VXS_ERR_MSG="Se ha producido un error en la verificacion del XMLDSigServer.";
	/**
	 * The message needs SUB_TYPE filled in and reports that the signature's subtype is not high
	 * enough.
	 */
	public static final  String COMMONCOMPONENT_CATS_STI = "COMMONCOMPONENT_CATS_STI";
	public static final  String COMMONCOMPONENT_CATS_STI_MSG="El subtipo de la firma (<SUB_TYPE>) no es suficiente";
	/**
	 * The message states the rule that a XADES holding signatures of different types is not
	 * accepted.
	 */
	public static final  String COMMONCOMPONENT_CIP_XDT = "COMMONCOMPONENT_CIP_XDT";
	public static final  String COMMONCOMPONENT_CIP_XDT_MSG="Existen firmas de distinto tipo en el XADES proporcionado pero no lo admitimos";
	/**
	 * This is the only code without the COMMONCOMPONENT_ prefix, so selecting codes by that prefix
	 * would leave it out.
	 */
	public static final  String TIME_STAMP_INTERNAL_ERROR = "TIME_STAMP_INTERNAL_ERROR";
	public static final  String TIME_STAMP_INTERNAL_ERROR_MSG="Se produjo un error interno en el proceso";

	/**
	 * VTSP_PERR is a general error verifying a timestamp. VTSP_SND adds that the verification
	 * returned no timestamp.
	 */
	public static final String COMMONCOMPONENT_VTSP_PERR = "COMMONCOMPONENT_VTSP_PERR";
	public static final String COMMONCOMPONENT_VTSP_PERR_MSG = "Se ha producido un error en la verificación del sello de tiempo."; 

	public static final String COMMONCOMPONENT_VTSP_SND = "COMMONCOMPONENT_VTSP_SND";
	public static final String COMMONCOMPONENT_VTSP_SND_MSG = "Se ha producido un error en la verificación del sello de tiempo. No se ha devuelto el sello de tiempo por el proceso de verificación.";

	/**
	 * The message starts with "Warning:" and describes a successful outcome: adding a timestamp
	 * was requested, but the timestamp already present was verified instead. The concatenated
	 * literals keep a space before each + so the words stay apart.
	 */
	public static final String COMMONCOMPONENT_ATTS_SYEX = "COMMONCOMPONENT_ATTS_SYEX";
	public static final String COMMONCOMPONENT_ATTS_SYEX_MSG = "Warning: Se ha realizado la verificación del sello de tiempo correctamente. Se muestra como warning ya que la operación solicitada " +
	                                                            "ha sido añadir un sello de tiempo a una firma, y en lugar de añadir un nuevo sello, se ha realizado la verificación del sello ya presente en la firma.";
	
	/**
	 * The message states that the originally signed document cannot be returned for a detached
	 * signature. GFD_EP covers an internal error during the same request.
	 */
	public static final String COMMONCOMPONENT_GFD_EFD = "COMMONCOMPONENT_GFD_EFD";
	public static final String COMMONCOMPONENT_GFD_EFD_MSG = "Error. No se puede obtener el documento originalmente firmado, " +
														 "ya que se trata de una firma detached"; 
	
	public static final String COMMONCOMPONENT_GFD_EP = "COMMONCOMPONENT_GFD_EP";
	public static final String COMMONCOMPONENT_GFD_EP_MSG = "Error. Se ha producido un error interno en el proceso. "+
															 "No se ha podido obtener el documento originalmente firmado";
	
	/**
	 * The message reports that hash signing was requested but the specified hash algorithm could
	 * not be obtained.
	 */
	public static final String COMMONCOMPONENT_CSP_NVDA = "COMMONCOMPONENT_CSP_NVDA";
	public static final String COMMONCOMPONENT_CSP_NVDA_MSG = "Error. Se ha indicado que se desea realizar la firma por hash, " +
															  "pero no se ha podido obtener el algoritmo de hash especificado";
	
	public static final String COMMONCOMPONENT_CSP_INCD = "COMMONCOMPONENT_CSP_INCD"; 
	public static final String COMMONCOMPONENT_CSP_INCD_MSG="Error. Hay una incongruencia entre el parametro DataEncoded y Data, no son equivalentes.";

	/**
	 * The message states that the component's configuration forbids adding a timestamp to a
	 * signature. ATTS_PERR covers a failure once adding is allowed.
	 */
	public static final String COMMONCOMPONENT_ATTS_ANP = "COMMONCOMPONENT_ATTS_ANP"; 
	public static final String COMMONCOMPONENT_ATTS_ANP_MSG="Se ha solicitado añadir un sello de tiempo a una firma. " +
															 "Este comportamiento no esta permitido por la configuración establecida en el componente.";

	public static final String COMMONCOMPONENT_ATTS_PERR = "COMMONCOMPONENT_ATTS_PERR"; 
	public static final String COMMONCOMPONENT_ATTS_PERR_MSG="Se ha producido un error en el proceso de añadir un sello a la firma.";
	
	/**
	 * The message reports an error verifying an AdES-XL signature.
	 */
	public static final String COMMONCOMPONENT_AXLC_ERR = "COMMONCOMPONENT_AXLC_ERR"; 
	public static final String COMMONCOMPONENT_AXLC_ERR_MSG="Error al verificar una firma AdES-XL";
	
	/**
	 * The remaining COMMONCOMPONENT_CSPC messages all need REQ_SUB_TYPE filled in. BESCP rejects
	 * the subtype because a signature policy was given, and EPESSP rejects it because none was
	 * given.
	 */
	public static final String COMMONCOMPONENT_CSPC_BESCP = "COMMONCOMPONENT_CSPC_BESCP";
	public static final String COMMONCOMPONENT_CSPC_BESCP_MSG = "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con haber especificado politica de firma";
        
    /**
     * BESCT and EPESCT carry identical text rejecting a subtype because a timestamp was asked for,
     * so only the code and the filled-in subtype tell them apart.
     */
    public static final String COMMONCOMPONENT_CSPC_BESCT = "COMMONCOMPONENT_CSPC_BESCT";
    public static final String COMMONCOMPONENT_CSPC_BESCT_MSG = "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con haber especificado que se quiere incluir TimeStamp";
        
    public static final String COMMONCOMPONENT_CSPC_EPESSP = "COMMONCOMPONENT_CSPC_EPESSP";
    public static final String COMMONCOMPONENT_CSPC_EPESSP_MSG = "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con no haber especificado politica de firma";
        
    public static final String COMMONCOMPONENT_CSPC_EPESCT = "COMMONCOMPONENT_CSPC_EPESCT";
    public static final String COMMONCOMPONENT_CSPC_EPESCT_MSG = "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con haber especificado que se quiere incluir TimeStamp";
        
    /**
     * TST and L2ST carry identical text rejecting a subtype because no timestamp was asked for,
     * the reverse of BESCT and EPESCT.
     */
    public static final String COMMONCOMPONENT_CSPC_TST = "COMMONCOMPONENT_CSPC_TST";
    public static final String COMMONCOMPONENT_CSPC_TST_MSG = "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con no haber especificado que se quiere incluir TimeStamp";
        
    public static final String COMMONCOMPONENT_CSPC_L2ST = "COMMONCOMPONENT_CSPC_L2ST";
    public static final String COMMONCOMPONENT_CSPC_L2ST_MSG = "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con no haber especificado que se quiere incluir TimeStamp";
        
    /**
     * L2SF rejects the subtype because full-chain verification was not asked for, and L2IF because
     * including all certificates in the signature was not asked for.
     */
    public static final String COMMONCOMPONENT_CSPC_L2SF = "COMMONCOMPONENT_CSPC_L2SF";
    public static final String COMMONCOMPONENT_CSPC_L2SF_MSG = "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con no haber especificado que se quiere verificar la cadena completa de certificados";
    
    public static final String COMMONCOMPONENT_CSPC_L2IF= "COMMONCOMPONENT_CSPC_L2IF";
    public static final String COMMONCOMPONENT_CSPC_L2IF_MSG = "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con no haber especificado que se quieren incluir todos los certificados en la firma";
}
