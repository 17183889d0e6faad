/*
 * Checked exception of the library carrying the usual message and cause, plus a helper that
 * renders any throwable's stack trace as text.
 */
package rallelio.libs.com.quarenia.tbsutil.logs;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TBSException extends Exception {

    public TBSException() {
        super();
    }

    public TBSException(String message) {
        super(message);
    }

    public TBSException(String message, Throwable cause) {
        super(message, cause);
    }

    public TBSException(Throwable cause) {
        super(cause);
    }

    /** The whole trace of t, causes included; "" for null. */
    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        } catch (Throwable e) {
            // If printing the trace fails, falls back to the throwable's toString text, so the
            // helper still returns something.
            return String.valueOf(t);
        }
    }
}
