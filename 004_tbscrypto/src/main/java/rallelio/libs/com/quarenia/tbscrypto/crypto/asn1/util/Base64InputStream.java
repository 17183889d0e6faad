package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base64InputStream.java
 *
 * Decodifica Base64 al vuelo. Antes de los datos se salta las lineas que empiezan por '-'
 * ("-----BEGIN ...-----"); ignora blancos, saltos de linea y '=' y termina en el primer '-' tras los
 * datos ("-----END") o al final del stream. Lee de uno en uno y no cierra el stream envuelto.
 */
public class Base64InputStream extends InputStream {

	private static final String ALFABETO = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private final InputStream in;
	private boolean datos = false;
	private boolean fin = false;
	private int buffer;
	private int bits;

	public Base64InputStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		while (bits < 8) {
			if (fin) {
				return -1;
			}
			int c = in.read();
			if (c < 0 || (c == '-' && datos)) {
				fin = true;
				return -1;
			}
			if (c == '-') {
				while (c >= 0 && c != '\n') {
					c = in.read();
				}
				continue;
			}
			int v = ALFABETO.indexOf(c);
			if (v >= 0) {
				datos = true;
				buffer = (buffer << 6) | v;
				bits += 6;
			}
		}
		bits -= 8;
		return (buffer >> bits) & 0xFF;
	}

	public int available() throws IOException {
		return fin ? 0 : in.available() * 3 / 4;
	}
}
