/*
 * Serializable EJB metadata for a home reached over IIOP. The constructor records the home stub,
 * the interface classes and the bean kind, plus the local host name, the CosNaming port and the
 * export name. The stub and Class fields are transient: writeObject appends the home, primary-key
 * and remote class names after the default fields, and readObject reads them back in that order.
 * readObject then resolves the home again by looking up the export name in the naming service at
 * that host and port.
 */
package jeus.ejb.bean.objectbase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import jeus.jndi.objectfactory.CosNamingResourceFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.JeusException;
import jeus.util.JeusPort;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.message.JeusMessage_EJB2;
import jeus.util.server.JeusEnvironment;

public class IIOPEJBMetaDataImpl implements EJBMetaData, Serializable {
	private static final long serialVersionUID = 20170814180000L;
	
	/**
	 * Null after deserialization until the lookup in readObject fills it again.
	 */
	transient EJBHome ejbHomeStub = null;

	private String hostName, exportName, homeClassName;

	private int port;

	private transient Class ejbHomeClass, pKeyClass, ejbObjectClass;
	private boolean isSessionBean, isStatelessSessionBean;
	
	public IIOPEJBMetaDataImpl(EJBHome obj, String jndiName, Class ejbHomeClass, Class ejbObjectClass, Class pKeyClass,
			boolean isSessionBean, boolean isStatelessSessionBean) throws RemoteException {

		this.ejbHomeStub = obj;
		// Holds the stub's runtime class name only until deserialization, where readObject
		// overwrites it with the home interface name from the stream.
		this.homeClassName = obj.getClass().getName();
		this.exportName = jndiName;
		try {
			// Any failure reading the host or port is rethrown as JeusException.
			hostName = JeusEnvironment.currentServerContext().getLocalHostName();
			port = JeusPort.cosNameServer;
		} catch (Throwable t) {
			throw new JeusException(JeusMessage_EJB2._2003, t);
		}
		this.pKeyClass = pKeyClass;

		this.ejbHomeClass = ejbHomeClass;
		this.ejbObjectClass = ejbObjectClass;

		this.isSessionBean = isSessionBean;
		this.isStatelessSessionBean = isStatelessSessionBean;
		
	}

	// ////////////////////////////////////////////
	// Client-views
	// ////////////////////////////////////////////

	public Class getHomeInterfaceClass() {
		return ejbHomeClass;


	}

	public Class getRemoteInterfaceClass() {
		return ejbObjectClass;
	}

	public EJBHome getEJBHome() {
		return ejbHomeStub;
	}

	public Class getPrimaryKeyClass() {
		// No primary key class was given, so this throws JeusRuntimeException rather than
		// returning null.
		if (pKeyClass == null) {
			throw new JeusRuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB2._2009));
		} else
			return pKeyClass;
	}

	public boolean isSession() {
		return isSessionBean;
	}

	public boolean isStatelessSession() {
		return isStatelessSessionBean;
	}

	// ////////////////////////////////////////////
	// Serialize-related methods
	// ////////////////////////////////////////////

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Replaces the defaulted homeClassName with the home interface name written by
		// writeObject, before the lookup below uses it.
		homeClassName = in.readUTF();
		ejbHomeStub = innerGetEJBHome();

		try {
			// Classes are loaded through the thread's context class loader; on any failure they
			// are resolved with Class.forName instead.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			ejbHomeClass = loader.loadClass(homeClassName);
			String name = in.readUTF();
			// The literal "null" marks an absent primary key class.
			if (name.equals("null"))
				pKeyClass = null;
			else
				pKeyClass = loader.loadClass(name);
			name = in.readUTF();
			ejbObjectClass = loader.loadClass(name);
		} catch (Exception e) {
			ejbHomeClass = Class.forName(homeClassName);
			String name = in.readUTF();
			if (name.equals("null"))
				pKeyClass = null;
			else
				pKeyClass = Class.forName(name);
			name = in.readUTF();
			ejbObjectClass = Class.forName(name);
		}
	}

	private EJBHome innerGetEJBHome() throws RemoteException {
		// Looks up only when no stub is held, which is always the case right after
		// defaultReadObject.
		if (ejbHomeStub == null) {
			try {
				String jndiUrl = HostInfo.composeServerAddress(hostName, port);
				InitialContext ctx = CosNamingResourceFactory.getCNCtx(jndiUrl);
				Object obj = ctx.lookup(exportName);
				try {
					// Narrows to the home interface loaded by the looked-up object's class loader;
					// if that fails, it narrows to plain EJBHome. Any lookup failure becomes a
					// RemoteException naming the export name, host and port.
					ejbHomeStub = (EJBHome) PortableRemoteObject.narrow(obj, obj.getClass().getClassLoader()
							.loadClass(homeClassName));
				} catch (Throwable t) {
					ejbHomeStub = (EJBHome) PortableRemoteObject.narrow(obj, EJBHome.class);
				}
			} catch (Exception e) {
				throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB2._2012, new Object[] {
						exportName, hostName, String.valueOf(port) }), e);
			}
		}
		return ejbHomeStub;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeUTF(ejbHomeClass.getName());
		// With no primary key class, a message-bundle string fills that slot, so readObject still
		// reads three names.
		if (pKeyClass != null)
			out.writeUTF(pKeyClass.getName());
		else
			out.writeUTF(JeusMessageBundles.getMessage(JeusMessage_EJB13._10004));
		out.writeUTF(ejbObjectClass.getName());
	}
}
