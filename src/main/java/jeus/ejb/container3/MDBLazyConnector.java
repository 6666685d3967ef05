/*
 * Static registry of message-driven containers whose connections are postponed, which are then
 * connected together in one pass. register accepts a container only when J2EEServer.useJMSEngine()
 * is true and an installed checker reports needLazyConnect; the return value tells the caller
 * whether it must connect by itself. connect calls initializeConnection on each held container,
 * logs failures per container, and then empties the set, so a later connect does nothing until
 * containers register again. Every access to the set synchronizes on the set itself.
 */
package jeus.ejb.container3;

import java.util.HashSet;
import java.util.Set;

import jeus.management.j2ee.J2EEServer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB5;

public class MDBLazyConnector {
    private static JeusLogger logger = JeusLogger.getLogger(MDBLazyConnector.class);
    private static final Set<MessageDrivenContainer> containers = new HashSet<MessageDrivenContainer>();
    /**
     * Stays null until setChecker is called. While it is null, register returns false and
     * unregister does nothing.
     */
    protected static MDBLazyConnectChecker checker; 
    
    public static void setChecker(MDBLazyConnectChecker newChecker) {
        checker = newChecker;
    }
    
    public static boolean register(MessageDrivenContainer container) {
        if(J2EEServer.useJMSEngine() && checker != null && checker.needLazyConnect()) {
            synchronized(containers) {
                if (logger.isLoggable(JeusMessage_EJB5._3969_LEVEL)) {
                    logger.log(JeusMessage_EJB5._3969_LEVEL, JeusMessage_EJB5._3969, container.getModuleId());
                }
                containers.add(container);
                // True means the container is queued for connect. Registering the same container
                // twice keeps one entry, since the set is a HashSet.
                return true;
            }
        }
        return false;
    }
    public static void unregister(MessageDrivenContainer container) {
        if(checker != null) {
            synchronized(containers) {
                if (logger.isLoggable(JeusMessage_EJB5._3970_LEVEL)) {
                    logger.log(JeusMessage_EJB5._3970_LEVEL, JeusMessage_EJB5._3970, container.getModuleId());
                }
                containers.remove(container);
            }
        }
    }
    
    public static void connect() {
        synchronized(containers) {
            for(MessageDrivenContainer container : containers) {
                try {
                    container.initializeConnection();
                    if (logger.isLoggable(JeusMessage_EJB5._3971_LEVEL)) {
                        logger.log(JeusMessage_EJB5._3971_LEVEL, JeusMessage_EJB5._3971, container.getModuleId());
                    }
                } catch(Exception e) {
                    if (logger.isLoggable(JeusMessage_EJB5._3962_LEVEL)) {
                        logger.log(JeusMessage_EJB5._3962_LEVEL, JeusMessage_EJB5._3962, container.getModuleId());
                    }
                }
            }
            containers.clear();
        }
    }

}
