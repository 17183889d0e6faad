/*
 * Checks two helpers of tbsconnection Util: its default log forwards to java.util.logging under
 * the caller class's logger, and encodeUrl normalises a path.
 */
package rallelio.libs.com.quarenia.tbsconnection;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void defaultLogWritesThroughJavaUtilLogging() {
        List<LogRecord> records = new ArrayList<>();
        // Getting the logger named after UtilTest lets the handler catch what
        // Util.getLog(UtilTest.class) writes.
        Logger logger = Logger.getLogger(UtilTest.class.getName());
        Handler handler = new Handler() {
            public void publish(LogRecord r) { records.add(r); }
            public void flush() { }
            public void close() { }
        };
        logger.addHandler(handler);
        try {
            Util.getLog(UtilTest.class).writeTrace(10, "error de conexion");
            Util.getLog(UtilTest.class).writeTrace(30, "depuracion");
        } finally {
            // Removing the handler in finally keeps it off the shared logger even when a write
            // throws.
            logger.removeHandler(handler);
        }
        // Level 10 is published as SEVERE, while level 30 produces no record at all.
        assertEquals(1, records.size());
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        assertEquals("error de conexion", records.get(0).getMessage());
    }

    @Test
    void encodeUrlEncodesInnerSpacesAndTurnsBackslashes() {
        // Outer spaces are trimmed, the inner space becomes %20, and each backslash becomes a
        // slash.
        assertEquals("C:/Mis%20Documentos/a.xml", Util.encodeUrl("  C:\\Mis Documentos\\a.xml "));
    }
}
