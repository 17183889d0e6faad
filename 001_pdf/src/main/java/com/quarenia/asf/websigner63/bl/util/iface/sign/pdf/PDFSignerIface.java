/*
 * Declares the PDF contract: verification takes a WSPDFVerifyInfo and returns an untyped Vector.
 * Signing merges client sign info with a server-side result object and a SignatureAppearance.
 */
package com.quarenia.asf.websigner63.bl.util.iface.sign.pdf;

import java.util.ArrayList;
import java.util.Vector;

import com.quarenia.asf.websigner63.bl.util.bean.WSPDFSignInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSPDFVerifyInfo;
import com.quarenia.asf.websigner63.bl.util.integration.StructureCertificates;
import com.quarenia.asf.websigner63.bl.util.sign.pdf.SignatureAppearance;

/** Firma y verificacion de ficheros PDF. */
public interface PDFSignerIface {

	Vector verifyDataPDF(WSPDFVerifyInfo verifyInfo) throws Throwable;

	byte[] sign_dataPDF(WSPDFSignInfo signDataClientInfo, Object signDataServer, SignatureAppearance signatureAppearance) throws Throwable;

	/**
	 * Adds explicit input bytes, the chosen StructureCertificates and a raw chain list, and
	 * declares only Exception where the other two methods declare Throwable.
	 */
	byte[] sign_dataPDF(WSPDFSignInfo webSignerInfo, Object resultSign_dataServer, byte[] dataBytes, SignatureAppearance signatureAppear, StructureCertificates structureCert, ArrayList certChain) throws Exception;
}
