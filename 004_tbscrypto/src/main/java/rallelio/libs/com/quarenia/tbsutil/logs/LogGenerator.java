package rallelio.libs.com.quarenia.tbsutil.logs;

/** Hands out the Log of a class; never returns null. */
public interface LogGenerator {

    Log getLog(Class clazz);
}
