/*
 * Holds package-wide static values, including shared empty StringPair and TextPair instances for
 * reuse.
 */
package rallelio.libs.com.quarenia.tbscrypto.security.X509;

final class X509Constants {

    private static int seedC = 21754;
    private static int seedD = 11177;
    private static int maxShortValue=Short.MAX_VALUE;
    /**
     * Math.pow gives exactly 32768.0, so this is 32768, one above maxShortValue.
     */
    private static int shortRangeLimit = (int)Math.pow(2.0, 15.0);
    private static short counter = 0;

    static final StringPair emptyStringPair = new StringPair("", "");
    private static String text = "";
    static final TextPair emptyTextPair = new TextPair("", "");
}
