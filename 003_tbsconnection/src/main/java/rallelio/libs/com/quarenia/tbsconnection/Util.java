package rallelio.libs.com.quarenia.tbsconnection;

import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.LogGenerator;
import rallelio.libs.com.quarenia.tbsutil.logs.LogGeneratorFactory;

/**
 * Clase que posee metodos de utilidad para todan la capa de conexion de la clase Http
 *
 */
public class Util {

    /**
     * Shared by every caller of this class.
     */
    private static LogGenerator logGen;

    /**
     * Setea la instancia de LogGenerator que se usará. Si no se setea se usa una
     * instancia por defecto Implementada por JFactory.
     *
     * @param logGen Instancia de la clase que implementa generador de logs.
     */
    public static void setLogGenerator(LogGenerator logGen) {
        Util.logGen = logGen;
    }

    /**
     * Obtiene el objeto Log con el que se va a escribir en esta clase.
     *
     * @param classLog Clase para la que se va generar el log.
     * @return La instancia de escritor de logs.
     */
    public static Log getLog(Class classLog) {
        if (logGen != null) {
            return (logGen.getLog(classLog));
        } else {
            // With no generator set, the first call installs the default one, and later calls
            // reuse it until setLogGenerator replaces it.
            createLogInstance("rallelio."
                    + "libs.com.quarenia.tbsutil.logs.JFactoryLogGeneratorImpl");
            return logGen.getLog(classLog);
        }
    }

    /**
     * Instancia el logGenerator
     *
     * @param classLogName Clase que implementa la interfaz {@link LogGenerator} para
     * poderla instanciar.
     *
     */
    public static void createLogInstance(String classLogName) {
        logGen = LogGeneratorFactory.createLogGeneral(classLogName);
    }

    /**
     * Reemplaza los vacios por el equivalente url %20 y reemplaza las \ por
     * caracteres /
     *
     * @param url URL que será codificada
     * @return URL codificada
     */
    public static String encodeUrl(String url) {
        // Trimming first keeps edge spaces from turning into "%20"; only inner spaces are encoded.
        url = url.trim();
        String urlWithoutWhiteSpaces = url.replaceAll(" ", "%20");
        // The regex "\\\\" matches one backslash, so "C:\a b" becomes "C:/a%20b".
        return urlWithoutWhiteSpaces.replaceAll("\\\\", "/");
    }

}
