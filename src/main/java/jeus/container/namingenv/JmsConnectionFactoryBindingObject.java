/*
 * Converts a JMS connection factory description into a JNDI Reference that names a JEUS connection
 * factory class and an object factory class. getReference casts the inherited resource info to
 * JmsConnectionFactoryInfo. It derives one of six numeric factory types from the interface name
 * and the transactional flag. It then stores the name, client id, type, max thread count, XA flag
 * and a non-bound marker as reference addresses.
 */
package jeus.container.namingenv;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.jndi.objectfactory.SerializableRefAddr;

/**
 * ConnectionFactoryRef converts itself to this Reference.
 */
public class JmsConnectionFactoryBindingObject extends ResourceBindingObject {

    private static final String OBJECT_FACTORY = "jeus.jms.client.facility.factory.ConnectionFactoryOF";

    // reference address constants
    public static final String FACTORY_NAME = "factoryName"; // ConnectionFactoryInfo name
    /**
     * Address keys written into the Reference; FACTORY_TYPE carries one of the int codes declared
     * below, and the others carry the matching info values.
     */
    public static final String FACTORY_TYPE = "type";
    public static final String MAX_THREAD = "maxThread";
    public static final String CLIENT_ID = "clientID";
    public static final String XA_SUPPORT = "xaSupport";
    public static final String NON_BOUND = "nonBound";

    // connection factory types
    public static final int CONNECTION_FACTORY = 0;
    /**
     * Each XA code is its plain code plus 3; for example, a queue factory is 1, or 4 when
     * transactional.
     */
    public static final int QUEUE_CONNECTION_FACTORY = 1;
    public static final int TOPIC_CONNECTION_FACTORY = 2;
    public static final int XA_CONNECTION_FACTORY = 3;
    public static final int XA_QUEUE_CONNECTION_FACTORY = 4;
    public static final int XA_TOPIC_CONNECTION_FACTORY = 5;

    public JmsConnectionFactoryBindingObject (ResourceInfo resourceInfo) {
        super(resourceInfo);
    }

    @Override
    public Reference getReference() throws NamingException {
        // Assumes the constructor was given a JmsConnectionFactoryInfo; any other ResourceInfo
        // makes this cast throw ClassCastException.
        JmsConnectionFactoryInfo info = (JmsConnectionFactoryInfo)resourceInfo;

        Reference ref =
                new Reference("jeus.jms.client.facility.factory.JeusConnectionFactory",
                        "jeus.jms.client.facility.factory.ConnectionFactoryOF", null);
        int type;
        // Interface names are compared exactly. For example, "javax.jms.TopicConnectionFactory"
        // with transactional true yields type 5.
        if (info.getInterfaceName().equals("javax.jms.QueueConnectionFactory")) {
            if (info.isTransactional())
                type = XA_QUEUE_CONNECTION_FACTORY;
            else
                type = QUEUE_CONNECTION_FACTORY;

        } else if (info.getInterfaceName().equals("javax.jms.TopicConnectionFactory")) {
            if (info.isTransactional())
                type = XA_TOPIC_CONNECTION_FACTORY;
            else
                type = TOPIC_CONNECTION_FACTORY;
        } else if (info.getInterfaceName().equals("javax.jms.ConnectionFactory")) {
            // Any other interface name, including XA interface names, falls through to the
            // NamingException.
            if (info.isTransactional())
                type = XA_CONNECTION_FACTORY;
            else
                type = CONNECTION_FACTORY;
        } else
            throw new NamingException("invalid class name of ConnectionFactory");

        // fill RferenceAddress
        ref.add(new StringRefAddr(FACTORY_NAME, info.getName()));
        // The client id may be null and is stored as given.
        ref.add(new StringRefAddr(CLIENT_ID, info.getClientID()));
        ref.add(new SerializableRefAddr(FACTORY_TYPE, type));
        ref.add(new SerializableRefAddr(MAX_THREAD, info.getMaxThread()));
        // The XA flag is recorded separately even though the type code already reflects it.
        ref.add(new SerializableRefAddr(XA_SUPPORT, info.isTransactional() ? Boolean.TRUE : Boolean.FALSE));
        ref.add(new SerializableRefAddr(NON_BOUND, Boolean.TRUE));

        return ref;
    }
}
