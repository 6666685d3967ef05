/*
 * Describes a JMS connection factory taken either from a JMSConnectionFactoryDefinition annotation
 * or from a descriptor JmsConnectionFactoryType. getBindingObject creates the factory resource
 * under the ref's name through a ResourceCreator and returns a binding object for it.
 * clearResource removes the resource under that same name, so it only has an effect once a creator
 * exists.
 */
package jeus.container.namingenv;

import java.util.Properties;

import javax.jms.JMSConnectionFactoryDefinition;

import jeus.xml.binding.j2ee.JmsConnectionFactoryType;
import jeus.xml.binding.j2ee.PropertyType;

/**
 * This represents 'JMSConnectionFactory' or 'resource-ref', 'resource-env-ref' for jms connection factory.
 */
public class JmsConnectionFactoryRef extends DefinitionEnvRef {

    private String interfaceName;
    private boolean isTransactional;
    private String clientID;
    private int maxThread;
    private Properties properties = new Properties();
    private boolean isSetResourceAdapter;

    /**
     * Obtained lazily in getBindingObject unless assigned beforehand; clearResource uses it to
     * remove the resource.
     */
    public ResourceCreator creator;

    public JmsConnectionFactoryRef(JMSConnectionFactoryDefinition connectionFactoryDefinition) {
        super(connectionFactoryDefinition.name());

        interfaceName = connectionFactoryDefinition.interfaceName();
        isTransactional = connectionFactoryDefinition.transactional();
        clientID = connectionFactoryDefinition.clientId();
        maxThread = connectionFactoryDefinition.maxPoolSize();
        // Each entry is split at its first '='. For example, "a=b=c" gives key "a" with value
        // "b=c". Entries with no '=' or a leading '=' are skipped.
        for (String property : connectionFactoryDefinition.properties()) {
            int i = property.indexOf('=');
            if (i > 0)
                properties.setProperty(property.substring(0, i), property.substring(i + 1, property.length()));
        }
        // True only when a non-empty resource adapter name is given.
        isSetResourceAdapter = connectionFactoryDefinition.resourceAdapter() != null && !connectionFactoryDefinition.resourceAdapter().isEmpty();
    }

    public JmsConnectionFactoryRef(JmsConnectionFactoryType connectionFactoryType) {
        super(connectionFactoryType.getName().getValue());

        // Descriptor defaults: the interface is javax.jms.ConnectionFactory, the client id is null
        // and the max pool size is 0.
        interfaceName = connectionFactoryType.getInterfaceName() != null ?
                connectionFactoryType.getInterfaceName().getValue() : "javax.jms.ConnectionFactory";
        // Transactional defaults to true when the element is absent.
        isTransactional = connectionFactoryType.getTransactional() == null || connectionFactoryType.getTransactional().isValue();
        clientID = connectionFactoryType.getClientId() != null ? connectionFactoryType.getClientId().getValue() : null;
        maxThread = connectionFactoryType.getMaxPoolSize() != null && connectionFactoryType.getMaxPoolSize().getValue() != null ?
                connectionFactoryType.getMaxPoolSize().getValue().intValue() : 0;
        for (PropertyType propertyType : connectionFactoryType.getProperty()) {
            properties.setProperty(propertyType.getName().getValue(), propertyType.getValue().getValue());
        }
        isSetResourceAdapter = connectionFactoryType.isSetResourceAdapter();
    }

    // creates the connection factory resource and returns its binding object.
    @Override
    public Object getBindingObject (EnvironmentContext context)
            throws EnvironmentException {
        // The creator is fetched once and reused. Each call builds a fresh info and creates the
        // resource again.
        if (creator == null) {
            creator = ResourceCreator.getResourceCreatorFactory("JmsConnectionFactory");
        }

        JmsConnectionFactoryInfo info = new JmsConnectionFactoryInfo(interfaceName, clientID, isTransactional, maxThread, getName(), properties);

        creator.createResource(getName(), info);

        return new JmsConnectionFactoryBindingObject(info);
    }


    @Override
    public void clearResource() {
        // If no creator was ever obtained or set, there is nothing to remove.
        if (creator != null) {
            creator.removeResource(getName());
        }
    }
}
