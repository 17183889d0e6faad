package com.quarenia.asf.websigner63.bl.util;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import com.quarenia.asf.websigner63.bl.util.integration.StructureCertificates;

import rallelio.libs.com.quarenia.tbsutil.logs.Log;

/** Utilidades de WebSigner: uso del certificado, CN de un nombre y operacion cancelada. */
public class Util {

	private static Log log = UtilLogs.getLog(Util.class);

	/** Texto que marca una operacion cancelada por el usuario */
	public static final String OPERATION_CANCELED = "Operacion cancelada por el usuario";

	/**
	 * Comprueba que hay certificado y que, si tiene keyUsage, admite la firma digital o el no
	 * repudio (bits 0 y 1).
	 * 
	 * @param sc certificado elegido
	 * @throws Exception si no hay certificado o su uso no es de firma
	 */
	public static void verificaUsoCert(StructureCertificates sc) throws Exception {
		if (sc == null) {
			log.writeTrace(10, "No se ha seleccionado ningun certificado");
			throw new Exception("No se ha seleccionado ningun certificado");
		}
		boolean[] keyUsage = sc.getCertificate().getKeyUsage();
		if (keyUsage != null && keyUsage.length > 0 && !keyUsage[0] && !keyUsage[1]) {
			log.writeTrace(10, "Certificado no valido para la firma digital");
			throw new Exception("Certificado no valido para la firma digital");
		}
	}

	/**
	 * Devuelve el valor del primer CN de un nombre RFC 2253.
	 * 
	 * @param dn nombre
	 * @return el CN, o null si no tiene
	 * @throws Exception si el nombre no es valido
	 */
	public static String getCommonName(String dn) throws Exception {
		// LdapName guarda los RDN de derecha a izquierda: el primero del texto es el ultimo
		java.util.List rdns = new LdapName(dn).getRdns();
		for (int i = rdns.size() - 1; i >= 0; i--) {
			Rdn rdn = (Rdn) rdns.get(i);
			if (rdn.getType().equalsIgnoreCase("CN")) {
				return rdn.getValue().toString();
			}
		}
		return null;
	}

	/**
	 * Indica si un mensaje de error es el de una operacion cancelada por el usuario.
	 * 
	 * @param msg mensaje, puede ser null
	 * @return true si contiene OPERATION_CANCELED
	 */
	public static boolean isCanceledOperation(String msg) {
		return msg != null && msg.indexOf(OPERATION_CANCELED) >= 0;
	}
}
