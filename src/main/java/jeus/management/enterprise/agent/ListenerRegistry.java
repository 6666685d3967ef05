/*
 * Serializable ListenerRegistration that forwards adding and removing notification listeners to an
 * MBeanServerConnection, and turns any failure into a RemoteException. The connection is
 * transient. Serialization writes the host string and the subject, followed by a length-prefixed
 * serialized form of the subject. Deserialization obtains a connection again through the shared
 * client manager for that host and subject.
 */
package jeus.management.enterprise.agent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.j2ee.ListenerRegistration;

import jeus.security.base.Subject;
import jeus.util.HostInfo;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.net.NetworkConstants;

public class ListenerRegistry implements ListenerRegistration {
	static final long serialVersionUID = 7688062531725716797L;
	
	/**
	 * Server address kept as a string
	 */
	private String hostAndPort;
	
	private Subject subject;
	
	private transient MBeanServerConnection mbsc;
	private transient MEJBUtility utility;

	public ListenerRegistry(HostInfo hostInfo, Subject subject, MBeanServerConnection mbsc) {
		// Only the host's string form is kept, since that is what readObject parses back into a
		// HostInfo.
		this.hostAndPort = hostInfo.toString();
		this.subject = subject;
		this.mbsc = mbsc;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.management.j2ee.ListenerRegistration#addNotificationListener(javax.management.ObjectName,
	 *     javax.management.NotificationListener, javax.management.NotificationFilter,
	 *     java.lang.Object)
	 */
	public void addNotificationListener(ObjectName name,
			NotificationListener listener, NotificationFilter filter,
			Object passback) throws java.rmi.RemoteException {
		try {
			mbsc.addNotificationListener(name, listener, filter, passback);
		} catch (Exception e) {
			// The cause stays attached to the RemoteException, so callers can see the underlying
			// JMX or I/O failure.
			throw new RemoteException(JeusMessageBundles.getMessage(JeusMessage_JMX._202), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.management.j2ee.ListenerRegistration#removeNotificationListener(javax.management.ObjectName,
	 *     javax.management.NotificationListener)
	 */
	public void removeNotificationListener(ObjectName name,
			NotificationListener listener) throws java.rmi.RemoteException {
		try {
			mbsc.removeNotificationListener(name, listener);
		} catch (Exception e) {
			throw new RemoteException(JeusMessageBundles.getMessage(JeusMessage_JMX._202), e);
		}
	}

	private void writeObject(ObjectOutputStream ostream) throws IOException {
		ostream.defaultWriteObject();
		
		try {
			// The subject's bytes follow the default fields, prefixed by their length; a security
			// failure here becomes an IOException, which aborts serialization.
			byte[] subjectBytes = subject.serialize();
			ostream.writeInt(subjectBytes.length);
			ostream.write(subjectBytes);
		} catch (jeus.security.base.SecurityException e) {
			throw new IOException(e);
		}
	}

	private void readObject(ObjectInputStream istream) throws IOException, ClassNotFoundException {
		istream.defaultReadObject();
		
		try {
			if(hostAndPort == null) {
				// A stream with no host falls back to the local loopback address.
				hostAndPort = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;
			}
			HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(hostAndPort);
			// Going through the shared manager means a process that is already connected to this
			// host reuses its cached connector; any failure is thrown as an unchecked
			// JeusRuntimeException.
			mbsc = MBeanServerConnectionClientManager2.getInstance().get(hostInfo, subject);
		} catch (Exception e) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_JMX._202), e);
		} 
	}
}
