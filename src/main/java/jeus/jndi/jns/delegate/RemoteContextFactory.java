package jeus.jndi.jns.delegate;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.NamingException;

/**
 * Made available in the naming server, it gives clients a remote context made on the server from
 * the environment they send.
 */
public interface RemoteContextFactory extends Remote {

    /**
     * The environment is sent by value, so each of its values must be serializable.
     */
    RemoteContext getContext(Hashtable env) throws NamingException, RemoteException;
}
