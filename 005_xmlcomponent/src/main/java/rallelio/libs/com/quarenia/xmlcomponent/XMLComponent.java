package rallelio.libs.com.quarenia.xmlcomponent;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;

import rallelio.libs.com.quarenia.commoncomponent.CommonComponent;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultFinalDocumentInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultRestampingAdESInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultSignatureWithTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.commoncomponent.util.UtilLogs;
import rallelio.libs.com.quarenia.commoncomponent.util.extraparamshandler.ExtraParamsHandlerIface;
import rallelio.libs.com.quarenia.commoncomponent.util.extraparamshandler.ExtraParamsHandlersManager;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.LogConstants;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.signature.SignatureTypeGetter;
import rallelio.libs.com.quarenia.xmlcomponent.byblock.XMLByBlockServer;
import rallelio.libs.com.quarenia.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.quarenia.xmlcomponent.iface.XMLCheckParamsIface;
import rallelio.libs.com.quarenia.xmlcomponent.iface.factory.XMLCheckParamsFactory;
import rallelio.libs.com.quarenia.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.quarenia.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.quarenia.xmlcomponent.util.XMLUtilProperties;
import rallelio.libs.com.quarenia.xmlcomponent.xades.XAdESServer;
import rallelio.libs.com.quarenia.xmlcomponent.xades.XAdESServerVerifier;
import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.XMLDSigServer;
import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.XMLDSigServerVerifier;

/**
 * Front end for XMLDSig and XAdES signing and verification. All configuration (property file path,
 * allowed-format flags, check-params implementation, last instance) is held in static fields, so
 * each construction replaces it for every existing XMLComponent.
 */
public class XMLComponent extends CommonComponent {
    private static String propertyFile;
    private static Log log;
    private static XMLCheckParamsIface checkParamsImpl;
    private static boolean xmlDSigTAllowed;
    private static boolean xadesEPESAllowed;
    private static boolean xadesCAllowed;
    private static boolean xadesTAllowed;
    private static boolean xadesXAllowed;
    private static boolean xadesXLAllowed;
    private static boolean xadesAAllowed;
    private static XMLComponent instance = null;

    static {
        log = UtilLogs.getLog(XMLComponent.class);
    }

    private XMLDSigServer xmlDSigServer;
    private XMLDSigServerVerifier xmlDSigServerVerifier;
    private XAdESServer xadesServer;
    private XAdESServerVerifier xadesServerVerifier;
    private XMLByBlockServer xmlByBlockServer;

    /**
     * Order matters: the property file path is stored first, then the common and check-params
     * implementations and the allowed flags are loaded, and only then are the servers built with
     * this component, so their constructors can already read the static configuration.
     */
    public XMLComponent(String propertyFile) {
        // Stored before the loaders run, so anything that calls getPropertyFile() during
        // construction sees this path and not the previous one.
        XMLComponent.propertyFile = propertyFile;
        loadInternalComponentImplementations();
        initAllowedFlags();
        xmlDSigServer = new XMLDSigServer(this);
        xmlDSigServerVerifier = new XMLDSigServerVerifier(this);
        xadesServer = new XAdESServer(this);
        xadesServerVerifier = new XAdESServerVerifier(this);
        xmlByBlockServer = new XMLByBlockServer(this);
        // Published last, so getInstance() keeps returning the previous component (or null) until
        // construction has finished.
        instance = this;
    }

    /**
     * Same sequence as the other constructor, plus registering an extra-params handler.
     */
    public XMLComponent(String propertyFile, ExtraParamsHandlerIface extraParamsHandlerInstance) {
        XMLComponent.propertyFile = propertyFile;
        loadInternalComponentImplementations();
        initAllowedFlags();
        xmlDSigServer = new XMLDSigServer(this);
        xmlDSigServerVerifier = new XMLDSigServerVerifier(this);
        xadesServer = new XAdESServer(this);
        xadesServerVerifier = new XAdESServerVerifier(this);
        xmlByBlockServer = new XMLByBlockServer(this);
        // The handler is registered only after the servers are created, so it is not yet set while
        // their constructors run.
        ExtraParamsHandlersManager.setExtraParamsHandler(extraParamsHandlerInstance);
        instance = this;
    }

    /**
     * Reads each allowed-format flag with false passed as the default for its key. Any exception
     * is traced and goes no further: flags read before the failure keep their new values, and the
     * rest keep their previous ones, which is false on first construction.
     */
    private static void initAllowedFlags() {
        try {
            xmlDSigTAllowed = XMLUtilProperties.getPropertyAsBoolean(XMLUtilProperties.getXMLComponentProperties(),
                    "rallelio.libs.com.quarenia.xmlcomponent.xmldsig.XMLDSig_T", false);
            xadesEPESAllowed = XMLUtilProperties.getPropertyAsBoolean(XMLUtilProperties.getXMLComponentProperties(),
                    "rallelio.libs.com.quarenia.xmlcomponent.xades.XAdES_EPES", false);
            xadesCAllowed = XMLUtilProperties.getPropertyAsBoolean(XMLUtilProperties.getXMLComponentProperties(),
                    "rallelio.libs.com.quarenia.xmlcomponent.xades.XAdES_C", false);
            xadesTAllowed = XMLUtilProperties.getPropertyAsBoolean(XMLUtilProperties.getXMLComponentProperties(),
                    "rallelio.libs.com.quarenia.xmlcomponent.xades.XAdES_T", false);
            // This key is spelled XADES_X, unlike the mixed-case XAdES_* keys, and the property
            // file must use exactly this spelling.
            xadesXAllowed = XMLUtilProperties.getPropertyAsBoolean(XMLUtilProperties.getXMLComponentProperties(),
                    "rallelio.libs.com.quarenia.xmlcomponent.xades.XADES_X", false);
            xadesXLAllowed = XMLUtilProperties.getPropertyAsBoolean(XMLUtilProperties.getXMLComponentProperties(),
                    "rallelio.libs.com.quarenia.xmlcomponent.xades.XAdES_XL", false);
            xadesAAllowed = XMLUtilProperties.getPropertyAsBoolean(XMLUtilProperties.getXMLComponentProperties(),
                    "rallelio.libs.com.quarenia.xmlcomponent.xades.XAdES_A", false);

        } catch (Exception e) {
            log.writeTrace(10, "Error al leer los formatos permitidos del fichero de propiedades: "
                    + LogConstants.LS + "\t" + TBSException.getStackTrace(e));
        }
    }

    /**
     * Inicializa el CheckParamsImpl proporcionado por el usuario.
     */
    private static void initCheckParams() {
        try {
            checkParamsImpl = XMLCheckParamsFactory.createCheckParamsImpl();
        } catch (Exception e) {
            log.writeTrace(10, "Error instanciando el CheckParamsIface definido por el usuario: "
                    + LogConstants.LS + "\t" + TBSException.getStackTrace(e));
        }
    }

    /**
     * Carga las implementaciones internas desde cada una de las clases encargadas de estos menesteres.
     */
    protected void loadInternalComponentImplementations() {

        // This runs from the constructors, so an overriding subclass version executes before the
        // subclass's own field initializers. Each step has its own try block, so a failure loading
        // the common implementations does not stop the check-params implementation from being
        // created.
        try {
            loadCommonComponentImplementations(XMLUtilProperties.getXMLComponentProperties());
        } catch (Exception e) {
            log.writeTrace(10, "Error al cargar las implementaciones comunes. Se ha producido el error: "
                    + e.getMessage() + ". Excepción: " + LogConstants.LS + "\t" + TBSException.getStackTrace(e));
        }
        // On failure only a trace is written, and checkParamsImpl keeps its previous value, which
        // is null if it was never set.
        try {
            checkParamsImpl = XMLCheckParamsFactory.createCheckParamsImpl();
        } catch (Exception e) {
            log.writeTrace(10, "Error instanciando el CheckParamsIface definido por el usuario: "
                    + LogConstants.LS + "\t" + TBSException.getStackTrace(e));
        }
    }

    /**
     * Returns the path passed to the most recently started constructor, or null if none has run.
     */
    public static String getPropertyFile() {
        return propertyFile;
    }

    public static XMLCheckParamsIface getCheckParamsImpl() {
        return checkParamsImpl;
    }

    /**
     * These flags are static and reflect the properties read by the most recent construction.
     */
    public static boolean isXMLDSigTAllowed() {
        return xmlDSigTAllowed;
    }

    public static boolean isXAdESEPESAllowed() {
        return xadesEPESAllowed;
    }

    public static boolean isXAdESCAllowed() {
        return xadesCAllowed;
    }

    public static boolean isXAdESTAllowed() {
        return xadesTAllowed;
    }

    public static boolean isXAdESXAllowed() {
        return xadesXAllowed;
    }

    public static boolean isXAdESXLAllowed() {
        return xadesXLAllowed;
    }

    public static boolean isXAdESAAllowed() {
        return xadesAAllowed;
    }

    /**
     * Funcion que lleva a cabo el proceso de firma segun el estandar XmlDSig.
     * 
     * @param params
     * @param addCMSInSignature
     * @return Un ResultSignInfo con el documento firmado.
     */
    public ResultSignInfo signXMLDSig(ParamsSignXMLInfo params, boolean addCMSInSignature) {
        // Equivalent to the four-argument overload with both optional streams set to null.
        return xmlDSigServer.sign(params, null, null, addCMSInSignature);
    }

    /**
     * Funcion que lleva a cabo el proceso de firma segun el estandar XmlDSig.
     * 
     * @param params Información de firma.
     * @param optCryptogPathTemplateStream El OPTIONAL_CRYPTOGRAPHIC_INFO_PATH_TEMPLATE utilizado al firmar con certificados Avanzados.
     * @param optInfoAddParamsStream El OPTIONAL_INFO_ADDITIONAL_PARAMS utilizado al firmar con certificados Avanzados.
     * @param addCMSInSignature establece si se añade al resultado de la firma el CMS. El valor de este parámetro sólo tiene sentido en caso de que la firma se lleve a cabo con un certificado sin propiedades avanzadas.
     * @return Un ResultSignInfo con el documento firmado.
     */
    public ResultSignInfo signXMLDSig(ParamsSignXMLInfo params, InputStream optCryptogPathTemplateStream, InputStream optInfoAddParamsStream,
            boolean addCMSInSignature) {
        return xmlDSigServer.sign(params, optCryptogPathTemplateStream, optInfoAddParamsStream, addCMSInSignature);
    }

    /**
     * Funcion que lleva a cabo el proceso de check sobre un firmado en base al estandar XmlDSig.
     * 
     * @param xmlDsigSignature
     * @param idSignedData Id del objeto a comprobar.
     * @param rootCAFileStream Stream te la AC raiz para la validación del firmado (obligatorio para firmados con propiedades avanzadas).
     * @param userCAFileStream Stream de la AC de usuario para la validación del firmado (obligatorio para firmados con propiedades avanzadas).
     * @param xmlDsigSignatureType Tipo de la firma XmlDSig.
     * @return Un ResultInfo con el resultado de la operación.
     */
    public ResultInfo checkXMLDSigSignedData(byte[] xmlDsigSignature, String idSignedData, InputStream rootCAFileStream,
            InputStream userCAFileStream, String xmlDsigSignatureType) {
        return xmlDSigServer.checkSignedData(xmlDsigSignature, idSignedData, rootCAFileStream, userCAFileStream, xmlDsigSignatureType);
    }

    /**
     * Genera el documento final a partir de la firma.
     * 
     * @param xmlDsigSignature La firma XmlDSig.
     * @param optCryptogPathTemplateStream El OPTIONAL_CRYPTOGRAPHIC_INFO_PATH_TEMPLATE utilizado al firmar con certificados Avanzados.
     * @param dataType (Sólo obligatorio si el documento firmado es totalmente distinto al original (en CMS por ejemplo un CIDR (documento reclasificado) o un TBS (resumen del contenido)).
     * @return un ResultFinalDocumentInfo con el documento final.
     */
    public ResultFinalDocumentInfo getXMLDSigFinalDocument(byte[] xmlDsigSignature, InputStream optCryptogPathTemplateStream, long dataType) {
        return xmlDSigServer.getXMLDSigFinalDocument(xmlDsigSignature, optCryptogPathTemplateStream, dataType);
    }

    /**
     * Fija el prefijo para los campos de firma de documentos XML con la firma XMLDSig.
     * 
     * @param prefix El prefijo definido por el usuario.
     */
    public void setXMLDSigSignaturePrefix(String prefix) {
        xmlDSigServer.setXMLSignaturePrefix(prefix);
    }

    /**
     * Fija el prefijo para los campos de firma de documentos XML con la firma XMLDSig.
     * 
     * @param prefix El prefijo definido por el usuario.
     */
    public void setXMLDSigSignaturePrefix(byte[] prefix) {
        xmlDSigServer.setXMLSignaturePrefix(prefix);
    }

    /**
     * Fija el prefijo para los campos de firma de documentos XML con la firma XMLDSig.
     * 
     * @param prefix El prefijo definido por el usuario.
     */
    public void setXMLDSigSignaturePrefix(Document prefix) {
        xmlDSigServer.setXMLSignaturePrefix(prefix);
    }

    /**
     * Función que lleva a cabo el proceso de verificar de un firmado en base al estándar XmlDSig.
     * 
     * @param params
     * @param addCMSInSignature Caso de que se quiera Incluir el CMS en la respuesta de verificar la firma (en caso afirmativo se pondrá en ParamVerify.outputData).
     * @return Un objeto con la información resultado de la verificación.
     * @throws Throwable
     */
    public ResultVerifyInfoSet verifyXMLDSig(ParamsVerifyInfo params, boolean addCMSInSignature) throws Throwable {
        return xmlDSigServerVerifier.verifyXMLDSig(params, addCMSInSignature);
    }

    /**
     * Añade al XAdES un nuevo sello de tiempo de archivo.
     */
    public ResultRestampingAdESInfo addXAdESArchiveTimeStamp(byte[] XADESSignature, long format) {
        return xadesServer.addArchiveTimeStamp(XADESSignature, format);
    }

    /**
     * Función que lleva a cabo el proceso de firma cumpliendo el formato AdES.
     * 
     * @param params
     * @param addCMSInSignature Indica qué se ha indicado en el parámetro del CMS de salida: (true o false)
     * @return
     */
    public ResultSignInfo signXAdES(ParamsSignXAdESInfo params, boolean addCMSInSignature) {
        // Equivalent to the four-argument overload with both optional streams set to null.
        return xadesServer.sign(params, null, null, addCMSInSignature);
    }

    public ResultSignInfo signXAdES(ParamsSignXAdESInfo params, InputStream optCryptogPathTemplateStream,
            InputStream optInfoAddParamsStream, boolean addCMSInSignature) {
        return xadesServer.sign(params, optCryptogPathTemplateStream, optInfoAddParamsStream, addCMSInSignature);
    }

    /**
     * Función que lleva a cabo la verificación de firmas AdES.
     * 
     * @param params
     * @param addCMSInSignature Indica si se añade o no la firma en el resultado de la validación de la firma.
     * @return
     * @throws Throwable
     */
    public ResultVerifyInfoSet verifyXAdES(ParamsVerifyInfo params, boolean addCMSInSignature) throws Throwable {
        return xadesServerVerifier.verifyXAdES(params, addCMSInSignature);
    }

    /**
     * Función que lleva a cabo el proceso de verficación del tipo que sea la firma (AdES o XmlDSig).
     * 
     * @param params
     * @param addCMSInSignature (Caso de que se quiera Incluir el CMS en la respuesta de verificar la firma (en caso afirmativo se pondrá en ParamVerify.outputData).)
     * @return Un objeto con la información resultado de la verificación.
     * @throws Throwable
     */
    public ResultVerifyInfoSet verifySign(ParamsVerifyInfo params, boolean addCMSInSignature) throws Throwable {
        // Si el dataType es automático (0) hay que identificarlo en función de los datos de firma.
        if (params.getDataType().longValue() == 0L) {
            // A data type of 0 requests autodetection. getDataType() must not be null here.
            // Detection writes the detected type back into params, so the caller's object is
            // changed.
            String signatureString;
            try {
                // The bytes are decoded with the charset that XMLUtil.getEncoding chooses for
                // them, given "UTF-8", before the text is classified.
                signatureString = new String(params.getDataInDEREncoding(), XMLUtil.getEncoding(params.getDataInDEREncoding(), "UTF-8"));
            } catch (UnsupportedEncodingException e1) {

                // A decoding failure is reported through the returned ResultVerifyInfoSet with
                // code XMLCOMPONENT_CSP_ENC instead of being thrown.
                log.writeTrace(10, "Se ha producido un error la realizar la codificación o decodificación de los datos.");
                ResultVerifyInfoSet result = new ResultVerifyInfoSet();
                result.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_CSP_ENC",
                        "Se ha producido un error la realizar la codificación o decodificación de los datos."));
                return result;
            }
            // Compared below against "XMLDSIG", "XADES" and "FAILED". Any other value is reported
            // as an unsupported format and includes the type name.
            String signType = SignatureTypeGetter.getTypeByData(signatureString);

            if (signType.equals("XMLDSIG")) {
                params.setDataType(new Long(Constants.XMLDSIG_FORMAT));
            } else {
                if (signType.equals("XADES")) {
                    // The XAdES type is taken from the signature text. It is only verified if it
                    // comes out as 5 or 10; any other value falls through to the default branch
                    // below.
                    params.setDataType(new Long(XMLUtil.getXadesFormatType(signatureString)));
                } else {
                    // "FAILED" gets its own code, XMLCOMPONENT_VSGS_NSUP2, so that a failed
                    // detection can be told apart from a detected but unsupported format.
                    if (signType.equals("FAILED")) {

                        log.writeTrace(10, "No se ha podido autodetectar el formato de firma.");
                        ResultVerifyInfoSet result = new ResultVerifyInfoSet();
                        result.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_VSGS_NSUP2",
                                "NO se ha podido autodetectar el formato de firma."));
                        return result;
                    } else {

                        log.writeTrace(10, "Formato de firma no soportado: " + signType);
                        ResultVerifyInfoSet result = new ResultVerifyInfoSet();
                        result.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_VSGS_NSUP", "Formato de firma no soportado: "
                                + signType));
                        return result;
                    }
                }
            }
        }

        // 2: XmlDSig; 5 y 10: tipos XAdES
        switch (params.getDataType().intValue()) {
        // Explicit and autodetected types are routed the same way: 2 goes to the XMLDSig verifier,
        // and 5 and 10 go to the XAdES verifier.
        case 2:
            return xmlDSigServerVerifier.verifyXMLDSig(params, addCMSInSignature);
        case 5:
        case 10:
            return xadesServerVerifier.verifyXAdES(params, addCMSInSignature);

        // Every other data type, including an autodetected XAdES type other than 5 or 10, returns
        // XMLCOMPONENT_VSGS_NSUP without calling any verifier.
        default:

            log.writeTrace(10, "Formato de firma no soportado");
            ResultVerifyInfoSet result = new ResultVerifyInfoSet();
            result.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_VSGS_NSUP", "Formato de firma no soportado"));
            return result;
        }
    }

    /**
     * Función que lleva a cabo la creación del nuevo CMS para Componente con TimeStamp
     */
    public ResultSignatureWithTimeStampInfo addTimeStampToSignature(ParamsGenerateTimeStampInfo params) {

        return xmlDSigServerVerifier.addTimeStampToSignature(params);
    }

    /**
     * Firma de documentos por bloques. ( Consultar método sign de : rallelio.libs.com.quarenia.xmlcomponent.byblock.XMLByBlockServer )
     * 
     * @param signParam
     * @param inFile
     * @param outFile
     * @param signatureResult
     * @throws Throwable
     */
    public void signByBlock(ParamsSignInfo signParam, File inFile, File outFile, byte[] signatureResult, boolean addCMSInSignature) throws Throwable {

        xmlByBlockServer.sign(signParam, inFile, outFile, signatureResult, addCMSInSignature);
    }

    /**
     * Verificación de firmas de documentos por bloques. ( Consultar método verify de : rallelio.libs.com.quarenia.xmlcomponent.byblock.XMLByBlockServer )
     * 
     * @param params
     * @param tempSignFile
     * @return
     * @throws Throwable
     */
    public ResultVerifyInfoSet verifyByBlock(ParamsVerifyInfo params, String tempSignFile) throws Throwable {
        return xmlByBlockServer.verify(params, tempSignFile);
    }

    private boolean autogeneratedSignType = false;

    public void setAutogeneratedSignType(boolean autogeneratedSignType) {
        this.autogeneratedSignType = autogeneratedSignType;
    }

    public boolean isAutogeneratedSignType() {
        return autogeneratedSignType;
    }

    /**
     * Returns the most recently constructed component, or null before the first constructor has
     * finished.
     */
    public static XMLComponent getInstance() {
        return instance;
    }

}// Fin de clase XMLComponent
