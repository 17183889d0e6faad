/*
 * Static DER encoder that builds tag-length-value octets, with lengthOctets and base128 producing
 * the variable-length fields. Each public method emits its whole encoding in one write call. For a
 * constructed value, the caller writes the content first, measures it, and then calls encodeSEQ,
 * encodeSET or encodeOCT, which write only the tag and length.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * DerCoder.java
 *
 * Codificador DER estatico. La salida es un BAOSInvertido: cada metodo escribe sus octetos en un
 * unico write(byte[]), de modo que el llamante escribe primero el contenido y despues la cabecera.
 */
public class DerCoder {

	private DerCoder() {
	}

	/** Octetos del campo longitud (forma corta si < 128, si no 0x80|n y n octetos). */
	static byte[] lengthOctets(int length) {
		// Short form is a single octet holding the length, e.g. 100 becomes 0x64.
		if (length < 128) {
			return new byte[] { (byte) length };
		}
		// Counts the octets needed to hold the length, e.g. 300 = 0x012C gives n = 2 and the
		// result 0x82 0x01 0x2C.
		int n = 0;
		for (int l = length; l != 0; l >>>= 8) {
			n++;
		}
		byte[] res = new byte[n + 1];
		res[0] = (byte) (0x80 | n);
		// Fills from the last position backwards, so the least significant octet ends up last
		// (big-endian).
		for (int i = n, l = length; i > 0; i--, l >>>= 8) {
			res[i] = (byte) l;
		}
		return res;
	}

	/** tag + longitud + contenido (tambien para Compiler). */
	static byte[] tlv(int tag, byte[] content) {
		// The extra 6 covers one tag octet plus at most five length octets for an int (0x80|4 and
		// four value octets).
		ByteArrayOutputStream b = new ByteArrayOutputStream(content.length + 6);
		// The tag is written as a single octet, so this only suits tag numbers below 31; etiqueta
		// handles larger ones.
		b.write(tag);
		b.writeBytes(lengthOctets(content.length));
		b.writeBytes(content);
		return b.toByteArray();
	}

	/** Escribe tag + longitud + contenido como un solo trozo. */
	private static void tlv(int tag, byte[] content, OutputStream out) throws IOException {
		out.write(tlv(tag, content));
	}

	/** Escribe tag + longitud (solo cabecera). */
	private static void header(int tag, int length, OutputStream out) throws IOException {
		byte[] l = lengthOctets(length);
		byte[] h = new byte[l.length + 1];
		h[0] = (byte) tag;
		System.arraycopy(l, 0, h, 1, l.length);
		out.write(h);
	}

	public static void longitud(int length, OutputStream out) throws IOException {
		out.write(lengthOctets(length));
	}

	public static void etiqueta(int tagNumber, int tagClass, boolean constructed, OutputStream out)
			throws IOException {
		// tagClass is combined as given into the top bits and 0x20 marks constructed, e.g. class
		// 0x80, constructed, number 0 gives 0xA0.
		int first = tagClass | (constructed ? 0x20 : 0);
		if (tagNumber < 31) {
			out.write(new byte[] { (byte) (first | tagNumber) });
			return;
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Low bits 31 announce the multi-octet tag form, e.g. tag 200 becomes first|0x1F, then
		// 0x81 0x48.
		b.write(first | 31);
		b.write(base128(tagNumber));
		out.write(b.toByteArray());
	}

	public static void encodeSEQ(int contentLength, OutputStream out) throws IOException {
		header(0x30, contentLength, out);
	}

	public static void encodeSET(int contentLength, OutputStream out) throws IOException {
		header(0x31, contentLength, out);
	}

	public static void encodeOCT(int contentLength, OutputStream out) throws IOException {
		header(0x04, contentLength, out);
	}

	public static void encodeInt(BigInteger v, OutputStream out) throws IOException {
		// BigInteger.toByteArray already yields minimal two's complement, as DER requires, e.g.
		// 128 becomes 0x00 0x80.
		tlv(0x02, v.toByteArray(), out);
	}

	public static void encodeBool(boolean v, OutputStream out) throws IOException {
		// DER requires TRUE to be encoded as 0xFF.
		out.write(new byte[] { 0x01, 0x01, (byte) (v ? 0xFF : 0x00) });
	}

	public static void encodeNull(OutputStream out) throws IOException {
		out.write(new byte[] { 0x05, 0x00 });
	}

	/** Subidentificador en base 128. */
	private static byte[] base128(long v) {
		// n is the number of 7-bit groups; the fill loop sets 0x80 on every octet but the last,
		// e.g. 840 becomes 0x86 0x48.
		int n = 1;
		for (long t = v >>> 7; t != 0; t >>>= 7) {
			n++;
		}
		byte[] res = new byte[n];
		for (int i = n - 1; i >= 0; i--, v >>>= 7) {
			res[i] = (byte) ((v & 0x7F) | (i == n - 1 ? 0 : 0x80));
		}
		return res;
	}

	public static void encodeOID(String dottedOid, OutputStream out) throws IOException {
		String[] arcs = dottedOid.trim().split("\\.");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The first two arcs share one subidentifier 40*X+Y, e.g. "1.2.840" gives 0x2A 0x86 0x48;
		// fewer than two arcs throws ArrayIndexOutOfBoundsException.
		b.write(base128(Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1])));
		for (int i = 2; i < arcs.length; i++) {
			b.write(base128(Long.parseLong(arcs[i])));
		}
		tlv(0x06, b.toByteArray(), out);
	}

	public static void encodeBitString(byte[] bits, int unusedBits, OutputStream out) throws IOException {
		byte[] c = new byte[bits.length + 1];
		// The first content octet is the count of unused bits in the final octet.
		c[0] = (byte) unusedBits;
		System.arraycopy(bits, 0, c, 1, bits.length);
		tlv(0x03, c, out);
	}

	private static String gmt(String pattern, Date d) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		// Formatting in GMT keeps the digits consistent with the literal 'Z' suffix.
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}

	/** UTCTime para 1950-2049, GeneralizedTime fuera de ese rango (RFC 5280). */
	public static void encodeTime(Date d, OutputStream out) throws IOException {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(d);
		int year = c.get(Calendar.YEAR);
		// Two-digit years cover 1950 to 2049 only, e.g. 2049 becomes "49..." while 2050 goes to
		// GeneralizedTime.
		if (year >= 1950 && year < 2050) {
			tlv(0x17, gmt("yyMMddHHmmss'Z'", d).getBytes(StandardCharsets.US_ASCII), out);
		} else {
			encodeGeneralizedTime(d, out);
		}
	}

	public static void encodeGeneralizedTime(Date d, OutputStream out) throws IOException {
		tlv(0x18, gmt("yyyyMMddHHmmss'Z'", d).getBytes(StandardCharsets.US_ASCII), out);
	}

	public static void encodeBMPString(String s, OutputStream out) throws IOException {
		// UTF-16BE gives two octets per character.
		tlv(0x1E, s.getBytes(StandardCharsets.UTF_16BE), out);
	}

	public static void encodeUniversalString(String s, OutputStream out) throws IOException {
		// UTF-32BE gives four octets per character.
		tlv(0x1C, s.getBytes(Charset.forName("UTF-32BE")), out);
	}

	public static void encodeUTF8String(String s, OutputStream out) throws IOException {
		tlv(0x0C, s.getBytes(StandardCharsets.UTF_8), out);
	}

	public static void encodeTeletexString(String s, OutputStream out) throws IOException {
		tlv(0x14, s.getBytes(StandardCharsets.ISO_8859_1), out);
	}

	public static void encodePrintableString(String s, OutputStream out) throws IOException {
		// getBytes replaces characters outside the charset with '?'.
		tlv(0x13, s.getBytes(StandardCharsets.US_ASCII), out);
	}

	public static void encodeIA5String(String s, OutputStream out) throws IOException {
		tlv(0x16, s.getBytes(StandardCharsets.US_ASCII), out);
	}
}
