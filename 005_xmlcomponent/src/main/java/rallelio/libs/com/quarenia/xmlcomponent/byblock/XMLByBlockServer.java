package rallelio.libs.com.quarenia.xmlcomponent.byblock;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.Reference;

import org.w3c.dom.Document;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.SignCertsIntermediateInformation;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;
import rallelio.libs.com.quarenia.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.XMLDSigServer;
import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.XMLDSigServerVerifier;

/**
 * Firma y verificacion de documentos por bloques: firma XMLDSig detached cuya unica Reference es
 * la URI del fichero de datos. El resumen se calcula leyendo el fichero como flujo, sin cargarlo
 * en memoria.
 */
public class XMLByBlockServer {

    /** Las URI con esquema (file:) se leen como flujo del fichero; las del propio documento, con el resolvedor por defecto. */
    private static final URIDereferencer FILE_DEREFERENCER = XMLUtil.getDereferencer(uri -> new FileInputStream(new File(new URI(uri))));

    public XMLByBlockServer(XMLComponent component) {
    }

    /**
     * Escribe en outFile la firma detached de inFile con el certificado de params, el canonicalizador
     * de las propiedades y el prefijo por defecto. El resultado es outFile: signatureResult no se
     * usa. Un error de los parametros o de los certificados se lanza como excepcion con su codigo.
     */
    public void sign(ParamsSignInfo params, File inFile, File outFile, byte[] signatureResult, boolean addCMSInSignature) throws Exception {
        ResultSignInfo result = new ResultSignInfo();
        ResultInfo check = XMLUtil.checkSignParams(params, null, null);
        SignCertsIntermediateInformation signer = null;
        if (check.getError())
            result.setResultInfo(check);
        else
            signer = XMLDSigServer.getSigner(params, result);
        if (signer == null)
            throw new Exception(result.getResultInfo().getSubCode() + ": " + result.getResultInfo().getMessage());
        Document doc = XMLUtil.newDocument();
        List<Reference> refs = new ArrayList<Reference>();
        refs.add(XMLUtil.FAC.newReference(inFile.toURI().toString(), XMLUtil.FAC.newDigestMethod(XMLDSigServer.digestUri(params.getDigestAlgorithm()), null)));
        XMLDSigServer.signReferences(params, signer, doc, "Signature-" + UUID.randomUUID(), refs, null, Constants.XMLDSIG_DEFAULT_PREFIX, FILE_DEREFERENCER);
        Files.write(outFile.toPath(), XMLUtil.serialize(doc));
    }

    /**
     * Verifica la firma del fichero tempSignFile como XMLDSigServerVerifier.verifyXMLDSig, leyendo
     * como flujo los ficheros de datos de sus Reference.
     */
    public ResultVerifyInfoSet verify(ParamsVerifyInfo params, String tempSignFile) throws Throwable {
        return XMLDSigServerVerifier.verify(params, Files.readAllBytes(new File(tempSignFile).toPath()), FILE_DEREFERENCER, null);
    }
}
