// Stand-in for IAIK-JCE's iaik.asn1.ObjectID (not served): holds an OID in dotted form, as
// RecipientEncryptedKey hands it to ESDHKEKParameterSpec.
package iaik.asn1;

public class ObjectID {
    private final String id;

    public ObjectID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
