package jeus.jndi.jns.delegate;

import java.rmi.RemoteException;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

/**
 * The operations of a javax.naming.directory.DirContext as a remote interface (see
 * RemoteContext).
 */
public interface RemoteDirContext extends RemoteContext {

    Attributes getAttributes(Name name) throws NamingException, RemoteException;

    Attributes getAttributes(String name) throws NamingException, RemoteException;

    Attributes getAttributes(Name name, String[] attrIds) throws NamingException, RemoteException;

    Attributes getAttributes(String name, String[] attrIds) throws NamingException, RemoteException;

    /**
     * modOp is one of DirContext's ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE codes, and
     * it applies to every attribute in attrs.
     */
    void modifyAttributes(Name name, int modOp, Attributes attrs) throws NamingException, RemoteException;

    void modifyAttributes(String name, int modOp, Attributes attrs) throws NamingException, RemoteException;

    /**
     * Each ModificationItem carries its own modification code. ModificationItem and Attributes are
     * sent by value, so the attribute values must be serializable.
     */
    void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException, RemoteException;

    void modifyAttributes(String name, ModificationItem[] mods) throws NamingException, RemoteException;

    void bind(Name name, Object obj, Attributes attrs) throws NamingException, RemoteException;

    void bind(String name, Object obj, Attributes attrs) throws NamingException, RemoteException;

    void rebind(Name name, Object obj, Attributes attrs) throws NamingException, RemoteException;

    void rebind(String name, Object obj, Attributes attrs) throws NamingException, RemoteException;

    RemoteDirContext createSubcontext(Name name, Attributes attrs) throws NamingException, RemoteException;

    RemoteDirContext createSubcontext(String name, Attributes attrs) throws NamingException, RemoteException;

    /**
     * Schema and class definition contexts come back as remote objects, like createSubcontext.
     */
    RemoteDirContext getSchema(Name name) throws NamingException, RemoteException;

    RemoteDirContext getSchema(String name) throws NamingException, RemoteException;

    RemoteDirContext getSchemaClassDefinition(Name name) throws NamingException, RemoteException;

    RemoteDirContext getSchemaClassDefinition(String name) throws NamingException, RemoteException;

    /**
     * A null attributesToReturn asks for all attributes and an empty array asks for none, as in
     * DirContext.search.
     */
    RemoteNamingEnumeration search(Name name, Attributes matchingAttributes, String[] attributesToReturn)
            throws NamingException, RemoteException;

    RemoteNamingEnumeration search(String name, Attributes matchingAttributes, String[] attributesToReturn)
            throws NamingException, RemoteException;

    RemoteNamingEnumeration search(Name name, Attributes matchingAttributes) throws NamingException, RemoteException;

    RemoteNamingEnumeration search(String name, Attributes matchingAttributes) throws NamingException, RemoteException;

    RemoteNamingEnumeration search(Name name, String filter, SearchControls cons) throws NamingException, RemoteException;

    RemoteNamingEnumeration search(String name, String filter, SearchControls cons)
            throws NamingException, RemoteException;

    /**
     * filterExpr may hold {i} placeholders, which are filled from filterArgs as in
     * DirContext.search. The arguments and SearchControls are sent by value.
     */
    RemoteNamingEnumeration search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons)
            throws NamingException, RemoteException;

    RemoteNamingEnumeration search(String name, String filterExpr, Object[] filterArgs, SearchControls cons)
            throws NamingException, RemoteException;
}
