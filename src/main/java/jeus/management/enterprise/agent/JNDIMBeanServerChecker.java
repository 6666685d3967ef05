package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnector;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jeus.security.base.Subject;
import jeus.util.message.JeusMessage_JMX;

public class JNDIMBeanServerChecker extends MBeanServerChecker {
    private InitialContext ic;

	public JNDIMBeanServerChecker(String localServerName,
			                      MBeanServer localServer,
			                      Subject subject,
			                      Hashtable jndiEnv) throws NamingException {
		super(localServerName, localServer, subject, jndiEnv);
        ic = new InitialContext(jndiEnv);
	}

	/**
	 * find MBSid from name service
	 */
	public List<String> checkNewMBeanServer() {
		// While a connect is in progress, callers wait on this monitor and then report nothing
		// new, so one round of names is not handed out twice. The flag is checked under the
		// monitor that the notify takes, so a connect that ends in between is not missed.
		synchronized(this) {
			if (isConnecting) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					logger.log(Level.FINEST, "This thread has been interrupted.", e);
				}
				return Collections.emptyList();
			}
		}
		// check current existing MBeanServers
		List<String> list = new ArrayList<String>();
		InitialContext checkIC = null;
		try {
		    // A fresh context is used for each listing and is closed in finally; the long-lived ic
		    // serves lookups in connectServer.
		    checkIC = new InitialContext(jndiEnv);
			NamingEnumeration ne = checkIC.list("mgmt/rmbs/");

			while (ne.hasMore()) {
				NameClassPair pair = (NameClassPair) ne.next();
				String name = pair.getName();
                
				// if there is no couterpart MBeanServer connection in local JVM only...
				if (!cachedConnections.containsKey(name)) {
					// and it's not a local MBeanServer
					if (!name.equals(localServerName)) {
						// Set as soon as one new name is found; waiting callers block until it is
						// cleared and notified.
						isConnecting = true;
						list.add(name);
					}
				}
			}
		} catch (NamingException e) {
			// A naming failure yields an empty list, so no connection is attempted this round.
			if (logger.isLoggable(JeusMessage_JMX.JMX_04_LEVEL))
				logger.log(JeusMessage_JMX.JMX_04_LEVEL, JeusMessage_JMX.JMX_04, e);
                
			return Collections.emptyList();
		} finally {
		    if (checkIC != null) {
		        try {
                    checkIC.close();
                } catch (NamingException e) {
                    //ignore
                }
		    }
		}
        
		return list;
	}

	protected void connectServer(String dedicatedJMXManagerName) throws Exception {
		String jndiName = "mgmt/rmbs/" + dedicatedJMXManagerName;
		JMXConnector connector = (JMXConnector) ic.lookup(jndiName);
        
		if (logger.isLoggable(JeusMessage_JMX.JMX_05_LEVEL))
			logger.log(JeusMessage_JMX.JMX_05_LEVEL, JeusMessage_JMX.JMX_05, dedicatedJMXManagerName);

		try {
			// If connect or wrapper creation fails with IOException, the connector is closed and
			// nothing is cached.
			connector.connect();
            
            JMXConnectorWrapper connectorWrapper = new JNDIJMXConnectorWrapper(connector, ic, jndiName);
			// Initialize MBeanServerConnection
			MBeanServerConnectionWrapper wrapper =
				MBeanServerConnectionManager2.getInstance().createMBeanServerConnectionWrapper(connectorWrapper, loginInfo);
			cachedConnections.put(dedicatedJMXManagerName, wrapper);
		} catch (IOException ex) {
			try {
				connector.close();
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_JMX.JMX_09_LEVEL)) {
					logger.log(JeusMessage_JMX.JMX_09_LEVEL, JeusMessage_JMX.JMX_09, e);
				}
			}
			throw ex;
		}
	}
    
    @Override
    public void closeConnections() {
        super.closeConnections();
        if (ic != null) {
            try {
                ic.close();
            } catch (NamingException e) {
                //ignore
            }
        }
    }
}
