/*
 * Checks the engine factories with and without a class name. With null or empty properties, the
 * cert search factory returns null, the OCSP factory an EmptyOCSPEngineImpl, and the time stamp
 * factory an EmptyTimeStampEngineImpl whose verify reports COMMONCOMPONENT_TSE_NOCONF. With a
 * class name set, the factory builds that class and passes it the properties, and it wraps a
 * constructor failure or a wrong type in an Exception that keeps the cause. One Properties object
 * is filled step by step, so each later step also sees the keys set before it.
 */
package rallelio.libs.com.quarenia.commoncomponent.iface.factory;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyStore;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.commoncomponent.iface.OCSPEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.impl.EmptyOCSPEngineImpl;
import rallelio.libs.com.quarenia.commoncomponent.impl.EmptyTimeStampEngineImpl;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonUtilProperties;

class FactoriesTest {

    /** Built through its (Properties) constructor, which fails when asked to. */
    public static class ConfiguredOcsp implements OCSPEngineIface {
        /**
         * These are kept for getOCSPCertificatePassword to read.
         */
        private final Properties props;

        public ConfiguredOcsp(Properties props) {
            // The key only has to be present; the test sets it to an empty string.
            if (props.containsKey("fail")) {
                throw new IllegalStateException("sin almacen");
            }
            this.props = props;
        }

        public KeyStore getOcspKeyStore() {
            return null;
        }

        /**
         * The serial is ignored; the value of pwd comes back.
         */
        public String getOCSPCertificatePassword(String serial) {
            return props.getProperty("pwd");
        }
    }

    @Test
    void keysDefaultsAndFailures() throws Exception {
        Properties p = new Properties();
        assertNull(CertSearchEngineDAOFactory.createCertSearchEngineDAO(null));
        assertNull(CertSearchEngineDAOFactory.createCertSearchEngineDAO(p));
        assertInstanceOf(EmptyOCSPEngineImpl.class, OCSPEngineFactory.createOCSPEngineImpl(null));
        // An empty configuration still yields an engine, and its verify reports an error rather
        // than throwing.
        ResultInfo ri = TimeStampEngineFactory.createTimeStampEngineImpl(p).verifyTimeStampS(null).getResultInfo();
        assertTrue(ri.getError());
        assertEquals("COMMONCOMPONENT_TSE_NOCONF", ri.getSubCode());
        assertInstanceOf(EmptyTimeStampEngineImpl.class, TimeStampEngineFactory.createTimeStampEngineImpl(p));

        p.setProperty(CommonUtilProperties.OCSPENGINE_IMPL_PROPERTY, ConfiguredOcsp.class.getName());
        p.setProperty("pwd", "secreto");
        // Getting secreto back shows that the factory passed these same properties to the
        // constructor.
        assertEquals("secreto", OCSPEngineFactory.createOCSPEngineImpl(p).getOCSPCertificatePassword("01"));

        p.setProperty("fail", "");
        Exception e = assertThrows(Exception.class, () -> OCSPEngineFactory.createOCSPEngineImpl(p));
        assertInstanceOf(IllegalStateException.class, e.getCause());
        // The wrapping message names the configured class, and the cause is the constructor's own
        // exception.
        assertTrue(e.getMessage().contains(ConfiguredOcsp.class.getName()));

        // String does not implement the engine interface, so the cause is a ClassCastException.
        p.setProperty(CommonUtilProperties.CERT_IMPL_PROPERTY, "java.lang.String");
        e = assertThrows(Exception.class, () -> CertSearchEngineDAOFactory.createCertSearchEngineDAO(p));
        assertInstanceOf(ClassCastException.class, e.getCause());
    }
}
