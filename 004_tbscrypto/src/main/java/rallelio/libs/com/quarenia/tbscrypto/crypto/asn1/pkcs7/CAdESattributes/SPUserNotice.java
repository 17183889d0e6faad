package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.NoticeReference;

/**
 * Calificador de política SPUserNotice ::= SEQUENCE { noticeRef NoticeReference OPTIONAL,
 * explicitText DisplayText OPTIONAL } (id-spq-ets-unotice 1.2.840.113549.1.9.16.5.2).
 */
public class SPUserNotice {

    private NoticeReference[] noticeRef;

    public void setNoticeRef(NoticeReference[] noticeRef) {
        this.noticeRef = noticeRef;
    }

    public NoticeReference[] getNoticeRef() {
        return noticeRef;
    }
}
