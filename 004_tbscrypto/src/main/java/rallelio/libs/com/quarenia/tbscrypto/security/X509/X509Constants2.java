/*
 * Holds static values shared within its package: two StringPair constants, a char array and an int
 * array built by StringDecoder at class initialization, and private numeric fields.
 */
package rallelio.libs.com.quarenia.tbscrypto.security.X509;

final class X509Constants2 {
    final static StringPair EMPTY = new StringPair("", "");

    /**
     * The int literals need no cast to short because each constant fits the short range.
     */
    private static short limit = 748;
    private static short shortLimitB = 55;

    private static int intLimitA = 4341;
    private static int intLimitB = 5199;

    private static char charMarker = (char)64285;

    private static int idA = 8982;
    private static int idB = 8983;
    private static int idC = 8984;

    private static int MAX_SIZE = 1024;
    private static int BLOCK_SIZE = 64;

    private static int modeSeven = 7;
    private static int modeThree = 3;

    private static int TYPE_ZERO = 0;
    private static int TYPE_ONE = 1;
    private static int TYPE_TWO = 2;
    private static int TYPE_THREE = 3;
    private static int TYPE_FOUR = 4;
    private static int TYPE_FIVE = 5;
    private static int TYPE_SIX = 6;
    private static int TYPE_SEVEN = 7;

    static final StringPair defaultPair = new StringPair("",
            "");
    /**
     * Static initializers run in declaration order, so this decoding happens once, after the
     * fields above. An unchecked exception from StringDecoder here surfaces as
     * ExceptionInInitializerError.
     */
    static final char[] alphabet = StringDecoder.decode("");
    private static String text = "";

    static final int[] table = StringDecoder.toIntArray("");
}
