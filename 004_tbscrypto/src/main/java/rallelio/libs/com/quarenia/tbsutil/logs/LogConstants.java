/*
 * Level constants and the platform line separator shared by the logging classes.
 */
package rallelio.libs.com.quarenia.tbsutil.logs;

public final class LogConstants {

    public static final String LS = System.getProperty("line.separator");

    public static final int FATAL = 5;
    public static final int ERROR = 10;
    public static final int WARNING = 15;
    public static final int TRAZA = 20;
    public static final int DEBUG = 30;

    private LogConstants() {
    }

    /**
     * Names the band each value falls in: 12 gives WARNING, 0 or less gives FATAL, and anything
     * above 20 gives DEBUG.
     */
    static String levelName(int level) {
        if (level <= FATAL) return "FATAL";
        if (level <= ERROR) return "ERROR";
        if (level <= WARNING) return "WARNING";
        if (level <= TRAZA) return "TRAZA";
        return "DEBUG";
    }
}
