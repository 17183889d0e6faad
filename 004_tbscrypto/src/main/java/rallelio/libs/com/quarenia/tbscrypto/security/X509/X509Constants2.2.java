package rallelio.libs.com.quarenia.tbscrypto.security.X509;

final class X509Constants2 {
    private static short limit = 748;
    private static int TYPE_TWO = 2;
    static final StringPair defaultPair = new StringPair("",
            "");
}
