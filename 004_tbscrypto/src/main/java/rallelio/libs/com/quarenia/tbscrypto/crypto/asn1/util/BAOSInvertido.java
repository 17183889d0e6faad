/*
 * Collects written blocks so that toByteArray returns them in reverse order of writing, each block
 * keeping its own byte order: every block is stored reversed, and the whole buffer is reversed
 * again on read.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayOutputStream;

public class BAOSInvertido extends ByteArrayOutputStream {
	
	public void write(byte[] buf, int off, int len) {

		byte [] nuevo = new byte [len];
		System.arraycopy(buf,off,nuevo,0,len);
		super.write(BAOSInvertido.reverseBytes(nuevo),0,len);
	}
	
	public void write(byte [] buf) {
		byte [] nuevo = buf.clone();
		super.write(BAOSInvertido.reverseBytes(nuevo),0,nuevo.length);
	}
	
	public void write(int i) {
		super.write(i);
	}
	private static byte[] reverseBytes(byte[] bytes) {

		int length = bytes.length;
		int halfLength = length / 2;
		byte temp;
		for (int i=0, j=length-1; i<halfLength; i++, j--) {
			temp = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = temp;
		}
		return bytes;
	}
	
	public synchronized byte [] toByteArray() {
		// Example: writing {1,2} then {3,4} stores 2,1,4,3, and this returns 3,4,1,2.
		return reverseBytes(super.toByteArray());
	}

	/**
	 * Constructor de la clase.
	 */
	public BAOSInvertido(final int size) {
		super(size);
	}

	/**
	 * Constructor de la clase.
	 */
	public BAOSInvertido() {
		super();
	}
}
