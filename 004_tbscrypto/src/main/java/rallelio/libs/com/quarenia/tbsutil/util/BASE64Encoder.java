package rallelio.libs.com.quarenia.tbsutil.util;

import java.util.Base64;

public final class BASE64Encoder {

    private BASE64Encoder() {
    }

    /** Standard Base64 on one line; null for null. */
    public static String encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }
}
