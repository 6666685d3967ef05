package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for databaseType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseType", propOrder = {"actionOnConnectionLeak", "autoCommit", "connectionPool", "dataSourceClassName", "dataSourceId", "dataSourceType", "databaseName", "description", "driverType", "exportName", "isolationLevel", "loginTimeout", "password", "poolDestroyTimeout", "portNumber", "property", "serverName", "stmtQueryTimeout", "supportXaEmulation", "user", "vendor"})
public class DatabaseType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "action-on-connection-leak")
    protected ActionOnResourceLeakType actionOnConnectionLeak;
    @XmlElement(name = "auto-commit")
    protected AutoCommitType autoCommit;
    @XmlElement(name = "connection-pool")
    protected DatabaseConnectionPoolType connectionPool;
    @XmlElement(name = "data-source-class-name")
    protected String dataSourceClassName;
    @XmlElement(name = "data-source-id")
    protected String dataSourceId;
    @XmlElement(name = "data-source-type")
    protected DataSourceTypeType dataSourceType;
    @XmlElement(name = "database-name")
    protected String databaseName;
    // Fields without @XmlElement, such as description, password, user, vendor and property, take
    // their element name from the field name.
    protected String description;
    @XmlElement(name = "driver-type")
    protected String driverType;
    @XmlElement(name = "export-name")
    protected String exportName;
    @XmlElement(name = "isolation-level")
    protected IsolationLevelType isolationLevel;
    // Held as text, so JAXB does no numeric check when binding it. The same holds for port-number.
    @XmlElement(name = "login-timeout")
    protected String loginTimeout;
    protected String password;
    // A null value means the element was absent. fillDefault then stores 10000 and records
    // "pool-destroy-timeout".
    @XmlElement(name = "pool-destroy-timeout")
    protected Long poolDestroyTimeout;
    @XmlElement(name = "port-number")
    protected String portNumber;
    // Each entry is one property element. An empty list counts as absent, and the list is created
    // on the first getProperty call.
    protected List<TypePropertyType> property;
    @XmlElement(name = "server-name")
    protected String serverName;
    @XmlElement(name = "stmt-query-timeout")
    protected Long stmtQueryTimeout;
    @XmlElement(name = "support-xa-emulation")
    protected Boolean supportXaEmulation;
    protected String user;
    protected DbVendorType vendor;

    // Keys are element names that fillDefault filled in, each mapped to Boolean.TRUE. The
    // connection pool keeps its own map, so its defaults are not listed here. It is transient and
    // never marshalled.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public ActionOnResourceLeakType getActionOnConnectionLeak() {
        return actionOnConnectionLeak;
    }

    public void setActionOnConnectionLeak(ActionOnResourceLeakType value) {
        this.actionOnConnectionLeak = value;
    }

    public boolean isSetActionOnConnectionLeak() {
        return (this.actionOnConnectionLeak != null);
    }

    public AutoCommitType getAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(AutoCommitType value) {
        this.autoCommit = value;
    }

    public boolean isSetAutoCommit() {
        return (this.autoCommit != null);
    }

    public DatabaseConnectionPoolType getConnectionPool() {
        return connectionPool;
    }

    public void setConnectionPool(DatabaseConnectionPoolType value) {
        this.connectionPool = value;
    }

    public boolean isSetConnectionPool() {
        return (this.connectionPool != null);
    }

    public String getDataSourceClassName() {
        return dataSourceClassName;
    }

    public void setDataSourceClassName(String value) {
        this.dataSourceClassName = value;
    }

    public boolean isSetDataSourceClassName() {
        return (this.dataSourceClassName != null);
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String value) {
        this.dataSourceId = value;
    }

    public boolean isSetDataSourceId() {
        return (this.dataSourceId != null);
    }

    public DataSourceTypeType getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(DataSourceTypeType value) {
        this.dataSourceType = value;
    }

    public boolean isSetDataSourceType() {
        return (this.dataSourceType != null);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String value) {
        this.databaseName = value;
    }

    public boolean isSetDatabaseName() {
        return (this.databaseName != null);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description != null);
    }

    public String getDriverType() {
        return driverType;
    }

    public void setDriverType(String value) {
        this.driverType = value;
    }

    public boolean isSetDriverType() {
        return (this.driverType != null);
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public IsolationLevelType getIsolationLevel() {
        return isolationLevel;
    }

    public void setIsolationLevel(IsolationLevelType value) {
        this.isolationLevel = value;
    }

    public boolean isSetIsolationLevel() {
        return (this.isolationLevel != null);
    }

    public String getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(String value) {
        this.loginTimeout = value;
    }

    public boolean isSetLoginTimeout() {
        return (this.loginTimeout != null);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public boolean isSetPassword() {
        return (this.password != null);
    }

    public Long getPoolDestroyTimeout() {
        return poolDestroyTimeout;
    }

    public void setPoolDestroyTimeout(Long value) {
        this.poolDestroyTimeout = value;
    }

    public boolean isSetPoolDestroyTimeout() {
        return (this.poolDestroyTimeout != null);
    }

    public String getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(String value) {
        this.portNumber = value;
    }

    public boolean isSetPortNumber() {
        return (this.portNumber != null);
    }

    /**
     * Gets the value of the property property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<TypePropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<TypePropertyType>();
        }
        return this.property;
    }

    // An empty list counts as unset, like null, so fill, clean and clone all skip it.
    public boolean isSetProperty() {
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    // Lists handed out earlier are cut loose. The next getProperty call creates a new, empty one.
    public void unsetProperty() {
        this.property = null;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String value) {
        this.serverName = value;
    }

    public boolean isSetServerName() {
        return (this.serverName != null);
    }

    public Long getStmtQueryTimeout() {
        return stmtQueryTimeout;
    }

    public void setStmtQueryTimeout(Long value) {
        this.stmtQueryTimeout = value;
    }

    public boolean isSetStmtQueryTimeout() {
        return (this.stmtQueryTimeout != null);
    }

    public Boolean getSupportXaEmulation() {
        return supportXaEmulation;
    }

    public void setSupportXaEmulation(Boolean value) {
        this.supportXaEmulation = value;
    }

    public boolean isSetSupportXaEmulation() {
        return (this.supportXaEmulation != null);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public boolean isSetUser() {
        return (this.user != null);
    }

    public DbVendorType getVendor() {
        return vendor;
    }

    public void setVendor(DbVendorType value) {
        this.vendor = value;
    }

    public boolean isSetVendor() {
        return (this.vendor != null);
    }

    /**
     * Gets the default value of the property poolDestroyTimeout.
     */
    public long getDefaultPoolDestroyTimeout() {
        // Returned as a primitive and boxed to Long when fillDefault stores it, so 10000L is
        // stored as Long.valueOf(10000).
        return 10000L;
    }

    /**
     * Gets the default value of the property stmtQueryTimeout.
     */
    public long getDefaultStmtQueryTimeout() {
        return 0L;
    }

    /**
     * Gets the default value of the property supportXaEmulation.
     */
    public boolean getDefaultSupportXaEmulation() {
        return false;
    }

    // Fills only null fields, so document values are kept, and a second call records nothing new.
    // Own defaults come first, then the connection pool and each property fill their own. String
    // fields get no default.
    public void fillDefault() throws JAXBException {
        if (!isSetPoolDestroyTimeout()) {
            setPoolDestroyTimeout(getDefaultPoolDestroyTimeout());
            _defaultFillMap.put("pool-destroy-timeout", Boolean.TRUE);
        }
        if (!isSetStmtQueryTimeout()) {
            setStmtQueryTimeout(getDefaultStmtQueryTimeout());
            _defaultFillMap.put("stmt-query-timeout", Boolean.TRUE);
        }
        if (!isSetSupportXaEmulation()) {
            setSupportXaEmulation(getDefaultSupportXaEmulation());
            _defaultFillMap.put("support-xa-emulation", Boolean.TRUE);
        }
        if (isSetConnectionPool()) {
            getConnectionPool().fillDefault();
        }
        if (isSetProperty()) {
            for (TypePropertyType item : getProperty()) {
                item.fillDefault();
            }
        }
    }

    // Reverses fillDefault for this object's own fields, then lets the connection pool and each
    // property clear theirs.
    public void cleanDefault() {
        // Clears a field only if it was marked and is still non-null. Dropping the key keeps the
        // map listing only fields that still hold a filled-in default.
        if (_defaultFillMap.get("pool-destroy-timeout") != null && isSetPoolDestroyTimeout()) {
            setPoolDestroyTimeout(null);
            _defaultFillMap.remove("pool-destroy-timeout");
        }
        if (_defaultFillMap.get("stmt-query-timeout") != null && isSetStmtQueryTimeout()) {
            setStmtQueryTimeout(null);
            _defaultFillMap.remove("stmt-query-timeout");
        }
        if (_defaultFillMap.get("support-xa-emulation") != null && isSetSupportXaEmulation()) {
            setSupportXaEmulation(null);
            _defaultFillMap.remove("support-xa-emulation");
        }
        if (isSetConnectionPool()) {
            getConnectionPool().cleanDefault();
        }
        if (isSetProperty()) {
            for (TypePropertyType item : getProperty()) {
                item.cleanDefault();
            }
        }
    }

    public DatabaseType cloneDatabaseType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DatabaseType instance;
        try {
            // Needs a no-argument constructor that can be called here. Reflection failures surface
            // as an unchecked RuntimeException, not as JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDatabaseType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        // clone() cannot declare JAXBException, so it is rethrown unchecked. super.clone is never
        // called, so no CloneNotSupportedException can arise.
        try {
            return cloneDatabaseType();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    // Copies into the given instance without clearing it. Fields unset here keep the instance's
    // values. Enums, strings and boxed numbers are immutable and shared. The fill marks are merged
    // so that cleanDefault on the copy strips the same defaults.
    public DatabaseType cloneType(DatabaseType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetActionOnConnectionLeak()) {
            instance.setActionOnConnectionLeak(getActionOnConnectionLeak());
        }
        if (isSetAutoCommit()) {
            instance.setAutoCommit(getAutoCommit());
        }
        if (isSetConnectionPool()) {
            // A deep copy, so changing the copy's pool settings leaves this object's pool
            // unchanged.
            instance.setConnectionPool(getConnectionPool().cloneDatabaseConnectionPoolType());
        }
        if (isSetDataSourceClassName()) {
            instance.setDataSourceClassName(getDataSourceClassName());
        }
        if (isSetDataSourceId()) {
            instance.setDataSourceId(getDataSourceId());
        }
        if (isSetDataSourceType()) {
            instance.setDataSourceType(getDataSourceType());
        }
        if (isSetDatabaseName()) {
            instance.setDatabaseName(getDatabaseName());
        }
        if (isSetDescription()) {
            instance.setDescription(getDescription());
        }
        if (isSetDriverType()) {
            instance.setDriverType(getDriverType());
        }
        if (isSetExportName()) {
            instance.setExportName(getExportName());
        }
        if (isSetIsolationLevel()) {
            instance.setIsolationLevel(getIsolationLevel());
        }
        if (isSetLoginTimeout()) {
            instance.setLoginTimeout(getLoginTimeout());
        }
        if (isSetPassword()) {
            instance.setPassword(getPassword());
        }
        if (isSetPoolDestroyTimeout()) {
            instance.setPoolDestroyTimeout(getPoolDestroyTimeout());
        }
        if (isSetPortNumber()) {
            instance.setPortNumber(getPortNumber());
        }
        if (isSetProperty()) {
            // Each property is cloned and appended after whatever the instance's list already
            // holds. With two properties here and one already there, the copy ends with three.
            List<TypePropertyType> dest = instance.getProperty();
            for (TypePropertyType item : getProperty()) {
                dest.add(item.cloneTypePropertyType());
            }
        }
        if (isSetServerName()) {
            instance.setServerName(getServerName());
        }
        if (isSetStmtQueryTimeout()) {
            instance.setStmtQueryTimeout(getStmtQueryTimeout());
        }
        if (isSetSupportXaEmulation()) {
            instance.setSupportXaEmulation(getSupportXaEmulation());
        }
        if (isSetUser()) {
            instance.setUser(getUser());
        }
        if (isSetVendor()) {
            instance.setVendor(getVendor());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "database";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        return __jeusBinding.getElementId(elementName);
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // equals and hashCode both go through JeusBindingInterface. Change them together so that equal
    // objects keep equal hashes.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
