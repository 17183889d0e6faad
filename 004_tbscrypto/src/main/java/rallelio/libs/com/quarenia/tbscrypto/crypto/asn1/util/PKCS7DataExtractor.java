/*
 * Extracts the content embedded in a PKCS #7 signed-data file and writes it to another file. The
 * whole input file given as the first argument is read into memory and parsed with
 * PKCS7SignedData.getInstance. The inner content must be of the plain data type and must carry
 * bytes; otherwise a message is printed and nothing is written. The raw content bytes are then
 * written unchanged to the file named by the second argument, and any exception is reported only
 * as a printed stack trace.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;

/**
 * Extrae el contenido de un pkcs7SignedData a un fichero.
 */
public class PKCS7DataExtractor
{
	public static void main(String[] args) 
	{
		FileInputStream fin = null;

		try 
		{
			// INICIO DE LA APLICACION
			// =======================
			System.out.println();
			System.out.println(
				"======================================================================================");
			System.out.println("PKCS7DataExtractor");
			System.out.println(
				"======================================================================================");
			System.out.println(
				"Herramienta de extraccion de los datos de un PKCS7 a un fichero.");

			// With fewer than two arguments the usage text is printed and the process exits with
			// status 0 before any file is opened.
			if (args.length < 2)
			{
				System.out.println(
					"Uso:\n  java"
						+ " rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.PKCS7DataExtractor"
						+ " <origin_p7_file> <target_data_file>");
				System.out.println(
					"======================================================================================");
				System.out.println();
				System.exit(0);
			}

			// INICIO DE EJECUCIÓN
			// ===================
			System.out.println(
				"======================================================================================");
			System.out.println();

			// Leemos el fichero completo
			fin = new FileInputStream(args[0]);
			DataInputStream dis = new DataInputStream(fin);
			System.out.println("longitud del PKCS #7: " + dis.available());
			// The count from available() on the freshly opened stream is taken as the file length,
			// so the buffer and the single readFully call below cover the whole file.
			byte[] pkcs7 = new byte[dis.available()];
			dis.readFully(pkcs7);

			// Analizamos la estructura del PKCS #7 original
			PKCS7SignedData pkcs7Data;
			// getInstance signals a parse failure by returning null; returning here still runs the
			// finally block, which closes fin.
			if ((pkcs7Data = PKCS7SignedData.getInstance(pkcs7)) == null)
			{
				System.out.println("Error analizando el mensaje firmado PKCS7");
				return;
			}

			// Comprobamos que el contenido sea pkcs7Data y no este vacio
			if (!((PKCS7)pkcs7Data.getData()).getObjectID().equals(PKCS7Data.oid)
					|| !((PKCS7)pkcs7Data.getData()).hasContent())
			{
				System.out.println("Contenido del PKCS7SignedData distinto a"
					+ " pkcs7Data o contenido vacio (PKCS #7 Detached)!!");				
				return;
			}
			byte[] dat = (byte[])((PKCS7)pkcs7Data.getData()).getData();

			// Escribimos los datos extraidos en el fichero de destino
			FileOutputStream fout = new FileOutputStream(args[1]);
			fout.write(dat);
			fout.close();
			// fin is closed here because System.exit below ends the JVM without running the
			// finally block.
			fin.close();

			System.out.println();
			System.out.println(
				"Fin de la extraccion de los datos en el fichero '" + args[1] + "'.");
			System.out.println(
				"======================================================================================");
			System.out.println();
			System.exit(0);
		}
		// FIN DE LA EJECUCION
		// ===================
		catch (Throwable e1) 
		{
			// Any failure, whether I/O, parsing or a cast, is only printed, and the method then
			// returns normally.
			e1.printStackTrace(); 
		}
		finally {
			// Close errors are ignored, including the NullPointerException raised when the input
			// file was never opened and fin is still null.
			try {fin.close();} catch (Exception e2) {}
		}
	}   
}
