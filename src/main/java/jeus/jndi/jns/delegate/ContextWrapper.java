package jeus.jndi.jns.delegate;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Server-side remote context that forwards to a local Context. Results that are contexts or
 * enumerations are made transportable (wrapped and exported) with the environment given at
 * construction.
 */
public class ContextWrapper implements RemoteContext, Serializable {

    private static final long serialVersionUID = 3124887396543301562L;

    /**
     * Not serialized, so a deserialized copy has a null delegate; only the instance made on the
     * server can serve calls.
     */
    private transient Context delegate;

    /**
     * May be null. It is passed on unchanged whenever a result is made transportable.
     */
    private Hashtable env;

    public ContextWrapper(Context delegate) {
        this(delegate, null);
    }

    public ContextWrapper(Context delegate, Hashtable env) {
        this.delegate = delegate;
        this.env = env;
    }

    /**
     * The environment results are made transportable with.
     */
    protected Hashtable env() {
        return env;
    }

    /**
     * Returns the object in a form that can be sent to the caller.
     */
    protected Object makeTransportable(Object obj) throws NamingException {
        // The conversion gets no name or naming context, only the environment.
        return JEUSNamingManager.getTransportableInstance(obj, null, null, env);
    }

    private RemoteContext makeTransportable(Context ctx) throws NamingException {
        try {
            // The cast to Object picks the general overload instead of calling this method again.
            return (RemoteContext) makeTransportable((Object) ctx);
        } catch (ClassCastException e) {
            throw new NamingException("A TransportableObjectFactory converted " + ctx
                    + " into an object that does not implement RemoteContext.");
        }
    }

    private RemoteNamingEnumeration makeTransportable(javax.naming.NamingEnumeration ne) throws NamingException {
        // Unlike for contexts, a result of the wrong type here escapes as ClassCastException.
        return (RemoteNamingEnumeration) makeTransportable((Object) ne);
    }

    public Object lookup(Name name) throws NamingException {
        return makeTransportable(delegate.lookup(name));
    }

    public Object lookup(String name) throws NamingException {
        // String names are parsed as composite names and go through the Name form, so both forms
        // are converted the same way.
        return lookup(new CompositeName(name));
    }

    public void bind(Name name, Object obj) throws NamingException {
        // Objects to bind reach the delegate unchanged; only results are converted.
        delegate.bind(name, obj);
    }

    public void bind(String name, Object obj) throws NamingException {
        // String names of the write operations go to the delegate unparsed, unlike lookup, list
        // and createSubcontext.
        delegate.bind(name, obj);
    }

    public void rebind(Name name, Object obj) throws NamingException {
        delegate.rebind(name, obj);
    }

    public void rebind(String name, Object obj) throws NamingException {
        delegate.rebind(name, obj);
    }

    public void unbind(Name name) throws NamingException {
        delegate.unbind(name);
    }

    public void unbind(String name) throws NamingException {
        delegate.unbind(name);
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        delegate.rename(oldName, newName);
    }

    public void rename(String oldName, String newName) throws NamingException {
        delegate.rename(oldName, newName);
    }

    public RemoteNamingEnumeration list(Name name) throws NamingException {
        return makeTransportable(delegate.list(name));
    }

    public RemoteNamingEnumeration list(String name) throws NamingException {
        return list(new CompositeName(name));
    }

    public RemoteNamingEnumeration listBindings(Name name) throws NamingException {
        return makeTransportable(delegate.listBindings(name));
    }

    public RemoteNamingEnumeration listBindings(String name) throws NamingException {
        return listBindings(new CompositeName(name));
    }

    public void destroySubcontext(Name name) throws NamingException {
        delegate.destroySubcontext(name);
    }

    public void destroySubcontext(String name) throws NamingException {
        delegate.destroySubcontext(name);
    }

    public RemoteContext createSubcontext(Name name) throws NamingException {
        return makeTransportable(delegate.createSubcontext(name));
    }

    public RemoteContext createSubcontext(String name) throws NamingException {
        return createSubcontext(new CompositeName(name));
    }

    public Object lookupLink(Name name) throws NamingException {
        // The link itself is converted too, like any lookup result.
        return makeTransportable(delegate.lookupLink(name));
    }

    public Object lookupLink(String name) throws NamingException {
        return lookupLink(new CompositeName(name));
    }

    public NameParser getNameParser(Name name) throws NamingException {
        // The parser is returned as the delegate gives it, without conversion.
        return delegate.getNameParser(name);
    }

    public NameParser getNameParser(String name) throws NamingException {
        return delegate.getNameParser(name);
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        return delegate.composeName(name, prefix);
    }

    public String composeName(String name, String prefix) throws NamingException {
        return delegate.composeName(name, prefix);
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        return delegate.addToEnvironment(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        return delegate.removeFromEnvironment(propName);
    }

    public Hashtable getEnvironment() throws NamingException {
        // The delegate's own environment, not the one given at construction.
        return delegate.getEnvironment();
    }

    public void close() throws NamingException {
        // Closes the local delegate for every caller using this wrapper.
        delegate.close();
    }

    public String getNameInNamespace() throws NamingException {
        return delegate.getNameInNamespace();
    }
}
