package com.quarenia.asf.websigner63.bl.sign.pdf;

import com.quarenia.asf.websigner63.bl.core.WebSignerCore;
import com.quarenia.asf.websigner63.bl.util.Util;
import com.quarenia.asf.websigner63.bl.util.UtilLogs;
import com.quarenia.asf.websigner63.bl.util.bean.WSBinaryLocationInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSBinaryPolicyInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSCADESSignInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSCADESVerifyInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSCommitmentInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSContentHintsInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSPDFSignInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSPDFVerifyInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSPKCS7SignInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSPKCS7VerifyInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSVerifyInfo;
import com.quarenia.asf.websigner63.bl.util.iface.sign.pdf.PDFSignerIface;
import com.quarenia.asf.websigner63.bl.util.integration.StructureCertificates;
import com.quarenia.asf.websigner63.bl.util.sign.pdf.SignatureAppearance;
import com.quarenia.asf.websigner63.bl.util.wskeystore.info.ResultVerifyLevelInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.stream.ByteArrayOutputStream;
import rallelio.libs.com.quarenia.tbsutil.stream.FileOutputStream;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;

public class PDFSigner implements PDFSignerIface {
	
	private static Log log = UtilLogs.getLog(PDFSigner.class);
	
	/** Tamańo por defecto del espacio a reservar para el pkcs7 a incrustar */
	final private static int defaultPkcs7Size = 12000;//Se le mete un tamańo max por defecto  
	
	/** Fachada del n&uacute;cleo de WebSigner */
	private WebSignerCore core = WebSignerCore.getInstance();
	
	/**
	 * <i><b>Funcionalidad</b></i><br>
	 * Permite la verificaci&oacute;n de las firmas de un fichero PDF.
	 *
	 * <i><b>Argumentos</b></i><br>
	 * WSPDFVerifyInfo - con todos los datos necesarios para la verificaci&oacute;n
	 * 
	 * <i><b>Valores</b></i><br>
	 * <b>Vector</b> de Vector. La primera posici&oacute;n es un resumen de la validaci&oacute;n
	 * de todas las firmas; el resto contiene el resultado de cada firma.
	 * 
	 * <i><b>Excepciones</b></i><br> Throwable  
	 * 
	 */
	public Vector verifyDataPDF(WSPDFVerifyInfo verifyInfo) throws Throwable{
		log.writeTrace(20, "Entrando en verifyDataPDF"); 
		log.writeTrace(30, "PolicyIDEnVerifyDATAPDF: "+verifyInfo.getPolicyIdentifier());
		Vector signatures = verifyPdfSignatures(verifyInfo);
		
		log.writeTrace(20, "Entrando en verifyDataPDF"); 
		return signatures;
	}
	
	/**
	 * <i><b>Funcionalidad</b></i><br>
	 * Firma el fichero PDF
	 * 
	 * <i><b>Argumentos</b></i><br>
	 * WSPDFSignInfo		Fichero PDF a firmar
	 * Object				Firma anterior (Solo aplicable a la firma por el servidor)
	 * SignatureAppearance	Apariencia de la firma
	 * 
	 * <i><b>Valores</b></i><br>
	 * <b>byte[]</b> PDF firmado
	 * 
	 * <i><b>Excepciones</b></i><br> Throwable  
	 * 
	 */
	public byte[] sign_dataPDF(WSPDFSignInfo signDataClientInfo, Object signDataServer, SignatureAppearance signatureAppearance) throws Throwable{
		log.writeTrace(20, "Entrando en sign_dataPDF"); 
		
		StructureCertificates structureCert = core.getStructureCertificates(signDataClientInfo);
		
		//Verifica los usos
		Util.verificaUsoCert(structureCert);
		ArrayList certChain = core.getCertChain(structureCert, signDataClientInfo.getAttachedCertPathLength(), signDataClientInfo);

		byte[] pdfBytes = null;
		// When given, the server value must be a byte[]. It is passed on as the PDF data, which is
		// only used when the sign info is inner.
		if(signDataServer != null){
			pdfBytes = (byte[])signDataServer;
		}
		byte[] result = sign_dataPDF(signDataClientInfo, null, pdfBytes, signatureAppearance, structureCert, certChain);

		log.writeTrace(20, "Saliendo de sign_dataPDF"); 
		return result;
	}
	
	/**
	 * <i><b>Funcionalidad</b></i><br>
	 * Firma el fichero PDF
	 * 
	 * <i><b>Argumentos</b></i><br>
	 * WSPDFSignInfo		Fichero PDF a firmar
	 * Object				Firma anterior (Solo aplicable a la firma por el servidor)
	 * byte[]				Datos del PDF cuando no es una firma nueva
	 * SignatureAppearance	Apariencia de la firma
	 * StructureCertificates	Certificado que revuelve el servidor (Se usa para firmar)
	 * ArrayList			Cadena de certificados
	 * 
	 * <i><b>Valores</b></i><br>
	 * <b>byte[]</b> PDF firmado, o null si no hay certificado o la firma es por hash
	 * 
	 * <i><b>Excepciones</b></i><br> Exception  
	 * 
	 */
	public byte[] sign_dataPDF(WSPDFSignInfo webSignerInfo, Object resultSign_dataServer, byte[] dataBytes, SignatureAppearance signatureAppear, StructureCertificates structureCert, ArrayList certChain) throws Exception{
		
		log.writeTrace(20, "Entrando en sign");
		try{
			String signerName = null;
			
			if(structureCert == null) {

				log.writeTrace(10, "No se ha pasado un certificado para firmar");
				return null;

			}
	
			//Se comprueba si el tama&ntilde;o pasado es mayor que 0
			if(webSignerInfo.getInternalPKCS7Size()!= null && webSignerInfo.getInternalPKCS7Size().intValue()<=0){
				log.writeTrace(10, "No se puede firmar el pdf. El espacio reservado para la firma ha de ser mayor que 0");
				throw new Exception("No se puede firmar el pdf. El espacio reservado para la firma ha de ser mayor que 0");
			}
			
			byte[] signedPdf = null;
			PdfReader reader = null;
			OutputStream fout = null;
	
			// Se consigue los datos que constituyen el fichero PDF
			byte[] pdfBytes;
			if(webSignerInfo.isInner()){
				log.writeTrace(30, "No es una firma nueva");
				pdfBytes = dataBytes;
			}else{
				log.writeTrace(30, "Es una firma nueva");
				pdfBytes = webSignerInfo.getDataBytes();
			}
			
			Calendar cal = Calendar.getInstance();

			/*
			 * Si la firma es por hash se abre el fichero referenciado,
			 * en caso contrario se parsean los datos.
			 */
			if(!webSignerInfo.isByHash()){
				log.writeTrace(30, "Se parsean datos");
				reader = new PdfReader(pdfBytes);
			}else {
				log.writeTrace(30, "Se parsea un fichero");
				reader = new PdfReader(new RandomAccessFileOrArray(webSignerInfo.getPathDocument(), false, true), null);
			}

			/*
			 * El fichero resultante se crea sobre un stream en memoria,
			 * o sobre un fichero si la firma es por hash
			 */
			if(!webSignerInfo.isByHash()){
				fout = new ByteArrayOutputStream();
			}else {
				//Comprobamos si existen los directorios, sino los creamos.
				String outputFileDir = webSignerInfo.getPathFileToReturn().substring(0,webSignerInfo.getPathFileToReturn().replaceAll("/", "\\\\").lastIndexOf("\\"));
				(new File(outputFileDir)).mkdirs();
				fout = new FileOutputStream(new File(webSignerInfo.getPathFileToReturn()));
			}
				
			// '\0' keeps the reader's PDF version. When isInner is true the stamper appends an
			// incremental revision, so earlier signatures keep covering their own byte ranges.
			PdfStamper stp = PdfStamper.createSignature(reader, fout, '\0', File.createTempFile("sig", "pdf.temp"), webSignerInfo.isInner());
			stp.getWriter().setPDFXConformance(PdfWriter.PDFA1B);
			PdfSignatureAppearance sap = stp.getSignatureAppearance();
			
			//Obtenemos el numero de firmas previas.
			int signPage = 1;
			int numPreviousSignatures = 0;
			if(reader.getAcroFields() != null && reader.getAcroFields().getSignatureNames() != null){
				numPreviousSignatures = reader.getAcroFields().getSignatureNames().size();
				log.writeTrace(30, "Numero de firmantes previos: "+numPreviousSignatures);
			}
		
			// Default placement when no appearance corners are given: each earlier signature
			// shifts the box 100 points right. With 2 earlier signatures it spans x 240 to 330, y
			// 100 to 200.
			Rectangle signatureRect = new Rectangle(40+numPreviousSignatures*100, 100, 130+numPreviousSignatures*100, 200);

			String nombreFinal =null;
			String TTFTypeFont = "cour.ttf";
			byte[] bytesImage = null;
			
			//Si se aporta una apariencia la usamos.
			if(signatureAppear != null){
				log.writeTrace(30, "Hay apariencia");
				int lowerLeftX = 0;
				int lowerLeftY = 0;
				int upperRightX = 0;
				int upperRightY = 0;		
				// Only the lower-left X decides whether custom corners are used. If it is set, the
				// other three corners must be set too, or unboxing them throws.
				if(signatureAppear.getLeftLowerCornerX() != null){
					lowerLeftX = signatureAppear.getLeftLowerCornerX().intValue();
					lowerLeftY = signatureAppear.getLeftLowerCornerY().intValue();
					upperRightX = signatureAppear.getRightUpperCornerX().intValue();
					upperRightY = signatureAppear.getRightUpperCornerY().intValue();
					signatureRect = new Rectangle(lowerLeftX, lowerLeftY, upperRightX, upperRightY);
				}
				
				if(signatureAppear != null && signatureAppear.getSignerName() != null && !signatureAppear.getSignerName().equals("")){
					nombreFinal=signatureAppear.getSignerName();
				}
				signPage = signatureAppear.getPage();
				// Boolean parses only "true", ignoring case, as true. Any other value, including
				// null, leaves Acro6 layers on.
				sap.setAcro6Layers(!Boolean.parseBoolean(signatureAppear.getDisplaySignatureStatus()));
				bytesImage = BASE64Decoder.decode(signatureAppear.getImageBackground());
       			         
				//Eligimos TTF
				if(signatureAppear != null && signatureAppear.getFontName() != null && !signatureAppear.getFontName().equals("")) {
					String fName = signatureAppear.getFontName();
					if(fName.equals("Helvetica")) {
						TTFTypeFont = "arial.ttf";
					} else if(fName.equals("Symbol")) {
						TTFTypeFont = "symbol.ttf";
					} else if(fName.equals("Times-Roman")) {
						TTFTypeFont = "times.ttf";
					} else if(fName.equals("ZapfDingBats")) {
						TTFTypeFont = "ZWAdobeF.TTF";
					} else {
						TTFTypeFont = "cour.ttf";
					}
				}

			} else{
				log.writeTrace(30, "No se establecen propiedades de apariencia.");
				TTFTypeFont = "cour.ttf";
			}
			log.writeTrace(30, "TTFFont: "+TTFTypeFont);
			// Fonts are loaded from the classpath and embedded with WinAnsi encoding. Unknown font
			// names fall back to Courier.
			BaseFont bf = BaseFont.createFont("/com/quarenia/asf/websigner63/bl/sign/pdf/fonts/"+TTFTypeFont,BaseFont.WINANSI,true);
			
			Font typFont = new Font(bf);

			if(signatureAppear != null && signatureAppear.getFontSize() != null){	
				typFont.setSize(signatureAppear.getFontSize().intValue());
			}
			/*
			 * Se obtiene el nombre del firmante de la apariencia o,
			 * en su defecto, del certificado.
			 */
			if(nombreFinal!=null && !"".equals(nombreFinal.trim())){
				signerName=nombreFinal; //Sale de la apariencia.
			}else{
				String subject = structureCert.getCertificate().getSubjectDN().getName();
			
				try {
					signerName = Util.getCommonName(subject);
					if(signerName == null || "".equals(signerName)){
						signerName = subject;
					}
				} catch (Exception e) {	
					log.writeTrace(10,"Error intentando extraer el CN del certificado (en su lugar se obtendra el Subject): "+e.getMessage());
					log.writeTrace(10, TBSException.getStackTrace(e));
					signerName = subject;
				}
			}
			
			log.writeTrace(20, "Identificador del firmante: "+signerName);
			
			//Seteamos la apariencia
			sap.setVisibleSignature(signatureRect, signPage, null);
			
			if(bytesImage!=null && bytesImage.length>0){
				Image image = Image.getInstance(bytesImage);
				// JPEG is accepted as is. Other formats must pass the header check, or signing
				// stops.
				if(image.isJpeg()) {
					sap.setImage(Image.getInstance(bytesImage));
				} else if (isSupportedImage(bytesImage)) {
					sap.setImage(image);
				} else {
					throw new Throwable("Image format not supported");
				}
			}
			
			sap.setLayer2Font(typFont);
			sap.setLayer2Text(signerName);
		
			//Diccionario de la firma
			PdfDictionary pdfdic = new PdfDictionary();
			pdfdic.put(PdfName.FT, PdfName.SIG);
			pdfdic.put(PdfName.FILTER, PdfName.ADOBE_PPKMS);
			// The verifier tells PAdES from plain PKCS7 by this same SubFilter string, so the two
			// must stay in step.
			if(webSignerInfo.getTipo() == WebSignerCore.MT_PADES)
				pdfdic.put(PdfName.SUBFILTER, new PdfName("ETSI.CAdES.detached"));
			else
				pdfdic.put(PdfName.SUBFILTER, PdfName.ADBE_PKCS7_DETACHED);
			log.writeTrace(30, "Fecha de firma: " + cal.getTime());
			pdfdic.put(PdfName.M, new PdfDate(cal));
			pdfdic.put(PdfName.NAME, new PdfString(signerName));
			//Se mete como diccionario de firma especifico
			sap.setCryptoDictionary(pdfdic); 

			int estimatedSize = defaultPkcs7Size;
			
			if(webSignerInfo.getInternalPKCS7Size()!= null){
				estimatedSize = webSignerInfo.getInternalPKCS7Size().intValue();
				
			}

			HashMap exc = new HashMap();
			exc.put(PdfName.CONTENTS, new Integer(estimatedSize));
			
			// preClose reserves estimatedSize bytes for /Contents and fixes the byte ranges. The
			// range stream that is hashed or signed is only available after this call.
			sap.preClose(exc);

			byte[] signedData = null;
			byte[] precalculatedSignature = null;
			byte[] dataToSign = null;
			byte[] dataDigest = null;

			InputStream is = sap.getRangeStream();
			// In hash mode the range stream is only consumed through the digest or sign call, so
			// no copy of the data is kept.
			if(!webSignerInfo.isByHash())
				dataToSign = streamToByteArray(sap.getRangeStream());
			log.writeTrace(30, "Obtenidos datos a firmar");
			

			/*
			 * En la firma por hash se digestean los datos o, si no hay
			 * atributos, se precalcula directamente la firma
			 */
			if(webSignerInfo.isByHash()){
				// Signing by hash only digests the range stream when signed attributes are needed:
				// PAdES, a signing date or a policy. With none of these the raw signature is
				// computed here, and the PKCS7 helper wraps it.
				if(webSignerInfo.getTipo()==WebSignerCore.MT_PADES
						|| webSignerInfo.isSignDate() || (!(webSignerInfo.getPolicyIdentifier() == null || webSignerInfo.getPolicyIdentifier().equalsIgnoreCase("")))){
					dataDigest = WebSignerCore.keyStoreManager.digest(structureCert, webSignerInfo.getAlgoritmo(), is);
				}else{
					log.writeTrace(20,"NO hay atributos. Se precalcula la firma de los datos");
					precalculatedSignature = WebSignerCore.keyStoreManager.sign(structureCert, webSignerInfo.getAlgoritmo(), structureCert.getPrivateKey(), is);
				}
			}

			//Dependiendo de si es PAdES o no, utilizamos un helper u otro
			if(webSignerInfo.getTipo() == WebSignerCore.MT_PADES){
				WSCADESSignInfo wsCADESSignInfo = toCadesSignInfo(webSignerInfo);
				wsCADESSignInfo.setDataBytes(dataToSign);
				signedData = WebSignerCore.getInstance().t_cadesSignerHelper.sign_dataCADES(
									wsCADESSignInfo, resultSign_dataServer, dataDigest, structureCert, certChain);
			}else{
				WSPKCS7SignInfo wsp7SignerInfo = toPkcs7SignInfo(webSignerInfo);
				wsp7SignerInfo.setDataBytes(dataToSign);
				signedData = WebSignerCore.getInstance().t_p7SignerHelper.sign_dataPKCS7(
									wsp7SignerInfo, resultSign_dataServer, dataDigest, precalculatedSignature, structureCert, certChain);
			}
			
			//Espacio en bytes disponible para el PKCS7 escrito en hexadecimal
			estimatedSize=estimatedSize-2;
			byte bout[] = new byte[estimatedSize/2];
			System.arraycopy(signedData, 0, bout, 0, signedData.length);
			
			PdfDictionary keys = new PdfDictionary();
			
			/*
			 * Se mete la firma obtenida en el diccionario de la firma,
			 * escrita en hexadecimal
			 */
			PdfString ps = new PdfString(bout).setHexWriting(true);
			
			keys.put(PdfName.CONTENTS, ps);
			
			sap.close(keys);
			
			// In hash mode the signed PDF has already gone to the output file, so null is returned
			// instead of bytes.
			if(webSignerInfo.isByHash()) {
				fout.close();
				return null;
			}
			else {
				signedPdf = ((ByteArrayOutputStream)fout).toByteArray();
				fout.close();
			}
			
			log.writeTrace(30, "Finalizada la firma actual");
			log.writeTrace(30, "Finalizadas todas las firmas");
			log.writeTrace(20, "Saliendo de sign");
			return signedPdf;
			
		} catch (Throwable t) {
			String msg = t.getMessage();
			if (Util.isCanceledOperation(t.getMessage())) {				
				log.writeTrace(20, Util.OPERATION_CANCELED);
			} else {
				log.writeTrace(10, "Error durante la firma: "+msg);
				log.writeTrace(10,"Error durante la firma: "+TBSException.getStackTrace(t));
			}
			throw new Exception(msg, t);
		}
	}
	
	/**
	 * M&eacute;todo encargado de verificar todas las firmas del fichero PDF
	 * 
	 * @param wsVerifyInfo
	 *            	InfoContainer con todos lo datos que se pueden usar para
	 *            	la verificacion.
	 * @return Vector de Vector: en la primera posicion el resumen de todas
	 * 			las firmas y a continuacion el resultado de cada firma.
	 * @throws Exception
	 */
	private static Vector verifyPdfSignatures(WSPDFVerifyInfo wsVerifyInfo) throws Exception {
		log.writeTrace(20, "Entrando en verify");
		int verifyResultInteg 						= 0;										// Contador de rangos de bytes invalidos
		int signedLength 							= 0;										// Longitud de los datos firmados
		PdfReader reader 							= null;										// Fichero PDF
		File tempFile 								= null;										// Fichero temporal para la verificación
		InputStream revisionStream 					= null;										// Imputstream de la revisión
		AcroFields af  								= null;										// Campos del fichero PDF
		ArrayList names, orderedLengths  			= null;										// Nombres y longitudes de las firmas
		ArrayList ranges						 	= null;										// Rangos de bytes de la firma
		FileOutputStream fout						= null; 									// Fichero temporal para la verificación
		PdfString contents				  			= null;										// PKCS7
		PdfDictionary pdfdic						= null;
		PdfArray rangeArray 						= null;										// Array con los campos de verificación del PKCS7
		Vector verifyResults						= null;										// Vector para recoger el resultado de la verificación
		
		Vector finalResVerify 						= new Vector();								// Vector con todos los resultados de verificacion
		
		Vector vector_ResResultVerify = new Vector();
		vector_ResResultVerify.add(new ResultVerifyLevelInfo(new Integer(-1), "Error desconocido."));
		finalResVerify.add(vector_ResResultVerify);
		try {
		
			// Obteniendo el reader, segun se aporten los datos o un path del fichero a verificar.
			if (wsVerifyInfo.getData() != null){
				reader = new PdfReader(wsVerifyInfo.getDataBytes());
			}else if (wsVerifyInfo.getPathOfDataToVerify() != null){
				reader = new PdfReader(wsVerifyInfo.getPathOfDataToVerify(), null);
			}
			
			// Preparando la verificación de cada firma
			HashMap map = buildFieldMap(reader);
			af = reader.getAcroFields();
			names = af.getSignatureNames(); 
			// orderNamesAndGetLength sorts names in place. From here on, names and orderedLengths
			// share indexes, which the range check in the copy loop depends on.
			orderedLengths = orderNamesAndGetLength(names, map);

			log.writeTrace(30, "Comenzando el proceso de verificacion:");
			int numSig = names.size();
			for (int k = 0; k < numSig; ++k) {
				String name = (String)names.get(k);
				log.writeTrace(30, "Firma numero " + k + ": " + name);
				
				AcroFields.Item item = (AcroFields.Item)map.get(name);
				pdfdic = ((PdfDictionary)item.merged.get(0));
				pdfdic = (PdfDictionary)PdfReader.getPdfObject(pdfdic.get(PdfName.V));
				contents = (PdfString)PdfReader.getPdfObject(pdfdic.get(PdfName.CONTENTS));
				
				rangeArray = (PdfArray)PdfReader.getPdfObject(pdfdic.get(PdfName.BYTERANGE));
				ranges = rangeArray.getArrayList();

				//Determinamos si es PAdES o PDFSignatures
				boolean isPAdESWithIncrustedCAdES = false;
				if(pdfdic.contains(PdfName.SUBFILTER)) {

					log.writeTrace(30, "getSignatureSubFilter() = --"+getSignatureSubFilter(pdfdic));
					
					if(getSignatureSubFilter(pdfdic).equalsIgnoreCase("ETSI.CAdES.detached")){
						isPAdESWithIncrustedCAdES = true;
					}
				}
				log.writeTrace(30, "Firma numero " 
							+ k 
							+ ": isPAdESWithIncrustedCAdES = "
							+ isPAdESWithIncrustedCAdES);
				
				byte[] revisionBytes = null;
				revisionStream = null;
				// Data mode keeps the whole revision in memory to copy ranges. Path mode streams
				// it into a temporary file that is deleted on exit.
				if (wsVerifyInfo.getData() != null){
					revisionBytes = streamToByteArray(af.extractRevision(name));
				}else if (wsVerifyInfo.getPathOfDataToVerify() != null){
					revisionStream = af.extractRevision(name);
				}
			
				//Se suman las longitudes de los rangos (posiciones impares),
				//comprobando que son crecientes y estan dentro de la revision
				long totalLength = 0;
				long previousEnd = 0;
				for (int i = 1; i < ranges.size(); i += 2) {
					long rangeStart = ((PdfNumber)ranges.get(i-1)).intValue();
					long rangeLength = ((PdfNumber)ranges.get(i)).intValue();
					if (rangeStart < previousEnd || rangeLength < 0
							|| (revisionBytes != null && rangeStart + rangeLength > revisionBytes.length)) {
						throw new Exception("Rangos de bytes invalidos en la firma PDF");
					}
					previousEnd = rangeStart + rangeLength;
					totalLength += rangeLength;
				}
				// The total becomes an array size and an int counter, so it must fit in an int.
				if (totalLength > Integer.MAX_VALUE) {
					throw new Exception("Rangos de bytes invalidos en la firma PDF");
				}
				signedLength = (int)totalLength;
			
				fout = null;	//Fichero a verificar sin la firma
				tempFile = null;
				
				//Obtenemos los datos a verificar.
				byte[] byteFichero = null;	 
				if (wsVerifyInfo.getData() != null){
					byteFichero = new byte[signedLength];
				}else{
					tempFile = File.createTempFile("detached", "pdf");
					tempFile.deleteOnExit();
					fout = new FileOutputStream(tempFile);
				}
				
				// Copiando los bytes del PDF de los Ranges
				int previousStart = 0;
				int rangeLength = 0;
				int copied = 0;
				
				// Each pass reads one (start, length) pair: the extra increment makes i the odd
				// index, so the pair is (i-1, i). In path mode the stream is read forward only, so
				// the skip is the gap from the end of the previous range: for /ByteRange [0 1000
				// 13000 500] the first skip is 0 and the second is 13000 - (0 + 1000) = 12000.
				for (int i = 0, previousLength = 0; i < ranges.size(); ++i) {
					i++;		//Se incrementa para leer la parte correcta. 
					
					PdfNumber n = (PdfNumber)ranges.get(i-1);
					int byteStart = n.intValue();
					n = (PdfNumber)ranges.get(i);
					rangeLength = n.intValue();
					
					//Si se verifica mediante data
					if (wsVerifyInfo.getData() != null){
						System.arraycopy(revisionBytes, byteStart,byteFichero,copied, rangeLength);
						copied += rangeLength;
						
					}else{
						//En caso contrario se verifica mediante path.
						byte buffer[] = new byte[1024];
						
						long totalRead=0;
						
						int bytesRead = 0;
						
						//Saltamos hasta el inicio del rango
						revisionStream.skip(byteStart-(previousLength+previousStart));
						
						do{
							//Si quedan mas bytes de 1024, leemos de 1024 en 1024. Si no uno a uno.
							if(rangeLength-totalRead>=buffer.length){
								bytesRead = revisionStream.read(buffer);
								totalRead += bytesRead;
								if(bytesRead!=-1){
									fout.write(buffer, 0, bytesRead);	
								}else{
									break;
								}
							}else{
								int b = revisionStream.read();
								totalRead += 1;
								if(b!=-1) 
									fout.write(b);
								else{
									break;
								}
							}
						}while(totalRead<rangeLength);
					}
					previousStart = byteStart;
					
					previousLength = rangeLength;
					
					//
					//Comprobamos que los ranges de bytes son correctos
					//
					if(i==1){//Solo del primer par de posiciones
						if(k+1<orderedLengths.size()){//Si no es la ultima buscamos la siguiente en orden
							if(verifyResultInteg!=0){
								verifyResultInteg++;
								continue;
							}
							//El segundo rango no puede ser menor que la longitud firmada de la siguiente firma
							if(rangeLength<((Integer)orderedLengths.get(k+1)).intValue()){
								verifyResultInteg++;
							}
						}else{
							verifyResultInteg++;
						}
					}
				}
				//Modo path: se cierran la revision y el fichero temporal antes de verificarlo
				if (fout != null){
					fout.close();
					revisionStream.close();
				}
				
				//Se monta el VerifyInfo con el valor de PKCS7 del Pdf
				WSVerifyInfo verifyInfo = null;
				if(isPAdESWithIncrustedCAdES){
					log.writeTrace(30, "-Antes de la verificacion de CAdES");
					verifyInfo = new WSCADESVerifyInfo();
				}else{
					log.writeTrace(30, "-Antes de la verificacion de PKCS7");
					verifyInfo = new WSPKCS7VerifyInfo();
				}
				// The whole /Contents value is passed, including any zero padding after the
				// signature. The signed content is given separately as detached data or file.
				verifyInfo.setDataBytes(contents.getOriginalBytes());
				verifyInfo.setByHash(false);
				verifyInfo.setPolicyIdentifier(wsVerifyInfo.getPolicyIdentifier());
				File detachedFile = null;
				if (wsVerifyInfo.getData() != null){
					verifyInfo.setDetachedDataBytes(byteFichero);
				}else{
					detachedFile = tempFile;
				}
			
				// Verificando la firma
				verifyResults = WebSignerCore.getInstance().t_p7SignerHelper.verifyDataPKCS7_CMS_CADES(verifyInfo, detachedFile);
			
				//Si se produce algun fallo en la verificacion mostrar esto.
				if(verifyResults==null){
					log.writeTrace(10, "La verificacion de PKCS7Server devuelve valor null.");
					return null;
				}
				
				log.writeTrace(30, "Despues de la verificacion PKCS7 de "+name);
				
				//Vector de los resultados del levels (primera fase de verify)
				Vector resultVerifyLevels = (Vector)verifyResults.get(1);//Obtenemos vector de signerInfo.
				
				finalResVerify.add(resultVerifyLevels);
				
				// Actualizando el resultado segun los posibles rangos de bytes invalidos
				if(verifyResults.size()>2 || resultVerifyLevels.size()>2){
					log.writeTrace(10,"Hay mas de un SignerInfo en el PKCS7, esto no debe darse en un Pdf");
					resultVerifyLevels.setElementAt(new ResultVerifyLevelInfo(new Integer(1), "Hay mas de un SignerInfo en el PKCS7, esto no debe darse en un Pdf"), 0);
				}
				if(verifyResultInteg>1){
					log.writeTrace(10,"Rangos de bytes invalidos en la firma PDF");
					resultVerifyLevels.setElementAt(new ResultVerifyLevelInfo(new Integer(15), "Rangos de bytes invalidos en la firma PDF"), 0);//Integridad
				}
				
				log.writeTrace(30,"Despues de la actualizacion de los posibles rangos de bytes invalidos en el resultado");
				log.writeTrace(30,"Finalizada la verificacion actual");
			}
			log.writeTrace(30,"Finalizadas todas las verificaciones");
			
			//Añadimos en la primera posicion el resultado global de todas las firmas.
			for(int k=1;k<finalResVerify.size();k++){//Firma
				Vector vec_signerInfoVect = (Vector)finalResVerify.elementAt(k);
				// Si sobre alguna firma las comprobaciones han fallado, en el
				// resumen general se introducira el resultado correspondiente
				// a dicho signer
				int result = ((ResultVerifyLevelInfo)vec_signerInfoVect.elementAt(0)).getVerifyResult().intValue();
				if(result != 0){
					Vector vect_res = new Vector();
					vect_res.addElement(new ResultVerifyLevelInfo(new Integer(-1), ((ResultVerifyLevelInfo)vec_signerInfoVect.elementAt(0)).getError()));
					finalResVerify.setElementAt(vect_res, 0);
					
					break;
				}
				if(k==finalResVerify.size()-1){
					//Todas las firmas se han verificado correctamente
					Vector vect_res = new Vector();
					vect_res.addElement(new ResultVerifyLevelInfo(new Integer(0), ""));
					finalResVerify.setElementAt(vect_res, 0);
				}
			}
			
		}catch (Throwable t){
			log.writeTrace(10, "Error durante la verificacion: "+TBSException.getStackTrace(t));
			throw new Exception(t);
		}
		log.writeTrace(20, "Saliendo de verify");
		return finalResVerify;
	}
	
	

	/**
	 * M&eacute;todo que construye un mapa con los campos (widgets) del fichero PDF.
	 *  
	 * @param reader
	 * 				PDF containing the field
	 * @return HashMap
	 * 
	 */
	private static HashMap buildFieldMap(PdfReader reader) {
		
		log.writeTrace(20, "Entrando en structurePdf");
		//Asume que el reader ya no es nulo.
		
		HashMap fields = new HashMap();
		PdfDictionary top = (PdfDictionary)PdfReader.getPdfObjectRelease(reader.getCatalog().get(PdfName.ACROFORM));
		
		for (int k = 1; k <= reader.getNumberOfPages(); ++k) {
			PdfDictionary page = reader.getPageNRelease(k);
			PdfArray annots = (PdfArray)PdfReader.getPdfObjectRelease(page.get(PdfName.ANNOTS), page);
			
			if (annots == null) continue;
			
			ArrayList annoArray = annots.getArrayList();
			
			for (int j = 0; j < annoArray.size(); ++j) {
				PdfObject annoObj = PdfReader.getPdfObject((PdfObject)annoArray.get(j), annots);
				if (!(annoObj instanceof PdfIndirectReference) || annoObj.isIndirect()) {
					PdfDictionary annot = (PdfDictionary)annoObj;
					if (!PdfName.WIDGET.equals(annot.get(PdfName.SUBTYPE))) {
						PdfReader.releaseLastXrefPartial((PdfObject)annoArray.get(j));
						continue;
					}
					PdfDictionary widget = annot;
					PdfDictionary merged = new PdfDictionary();
					merged.putAll(annot);
					
					String name = "";
					PdfDictionary value = null;
					PdfObject v = null;
					
					// Walks up the /Parent chain. Names are prefixed, giving "parent.child." with
					// a trailing dot removed afterwards. The first /V found going up is used, and
					// it is copied onto the nearest ancestor that has a /T.
					for (; annot != null; annot = (PdfDictionary)PdfReader.getPdfObject(annot.get(PdfName.PARENT), annot)) {
						merged.mergeDifferent(annot);
						PdfString t = (PdfString)PdfReader.getPdfObject(annot.get(PdfName.T));
						
						if (t != null)
							name = t.toUnicodeString() + '.' + name;
						
						// Valor
						if ((v == null) && (annot.get(PdfName.V) != null))
							v = PdfReader.getPdfObjectRelease(annot.get(PdfName.V));
						
						if ((value == null) && (t != null)) {
							value = annot;
							if (annot.get(PdfName.V) == null && v != null)
								value.put(PdfName.V, v);
						}
					}
					
					if (name.length() > 0)
						name = name.substring(0, name.length()-1);
					
					AcroFields.Item fd = (AcroFields.Item)fields.get(name);
					
					if (fd == null) {
						fd = new AcroFields.Item();
						fields.put(name, fd);
					}
							
					if (value == null)
						fd.values.add(widget);
					else
						fd.values.add(value);
						
					fd.widgets.add(widget);
					fd.widget_refs.add(annoArray.get(j));
					// AcroForm-level entries are merged last, so they only fill keys the widget
					// and its parents lack.
					if (top != null) merged.mergeDifferent(top);
					fd.merged.add(merged);
					fd.page.add(new Integer(k));
					fd.tabOrder.add(new Integer(j));
				} else {
					PdfReader.releaseLastXrefPartial((PdfObject)annoArray.get(j));
				}
			}
		}

		log.writeTrace(20, "Saliendo de structurePdf");
		return fields;
	}
	
	
	/**
	 * M&eacute;todo que ordena las firmas y devuelve su tamańo.
	 * Ordena de mayor a menor, modificando la lista de firmas recibida.
	 * 
	 * @param sgns
	 * 				Firmas
	 * @param fields
	 * 				Campos
	 * @return ArrayList con las longitudes de las firmas ordenadas
	 * 
	 */
	private static ArrayList orderNamesAndGetLength(ArrayList sgns, HashMap fields) {
		
		log.writeTrace(20, "Entrando en orderNamesAndGetLenght");
		
		ArrayList sgnLenghts = new ArrayList();
		
		log.writeTrace(30, "Firmas y longitudes (sin ordenar):");
		
		for (int k = 0; k < sgns.size(); ++k) {
			String name = (String)sgns.get(k);
			AcroFields.Item item = (AcroFields.Item)fields.get(name);
			PdfDictionary pdfdic = ((PdfDictionary)item.merged.get(0));
			pdfdic = (PdfDictionary)PdfReader.getPdfObject(pdfdic.get(PdfName.V));
			PdfArray rangeArray = (PdfArray)PdfReader.getPdfObject(pdfdic.get(PdfName.BYTERANGE));
			ArrayList ranges = rangeArray.getArrayList();
			
			int signedLength = 0;
			for (int i = 1; i < ranges.size(); i += 2) signedLength += ((PdfNumber)ranges.get(i)).intValue();
			sgnLenghts.add(new Integer(signedLength));
			
			log.writeTrace(30, "Nombre: " + name + ", Longitud: " + signedLength);
		}
		
		//
		//Ordenamos las firmas y sus longitudes de mayor a menor. (Burbuja)
		String nameAux; int longAux;
		for(int i=1; i<sgns.size(); i++){
			for(int j=0; j<sgns.size()-(i); j++){
				if( ((Integer)sgnLenghts.get(j)).intValue()<((Integer)sgnLenghts.get(j+1)).intValue() ){
					nameAux = (String)sgns.get(j);
					longAux = ((Integer)sgnLenghts.get(j)).intValue();
					sgns.set(j, sgns.get(j+1));
					sgnLenghts.set(j, sgnLenghts.get(j+1));
					sgns.set(j+1, nameAux);
					sgnLenghts.set(j+1, new Integer(longAux));
				}
			}
		}
		
		log.writeTrace(20, "Saliendo de orderNamesAndGetLenght");
		return sgnLenghts;
	}

	/**
	 * M&eacute;todo que convierte un InputStream en un array de bytes.
	 * 
	 * @param stream
	 * 				- InputStream
	 * @return byte[]
	 * @throws Exception
	 * 
	 */
	private static byte[] streamToByteArray(InputStream stream) throws Exception {
		
		log.writeTrace(20, "Entrando en inputStreamToByteArray");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];	// Tamaño 8K
		int read = 0;

		while ((read = stream.read(buffer)) > 0) {
			baos.write(buffer, 0, read);
		}
		stream.close();

		byte[] byteArray = baos.toByteArray();
		baos.close();

		log.writeTrace(20, "Saliendo de inputStreamToByteArray");
		return byteArray;
	}
	
	
	/*
	 * Comprueba por la cabecera si la imagen de fondo es de un formato admitido.
	 * 
	 * @param bytesImage
	 * @return boolean
	 * @throws Throwable
	 */
	private static boolean isSupportedImage(byte[] bytesImage) throws Throwable {
		// Cabeceras comprobadas
		//	BMP		    42 4D
		//	GIF 	    47 49 46 38 39 61 y 47 49 46 38 37 61
		//	PNG    89 50 4E 47
		//	TIFF   4D 4D y 49 49
		StringBuffer hexBuffer = new StringBuffer(bytesImage.length);
		boolean rsp = false;
		
		if( bytesImage != null && bytesImage.length>=7) {
			//Se rellena el String con el contenido
			for(int i=0;i<7;i++)
				hexBuffer.append(Integer.toHexString(bytesImage[i]));
			
			String hexHeader = hexBuffer.toString().toUpperCase();
			//Se cotejan contenidos
			
			//PNG
			if( hexHeader.lastIndexOf("89504E47")==6 )
				rsp = true;
			//BMP
			if( hexHeader.lastIndexOf("424D")==0 )
				rsp = true;
			//TIFF
			if( hexHeader.lastIndexOf("4949")==0 || hexHeader.lastIndexOf("4D4D")==0)
				rsp = true;
			//GIF
			if( hexHeader.lastIndexOf("474946383961")==0 || hexHeader.lastIndexOf("474946383761")==0)
				rsp = true;
			
		}
		log.writeTrace(20, "Es valido el formato de imagen como fondo de firma?: "+rsp);
		
		return rsp;
	}
	
	private static String getSignatureSubFilter(PdfDictionary pdfdic) {
		String signatureSubFilter = null;
		
		if(pdfdic != null && pdfdic.contains(PdfName.SUBFILTER)){
			PdfName name = pdfdic.getAsName(PdfName.SUBFILTER);
			
			signatureSubFilter = PdfName.decodeName(name.toString());
		}

		return signatureSubFilter;
	}
	
	private static WSCADESSignInfo toCadesSignInfo(WSPDFSignInfo webSignerInfo){
		WSCADESSignInfo cadesSignInfo = new WSCADESSignInfo();
		cadesSignInfo.setAlgoritmo(webSignerInfo.getAlgoritmo());
		cadesSignInfo.setCertSeleccionado(webSignerInfo.getCertSeleccionado());
		cadesSignInfo.setByHash(false);
		cadesSignInfo.setCertSeleccionado(webSignerInfo.getCertSeleccionado());
		cadesSignInfo.setEncoding(webSignerInfo.getEncoding());
		cadesSignInfo.setDataBytes(webSignerInfo.getDataBytes());
		cadesSignInfo.setDetached(true);
		cadesSignInfo.setEnveloped(webSignerInfo.isEnveloped());
		cadesSignInfo.setIdCert("1");
		cadesSignInfo.setIncludeSigningCertificate(webSignerInfo.isIncludeSigningCertificate());
		cadesSignInfo.setInner(false);
		cadesSignInfo.setAttachedCertPathLength(webSignerInfo.getAttachedCertPathLength());
		cadesSignInfo.setIssuer(webSignerInfo.getIssuer());
		cadesSignInfo.setPathDocument(webSignerInfo.getPathDocument());
		// Policy presence is tested on the policy object, but the identifier, hash and URI are
		// copied from their own getters.
		if(webSignerInfo.getPolicy() != null){
			WSBinaryPolicyInfo binaryPolicyInfo = new WSBinaryPolicyInfo();
			binaryPolicyInfo.setPolicyIdentifier(webSignerInfo.getPolicyIdentifier());
			binaryPolicyInfo.setPrecalculatedPolicyHash(webSignerInfo.getPrecalculatedPolicyHash());
			binaryPolicyInfo.setPrecalculatedPolicyHashAlgorithm(webSignerInfo.getPrecalculatedPolicyHashAlgorithm());
			binaryPolicyInfo.setPolicyURI(webSignerInfo.getPolicyURI());
			cadesSignInfo.setPolicy(binaryPolicyInfo);
		}
		cadesSignInfo.setSerialNumber(webSignerInfo.getSerialNumber());
		cadesSignInfo.setSignDate(webSignerInfo.isSignDate());
		cadesSignInfo.setSignType(webSignerInfo.getSignType());
		if(webSignerInfo.getContentHints() != null){
			WSContentHintsInfo contentHintsInfo = new WSContentHintsInfo();
			contentHintsInfo.setContentHintsContentDescription(webSignerInfo.getContentHints().getContentHintsContentDescription());
			contentHintsInfo.setContentHintsContentTypeOID(webSignerInfo.getContentHints().getContentHintsContentTypeOID());
			cadesSignInfo.setContentHints(contentHintsInfo);
		}
		cadesSignInfo.setRole(webSignerInfo.getRole());
		
		if(webSignerInfo.getLocation() != null){
			WSBinaryLocationInfo binaryLocationInfo = new WSBinaryLocationInfo();
			binaryLocationInfo.setCountryName(webSignerInfo.getLocation().getCountryName());
			binaryLocationInfo.setLocalityName(webSignerInfo.getLocation().getLocalityName());
			binaryLocationInfo.setPostalAddress1(webSignerInfo.getLocation().getPostalAddress1());
			binaryLocationInfo.setPostalAddress2(webSignerInfo.getLocation().getPostalAddress2());
			binaryLocationInfo.setPostalAddress3(webSignerInfo.getLocation().getPostalAddress3());
			binaryLocationInfo.setPostalAddress4(webSignerInfo.getLocation().getPostalAddress4());
			binaryLocationInfo.setPostalAddress5(webSignerInfo.getLocation().getPostalAddress5());
			binaryLocationInfo.setPostalAddress6(webSignerInfo.getLocation().getPostalAddress6());
			cadesSignInfo.setLocation(binaryLocationInfo);
		}
		
		if(webSignerInfo.getSelectedCommitmentType() != null){
			WSCommitmentInfo selectCommitmentTypeInfo = new WSCommitmentInfo();
			selectCommitmentTypeInfo.setSelectedCommitmentTypeOID(webSignerInfo.getSelectedCommitmentType().getSelectedCommitmentTypeOID());
			selectCommitmentTypeInfo.setSelectedCommitmentTypeDescription(webSignerInfo.getSelectedCommitmentType().getSelectedCommitmentTypeDescription());
			cadesSignInfo.setSelectedCommitmentType(selectCommitmentTypeInfo);
		}
		
		return cadesSignInfo;
	}
	
	private static WSPKCS7SignInfo toPkcs7SignInfo(WSPDFSignInfo webSignerInfo){
		WSPKCS7SignInfo pkcs7SignInfo = new WSPKCS7SignInfo();
		pkcs7SignInfo.setAlgoritmo(webSignerInfo.getAlgoritmo());
		pkcs7SignInfo.setCertSeleccionado(webSignerInfo.getCertSeleccionado());
		pkcs7SignInfo.setByHash(false);
		pkcs7SignInfo.setCertSeleccionado(webSignerInfo.getCertSeleccionado());
		pkcs7SignInfo.setEncoding(webSignerInfo.getEncoding());
		pkcs7SignInfo.setDataBytes(webSignerInfo.getDataBytes());
		pkcs7SignInfo.setDetached(true);
		pkcs7SignInfo.setEnveloped(webSignerInfo.isEnveloped());
		pkcs7SignInfo.setIdCert("1");
		pkcs7SignInfo.setIncludeSigningCertificate(webSignerInfo.isIncludeSigningCertificate());
		pkcs7SignInfo.setAttachedCertPathLength(webSignerInfo.getAttachedCertPathLength());
		pkcs7SignInfo.setInner(false);
		pkcs7SignInfo.setIssuer(webSignerInfo.getIssuer());
		pkcs7SignInfo.setPathDocument(webSignerInfo.getPathDocument());
		pkcs7SignInfo.setSerialNumber(webSignerInfo.getSerialNumber());
		pkcs7SignInfo.setSignDate(webSignerInfo.isSignDate());
		pkcs7SignInfo.setSignType(webSignerInfo.getSignType());
		
		return pkcs7SignInfo;
	}
}
