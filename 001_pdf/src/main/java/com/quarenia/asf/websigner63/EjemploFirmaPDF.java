package com.quarenia.asf.websigner63;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.quarenia.asf.websigner63.bl.core.WebSignerCore;
import com.quarenia.asf.websigner63.bl.sign.pdf.PDFSigner;
import com.quarenia.asf.websigner63.bl.util.bean.WSPDFSignInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSPDFVerifyInfo;
import com.quarenia.asf.websigner63.bl.util.wskeystore.info.ResultVerifyLevelInfo;

/**
 * Ejemplo de la parte del anfitrion: firma un PDF con la clave del almacen que indican las
 * propiedades com.quarenia.asf.websigner63.keystore.path / .password (/ .type, PKCS12 por
 * defecto) y verifica el resultado.
 * <p>
 * Uso: EjemploFirmaPDF salida.pdf [entrada.pdf] [PADES]. Sin entrada se firma un PDF de una pagina;
 * la entrada se firma en una revision nueva (inner), asi sus firmas anteriores siguen valiendo.
 * Sale con 0 si la verificacion da 0.
 */
public class EjemploFirmaPDF {

	public static void main(String[] args) throws Throwable {
		if (args.length < 1) {
			System.err.println("Uso: EjemploFirmaPDF salida.pdf [entrada.pdf] [PADES]");
			System.exit(2);
		}
		byte[] pdf;
		if (args.length > 1) {
			pdf = Files.readAllBytes(new File(args[1]).toPath());
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Document doc = new Document();
			PdfWriter.getInstance(doc, out);
			doc.open();
			doc.add(new Paragraph("Documento de prueba para firmar"));
			doc.close();
			pdf = out.toByteArray();
		}
		WSPDFSignInfo info = new WSPDFSignInfo();
		info.setDataBytes(pdf);
		info.setAlgoritmo("SHA256");
		info.setTipo(args.length > 2 && args[2].equalsIgnoreCase("PADES") ? WebSignerCore.MT_PADES : 1);
		info.setInner(args.length > 1);
		byte[] signed = new PDFSigner().sign_dataPDF(info, pdf, null);
		Files.write(new File(args[0]).toPath(), signed);

		WSPDFVerifyInfo v = new WSPDFVerifyInfo();
		v.setData(signed);
		v.setDataBytes(signed);
		Vector r = new PDFSigner().verifyDataPDF(v);
		ResultVerifyLevelInfo res = (ResultVerifyLevelInfo) ((Vector) r.get(0)).get(0);
		System.out.println("Firmado " + args[0] + " (" + signed.length + " bytes); verificacion: "
				+ res.getVerifyResult() + (res.getError().equals("") ? "" : " " + res.getError()));
		System.exit(res.getVerifyResult().intValue() == 0 ? 0 : 1);
	}
}
