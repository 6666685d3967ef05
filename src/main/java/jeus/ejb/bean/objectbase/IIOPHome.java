package jeus.ejb.bean.objectbase;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;

import jeus.ejb.container.ContainerException;

/**
 * This interface is used in EJBHomeImpl for operations related to RMI-IIOP One
 * and only methods which need casting of returning objects are defined. As
 * interfaces of IIOP's ejbHome is same as the general one(for RMI), it is not
 * necessary to define methods for IIOP's ejbHome.
 *
 * We can avoid explicit casting and make various ejbHome have same interface.
 * It will be resemble one of container.*Container, EJBHome.
 *
 */

public interface IIOPHome {
	/**
	 * Exports this ejbHome. This method is added to avoid Naming.export()
	 * method. Internally, Naming.export() returns <code> Remote </code> type
	 * object and we have to cast it to the specific type, i.e.
	 * EJBoject/EJBHome even though it should have been sure.
	 *
	 * @exception RemoteException
	 *                if a remote invocation error occurs
	 */

	void export() throws RemoteException;

	/**
	 * Unexports a previously exported home of EJBeans, i.e. any of
	 * Statelfull/Stateless/Entity. This method is added to avoid
	 * UnicastRemote.unexport().
	 *
	 * @exception NoSuchObjectException
	 *                if the remote home is not currently exported
	 */
	void unexport() throws NoSuchObjectException;

	/**
	 * Gets IIOP stub to invoke methods on this EJBHomeImpl instance. This
	 * method is added to avoid PortableRemoteObject.exportObject() method.
	 * Internally, PortableRemoteObject.exportObject() returns
	 * <code> Remote </code> type object and we have to cast it to the
	 * specific type, i.e. EJBObject even though it should have been sure.
	 *
	 * @exception ContainerException
	 *                if a container error occurs
	 */
	EJBHome getIIOPStub() throws ContainerException;
}
