package com.quarenia.asf.websigner63.bl.util;

import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.LogGenerator;
import rallelio.libs.com.quarenia.tbsutil.logs.LogGeneratorFactory;

/**
 * Clase que se preocupa de obtener el LogGenerator a utilizar dentro de WebSigner
 */
public class UtilLogs {

	/** String con el constructor del generador de log por defecto */
	private static final String DEFAULT_LOG_GENERATOR = "rallelio.libs.com.quarenia.tbsutil.logs.JFactoryLogGeneratorImpl";

	/** LogGenerator a utilizar */
	private static LogGenerator logGenerator = null;

	/**
	 * Devuelve el Log de una clase; crea el generador por defecto la primera vez.
	 * 
	 * @param classAllocator Clase desde la que se va a utilizar el log.
	 * @return Objeto Log
	 */
	public static Log getLog(Class classAllocator) {
		if (logGenerator == null) {
			logGenerator = LogGeneratorFactory.createLogGeneral(DEFAULT_LOG_GENERATOR);
		}
		return logGenerator.getLog(classAllocator);
	}
}
