package jeus.rmi.spec.registry;

import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A simple remote name registry, as java.rmi.registry.Registry.
 */
public interface Registry extends Remote {

    Remote lookup(String name) throws RemoteException, NotBoundException, AccessException;

    void bind(String name, Remote obj) throws RemoteException, AlreadyBoundException, AccessException;

    /**
     * Throws NotBoundException when the name has no binding.
     */
    void unbind(String name) throws RemoteException, NotBoundException, AccessException;

    /**
     * Unlike bind, replaces an existing binding instead of throwing AlreadyBoundException.
     */
    void rebind(String name, Remote obj) throws RemoteException, AccessException;

    String[] list() throws RemoteException, AccessException;
}
