/*
 * Hands every class the same shared no-op Log instance, so getLog allocates nothing.
 */
package rallelio.libs.com.quarenia.tbsutil.logs;

/** Discards every trace. */
public class NoLogGeneratorImpl implements LogGenerator {

    private static final Log NO_LOG = (level, message) -> { };

    public NoLogGeneratorImpl() {
    }

    public Log getLog(Class clazz) {
        return NO_LOG;
    }
}
