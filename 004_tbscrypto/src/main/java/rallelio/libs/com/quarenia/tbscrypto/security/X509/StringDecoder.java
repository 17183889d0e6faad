package rallelio.libs.com.quarenia.tbscrypto.security.X509;

/** Holds the constant tables of this package as they are given; it decodes nothing. */
final class StringDecoder {

    static char[] decode(String s) {
        return s == null ? new char[0] : s.toCharArray();
    }

    static int[] toIntArray(String s) {
        return s == null ? new int[0] : s.chars().toArray();
    }
}
