package jeus.container.namingenv;

import java.util.ArrayList;
import java.util.List;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;

/**
 * What a data-source-definition (DataSourceDefinition annotation or data-source element) says:
 * the class and connection settings of the data source, and the pool sizes. A pool size, idle
 * time or statement count of -1, an isolation level of -1, a port of -1 and a login timeout of 0
 * mean "not set".
 */
public class DataSourceInfo implements ResourceInfo {

    static final long serialVersionUID = 17372433858697006L;

    private String id;
    private String name;
    private String description;
    private String className;
    private String serverName;
    /**
     * Defaults to 0, not -1; the filler must set -1 when no port is given.
     */
    private int portNumber;
    private String databaseName;
    private String url;
    private String user;
    private String password;
    /**
     * Starts empty and is handed out as is; with no setter, callers add properties through
     * getProperties.
     */
    private List<ResourceConfigurationProperty> properties = new ArrayList<ResourceConfigurationProperty>();
    /**
     * 0 means "not set", which is also the field's default.
     */
    private int loginTimeout;
    /**
     * Defaults to false until set.
     */
    private boolean transactional;
    /**
     * Defaults to 0, which is java.sql.Connection.TRANSACTION_NONE, not "not set"; the filler must
     * set -1 when no level is given.
     */
    private int isolationLevel;
    /**
     * Pool sizes, idle time and statement count default to 0 rather than -1, so the filler must
     * set -1 for each value not given.
     */
    private int initialPoolSize;
    private int maxPoolSize;
    private int minPoolSize;
    private int maxIdleTime;
    private int maxStatements;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<ResourceConfigurationProperty> getProperties() {
        return properties;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(int loginTimeout) {
        this.loginTimeout = loginTimeout;
    }

    public boolean isTransactional() {
        return transactional;
    }

    public void setTransactional(boolean transactional) {
        this.transactional = transactional;
    }

    public int getIsolationLevel() {
        return isolationLevel;
    }

    public void setIsolationLevel(int isolationLevel) {
        this.isolationLevel = isolationLevel;
    }

    public int getInitialPoolSize() {
        return initialPoolSize;
    }

    public void setInitialPoolSize(int initialPoolSize) {
        this.initialPoolSize = initialPoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public int getMinPoolSize() {
        return minPoolSize;
    }

    public void setMinPoolSize(int minPoolSize) {
        this.minPoolSize = minPoolSize;
    }

    public int getMaxIdleTime() {
        return maxIdleTime;
    }

    public void setMaxIdleTime(int maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    public int getMaxStatements() {
        return maxStatements;
    }

    public void setMaxStatements(int maxStatements) {
        this.maxStatements = maxStatements;
    }
}
