package jeus.jndi.jns.delegate;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * The operations of a javax.naming.NamingEnumeration as a remote interface (see RemoteContext).
 */
public interface RemoteNamingEnumeration extends Remote {

    boolean hasMore() throws NamingException, RemoteException;

    Object next() throws NamingException, RemoteException;

    /**
     * As in java.util.Enumeration, these two cannot throw NamingException, so only RMI failures
     * reach the caller.
     */
    boolean hasMoreElements() throws RemoteException;

    Object nextElement() throws RemoteException;

    void close() throws NamingException, RemoteException;
}
