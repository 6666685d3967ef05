/*
 * Describes where to find a trusted certificate (alias, truststore file path and truststore
 * password, held as string properties) and loads it on demand. getCredential opens the truststore
 * as a JKS keystore, loads it with the stored password and returns the certificate under the
 * alias. When no path is set, getTruststore builds a default file path under the security
 * configuration directory for the current domain. The certificate is reported as a public
 * credential.
 */
package jeus.security.resource;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Properties;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;
import jeus.security.base.Domain;
import jeus.security.spi.SecurityInstaller;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.security.NameAndPathUtil;

public class JKSCertificateFactory extends Properties implements CredentialFactory {

    public static final String ALIAS_PROPERTY_KEY = "alias";

    public static final String TRUSTSTORE_PROPERTY_KEY = "truststore";

    public static final String TRUSTSTORE_PASSWORD_PROPERTY_KEY = "truststorepwd";

    public JKSCertificateFactory() { }

    /**
     * Properties, like Hashtable, rejects null values, so the alias, and in the longer
     * constructors the truststore and password, must be non-null.
     */
    public JKSCertificateFactory(String alias) {
        this.setProperty(ALIAS_PROPERTY_KEY, alias);
    }

    public JKSCertificateFactory(String alias, String truststore) {
        this(alias);
        this.setProperty(TRUSTSTORE_PROPERTY_KEY, truststore);
    }

    public JKSCertificateFactory(String alias, String truststore, String truststorepwd) {
        this(alias, truststore);
        this.setProperty(TRUSTSTORE_PASSWORD_PROPERTY_KEY, truststorepwd);
    }

    public String getAlias() {
        return this.getProperty(ALIAS_PROPERTY_KEY);
    }

    /**
     * Returns null when no password is stored. KeyStore.load then loads the store without checking
     * its integrity.
     */
    public char[] getTrustStorePassword() {
        String pwd = this.getProperty(TRUSTSTORE_PASSWORD_PROPERTY_KEY);
        if(pwd == null) {
            return null;
        }
        return pwd.toCharArray();
    }

    public String getTruststore() {
        try {
            String filename = this.getProperty(TRUSTSTORE_PROPERTY_KEY);
            if(filename == null) {
            	// Each directory part goes through getPathWithEndingSeparator before the parts are
            	// joined, giving base directory, then domain name, then the file name
            	// "truststore".
            	String baseDir = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);
                filename = baseDir + NameAndPathUtil.getPathWithEndingSeparator(Domain.getCurrentDomain().getName()) + "truststore";
            }
            return filename;
        } catch(Exception e) {
            return "";
        }
    }

    public boolean equals(Object another) {
        if ((another == null) || !(another instanceof JKSCertificateFactory))
            return false;

        if (this == another)
            return true;

        return super.equals(another);
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Any failure (missing file, wrong password, unavailable JKS type) is wrapped in a
     * CredentialFactoryException that keeps the cause. An alias not in the store gives null from
     * getCertificate rather than an exception.
     */
    public Object getCredential() throws CredentialFactoryException {
        try {
            FileInputStream fis = new FileInputStream(this.getTruststore());
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(fis, this.getTrustStorePassword());
            fis.close();
            return ks.getCertificate(this.getAlias());
        } catch(Throwable t) {
            throw new CredentialFactoryException(ErrorMsgManager.getErrorStringMessage(
                            JeusMessage_Security_Exception._98), t);
        }
    }

    public boolean isPublicCredential() {
        return true;
    }
}
