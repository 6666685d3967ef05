/*
 * Base for handlers that record data-source configuration changes as ConfigurationChange nodes and
 * reach this server's JDBC resource MBean. The constructor sets only dataSourceId. The query field
 * must be assigned before composeConfigurationChange runs, because every node it builds is keyed
 * by that query. After a node is built, callers mark it with pending, activated or
 * determineConfigurationChangeValues.
 */
package jeus.server.config;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.server.config.observer.Modify;
import jeus.server.config.observer.ModifyHandler;
import jeus.util.logging.JeusLogger;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;

public abstract class AbstractJDBCModifyHandler implements ModifyHandler {

    protected String dataSourceId;

    protected String query;

    protected String[] queries;

    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    public AbstractJDBCModifyHandler(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    /**
     * Builds a node keyed by this handler's query and attaches it to the parent before returning
     * it, so the caller can set its state and values next. childQuery is passed as a sub-path only
     * when it is non-empty; null or "" gives a node for the query alone.
     */
    protected ConfigurationChange composeConfigurationChange(String childQuery, ConfigurationChange parentConfigurationChange) {
        ConfigurationChange configurationChange;
        if (childQuery != null && !childQuery.isEmpty()) {
            configurationChange = new ConfigurationChange(query, childQuery);
        } else {
            configurationChange = new ConfigurationChange(query);
        }
        parentConfigurationChange.addChildChange(configurationChange);
        return configurationChange;
    }

    /**
     * Records a change that was not applied, so the resulting value (the third argument) stays the
     * old value.
     */
    protected void pending(ConfigurationChange configurationChange, Modify modify) {
        configurationChange.setValues(modify.getOldValue(), modify.getNewValue(), modify.getOldValue());
        configurationChange.setPending();
    }

    /**
     * Records an applied change, so the resulting value is the new value.
     */
    protected void activated(ConfigurationChange configurationChange, Modify modify) {
        configurationChange.setValues(modify.getOldValue(), modify.getNewValue(), modify.getNewValue());
        configurationChange.setActivated();
    }

    /**
     * Lets the caller supply the resulting value itself, for example one read back from the
     * configuration tree, instead of choosing old or new.
     */
    protected void determineConfigurationChangeValues(ConfigurationChange configurationChange, Modify modify, Object resultJAXB) {
        configurationChange.setValues(modify.getOldValue(), modify.getNewValue(), resultJAXB);
    }

    /**
     * Looks up the JDBC resource internal MBean for the current server on the local MBean server
     * and returns a typed proxy. The false argument makes a proxy that is not a notification
     * emitter. Each call repeats the lookup.
     */
    protected JDBCResourceInternalMBean getJDBCResourceServiceMBean() throws JeusManagementException {
        MBeanServerConnection localMBeanServerConnection = MBeanServerConnectionManager2.getInstance().getLocalMBeanServer();
        ObjectName jdbcResourceServiceInternalMBeanObjectName =
            JMXUtility.queryJDBCResourceInternal(localMBeanServerConnection, JeusEnvironment.getCurrentServerName());
        return MBeanServerInvocationHandler.newProxyInstance(localMBeanServerConnection, jdbcResourceServiceInternalMBeanObjectName,
                JDBCResourceInternalMBean.class, false);
    }

    public String getQuery() {
        return query;
    }

    public String[] getQueries() {
        return queries;
    }
}
