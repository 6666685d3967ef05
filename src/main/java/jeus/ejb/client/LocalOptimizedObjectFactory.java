package jeus.ejb.client;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;

/**
 * JNDI object factory for an EJB 2 home bound as a dynamic proxy: resolves a Reference carrying a
 * "home_handler" address to the client proxy of that RemoteEJBHomeClientHandler.
 */
public class LocalOptimizedObjectFactory implements ObjectFactory {
    public static final String ADDR_HOME_HANDLER = "home_handler";

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");

    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
            throws Exception {
        // Null tells JNDI that this factory can't make the object, so other factories can be
        // tried.
        if (!(obj instanceof Reference))
            return null;

        if (logger.isLoggable(JeusMessage_EJB13._10106_LEVEL)) {
            logger.log(JeusMessage_EJB13._10106_LEVEL, JeusMessage_EJB13._10106);
        }

        Reference ref = (Reference) obj;
        SerializableRefAddr homeHandlerAddr = (SerializableRefAddr) ref.get(ADDR_HOME_HANDLER);
        if (homeHandlerAddr != null) {
            // A Reference whose address holds no handler falls through to the exception below.
            RemoteEJBHomeClientHandler homeHandler = (RemoteEJBHomeClientHandler) homeHandlerAddr.getContent();
            if (homeHandler != null) return homeHandler.getClientProxy();
        }

        // Reached when the address is missing or holds no handler.
        throw new JeusException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10107));
    }
}
