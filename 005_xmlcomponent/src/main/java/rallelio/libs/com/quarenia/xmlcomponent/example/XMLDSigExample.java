package rallelio.libs.com.quarenia.xmlcomponent.example;

import java.nio.file.Files;
import java.nio.file.Paths;

import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;
import rallelio.libs.com.quarenia.xmlcomponent.sa.signature.ParamsSignXMLInfo;

/**
 * Ejemplo de uso: firma XMLDSig enveloped de un fichero XML y verificacion de la firma.
 * <p>
 * Uso: XMLDSigExample &lt;fichero de propiedades (recurso del class path)&gt; &lt;alias del certificado&gt;
 * &lt;XML de entrada&gt; &lt;XML firmado de salida&gt;
 * <p>
 * El fichero de propiedades nombra los motores del llamante (CertInfoEngine.class,
 * CertSearchEngineDAO.class...) y lo que estos necesiten, p. ej. su almacen de claves.
 */
public class XMLDSigExample {

    public static void main(String[] args) throws Throwable {
        XMLComponent component = new XMLComponent(args[0]);

        ParamsSignXMLInfo sign = new ParamsSignXMLInfo();
        sign.setSignatureCertificates(new String[] { args[1] });
        sign.setSignatureFormat(Constants.ATACHEDENVELOPED);
        sign.setDataInDEREncoding(Files.readAllBytes(Paths.get(args[2])));
        ResultSignInfo signed = component.signXMLDSig(sign, false);
        System.out.println("Firma: " + signed.getResultInfo());
        if (signed.getResultInfo().getError())
            System.exit(1);
        Files.write(Paths.get(args[3]), signed.getSignature());

        ParamsVerifyInfo verify = new ParamsVerifyInfo();
        verify.setDataInDEREncoding(Files.readAllBytes(Paths.get(args[3])));
        verify.setDataType(Long.valueOf(Constants.XMLDSIG_FORMAT));
        ResultVerifyInfoSet verified = component.verifySign(verify, false);
        System.out.println("Verificacion: " + verified.getResultInfo());
        if (verified.getResultInfo().getError())
            System.exit(1);
        for (Object o : verified.getArrayList()) {
            ResultVerifyInfo info = (ResultVerifyInfo) o;
            System.out.println("  resultado " + info.getVerifyResult() + " (0 = correcta), firmante " + info.getSubject());
        }
    }
}
