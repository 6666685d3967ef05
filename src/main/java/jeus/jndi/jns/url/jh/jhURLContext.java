package jeus.jndi.jns.url.jh;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jeus.jndi.JNSContextFactory;

/**
 * A context for host URLs, "jh://host:port/name": each operation is done on the naming
 * server of the host and port, with the name that follows them.
 */
public class jhURLContext implements Context {

    private static final String SCHEME = "jh:";

    private Hashtable env;

    public jhURLContext(Hashtable env) {
        // A null environment becomes empty. The copy keeps later addToEnvironment calls away from
        // the caller's table.
        this.env = env == null ? new Hashtable() : (Hashtable) env.clone();
    }

    /**
     * The context of the naming server the URL names, and the name left in it.
     */
    private Object[] resolve(String url) throws NamingException {
        // A null name, or one with another scheme, fails with InvalidNameException.
        if (url == null || !url.startsWith(SCHEME)) {
            throw new InvalidNameException(url + " is not a jh: URL.");
        }
        String rest = url.substring(SCHEME.length());
        if (rest.startsWith("//")) {
            rest = rest.substring(2);
        }
        int slash = rest.indexOf('/');
        String hostPort = slash < 0 ? rest : rest.substring(0, slash);
        // With no slash after the host, the name is empty and names the server's root context.
        String name = slash < 0 ? "" : rest.substring(slash + 1);
        if (hostPort.length() == 0) {
            throw new InvalidNameException(url + " names no host.");
        }
        // PROVIDER_URL is set on a copy, so env never keeps a host and each URL reaches its own
        // server.
        Hashtable ctxEnv = (Hashtable) env.clone();
        ctxEnv.put(Context.PROVIDER_URL, hostPort);
        // The result is {context, name}, and callers cast by index. A new initial context is made
        // for every operation.
        return new Object[]{JNSContextFactory.getInternalInitialContext(ctxEnv), name};
    }

    private static String toURL(Name name) throws NamingException {
        // An empty Name has no scheme to parse. Other names rely on toString giving back the URL
        // text.
        if (name.size() == 0) {
            throw new InvalidNameException("An empty name is not a jh: URL.");
        }
        return name.toString();
    }

    public Object lookup(String name) throws NamingException {
        Object[] res = resolve(name);
        return ((Context) res[0]).lookup((String) res[1]);
    }

    public Object lookup(Name name) throws NamingException {
        return lookup(toURL(name));
    }

    public void bind(String name, Object obj) throws NamingException {
        Object[] res = resolve(name);
        ((Context) res[0]).bind((String) res[1], obj);
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(toURL(name), obj);
    }

    public void rebind(String name, Object obj) throws NamingException {
        Object[] res = resolve(name);
        ((Context) res[0]).rebind((String) res[1], obj);
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(toURL(name), obj);
    }

    public void unbind(String name) throws NamingException {
        Object[] res = resolve(name);
        ((Context) res[0]).unbind((String) res[1]);
    }

    public void unbind(Name name) throws NamingException {
        unbind(toURL(name));
    }

    public void rename(String oldName, String newName) throws NamingException {
        Object[] oldRes = resolve(oldName);
        Object[] newRes = resolve(newName);
        ((Context) oldRes[0]).rename((String) oldRes[1], (String) newRes[1]);
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(toURL(oldName), toURL(newName));
    }

    public NamingEnumeration list(String name) throws NamingException {
        Object[] res = resolve(name);
        return ((Context) res[0]).list((String) res[1]);
    }

    public NamingEnumeration list(Name name) throws NamingException {
        return list(toURL(name));
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        Object[] res = resolve(name);
        return ((Context) res[0]).listBindings((String) res[1]);
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        return listBindings(toURL(name));
    }

    public void destroySubcontext(String name) throws NamingException {
        Object[] res = resolve(name);
        ((Context) res[0]).destroySubcontext((String) res[1]);
    }

    public void destroySubcontext(Name name) throws NamingException {
        destroySubcontext(toURL(name));
    }

    public Context createSubcontext(String name) throws NamingException {
        Object[] res = resolve(name);
        return ((Context) res[0]).createSubcontext((String) res[1]);
    }

    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(toURL(name));
    }

    public Object lookupLink(String name) throws NamingException {
        Object[] res = resolve(name);
        return ((Context) res[0]).lookupLink((String) res[1]);
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookupLink(toURL(name));
    }

    public NameParser getNameParser(String name) throws NamingException {
        // The parser comes from the server the URL names, so this also needs a full jh: URL.
        Object[] res = resolve(name);
        return ((Context) res[0]).getNameParser((String) res[1]);
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return getNameParser(toURL(name));
    }

    public String composeName(String name, String prefix) throws NamingException {
        return prefix == null || prefix.length() == 0 ? name : prefix + "/" + name;
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        Name result = (Name) prefix.clone();
        result.addAll(name);
        return result;
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        return env.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        return env.remove(propName);
    }

    public Hashtable getEnvironment() throws NamingException {
        return (Hashtable) env.clone();
    }

    public void close() throws NamingException {
    }

    public String getNameInNamespace() throws NamingException {
        // A URL context sits in no namespace, so its own name is empty.
        return "";
    }
}
