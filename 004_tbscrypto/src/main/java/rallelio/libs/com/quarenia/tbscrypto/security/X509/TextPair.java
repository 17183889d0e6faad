/*
 * Immutable pair of strings, set once and read through package-visible fields.
 */
package rallelio.libs.com.quarenia.tbscrypto.security.X509;

final class TextPair {
    final String first;
    final String second;

    TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
