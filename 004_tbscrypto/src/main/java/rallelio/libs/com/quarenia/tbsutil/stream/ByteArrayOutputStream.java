/*
 * Plain java.io.ByteArrayOutputStream under this package's name, adding no behaviour.
 */
package rallelio.libs.com.quarenia.tbsutil.stream;

public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {

    public ByteArrayOutputStream() {
        super();
    }
}
