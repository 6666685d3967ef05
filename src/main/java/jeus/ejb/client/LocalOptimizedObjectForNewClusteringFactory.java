/*
 * Resolves a JNDI Reference into an EJB2 home client proxy: it reads the handler stored under the
 * "home_handler" address and returns the proxy that handler supplies. Input that is not a
 * Reference yields null; a Reference without that address, or with empty content, raises a
 * JeusException.
 */
package jeus.ejb.client;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import jeus.ejb.client.jeus8.EJB2HomeClientProxyHandler;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;

public class LocalOptimizedObjectForNewClusteringFactory implements ObjectFactory {
    /**
     * Address type under which the Reference carries the serialized home handler; the lookup in
     * getObjectInstance reads it.
     */
    public static final String ADDR_HOME_HANDLER = "home_handler";

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");

    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
            throws Exception {
        // Under the ObjectFactory contract, null tells the naming layer this factory cannot build
        // an object from the input.
        if (!(obj instanceof Reference))
            return null;

        if (logger.isLoggable(JeusMessage_EJB13._10106_LEVEL)) {
            logger.log(JeusMessage_EJB13._10106_LEVEL, JeusMessage_EJB13._10106);
        }

        Reference ref = (Reference) obj;
        // ref.get returns the first address of this type, or null; any other RefAddr class stored
        // under it makes the cast throw ClassCastException.
        SerializableRefAddr ejb2HomeClientProxyAddr = (SerializableRefAddr) ref.get(ADDR_HOME_HANDLER);
        if (ejb2HomeClientProxyAddr != null) {
            EJB2HomeClientProxyHandler homeClientProxy = (EJB2HomeClientProxyHandler) ejb2HomeClientProxyAddr.getContent();
            if (homeClientProxy != null) return homeClientProxy.getClientProxy();
        }

        // Reached when the address is absent or its content is null.
        throw new JeusException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10107));
    }
}
