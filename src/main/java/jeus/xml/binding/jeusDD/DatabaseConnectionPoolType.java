package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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
 * <p>Java class for database-connection-poolType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "database-connection-poolType", propOrder = {"connectionTrace", "connectionValidation", "dbaTimeout", "delegationDatasource", "delegationDba", "initSql", "keepConnectionHandleOpen", "maxUseCount", "pooling", "stmtCachingSize", "stmtFetchSize", "useSqlTrace", "waitFreeConnection"})
public class DatabaseConnectionPoolType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "connection-trace")
    protected JdbcConnectionTraceType connectionTrace;
    @XmlElement(name = "connection-validation")
    protected JdbcConnectionValidationType connectionValidation;
    // A null numeric or boolean field means the element was absent. fillDefault replaces that null
    // with the matching getDefault value and records it.
    @XmlElement(name = "dba-timeout", defaultValue = "-1")
    protected Integer dbaTimeout;
    @XmlElement(name = "delegation-datasource")
    protected String delegationDatasource;
    @XmlElement(name = "delegation-dba")
    protected String delegationDba;
    @XmlElement(name = "init-sql")
    protected String initSql;
    @XmlElement(name = "keep-connection-handle-open", defaultValue = "false")
    protected Boolean keepConnectionHandleOpen;
    @XmlElement(name = "max-use-count", defaultValue = "0")
    protected Integer maxUseCount;
    // Has no @XmlElement name, so JAXB uses the field name "pooling" as the element name.
    protected OldPoolingType pooling;
    @XmlElement(name = "stmt-caching-size", defaultValue = "-1")
    protected Integer stmtCachingSize;
    @XmlElement(name = "stmt-fetch-size", defaultValue = "-1")
    protected Integer stmtFetchSize;
    @XmlElement(name = "use-sql-trace", defaultValue = "false")
    protected Boolean useSqlTrace;
    @XmlElement(name = "wait-free-connection")
    protected WaitFreeConnectionType waitFreeConnection;

    // Keys are element names such as "dba-timeout", each mapped to Boolean.TRUE when fillDefault
    // supplied that value rather than the document. It is transient, so it is never marshalled.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public JdbcConnectionTraceType getConnectionTrace() {
        return connectionTrace;
    }

    public void setConnectionTrace(JdbcConnectionTraceType value) {
        this.connectionTrace = value;
    }

    public boolean isSetConnectionTrace() {
        return (this.connectionTrace != null);
    }

    public JdbcConnectionValidationType getConnectionValidation() {
        return connectionValidation;
    }

    public void setConnectionValidation(JdbcConnectionValidationType value) {
        this.connectionValidation = value;
    }

    public boolean isSetConnectionValidation() {
        return (this.connectionValidation != null);
    }

    public Integer getDbaTimeout() {
        return dbaTimeout;
    }

    public void setDbaTimeout(Integer value) {
        this.dbaTimeout = value;
    }

    public boolean isSetDbaTimeout() {
        return (this.dbaTimeout != null);
    }

    public String getDelegationDatasource() {
        return delegationDatasource;
    }

    public void setDelegationDatasource(String value) {
        this.delegationDatasource = value;
    }

    public boolean isSetDelegationDatasource() {
        return (this.delegationDatasource != null);
    }

    public String getDelegationDba() {
        return delegationDba;
    }

    public void setDelegationDba(String value) {
        this.delegationDba = value;
    }

    public boolean isSetDelegationDba() {
        return (this.delegationDba != null);
    }

    public String getInitSql() {
        return initSql;
    }

    public void setInitSql(String value) {
        this.initSql = value;
    }

    public boolean isSetInitSql() {
        return (this.initSql != null);
    }

    public Boolean getKeepConnectionHandleOpen() {
        return keepConnectionHandleOpen;
    }

    public void setKeepConnectionHandleOpen(Boolean value) {
        this.keepConnectionHandleOpen = value;
    }

    public boolean isSetKeepConnectionHandleOpen() {
        return (this.keepConnectionHandleOpen != null);
    }

    public Integer getMaxUseCount() {
        return maxUseCount;
    }

    public void setMaxUseCount(Integer value) {
        this.maxUseCount = value;
    }

    public boolean isSetMaxUseCount() {
        return (this.maxUseCount != null);
    }

    public OldPoolingType getPooling() {
        return pooling;
    }

    public void setPooling(OldPoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return (this.pooling != null);
    }

    public Integer getStmtCachingSize() {
        return stmtCachingSize;
    }

    public void setStmtCachingSize(Integer value) {
        this.stmtCachingSize = value;
    }

    public boolean isSetStmtCachingSize() {
        return (this.stmtCachingSize != null);
    }

    public Integer getStmtFetchSize() {
        return stmtFetchSize;
    }

    public void setStmtFetchSize(Integer value) {
        this.stmtFetchSize = value;
    }

    public boolean isSetStmtFetchSize() {
        return (this.stmtFetchSize != null);
    }

    public Boolean getUseSqlTrace() {
        return useSqlTrace;
    }

    public void setUseSqlTrace(Boolean value) {
        this.useSqlTrace = value;
    }

    public boolean isSetUseSqlTrace() {
        return (this.useSqlTrace != null);
    }

    public WaitFreeConnectionType getWaitFreeConnection() {
        return waitFreeConnection;
    }

    public void setWaitFreeConnection(WaitFreeConnectionType value) {
        this.waitFreeConnection = value;
    }

    public boolean isSetWaitFreeConnection() {
        return (this.waitFreeConnection != null);
    }

    // These must equal the defaultValue in each field's @XmlElement. That is -1 for dba-timeout,
    // stmt-caching-size and stmt-fetch-size, 0 for max-use-count, and false for both flags.
    public Integer getDefaultDbaTimeout() {
        return Integer.valueOf(-1);
    }

    public Boolean getDefaultKeepConnectionHandleOpen() {
        return Boolean.valueOf(false);
    }

    public Integer getDefaultMaxUseCount() {
        return Integer.valueOf(0);
    }

    public Integer getDefaultStmtCachingSize() {
        return Integer.valueOf(-1);
    }

    public Integer getDefaultStmtFetchSize() {
        return Integer.valueOf(-1);
    }

    public Boolean getDefaultUseSqlTrace() {
        return Boolean.valueOf(false);
    }

    // Fills only null fields, so values read from the document are kept. A second call finds every
    // field set and records nothing new. String fields and absent nested elements get no default.
    // Nested elements fill their own defaults, in propOrder.
    public void fillDefault() throws JAXBException {
        if (isSetConnectionTrace()) {
            getConnectionTrace().fillDefault();
        }
        if (isSetConnectionValidation()) {
            getConnectionValidation().fillDefault();
        }
        if (!isSetDbaTimeout()) {
            setDbaTimeout(getDefaultDbaTimeout());
            _defaultFillMap.put("dba-timeout", Boolean.TRUE);
        }
        if (!isSetKeepConnectionHandleOpen()) {
            setKeepConnectionHandleOpen(getDefaultKeepConnectionHandleOpen());
            _defaultFillMap.put("keep-connection-handle-open", Boolean.TRUE);
        }
        if (!isSetMaxUseCount()) {
            setMaxUseCount(getDefaultMaxUseCount());
            _defaultFillMap.put("max-use-count", Boolean.TRUE);
        }
        if (isSetPooling()) {
            getPooling().fillDefault();
        }
        if (!isSetStmtCachingSize()) {
            setStmtCachingSize(getDefaultStmtCachingSize());
            _defaultFillMap.put("stmt-caching-size", Boolean.TRUE);
        }
        if (!isSetStmtFetchSize()) {
            setStmtFetchSize(getDefaultStmtFetchSize());
            _defaultFillMap.put("stmt-fetch-size", Boolean.TRUE);
        }
        if (!isSetUseSqlTrace()) {
            setUseSqlTrace(getDefaultUseSqlTrace());
            _defaultFillMap.put("use-sql-trace", Boolean.TRUE);
        }
        if (isSetWaitFreeConnection()) {
            getWaitFreeConnection().fillDefault();
        }
    }

    // Reverses fillDefault, so the object again holds what it held before. Nested elements clear
    // their own defaults, recorded in their own maps.
    public void cleanDefault() {
        if (isSetConnectionTrace()) {
            getConnectionTrace().cleanDefault();
        }
        if (isSetConnectionValidation()) {
            getConnectionValidation().cleanDefault();
        }
        // Clears a field only if fillDefault marked it and it is still non-null. Removing the key
        // keeps the map listing only fields that still hold a filled-in default.
        if ((_defaultFillMap.get("dba-timeout") != null) && isSetDbaTimeout()) {
            setDbaTimeout(null);
            _defaultFillMap.remove("dba-timeout");
        }
        if ((_defaultFillMap.get("keep-connection-handle-open") != null) && isSetKeepConnectionHandleOpen()) {
            setKeepConnectionHandleOpen(null);
            _defaultFillMap.remove("keep-connection-handle-open");
        }
        if ((_defaultFillMap.get("max-use-count") != null) && isSetMaxUseCount()) {
            setMaxUseCount(null);
            _defaultFillMap.remove("max-use-count");
        }
        if (isSetPooling()) {
            getPooling().cleanDefault();
        }
        if ((_defaultFillMap.get("stmt-caching-size") != null) && isSetStmtCachingSize()) {
            setStmtCachingSize(null);
            _defaultFillMap.remove("stmt-caching-size");
        }
        if ((_defaultFillMap.get("stmt-fetch-size") != null) && isSetStmtFetchSize()) {
            setStmtFetchSize(null);
            _defaultFillMap.remove("stmt-fetch-size");
        }
        if ((_defaultFillMap.get("use-sql-trace") != null) && isSetUseSqlTrace()) {
            setUseSqlTrace(null);
            _defaultFillMap.remove("use-sql-trace");
        }
        if (isSetWaitFreeConnection()) {
            getWaitFreeConnection().cleanDefault();
        }
    }

    public DatabaseConnectionPoolType cloneDatabaseConnectionPoolType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DatabaseConnectionPoolType instance;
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
        return cloneDatabaseConnectionPoolType();
    }

    // Nested elements are copied through their own clone methods, so the copy shares no mutable
    // child with this object. Integer, Boolean and String values are immutable and shared. Fields
    // unset here keep whatever the instance already holds.
    public DatabaseConnectionPoolType cloneType(DatabaseConnectionPoolType instance) throws JAXBException {
        // Copying the fill marks lets cleanDefault on the copy strip the same defaults it would
        // strip here.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetConnectionTrace()) {
            instance.setConnectionTrace(getConnectionTrace().cloneJdbcConnectionTraceType());
        }
        if (isSetConnectionValidation()) {
            instance.setConnectionValidation(getConnectionValidation().cloneJdbcConnectionValidationType());
        }
        if (isSetDbaTimeout()) {
            instance.setDbaTimeout(getDbaTimeout());
        }
        if (isSetDelegationDatasource()) {
            instance.setDelegationDatasource(getDelegationDatasource());
        }
        if (isSetDelegationDba()) {
            instance.setDelegationDba(getDelegationDba());
        }
        if (isSetInitSql()) {
            instance.setInitSql(getInitSql());
        }
        if (isSetKeepConnectionHandleOpen()) {
            instance.setKeepConnectionHandleOpen(getKeepConnectionHandleOpen());
        }
        if (isSetMaxUseCount()) {
            instance.setMaxUseCount(getMaxUseCount());
        }
        if (isSetPooling()) {
            instance.setPooling(getPooling().cloneOldPoolingType());
        }
        if (isSetStmtCachingSize()) {
            instance.setStmtCachingSize(getStmtCachingSize());
        }
        if (isSetStmtFetchSize()) {
            instance.setStmtFetchSize(getStmtFetchSize());
        }
        if (isSetUseSqlTrace()) {
            instance.setUseSqlTrace(getUseSqlTrace());
        }
        if (isSetWaitFreeConnection()) {
            instance.setWaitFreeConnection(getWaitFreeConnection().cloneWaitFreeConnectionType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "database-connection-pool";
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
