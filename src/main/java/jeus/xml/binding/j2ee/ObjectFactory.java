package jeus.xml.binding.j2ee;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Creates the value classes of this package and the root elements of the descriptors read with
 * JAXB (ejb-jar.xml, application.xml, application-client.xml, ra.xml, webservices.xml and the
 * root classes of persistence.xml and permissions.xml).
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified names of the root elements. persistence has its own namespace and the others share
     * the Java EE one, so a document binds only when it uses the matching namespace.
     */
    private final static QName _EjbJar_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "ejb-jar");
    private final static QName _Application_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "application");
    private final static QName _ApplicationClient_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "application-client");
    private final static QName _Connector_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "connector");
    private final static QName _Webservices_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "webservices");
    private final static QName _Permissions_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "permissions");
    private final static QName _Persistence_QNAME = new QName("http://xmlns.jcp.org/xml/ns/persistence", "persistence");
    private final static QName _WebApp_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "web-app");

    /**
     * Names of web-app children. Their declarations below are scoped to WebAppType, so they apply
     * only inside a web-app and never as roots.
     */
    private final static QName _WebAppTypeModuleName_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "module-name");
    private final static QName _WebAppTypeServlet_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "servlet");
    private final static QName _WebAppTypeServletMapping_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "servlet-mapping");
    private final static QName _WebAppTypeSecurityConstraint_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "security-constraint");
    private final static QName _WebAppTypeSecurityRole_QNAME = new QName("http://xmlns.jcp.org/xml/ns/javaee", "security-role");

    public ObjectFactory() {
    }

    public ApplicationType createApplicationType() {
        return new ApplicationType();
    }

    public CmpFieldType createCmpFieldType() {
        return new CmpFieldType();
    }

    public CmpVersionType createCmpVersionType() {
        return new CmpVersionType();
    }

    public CmrFieldType createCmrFieldType() {
        return new CmrFieldType();
    }

    public FullyQualifiedClassType createFullyQualifiedClassType() {
        return new FullyQualifiedClassType();
    }

    public JavaIdentifierType createJavaIdentifierType() {
        return new JavaIdentifierType();
    }

    public ModuleType createModuleType() {
        return new ModuleType();
    }

    public PathType createPathType() {
        return new PathType();
    }

    public Persistence createPersistence() {
        return new Persistence();
    }

    /**
     * PersistenceUnit is an anonymous nested type, so it is created here too.
     */
    public Persistence.PersistenceUnit createPersistencePersistenceUnit() {
        return new Persistence.PersistenceUnit();
    }

    /**
     * Builds this package's String type, which is the type the package's string-like classes
     * extend.
     */
    public String createString() {
        return new String();
    }

    public WebType createWebType() {
        return new WebType();
    }

    /**
     * Wraps an EjbJarType as the ejb-jar root element. A null scope makes the declaration global.
     * Use the root methods below to marshal a value as a document root.
     */
    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "ejb-jar")
    public JAXBElement<EjbJarType> createEjbJar(EjbJarType value) {
        return new JAXBElement<EjbJarType>(_EjbJar_QNAME, EjbJarType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "application")
    public JAXBElement<ApplicationType> createApplication(ApplicationType value) {
        return new JAXBElement<ApplicationType>(_Application_QNAME, ApplicationType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "application-client")
    public JAXBElement<ApplicationClientType> createApplicationClient(ApplicationClientType value) {
        return new JAXBElement<ApplicationClientType>(_ApplicationClient_QNAME, ApplicationClientType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "connector")
    public JAXBElement<ConnectorType> createConnector(ConnectorType value) {
        return new JAXBElement<ConnectorType>(_Connector_QNAME, ConnectorType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "webservices")
    public JAXBElement<WebservicesType> createWebservices(WebservicesType value) {
        return new JAXBElement<WebservicesType>(_Webservices_QNAME, WebservicesType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "permissions")
    public JAXBElement<Permissions> createPermissions(Permissions value) {
        return new JAXBElement<Permissions>(_Permissions_QNAME, Permissions.class, null, value);
    }

    /**
     * Same pattern as the roots above, but in the persistence namespace. It must match the
     * namespace declared on Persistence's fields, or the root and its children will not line up.
     */
    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/persistence", name = "persistence")
    public JAXBElement<Persistence> createPersistence(Persistence value) {
        return new JAXBElement<Persistence>(_Persistence_QNAME, Persistence.class, null, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "web-app")
    public JAXBElement<WebAppType> createWebApp(WebAppType value) {
        return new JAXBElement<WebAppType>(_WebApp_QNAME, WebAppType.class, null, value);
    }

    /**
     * The WebAppType.class scope limits this declaration to module-name inside a web-app, so the
     * same local name elsewhere is not bound by it. The four declarations below work the same way.
     */
    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "module-name", scope = WebAppType.class)
    public JAXBElement<String> createWebAppTypeModuleName(String value) {
        return new JAXBElement<String>(_WebAppTypeModuleName_QNAME, String.class, WebAppType.class, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "servlet", scope = WebAppType.class)
    public JAXBElement<ServletType> createWebAppTypeServlet(ServletType value) {
        return new JAXBElement<ServletType>(_WebAppTypeServlet_QNAME, ServletType.class, WebAppType.class, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "servlet-mapping", scope = WebAppType.class)
    public JAXBElement<ServletMappingType> createWebAppTypeServletMapping(ServletMappingType value) {
        return new JAXBElement<ServletMappingType>(_WebAppTypeServletMapping_QNAME, ServletMappingType.class, WebAppType.class, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "security-constraint", scope = WebAppType.class)
    public JAXBElement<SecurityConstraintType> createWebAppTypeSecurityConstraint(SecurityConstraintType value) {
        return new JAXBElement<SecurityConstraintType>(_WebAppTypeSecurityConstraint_QNAME, SecurityConstraintType.class, WebAppType.class, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.jcp.org/xml/ns/javaee", name = "security-role", scope = WebAppType.class)
    public JAXBElement<SecurityRoleType> createWebAppTypeSecurityRole(SecurityRoleType value) {
        return new JAXBElement<SecurityRoleType>(_WebAppTypeSecurityRole_QNAME, SecurityRoleType.class, WebAppType.class, value);
    }
}
