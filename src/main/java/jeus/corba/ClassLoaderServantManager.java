/*
 * Supplies servants to a POA on demand for the remote objects of one EJB container, and runs each
 * IIOP call under that container's class loader. For each request the ORB calls preinvoke, which
 * decodes the object id into an InstanceId, asks the container for the matching Remote object and
 * returns its RMI-IIOP tie. Before returning, preinvoke saves the thread's context class loader in
 * the cookie and installs the container's loader. After the call, postinvoke puts the saved loader
 * back. An object id holds a four-byte length, then that many bytes of UTF-8 bean id, then the
 * remaining bytes as a hash code.
 */
package jeus.corba;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.rmi.Remote;

import javax.rmi.CORBA.Util;

import jeus.ejb.container.AbstractContainer;
import jeus.ejb.util.InstanceId;
import jeus.util.ByteUtil;
import jeus.util.JeusProperties;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_CORBA;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

/**
 * 
 * Jeus application/module classloader is accessible for IIOP invocation.
 * 
 */
public class ClassLoaderServantManager extends LocalObject implements ServantLocator {

	private static final long serialVersionUID = -6732777372892L;

	/** USE_IIOP_CLASSLOADER_CHANGE */
	public static final boolean USE_IIOP_CLASSLOADER_CHANGE = JeusProperties.CTS_ENABLED;

	/** The container(EJBHome) corresponding to server side bean	 */
	private AbstractContainer container;

	/** ejb classloader */
	private ClassLoader classLoader;

	/** logger */
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.corba");

	/**
	 * Constructor
	 * @param container The container corresponding to server-side EJB object
	 */
	public ClassLoaderServantManager(AbstractContainer container) {
		// The container must not be null. Its class loader is read once here and reused for every
		// request.
		this.container = container;
		this.classLoader = container.getClassLoader();
	}

	/* (non-Javadoc)
	 * @see org.omg.PortableServer.ServantLocatorOperations#preinvoke(byte[], org.omg.PortableServer.POA, java.lang.String, org.omg.PortableServer.ServantLocatorPackage.CookieHolder)
	 */
	public Servant preinvoke(
		byte[] oid,
		POA adapter,
		String operation,
		CookieHolder the_cookie)
		throws ForwardRequest {
		Servant tie;

		if (logger.isLoggable(JeusMessage_CORBA._3001_LEVEL)) {
			logger.log(JeusMessage_CORBA._3001_LEVEL, JeusMessage_CORBA._3001, operation);
		}
		// A malformed object id makes getInstanceId throw OBJECT_NOT_EXIST before the container is
		// consulted.
		Remote remote = container.getRemoteObject(getInstanceId(oid));

		// An id the container does not know is reported to the client as the CORBA system
		// exception OBJECT_NOT_EXIST.
		if (remote == null) {
			if (logger.isLoggable(JeusMessage_CORBA._3002_LEVEL)) {
				logger.log(JeusMessage_CORBA._3002_LEVEL, JeusMessage_CORBA._3002);
			}
			throw new OBJECT_NOT_EXIST(JeusMessageBundles.getMessage(JeusMessage_CORBA._3003));
		}
		// The previous loader is stored in the cookie only when a swap happens. A container
		// without a loader leaves the cookie unset, and postinvoke then changes nothing.
		if (classLoader != null) {
			the_cookie.value = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(classLoader);
		}
		// Util.getTie returns the tie registered for the remote object, or null when none is
		// registered.
		tie = (Servant) Util.getTie(remote);
		if (tie == null) {
			throw new OBJECT_NOT_EXIST(JeusMessageBundles.getMessage(JeusMessage_CORBA._3003));
		}
		return tie;
	}
	
	/**
	 * For example, in an 11-byte oid whose first four bytes convert to 3, bytes 4 to 6 are the
	 * bean id and bytes 7 to 10 form the hash.
	 */
	public static InstanceId getInstanceId(byte[] oid) {
		//get the length of byte[] which represents ejbBeanId
		int leng = 4;
		// Any id shorter than the four-byte length prefix, including a null id, is rejected as
		// OBJECT_NOT_EXIST.
		if (oid == null || oid.length < leng) {
			throw new OBJECT_NOT_EXIST(JeusMessageBundles.getMessage(JeusMessage_CORBA._3003));
		}
		byte[] beanIdLength = new byte[leng];
		System.arraycopy(oid, 0, beanIdLength, 0, leng);
		int idLength = ByteUtil.convertToInt(beanIdLength);
		// The check keeps both copies below in bounds. An 11-byte oid allows idLength from 0 to 7,
		// and a value of 8 or a negative value is rejected.
		if (idLength < 0 || idLength > oid.length - leng) {
			throw new OBJECT_NOT_EXIST(JeusMessageBundles.getMessage(JeusMessage_CORBA._3003));
		}
		
		//set byte[] which represents ejbBeanId using idLength and oid
		byte[] beanId = new byte[idLength];
		System.arraycopy(oid, leng, beanId, 0, idLength);
		
		//change beanId to string type ejbBeanId
		Charset charSet = Charset.forName("UTF-8");
		// Charset.decode replaces malformed UTF-8 with replacement characters instead of failing.
		String ejbBeanId = charSet.decode(ByteBuffer.wrap(beanId)).toString();
		
		//get the Int type hash value which represents serialHashcode
		byte[] hash = new byte[oid.length - leng - idLength];
		// The hash is whatever follows the bean id, so its length is oid.length - 4 - idLength and
		// may be zero.
		System.arraycopy(oid, leng+idLength, hash ,0, oid.length - leng - idLength);
		int hashcode = ByteUtil.convertToInt(hash);
		
		return new InstanceId(ejbBeanId, hashcode);
	}

	/* (non-Javadoc)
	 * @see org.omg.PortableServer.ServantLocatorOperations#postinvoke(byte[], org.omg.PortableServer.POA, java.lang.String, java.lang.Object, org.omg.PortableServer.Servant)
	 */
	public void postinvoke(
		byte[] oid,
		POA adapter,
		String operation,
		java.lang.Object the_cookie,
		Servant the_servant) {
		// The instanceof test skips the restore when preinvoke left the cookie unset.
		if (the_cookie instanceof ClassLoader) {
			Thread.currentThread().setContextClassLoader((ClassLoader) the_cookie);
		}
	}
}
