/*
 * Maps the library's int levels to java.util.logging levels. Each Log it returns logs only what
 * the logger allows and swallows any error; a null class gets the logger tbsutil.
 */
package rallelio.libs.com.quarenia.tbsutil.logs;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The default generator: each Log writes through java.util.logging under its class name. */
public class JFactoryLogGeneratorImpl implements LogGenerator {

    public JFactoryLogGeneratorImpl() {
    }

    public Log getLog(Class clazz) {
        final Logger logger = Logger.getLogger(clazz == null ? "tbsutil" : clazz.getName());
        return (level, message) -> {
            try {
                Level jul = toLevel(level);
                if (logger.isLoggable(jul)) {
                    logger.log(jul, String.valueOf(message));
                }
            } catch (Throwable e) {
                // a trace never breaks its caller
            }
        };
    }

    /**
     * Levels up to 10 map to SEVERE, so FATAL and ERROR share it. 11 to 15 map to WARNING, 16 to
     * 20 to FINE, and anything above 20, such as DEBUG, to FINER.
     */
    static Level toLevel(int level) {
        if (level <= LogConstants.ERROR) return Level.SEVERE;
        if (level <= LogConstants.WARNING) return Level.WARNING;
        if (level <= LogConstants.TRAZA) return Level.FINE;
        return Level.FINER;
    }
}
