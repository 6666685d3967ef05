/*
 * Serves as the connection manager handed to a connector's connection factory. It serves
 * allocation and lazy-enlistment requests from one ManagedConnectionPool, using the sharing and
 * application-authentication settings fixed at construction. Before allocating, it checks that the
 * requesting managed connection factory is the pool's own. For a connector deployed inside an
 * application, it also checks that the calling thread runs in that same application. When the
 * server property enables it, both entry points first reject a thread whose interrupt flag is set.
 */
package jeus.connector;

import javax.annotation.Resource;
import javax.resource.ResourceException;
import javax.resource.spi.ApplicationServerInternalException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LazyEnlistableConnectionManager;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

import jeus.connector.pool.specific.ManagedConnectionPool;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;
import jeus.util.properties.JeusServerProperties;

public final class JeusConnectionManager implements ConnectionManager, LazyEnlistableConnectionManager {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jca");
    private final ManagedConnectionPool managedConnectionPool;
    /**
     * Captured once from the pool info and compared with the caller's application name in
     * checkAppContext.
     */
    private final String appName; 
    private final boolean standaloneModule;
    private final boolean shareable;
    private final boolean appAuth;
    /**
     * Volatile so the name cached by toString in one thread is seen by others; threads that race
     * each build the same text.
     */
    private volatile String connectionManagerName;

    public JeusConnectionManager(ManagedConnectionPool managedConnectionPool, boolean standalone, boolean shareable, Resource.AuthenticationType authType) throws javax.resource.spi.SecurityException {
        this.managedConnectionPool = managedConnectionPool;
        this.appName = managedConnectionPool.getPoolInfo().getAppName();
        this.standaloneModule = standalone;
        this.shareable = shareable;
		// Only APPLICATION counts as application authentication; CONTAINER or null give false.
		this.appAuth = (authType == Resource.AuthenticationType.APPLICATION);
    }

	public void lazyEnlist(ManagedConnection mc) throws ResourceException {
        checkStatus();

		managedConnectionPool.lazyEnlist(mc, shareable);
	}

     /**
      * All checks run before the pool is touched, so a rejected caller never takes a connection.
      */
     public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo cxRequestInfo) throws ResourceException {
        checkAccessibility(mcf);
        checkStatus();

        return managedConnectionPool.getHandleFromPhysicalConnection(cxRequestInfo, shareable, appAuth);
    }
     
     private void checkStatus() throws ApplicationServerInternalException {
         // Thread.interrupted clears the flag while testing it, so the interrupt is consumed and
         // reported only through the thrown exception.
         if (JeusServerProperties.CHECK_INTERRUPTED_STATUS && Thread.interrupted()) {
             throw new ApplicationServerInternalException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1526));
         }
     }    

    private void checkAccessibility(ManagedConnectionFactory mcf) throws ResourceException {
        // A factory from a different pool, or any object that does not compare equal to the pool's
        // actual factory, is refused.
        if (!managedConnectionPool.getActualManagedConnectionFactory().equals(mcf)) { 
            if (logger.isLoggable(JeusMessage_JCA1._1605_LEVEL)) {
                logger.log(JeusMessage_JCA1._1605_LEVEL, JeusMessage_JCA1._1605, mcf);
            }
            throw new ApplicationServerInternalException(JeusMessageBundles.getMessage(JeusMessage_JCA1._1605, mcf));
        }
        // Standalone modules skip the application check, while modules deployed inside an
        // application only serve callers running in that application.
        if (standaloneModule == false) {
            checkAppContext();
        }
    }

    private void checkAppContext() throws ApplicationServerInternalException {
        try {
            String currentAppName = ExecutionContext.getExecutionContext().getApplicationName();
            // A null application name, meaning the caller runs outside any application context, is
            // rejected as well.
            if (currentAppName == null || !currentAppName.equals(appName)) {
                logger.log(JeusMessage_JCA1._1607_LEVEL, JeusMessage_JCA1._1607, 
                		managedConnectionPool.getPoolInfo().getModuleId(), appName, currentAppName);
                throw new ApplicationServerInternalException(JeusMessageBundles.getMessage(JeusMessage_JCA1._1607, 
                		managedConnectionPool.getPoolInfo().getModuleId(), appName, currentAppName));
            }
        } catch(Exception e) {
        		// The mismatch exception thrown above also lands here and is rethrown unchanged,
        		// while any other exception is wrapped.
        		if (e instanceof ResourceException) {
        			throw (ApplicationServerInternalException)e;
        		}
            throw new ApplicationServerInternalException(e);
        }
    }

    public String toString() {
    		// build the name once and cache it
		String name = this.connectionManagerName;
		if (name == null) {
			// Produces text such as "JeusConnectionManager{id=pool1, shareable=true,
			// appAuth=false}".
			StringBuffer buf = new StringBuffer("JeusConnectionManager{");
			buf.append("id=").append(managedConnectionPool.getPoolInfo().getConnectionPoolId());
			buf.append(", shareable=").append(shareable);
			buf.append(", appAuth=").append(appAuth);
			buf.append("}");
			this.connectionManagerName = buf.toString();
		}
		return this.connectionManagerName;
	}
}
