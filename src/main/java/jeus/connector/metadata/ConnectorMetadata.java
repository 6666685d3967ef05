/*
 * Collects the top-level description of a resource adapter: identity strings, license and
 * reauthentication flags, the transaction support level, and lazily created sets of descriptions,
 * display names, icons, authentication mechanisms, security permissions and work context classes.
 * Each set is built on its first getter call, and that same set is returned afterwards, so both
 * the adders and direct edits on a returned set change this object. All collections are HashSets,
 * so repeated values collapse and insertion order is lost. Inherited config properties follow the
 * same lazy pattern from ConfigPropertyMetadata.
 */
package jeus.connector.metadata;

import java.util.HashSet;
import java.util.Set;

import javax.resource.spi.TransactionSupport;

public class ConnectorMetadata extends ConfigPropertyMetadata {

    private String resourceAdapterClassName;

    /**
     * Stored apart from resourceAdapterClassName; nothing here ties the two together, and it
     * defaults to false.
     */
    private boolean isResourceAdapterInterfaceImplemented;

    private String id;

    private Set<String> descriptionList;

    private Set<String> displayNameList;

    private Set<String> smallIcon;

    private Set<String> largeIcon;

    private String vendorName;

    private String eisType;

    private String version;

    private String specVersion;

    /**
     * Defaults to false until its setter runs, as does reauthenticationSupport.
     */
    private boolean licenseRequired;

    private Set<String> licenseDescriptionList;

    /**
     * Null until setTransactionSupport is called; holds a constant of the connector API's
     * TransactionSupportLevel enum.
     */
    private TransactionSupport.TransactionSupportLevel transactionSupport;

    private boolean reauthenticationSupport;

    private Set<AuthenticationMechanismMetadata> authenticationMechanismList;

    private Set<SecurityPermissionMetadata> securityPermissionList;

    /**
     * Holds raw Class objects, which compare by identity, so the same class added twice appears
     * once.
     */
    private Set<Class> workContextList;

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getEisType() {
        return eisType;
    }

    public void setEisType(String eisType) {
        this.eisType = eisType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSpecVersion() {
        return specVersion;
    }

    public void setSpecVersion(String specVersion) {
        this.specVersion = specVersion;
    }

    public boolean isLicenseRequired() {
        return licenseRequired;
    }

    public void setLicenseRequired(boolean licenseRequired) {
        this.licenseRequired = licenseRequired;
    }

    public void addDescription(String s) {
        getDescriptionList().add(s);
    }

    /**
     * The first call creates the set and later calls return it, so an add before any read still
     * lands in the same set.
     */
    public Set<String> getDescriptionList() {
        if (this.descriptionList == null) {
            this.descriptionList = new HashSet<String>();
        }

        return this.descriptionList;
    }

    public void addDisplayName(String name) {
        getDisplayNameList().add(name);
    }

    public Set<String> getDisplayNameList() {
        if (displayNameList == null) {
            displayNameList = new HashSet<String>();
        }
        return displayNameList;
    }

    public void addLicenseDescription(String s) {
        getLicenseDescriptionList().add(s);
    }

    public Set<String> getLicenseDescriptionList() {
        if (licenseDescriptionList == null) {
            licenseDescriptionList = new HashSet<String>();
        }
        return licenseDescriptionList;
    }

    public void setResourceAdapterClassName(String resourceAdapterClassName) {
        this.resourceAdapterClassName = resourceAdapterClassName;
    }

    public String getResourceAdapterClassName() {
        return resourceAdapterClassName;
    }

    public void setReauthenticationSupport(boolean value) {
        reauthenticationSupport = value;
    }

    /**
     * Removing first makes the new instance replace an equal one. Because
     * AuthenticationMechanismMetadata equality ignores descriptions, adding a mechanism with the
     * same type and credential interface but other descriptions leaves only the latest
     * descriptions.
     */
    public void addAuthenticationMechanism(AuthenticationMechanismMetadata metadata) {
        if (getAuthenticationMechanismList().contains(metadata)) {
            getAuthenticationMechanismList().remove(metadata);
        }
        getAuthenticationMechanismList().add(metadata);
    }

    public Set<AuthenticationMechanismMetadata> getAuthenticationMechanismList() {
        if (authenticationMechanismList == null) {
            authenticationMechanismList = new HashSet<AuthenticationMechanismMetadata>();
        }
        return authenticationMechanismList;
    }

    /**
     * Named a list but returns a HashSet, so duplicate icon strings collapse and their order is
     * not kept.
     */
    public Set<String> getSmallIconList() {
        if (smallIcon == null) {
            smallIcon = new HashSet<String>();
        }
        return smallIcon;
    }

    public Set<String> getLargeIconList() {
        if (largeIcon == null) {
            largeIcon = new HashSet<String>();
        }
        return largeIcon;
    }

    public boolean isReauthenticationSupport() {
        return reauthenticationSupport;
    }

    public void addSmallIcon(String icon) {
        getSmallIconList().add(icon);
    }

    public void addLargeIcon(String icon) {
        getLargeIconList().add(icon);
    }

    /**
     * Uses the same replace-on-add pattern as addAuthenticationMechanism; whether two permissions
     * count as equal depends on SecurityPermissionMetadata's own equals and hashCode.
     */
    public void addSecurityPermission(SecurityPermissionMetadata permMetadata) {
        if (getSecurityPermissionList().contains(permMetadata)) {
            getSecurityPermissionList().remove(permMetadata);
        }
        getSecurityPermissionList().add(permMetadata);
    }

    public Set<SecurityPermissionMetadata> getSecurityPermissionList() {
        if (securityPermissionList == null) {
            securityPermissionList = new HashSet<SecurityPermissionMetadata>();
        }
        return securityPermissionList;
    }

    /**
     * A null argument is stored too, since a HashSet allows one null element.
     */
    public void addWorkContext(Class workCtxClass) {
        getWorkContextList().add(workCtxClass);
    }

    public Set<Class> getWorkContextList() {
        if (workContextList == null) {
            workContextList = new HashSet<Class>();
        }
        return workContextList;
    }

    public TransactionSupport.TransactionSupportLevel getTransactionSupport() {
        return transactionSupport;
    }

    public void setTransactionSupport(TransactionSupport.TransactionSupportLevel transactionSupport) {
        this.transactionSupport = transactionSupport;
    }

    public boolean isResourceAdapterInterfaceImplemented() {
        return isResourceAdapterInterfaceImplemented;
    }

    public void setResourceAdapterInterfaceImplemented(boolean resourceAdapterInterfaceImplemented) {
        isResourceAdapterInterfaceImplemented = resourceAdapterInterfaceImplemented;
    }

    /**
     * There is no null or format check; any string, null included, is stored as given.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
