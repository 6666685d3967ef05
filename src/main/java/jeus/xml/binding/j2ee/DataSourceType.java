package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for data-sourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "data-sourceType", propOrder = {
    "description",
    "name",
    "className",
    "serverName",
    "portNumber",
    "databaseName",
    "url",
    "user",
    "password",
    "property",
    "loginTimeout",
    "transactional",
    "isolationLevel",
    "initialPoolSize",
    "maxPoolSize",
    "minPoolSize",
    "maxIdleTime",
    "maxStatements"
})
public class DataSourceType
    implements Serializable
{

    // Fields map straight onto elements. Renaming one requires the same change in propOrder, or
    // the JAXB context cannot be built.
    protected DescriptionType description;
    protected JndiNameType name;
    @XmlElement(name = "class-name")
    protected FullyQualifiedClassType className;
    @XmlElement(name = "server-name")
    protected String serverName;
    // Held as a wrapper type rather than an int, so an absent port (null) stays distinct from any
    // written number.
    @XmlElement(name = "port-number")
    protected XsdIntegerType portNumber;
    @XmlElement(name = "database-name")
    protected String databaseName;
    protected JdbcUrlType url;
    protected String user;
    protected String password;
    // Created on first getProperty call. Property elements sit between password and login-timeout
    // in output, as propOrder dictates.
    protected java.util.List<PropertyType> property;
    @XmlElement(name = "login-timeout")
    protected XsdIntegerType loginTimeout;
    // Null when the element is absent, which is not the same as a written false.
    protected XsdBooleanType transactional;
    @XmlElement(name = "isolation-level")
    protected IsolationLevelType isolationLevel;
    // This class accepts any mix of initial, min and max pool sizes and never compares them. A min
    // larger than max passes through unchanged.
    @XmlElement(name = "initial-pool-size")
    protected XsdIntegerType initialPoolSize;
    @XmlElement(name = "max-pool-size")
    protected XsdIntegerType maxPoolSize;
    @XmlElement(name = "min-pool-size")
    protected XsdIntegerType minPoolSize;
    @XmlElement(name = "max-idle-time")
    protected XsdIntegerType maxIdleTime;
    @XmlElement(name = "max-statements")
    protected XsdIntegerType maxStatements;
    // Whitespace-collapsed and registered as an XML ID, so duplicates within one document clash.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    // Returns null when the element was absent; isSetDescription gives the same answer without a
    // null check.
    public DescriptionType getDescription() {
        return description;
    }

    public boolean isSetDescription() {
        return (this.description!= null);
    }

    public JndiNameType getName() {
        return name;
    }

    public boolean isSetName() {
        return (this.name!= null);
    }

    public FullyQualifiedClassType getClassName() {
        return className;
    }

    public boolean isSetClassName() {
        return (this.className!= null);
    }

    public String getServerName() {
        return serverName;
    }

    public boolean isSetServerName() {
        return (this.serverName!= null);
    }

    public XsdIntegerType getPortNumber() {
        return portNumber;
    }

    public boolean isSetPortNumber() {
        return (this.portNumber!= null);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public boolean isSetDatabaseName() {
        return (this.databaseName!= null);
    }

    public JdbcUrlType getUrl() {
        return url;
    }

    public boolean isSetUrl() {
        return (this.url!= null);
    }

    public String getUser() {
        return user;
    }

    public boolean isSetUser() {
        return (this.user!= null);
    }

    public String getPassword() {
        return password;
    }

    public boolean isSetPassword() {
        return (this.password!= null);
    }

    // Never null. The list is made on demand and returned live, so additions through it are
    // marshalled.
    public java.util.List<PropertyType> getProperty() {
        if (property == null) {
            property = new java.util.ArrayList<PropertyType>();
        }
        return this.property;
    }

    public XsdIntegerType getLoginTimeout() {
        return loginTimeout;
    }

    public boolean isSetLoginTimeout() {
        return (this.loginTimeout!= null);
    }

    public XsdBooleanType getTransactional() {
        return transactional;
    }

    public boolean isSetTransactional() {
        return (this.transactional!= null);
    }

    public IsolationLevelType getIsolationLevel() {
        return isolationLevel;
    }

    public boolean isSetIsolationLevel() {
        return (this.isolationLevel!= null);
    }

    public XsdIntegerType getInitialPoolSize() {
        return initialPoolSize;
    }

    public boolean isSetInitialPoolSize() {
        return (this.initialPoolSize!= null);
    }

    public XsdIntegerType getMaxPoolSize() {
        return maxPoolSize;
    }

    public boolean isSetMaxPoolSize() {
        return (this.maxPoolSize!= null);
    }

    public XsdIntegerType getMinPoolSize() {
        return minPoolSize;
    }

    public boolean isSetMinPoolSize() {
        return (this.minPoolSize!= null);
    }

    public XsdIntegerType getMaxIdleTime() {
        return maxIdleTime;
    }

    public boolean isSetMaxIdleTime() {
        return (this.maxIdleTime!= null);
    }

    public XsdIntegerType getMaxStatements() {
        return maxStatements;
    }

    public boolean isSetMaxStatements() {
        return (this.maxStatements!= null);
    }

    public java.lang.String getId() {
        return id;
    }

    public void setId(java.lang.String value) {
        this.id = value;
    }
}
