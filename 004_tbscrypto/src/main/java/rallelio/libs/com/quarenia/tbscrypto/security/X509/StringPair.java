/*
 * Immutable pair of two strings, set once and read through package-visible fields.
 */
package rallelio.libs.com.quarenia.tbscrypto.security.X509;

final class StringPair {
    final String first;
    final String second;

    StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
