package jeus.jdbc.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;

import jeus.jdbc.common.JDBCCommonObjectFactory;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.datasource.DBDataSourceType;
import jeus.jdbc.datasource.DataSourceIdAndType;
import jeus.jndi.jns.common.PropertyReference;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

/**
 * Holds the data source bound under a jndiExportName.
 */
public class JDBCBindInfo implements Referenceable, Serializable {

    private static final long serialVersionUID = 2904200101592401L;
    private static JeusLogger logger = JeusLogger.getLogger("jeus.jdbc");

    private String jndiExportName;
    private DataSourceIdAndType serverTarget = null;
    /**
     * Built once and cached; transient, so it is rebuilt after deserialization.
     */
    private transient Reference ref = null; // initialized in getReference()
    /**
     * Stays true once a second target is added, even if removeDataSource later clears the first
     * one.
     */
    private transient boolean invalid = false;
    private transient Map<String, String> conflictMap = null;

    /**
     * Only the jndi name is assigned here; the target is added with addServerTarget.
     */
    public JDBCBindInfo(String jndiName) {
        this.jndiExportName = jndiName;
    }

    public String getJndiExportName() {
        return jndiExportName;
    }

    /**
     * Only one data source per server may be bound under a jndi name. If more than one is added, the binding is marked
     * invalid and validate() throws a DBDataSourceException.
     */
    private String getServerConflictPostfix() {
        return "this server";
    }

    /* TODO check server/cluster conflicting. */
    public void addServerTarget(DBDataSourceType type, String dataSourceId) {
        DataSourceIdAndType element = new DataSourceIdAndType(type, dataSourceId);
        if (this.serverTarget == null) {
            this.serverTarget = element;
        } else {
            invalid = true;
            if (conflictMap == null) {
                conflictMap = new HashMap<>();
            }
            // The current target is put again on every conflict; HashMap keeps one entry per id.
            conflictMap.put(this.serverTarget.getDataSourceId(), getServerConflictPostfix());
            conflictMap.put(dataSourceId, getServerConflictPostfix());
        }
    }

    public DataSourceIdAndType getDSIdAndType() {
        if (this.serverTarget != null) {
            return this.serverTarget;
        }

        return null;
    }

    /**
     * Removes the target if it matches; if there is no target, returns false without exception.
     */
    public boolean removeDataSource(String jdbcName) {
        boolean unbind = false;
        if (serverTarget != null) {
            // Throws NullPointerException if jdbcName is null and a target is set.
            if (serverTarget.getDataSourceId().equals(jdbcName)) {
                serverTarget = null;
                unbind = true; // remove bind ONLY IF matches!
            }
        }
        return unbind;
    }

    /**
     * Does nothing for a valid binding. Otherwise every conflicting id is logged and an exception
     * is thrown; conflictMap is non-null whenever invalid is true.
     */
    public void validate() throws DBDataSourceException {
        if (invalid) {
            StringBuffer sb = new StringBuffer();
            for (String dataSourceId : conflictMap.keySet()) {
                sb.append(StringUtil.lineSeparator).append(
                        "dataSourceId : " + dataSourceId + ",   conflicted target : " + conflictMap.get(dataSourceId));
            }
            if (logger.isLoggable(JeusMessage_JDBC._385_LEVEL)) {
                logger.log(JeusMessage_JDBC._385_LEVEL, JeusMessage_JDBC._385, jndiExportName, sb.toString());
            }
            throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._437, jndiExportName));
        }
    }

    public Reference getReference() throws NamingException {
        if (ref == null) {
            ref = new PropertyReference(getClass().getName(), JDBCCommonObjectFactory.class.getName(), null);
            // The reference carries this object itself, so JDBCCommonObjectFactory can rebuild the
            // binding from the address "data-source-bind-info".
            ref.add(0, new SerializableRefAddr("data-source-bind-info", this));
        }

        return ref;
    }
}
