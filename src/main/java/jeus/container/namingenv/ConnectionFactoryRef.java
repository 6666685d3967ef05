/*
 * Serves as a naming-environment reference that defers building its binding to
 * ConnectionFactoryManager. It is constructed from either a descriptor element or a
 * ConnectionFactoryDefinition annotation. getBindingObject processes whichever source it holds and
 * wraps the resulting info in a ConnectionFactoryBindingObject.
 */
package jeus.container.namingenv;

import javax.resource.ConnectionFactoryDefinition;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JndiENC;
import jeus.xml.binding.j2ee.ConnectionFactoryResourceType;

public class ConnectionFactoryRef extends DefinitionEnvRef {
    /**
     * Each constructor sets exactly one of these two fields, and getBindingObject picks the
     * processing path from whichever is non-null.
     */
    private ConnectionFactoryResourceType connectionFactoryResourceType;
    private ConnectionFactoryDefinition connectionFactoryDefinition;
    private final ConnectionFactoryManager connectionFactoryManager;
    private final String environmentID;

    public ConnectionFactoryRef(
            ConnectionFactoryResourceType connectionFactoryResourceType,
            ConnectionFactoryManager connectionFactoryManager,
            String environmentID) {
        // The JNDI name from the descriptor is the name this reference is known by.
        super(connectionFactoryResourceType.getName().getValue());

        this.connectionFactoryResourceType = connectionFactoryResourceType;
        this.connectionFactoryManager = connectionFactoryManager;
        this.environmentID = environmentID;
    }

    public ConnectionFactoryRef(
            ConnectionFactoryDefinition connectionFactoryDefinition,
            ConnectionFactoryManager connectionFactoryManager,
            String environmentID) {
        super(connectionFactoryDefinition.name());

        this.connectionFactoryDefinition = connectionFactoryDefinition;
        this.connectionFactoryManager = connectionFactoryManager;
        this.environmentID = environmentID;
    }

    @Override
    public Object getBindingObject(EnvironmentContext context) throws EnvironmentException {
        // Processing also registers the info with the manager, so this step adds the entry to the
        // manager's maps.
        if (connectionFactoryResourceType != null) {
            return new ConnectionFactoryBindingObject(
                    (ConnectionFactoryInfo) connectionFactoryManager.processDescriptor(connectionFactoryResourceType));
        } else if (connectionFactoryDefinition != null) {
            return new ConnectionFactoryBindingObject(
                    (ConnectionFactoryInfo) connectionFactoryManager.processAnnotation(connectionFactoryDefinition));
        } else {
            throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._19, name, environmentID));
        }
    }

    @Override
    public void clearResource() {
        // The reference's name is the key under which the manager registered the info.
        connectionFactoryManager.clearResource(getName());
    }
}
