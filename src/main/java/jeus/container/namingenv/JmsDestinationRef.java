/*
 * Binds a JMS destination declared either by a JMSDestinationDefinition annotation or by a
 * JmsDestinationType descriptor element. getBindingObject obtains a "JmsDestination"
 * ResourceCreator on first use, registers the destination under its destination name, and wraps
 * the destination info in the bound object. clearResource later removes that destination through
 * the same creator.
 */
package jeus.container.namingenv;

import javax.jms.JMSDestinationDefinition;

import jeus.xml.binding.j2ee.JmsDestinationType;

public class JmsDestinationRef extends DefinitionEnvRef {

    private String interfaceName;

    private String destinationName;

    private boolean isSetResourceAdapter;

    public ResourceCreator creator;

    public JmsDestinationRef(JMSDestinationDefinition definition) {
        super(definition.name());
        this.interfaceName = definition.interfaceName();
        this.destinationName = definition.destinationName();
        // True only for a non-null, non-empty adapter name; the descriptor constructor never sets
        // it, so it stays false there.
        this.isSetResourceAdapter = (definition.resourceAdapter() != null && !definition.resourceAdapter().isEmpty());
    }

    public JmsDestinationRef(JmsDestinationType definition) {
        super(definition.getName().getValue());
        this.interfaceName = definition.getInterfaceName().getValue();
        this.destinationName = definition.getDestinationName().getValue();
    }

    @Override
    public Object getBindingObject(EnvironmentContext context) throws EnvironmentException {
        // The creator is fetched only on first use, so clearResource does nothing until
        // getBindingObject has run.
        if (creator == null)
            creator = ResourceCreator.getResourceCreatorFactory("JmsDestination");
        JmsDestinationInfo destinationInfo = new JmsDestinationInfo(interfaceName, getName(), destinationName);
        creator.createResource(destinationName, destinationInfo);

        JmsDestinationBindingObject bindingObject = new JmsDestinationBindingObject(destinationInfo);

        return bindingObject;
    }

    @Override
    public void clearResource() {
        if (creator != null)
            creator.removeResource(destinationName);
    }

}
