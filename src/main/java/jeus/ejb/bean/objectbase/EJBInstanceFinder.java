package jeus.ejb.bean.objectbase;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.FinderException;

/**
 * Added to the home of a CMP 2 entity bean whose instant EJB QL is enabled: finds beans with a
 * query given at run time.
 */
public interface EJBInstanceFinder extends Remote {

	/**
	 * Declares RemoteException, as every method of a Remote interface must.
	 */
	public Collection findWithInstantQL(String ejbQL) throws FinderException, RemoteException;
}
