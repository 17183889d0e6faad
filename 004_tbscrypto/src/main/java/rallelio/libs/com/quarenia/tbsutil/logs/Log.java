package rallelio.libs.com.quarenia.tbsutil.logs;

/**
 * A trace sink. Levels: 5 FATAL, 10 ERROR, 15 WARNING, 20 TRAZA, 30 DEBUG (lower is more severe).
 * An implementation never throws and accepts a null message.
 */
public interface Log {

    void writeTrace(int level, String message);
}
