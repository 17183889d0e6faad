package rallelio.libs.com.quarenia.tbsutil.logs;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Writes every level, one line each, to System.err. */
public class ConsoleLogGeneratorImpl implements LogGenerator {

    public ConsoleLogGeneratorImpl() {
    }

    public Log getLog(Class clazz) {
        final String name = clazz == null ? "tbsutil" : clazz.getName();
        return (level, message) -> {
            try {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
                System.err.println(time + " " + LogConstants.levelName(level) + " " + name + " - " + message);
            } catch (Throwable e) {
                // a trace never breaks its caller
            }
        };
    }
}
