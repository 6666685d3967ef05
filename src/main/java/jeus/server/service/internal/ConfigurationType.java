package jeus.server.service.internal;

import java.io.File;
import java.io.Serializable;

import jeus.util.server.JeusEnvironment;

/**
 * One configuration file of the domain that the configuration manager edits and activates: the
 * domain descriptor, the servlet and security files, and the accounts and policies files of a
 * security domain. Equal types name the same file.
 */
public class ConfigurationType implements Serializable {
    /**
     * Changing this value breaks deserialization of instances serialized with the old one.
     */
    private static final long serialVersionUID = 4410391213508962471L;

    /**
     * The kinds of configuration file, each with its file name.
     */
    public enum ROOT_TYPE {
        domain("domain.xml"),
        webXml("web.xml"),
        webCommonXml("webcommon.xml"),
        securityKey("security.key"),
        policy("policy"),
        jarscan("jarscan.xml"),
        accounts("accounts.xml"),
        policies("policies.xml");

        public final String xmlName;

        ROOT_TYPE(String xmlName) {
            this.xmlName = xmlName;
        }
    }

    /**
     * Shared type of the domain descriptor; it equals any new ConfigurationType(domain) made
     * without a security domain.
     */
    public static final ConfigurationType DOMAIN_TYPE = new ConfigurationType(ROOT_TYPE.domain);

    private static final String SECURITY_DIR = "security";
    private static final String SERVLET_DIR = "servlet";
    private static final String LOCK_FILE = ".config.lock";

    private final ROOT_TYPE rootType;
    private final String securityDomain;

    public ConfigurationType(ROOT_TYPE rootType) {
        this(rootType, null);
    }

    /**
     * The security domain names the accounts or policies file; the other kinds take none.
     */
    public ConfigurationType(ROOT_TYPE rootType, String securityDomain) {
        this.rootType = rootType;
        this.securityDomain = securityDomain;
    }

    public ROOT_TYPE getRootType() {
        return rootType;
    }

    public String getSecurityDomain() {
        return securityDomain;
    }

    public boolean isDomainType() {
        return rootType == ROOT_TYPE.domain;
    }

    public boolean isAccountType() {
        return rootType == ROOT_TYPE.accounts;
    }

    /**
     * The path of the file relative to the configuration directory of the domain.
     */
    public String getXMLPath() {
        switch (rootType) {
        case webXml:
        case webCommonXml:
            // For example "servlet/web.xml" where the separator is '/'.
            return SERVLET_DIR + File.separator + rootType.xmlName;
        case securityKey:
        case policy:
            return SECURITY_DIR + File.separator + rootType.xmlName;
        case accounts:
        case policies:
            // Needs the security domain: accounts of domain SEC gives "security/SEC/accounts.xml"
            // where the separator is '/'.
            return SECURITY_DIR + File.separator + securityDomain + File.separator + rootType.xmlName;
        default:
            // domain.xml and jarscan.xml sit directly in the configuration directory.
            return rootType.xmlName;
        }
    }

    /**
     * The file locked while a configuration file of the current domain is read or written.
     */
    public static File getConfigLockFile() {
        // Built on each call, so it always follows the current domain.
        return new File(JeusEnvironment.currentDomain().getConfigDirPath(), LOCK_FILE);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal types have the same root and security domain, and a null domain
        // adds 0.
        return rootType.hashCode() * 31 + (securityDomain == null ? 0 : securityDomain.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConfigurationType)) {
            return false;
        }
        ConfigurationType other = (ConfigurationType) obj;
        // Security domains compare by value, and two nulls are equal.
        return rootType == other.rootType
                && (securityDomain == null ? other.securityDomain == null : securityDomain.equals(other.securityDomain));
    }

    @Override
    public String toString() {
        // For example "accounts(SEC)", or just "domain" when there is no security domain.
        return securityDomain == null ? rootType.name() : rootType.name() + "(" + securityDomain + ")";
    }
}
