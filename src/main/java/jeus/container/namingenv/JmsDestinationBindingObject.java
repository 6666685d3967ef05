/*
 * Converts a JMS destination description into a JNDI Reference whose object factory is the JEUS
 * destination factory. getReference picks a queue class or a topic class, then adds a non-bound
 * marker, an empty broker name, the local name and the JNDI export name as addresses.
 */
package jeus.container.namingenv;

import javax.naming.NamingException;
import javax.naming.Reference;

import jeus.jndi.objectfactory.SerializableRefAddr;

/**
 * DestinationRef converts itself to this Reference.
 */
public class JmsDestinationBindingObject extends ResourceBindingObject {

    private static final String FACTORY = "jeus.jms.common.destination.DestinationOF";
    public static final String BROKER_NAME = "brokerName";
    public static final String LOCAL_NAME = "name";
    public static final String EXPORT_NAME = "exportName";
    public static final String NON_BOUND = "nonBound";

    public JmsDestinationBindingObject (JmsDestinationInfo resourceInfo) {
        super(resourceInfo);
    }

    @Override
    public Reference getReference() throws NamingException {
        JmsDestinationInfo info = (JmsDestinationInfo)resourceInfo;

        Reference ref;

        // Only the exact name "javax.jms.Queue" selects the queue class; any other interface name
        // produces a topic reference.
        if (info.getInterfaceName().equals("javax.jms.Queue"))
            ref = new Reference("jeus.jms.common.destination.JeusQueue",
                    FACTORY, null);
        else
            ref = new Reference("jeus.jms.common.destination.JeusTopic",
                    FACTORY, null);

        ref.add(new SerializableRefAddr(NON_BOUND, Boolean.TRUE));
        // The broker name is always the empty string here.
        ref.add(new SerializableRefAddr(BROKER_NAME, ""));
        ref.add(new SerializableRefAddr(LOCAL_NAME, info.getName()));
        ref.add(new SerializableRefAddr(EXPORT_NAME, info.getJndiName()));

        return ref;
    }
}
