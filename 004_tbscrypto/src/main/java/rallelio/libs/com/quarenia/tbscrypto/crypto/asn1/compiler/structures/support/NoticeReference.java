package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

/*
 * NoticeReference.java
 */


public class NoticeReference {


   public String displayText;
   /**
    * These are boxed Integers, so single entries may be null.
    */
   public Integer[] noticeNumbers;

   /** Creates a new instance of NoticeReference */
   public NoticeReference() {
   }

}
