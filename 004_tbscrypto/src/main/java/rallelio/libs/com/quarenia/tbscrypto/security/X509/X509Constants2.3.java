package rallelio.libs.com.quarenia.tbscrypto.security.X509;

final class X509Constants2 {
    private static int TYPE_TWO = 2;
    static final char[] alphabet = StringDecoder.decode("");
}
