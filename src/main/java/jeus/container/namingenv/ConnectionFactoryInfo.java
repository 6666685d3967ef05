package jeus.container.namingenv;

import java.util.ArrayList;
import java.util.List;

import javax.resource.spi.TransactionSupport;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;

/**
 * What a connection-factory definition (ConnectionFactoryDefinition annotation or
 * connection-factory element) says: the connection factory interface, the resource adapter that
 * provides it, its transaction support, pool sizes (-1 for "not set") and properties.
 */
public class ConnectionFactoryInfo implements ResourceInfo {

    static final long serialVersionUID = 28899219523120033L;

    private String id;
    private String name;
    private String description;
    /**
     * Holds the connection factory interface named by the definition.
     */
    private String className;
    private String resourceAdapter;
    /**
     * Null until set.
     */
    private TransactionSupport.TransactionSupportLevel transactionSupport;
    /**
     * Pool sizes default to 0, not -1; whoever fills this object must set -1 for "not set", or 0
     * reads as a real size.
     */
    private int maxPoolSize;
    private int minPoolSize;
    /**
     * Starts empty and is handed out as is; with no setter, callers add properties through
     * getProperties.
     */
    private List<ResourceConfigurationProperty> properties = new ArrayList<ResourceConfigurationProperty>();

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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getResourceAdapter() {
        return resourceAdapter;
    }

    public void setResourceAdapter(String resourceAdapter) {
        this.resourceAdapter = resourceAdapter;
    }

    public TransactionSupport.TransactionSupportLevel getTransactionSupport() {
        return transactionSupport;
    }

    public void setTransactionSupport(TransactionSupport.TransactionSupportLevel transactionSupport) {
        this.transactionSupport = transactionSupport;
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

    public List<ResourceConfigurationProperty> getProperties() {
        return properties;
    }
}
