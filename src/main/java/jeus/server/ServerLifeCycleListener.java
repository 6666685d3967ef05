/*
 * Base class for membership listeners: a join stores the member's host and base port in
 * ServerContextImpl's shared static map before the subclass's doJoin runs, and a leave removes the
 * entry before doLeave. A failure is only logged and handed to doFailure, and its map entry is
 * left in place. getJ2EEServerMBean lets subclasses reach a named server's J2EEServer MBean over
 * JMX.
 */
package jeus.server;

import java.io.IOException;

import javax.management.MBeanServerConnection;

import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.scf.MemberInfo;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.scf.listener.MembershipListener;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Domain;

public abstract class ServerLifeCycleListener implements MembershipListener {
	protected static final JeusLogger logger = 
			JeusLogger.getLogger("jeus.domain");
	
	protected static final byte STATE = 0;
	protected static final byte ENGINE = 1;
	
	public void memberJoined(Join event) {
		MemberInfo concerned = event.getConcerned();
		if (logger.isLoggable(JeusMessage_Domain._200_LEVEL))
			logger.log(JeusMessage_Domain._200_LEVEL, JeusMessage_Domain._200, event);
		
		// Recorded before doJoin so that subclass code can already resolve the joining server
		// through getServerHostInfo.
		ServerContextImpl.addHostInfo(concerned.getName(), concerned.getAddress().getHost(), concerned.getAddress().getBasePort());
		
		doJoin(event);
	}

	public void memberLeft(Leave event) {
		MemberInfo concerned = event.getConcerned();
		if (logger.isLoggable(JeusMessage_Domain._200_LEVEL))
			logger.log(JeusMessage_Domain._200_LEVEL, JeusMessage_Domain._200, event);
		
		ServerContextImpl.removeHostInfo(concerned.getName());
		
		doLeave(event);
	}

	public void memberFailed(Fail event) {
		if (logger.isLoggable(JeusMessage_Domain._200_LEVEL))
			logger.log(JeusMessage_Domain._200_LEVEL, JeusMessage_Domain._200, event);
		
		// Unlike a leave, a failure does not remove the server's address from the shared map.
		doFailure(event);
	}
	
	public abstract void doJoin(Join event);
	public abstract void doLeave(Leave event);
	public abstract void doFailure(Fail event);
	
	/**
	 * Opens or reuses the named server's connection, queries its J2EEServer ObjectName and wraps
	 * it as a typed proxy; an IOException from the connection propagates to the caller.
	 */
	protected J2EEServerMBean getJ2EEServerMBean(String serverName) throws IOException {
		MBeanServerConnection connection = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(serverName);

		return ClientSideJMXUtility.getProxy(connection, JMXUtility.queryJ2EEServer(connection, serverName), J2EEServerMBean.class, false);
	}
}
