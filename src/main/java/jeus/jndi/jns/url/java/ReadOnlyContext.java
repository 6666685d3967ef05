package jeus.jndi.jns.url.java;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * A view of a context that allows only reading: lookups, listings and names. The component
 * namespaces (java:comp/env, java:module, java:app) are given out this way, since they are
 * filled by the container alone.
 */
public class ReadOnlyContext implements Context {

    /**
     * This is the wrapped context: reads go to it and writes never do. It must not be null, since
     * every call uses it.
     */
    private final Context ctx;

    public ReadOnlyContext(Context ctx) {
        this.ctx = ctx;
    }

    public Object lookup(Name name) throws NamingException {
        Object obj = ctx.lookup(name);
        // A context found here is wrapped too, so nothing below it can be changed through this
        // view either. Each lookup makes a new wrapper.
        return (obj instanceof Context) ? new ReadOnlyContext((Context) obj) : obj;
    }

    public Object lookup(String name) throws NamingException {
        Object obj = ctx.lookup(name);
        return (obj instanceof Context) ? new ReadOnlyContext((Context) obj) : obj;
    }

    public void bind(Name name, Object obj) throws NamingException {
        // Every change to the namespace is refused with OperationNotSupportedException, whatever
        // the name.
        throw new OperationNotSupportedException();
    }

    public void bind(String name, Object obj) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void rebind(Name name, Object obj) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void rebind(String name, Object obj) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void unbind(Name name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void unbind(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void rename(String oldName, String newName) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NamingEnumeration list(Name name) throws NamingException {
        return ctx.list(name);
    }

    public NamingEnumeration list(String name) throws NamingException {
        return ctx.list(name);
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        return ctx.listBindings(name);
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        return ctx.listBindings(name);
    }

    public void destroySubcontext(Name name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void destroySubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public Context createSubcontext(Name name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public Context createSubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public Object lookupLink(Name name) throws NamingException {
        // The target of a link is wrapped the same way as a lookup result.
        Object obj = ctx.lookupLink(name);
        return (obj instanceof Context) ? new ReadOnlyContext((Context) obj) : obj;
    }

    public Object lookupLink(String name) throws NamingException {
        Object obj = ctx.lookupLink(name);
        return (obj instanceof Context) ? new ReadOnlyContext((Context) obj) : obj;
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return ctx.getNameParser(name);
    }

    public NameParser getNameParser(String name) throws NamingException {
        return ctx.getNameParser(name);
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        return ctx.composeName(name, prefix);
    }

    public String composeName(String name, String prefix) throws NamingException {
        return ctx.composeName(name, prefix);
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        // The environment cannot be changed through this view, though getEnvironment still returns
        // whatever the wrapped context returns.
        throw new OperationNotSupportedException();
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public Hashtable getEnvironment() throws NamingException {
        return ctx.getEnvironment();
    }

    public void close() throws NamingException {
        // Closing the view closes the wrapped context as well.
        ctx.close();
    }

    public String getNameInNamespace() throws NamingException {
        return ctx.getNameInNamespace();
    }
}
