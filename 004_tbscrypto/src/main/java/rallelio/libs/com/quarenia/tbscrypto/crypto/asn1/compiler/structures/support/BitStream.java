/*
 * Packs a sequence of bits into bytes, most significant bit first, with relleno counting the
 * unused low bits in the final byte. getBinaryString turns the bytes back into a string of 0 and 1
 * characters.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

/*
 * BitStream.java
 */


public class BitStream {


   public byte[] bit;
   public int relleno;

   /** Creates a new instance of BitStream */
   public BitStream() {
   }

   public BitStream(boolean[] bit) {
      this();
      int tam = bit.length;
      // Example: 10 bits give relleno 6 and 2 bytes; a multiple of 8 gives relleno 0.
      relleno = (8 - (tam % 8)) % 8;

      this.bit = new byte[(tam + 7) / 8];

      int i = 0;
      for (i = 0; i < tam; i++) {
         this.bit[i / 8] = (byte) (this.bit[i / 8] << 1);
         if (bit[i]) {
            this.bit[i / 8] = (byte) (this.bit[i / 8] + 1);
         }
      }

      if (relleno > 0) {
         // After the loop the last byte holds only the leftover bits at its bottom, so shifting by
         // relleno moves them to the top; for example, bits 1011 become 10110000.
         this.bit[i / 8] = (byte) (this.bit[i / 8] << relleno);
      }

   }

   /**
    * Prints every byte in full except the last, whose lowest relleno bits are skipped. The array
    * must hold at least one byte, or bit[0] is out of range.
    */
   public String getBinaryString() {
      StringBuffer salida = new StringBuffer();
      int i = 0;
      int j = 7;
      for (i = 0; i < (bit.length - 1); i++) {
         for (j = 7; j >= 0; j--) {
            if ((bit[i] & (1 << j)) != 0) {
               salida.append('1');
            } else {
               salida.append('0');
            }
         }
      }
      for (j = 7; j >= relleno; j--) {
         if ((bit[i] & (1 << j)) != 0) {
            salida.append('1');
         } else {
            salida.append('0');
         }
      }
      return salida.toString();
   }

   public BitStream(byte[] bit, int relleno) {
      this();
      this.bit = bit;
      this.relleno = relleno;
   }


   public BitStream(byte[] bit) {
      this();
      this.bit = bit;
      this.relleno = 0;
   }

   public BitStream(String ascii) {
      this();
      int tam = ascii.length();
      relleno = (8 - (tam % 8)) % 8;

      this.bit = new byte[(tam + 7) / 8];

      int i = 0;
      for (i = 0; i < tam; i++) {
         this.bit[i / 8] = (byte)(this.bit[i / 8] << 1);
         // Any character other than '1' counts as a zero bit.
         if (ascii.charAt(i) == '1') {
            this.bit[i / 8] = (byte)(this.bit[i / 8] + 1);
         }
      }

      if (relleno > 0) {
         this.bit[i / 8] = (byte)(this.bit[i / 8] << relleno);
      }

   }

}
