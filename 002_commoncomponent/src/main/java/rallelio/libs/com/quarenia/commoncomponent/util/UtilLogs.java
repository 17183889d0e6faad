package rallelio.libs.com.quarenia.commoncomponent.util;

import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.LogGenerator;
import rallelio.libs.com.quarenia.tbsutil.logs.LogGeneratorFactory;

/**
 * Clase que se preocupa de obtener el LogGenerator a utilizar dentro de todo
 * el sistema
 */
public class UtilLogs {

	/**
	 * String con el constructor del generador de log por defecto
	 */
	private static final String DEFAULT_LOG_GENERATOR = "rallelio.libs.com.quarenia.tbsutil.logs.JFactoryLogGeneratorImpl";

	/**
	 * LogGenerator a utilizar
	 */
	private static LogGenerator logGenerator = null;

	/**
	 * Establece el LogGenerator a utilizar
	 * 
	 * @param logGeneratorParam Generador de logs a utilizar.
	 */
	public static void setLogGenerator(LogGenerator logGeneratorParam) {
		// Log objects already handed out, such as static fields in other classes, are not
		// re-fetched after this assignment.
		logGenerator = logGeneratorParam;
	}

	/**
	 * Realiza llamadas a getLog
	 * 
	 * @param classAllocator Clase que permite asignar la clase desde la que se
	 *            va a utilizar el log.
	 * @return Objeto Log utilizado para log kits
	 */
	public static Log getLog(Class classAllocator) {
		// The default generator is created on the first call if none was set. There is no locking,
		// so concurrent first calls may each create one, and the last assignment wins.
		if (logGenerator != null) {
			return logGenerator.getLog(classAllocator);
		} else {
			logGenerator = LogGeneratorFactory.createLogGeneral(DEFAULT_LOG_GENERATOR);
			return logGenerator.getLog(classAllocator);
		}
	}

	/**
	 * Crea una instancia del generador de logs apartir de su constructor
	 * 
	 * @param readLogGeneratorConstructor Constructor del generador a crear.
	 */
	public static void createLogInstance(String readLogGeneratorConstructor) {
		logGenerator = LogGeneratorFactory
				.createLogGeneral(readLogGeneratorConstructor);
	}

}
