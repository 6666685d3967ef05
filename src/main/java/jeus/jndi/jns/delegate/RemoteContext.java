package jeus.jndi.jns.delegate;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * The operations of a javax.naming.Context as a remote interface, so a context of the server can
 * be used from a client through RMI. Contexts and enumerations come back as remote objects;
 * JEUSRemoteContext turns this back into a Context.
 */
public interface RemoteContext extends Remote {

    /**
     * Every operation comes in Name and String forms, as in Context. Each one throws
     * RemoteException because every call crosses RMI.
     */
    Object lookup(Name name) throws NamingException, RemoteException;

    Object lookup(String name) throws NamingException, RemoteException;

    void bind(Name name, Object obj) throws NamingException, RemoteException;

    void bind(String name, Object obj) throws NamingException, RemoteException;

    void rebind(Name name, Object obj) throws NamingException, RemoteException;

    void rebind(String name, Object obj) throws NamingException, RemoteException;

    void unbind(Name name) throws NamingException, RemoteException;

    void unbind(String name) throws NamingException, RemoteException;

    void rename(Name oldName, Name newName) throws NamingException, RemoteException;

    void rename(String oldName, String newName) throws NamingException, RemoteException;

    /**
     * Enumerations come back as remote objects, so each hasMore or next call by the client is a
     * separate RMI call.
     */
    RemoteNamingEnumeration list(Name name) throws NamingException, RemoteException;

    RemoteNamingEnumeration list(String name) throws NamingException, RemoteException;

    RemoteNamingEnumeration listBindings(Name name) throws NamingException, RemoteException;

    RemoteNamingEnumeration listBindings(String name) throws NamingException, RemoteException;

    void destroySubcontext(Name name) throws NamingException, RemoteException;

    void destroySubcontext(String name) throws NamingException, RemoteException;

    /**
     * The new subcontext comes back as a remote object, not as a Context.
     */
    RemoteContext createSubcontext(Name name) throws NamingException, RemoteException;

    RemoteContext createSubcontext(String name) throws NamingException, RemoteException;

    Object lookupLink(Name name) throws NamingException, RemoteException;

    Object lookupLink(String name) throws NamingException, RemoteException;

    /**
     * NameParser does not extend Remote, so a returned parser travels by serialization and must be
     * serializable for the call to succeed.
     */
    NameParser getNameParser(Name name) throws NamingException, RemoteException;

    NameParser getNameParser(String name) throws NamingException, RemoteException;

    Name composeName(Name name, Name prefix) throws NamingException, RemoteException;

    String composeName(String name, String prefix) throws NamingException, RemoteException;

    /**
     * Arguments and results are passed by value through RMI, so property values must be
     * serializable.
     */
    Object addToEnvironment(String propName, Object propVal) throws NamingException, RemoteException;

    Object removeFromEnvironment(String propName) throws NamingException, RemoteException;

    /**
     * The caller receives a serialized copy, so changes made to the returned table do not reach
     * the server.
     */
    Hashtable getEnvironment() throws NamingException, RemoteException;

    void close() throws NamingException, RemoteException;

    String getNameInNamespace() throws NamingException, RemoteException;
}
