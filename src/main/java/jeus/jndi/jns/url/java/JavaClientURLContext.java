/*
 * Resolves java: URLs for a client. getRootURLContext sorts a name into java:global, java:app,
 * java:module, java:comp or another java: name. It records that choice in the global, app, module
 * and comp flags and returns a context plus the remaining name. lookup, bind and rebind each call
 * it first and then read those flags, so the flags describe only the most recent resolution on
 * this instance. lookup maps names under env and the app, module and comp names onto global names,
 * follows a LinkRef and turns a Reference into an object. bind and rebind accept only java:global
 * names.
 */
package jeus.jndi.jns.url.java;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.spi.NamingManager;
import javax.naming.spi.ResolveResult;

import jeus.jndi.objectfactory.CosNamingResourceFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JndiENC;

public class JavaClientURLContext extends JavaURLContext {
    public JavaClientURLContext(Hashtable env) {
        super(env);
    }

    /**
     * Used by lookup to return a context rooted at a namespace such as "java:comp", so that later
     * relative names are composed against it.
     */
    public JavaClientURLContext(String nameInNamespace, Hashtable env) {
        super(nameInNamespace, env);
    }

    // make context for target named object
    @SuppressWarnings("rawtypes")
    protected ResolveResult getRootURLContext(String url, Hashtable env) throws NamingException {
        // Determine whether a URL is full or relative.
        // Relatives are those that do not begin with java:
        global = false;
        // All four flags are cleared first; a reserved name or a rejected URL leaves them all
        // false.
        app = false;
        module = false;
        comp = false;

        // A relative name is composed with this context's nameInNamespace, so the checks below see
        // a full java: URL.
        url = composeName(url, nameInNamespace);

        if(url != null && url.startsWith("java:")) {
            // An exact reserved name goes to the superclass before any flag is set.
            for (String reservedName : RESERVED_LIST) {
                if(url.equals(reservedName)) {
                    return super.getRootURLContext(url, env);
                }
            }

            String namespace = "";
            String objName = "";
            // The namespace is the text before the first '/', so "java:comp/env/jdbc/ds" gives
            // "java:comp".
            StringTokenizer tokenizer = new StringTokenizer(url, "/");
            if(tokenizer.hasMoreElements()) {
                namespace = tokenizer.nextToken();
            }

            if(namespace.equals("java:global")) {
                global = true;
                // The remaining name is the text after the namespace and its slash:
                // "java:global/a/b" gives "a/b", and bare "java:global" leaves "".
                if(url.length() > "java:global".length()) {
                    objName = url.substring("java:global".length() + 1);
                }
            } else if(namespace.equals("java:app")) {
                app = true;
                if(url.length() > "java:app".length()) {
                    objName = url.substring("java:app".length() + 1);
                }
            } else if(namespace.equals("java:module")) {
                module = true;
                if(url.length() > "java:module".length()) {
                    objName = url.substring("java:module".length() + 1);
                }
            } else if(namespace.equals("java:comp")) {
                comp = true;
                // Both branches take the same substring, so "java:comp/env/x" gives "env/x".
                if(url.startsWith("java:comp/env")) {
                    objName = url.substring("java:comp".length() + 1);
                } else if(url.length() > "java:comp".length()) {
                    objName = url.substring("java:comp".length() + 1);
                }
            } else {
                // For other java: names only "java:" is stripped, so "java:foo/bar" gives
                // "foo/bar"; bare "java:" gives null, which becomes an empty CompositeName.
                objName = url.length() > "java:".length() ? url.substring("java:".length()) : null;
            }

            // objName is contextName.....
            CompositeName remaining;
            if(objName != null) {
                remaining = new CompositeName(objName);
            } else {
                remaining = new CompositeName();
            }

            Context ctx = makeContext(env);

            return new ResolveResult(ctx, remaining);
        } else {
            // A null or non-java: URL is rejected with an unchecked IllegalArgumentException, not
            // a NamingException.
            throw new IllegalArgumentException(url + " is not a Java URL.");
        }
    }

    // look up the named object
    @SuppressWarnings("rawtypes")
    public Object lookup(String name) throws NamingException {
        // This call must come first because it sets the namespace flags read below.
        ResolveResult res = getRootURLContext(name, myEnv);
        Context ctx = (Context) res.getResolvedObj();
        // The check runs only after root resolution, and it matches "!RESOURCE" only when the
        // marker is not at index 0.
        if(name.indexOf("!RESOURCE") > 0) {
            throw new OperationNotSupportedException("Unable to access the resource namespace.");
        }
        name = composeName(name, nameInNamespace);
        Name remainingName = res.getRemainingName();

        // the name is java: or java:comp/ejb:module/application 
        // these names have no original remaining name
        if(remainingName.isEmpty() || remainingName.toString().equals("env")) {
            if(app || module || comp) {
                ctx = new JavaClientURLContext(name, myEnv);
                // does not support context descendant which is not registered
                // => a JavaClientURLContext cant detects all descendant of /app/modue/comp so just make make New JavaClientURLContext
            }
            return new ReadOnlyContext(ctx);
        }
        String appName = getApplicationName();
        String moduleName = getModuleName();
        String compName = getComponentName();
        boolean isEAR = isEAR();

        try {
            Object obj = null;
            String globalENVName;

            // Names under env are mapped to a global name built from the app, module and component
            // names and the current application index.
            if(name.startsWith("java:comp/env") || name.startsWith("java:module/env") || name.startsWith(
                    "java:app/env")) {
                String applicationIndex = ExecutionContext.getExecutionContext().getApplicationIndex();

                globalENVName = getGlobalENVName(remainingName, appName, moduleName, compName, applicationIndex);
                if(logger.isLoggable(JeusMessage_JndiENC._9_LEVEL))
                    logger.log(JeusMessage_JndiENC._9_LEVEL, JeusMessage_JndiENC._9,
                            new String[] {name, globalENVName});
                obj = ctx.lookup(globalENVName);
            } else if(global) {
                // java:global names are looked up directly, so the LinkRef and Reference handling
                // below is skipped.
                return ctx.lookup(remainingName);
            } else if(app || module || comp) {
                // For a non-EAR deployment, "java:app/AppName" answers with the module name.
                if(name.equals("java:app/AppName"))
                {
                    if(isEAR) {
                        return appName;
                    }
                    return moduleName; // single module application
                } else if(name.equals("java:module/ModuleName"))
                {
                    return moduleName;
                }

                String applicationIndex = ExecutionContext.getExecutionContext().getApplicationIndex();
                String globalEJBName = getGlobalEJBName(remainingName, appName, moduleName);
                if(logger.isLoggable(JeusMessage_JndiENC._9_LEVEL))
                    logger.log(JeusMessage_JndiENC._9_LEVEL, JeusMessage_JndiENC._9,
                            new String[] {name, globalEJBName});
                // The global EJB name is tried first. On a NamingException the global ENV name is
                // tried, and a failure there reaches the outer handlers.
                try {
                    obj = ctx.lookup(globalEJBName);
                } catch (NamingException e) {
                    e.printStackTrace();
                    // in case of EJB In App
                    globalENVName = getGlobalENVName(remainingName, appName, moduleName, compName, applicationIndex);
                    if(logger.isLoggable(JeusMessage_JndiENC._9_LEVEL))
                        logger.log(JeusMessage_JndiENC._9_LEVEL, JeusMessage_JndiENC._9,
                                new String[] {name, globalENVName});
                    obj = ctx.lookup(globalENVName);
                }
            } else {
                // Any other java: name is left to the superclass.
                return super.lookup(name);
            }

            // The link is followed once. A java: target goes through a fresh client context, a
            // corbaname: target goes through the CosNaming context, and any other target uses the
            // current ctx.
            if(obj instanceof LinkRef) {
                String linkName = ((LinkRef) obj).getLinkName();
                if(linkName.startsWith("java:")) {
                    ctx = new JavaClientURLContext(myEnv);
                }
                if(linkName.startsWith("corbaname:")) {
                    ctx = CosNamingResourceFactory.getCNCtx();
                }
                obj = ctx.lookup(linkName);
            }

            if(obj instanceof Reference) {
                Reference ref = (Reference) obj;
                // The Reference is turned into an object by NamingManager, using the full composed
                // name and this context.
                obj = NamingManager.getObjectInstance(ref, new CompositeName(name), this, myEnv);
            }
            return obj;
        } catch (NameNotFoundException e) {
            NameNotFoundException newex =
                    new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._14, name));
            newex.initCause(e);
            throw newex;
        } catch (Exception e) {
            NamingException newex = new NamingException(e.getMessage());
            newex.initCause(e);
            throw newex;
        }
    }

    /**
     * Converted to a string so it follows the same composition and namespace rules as
     * lookup(String).
     */
    public Object lookup(Name name) throws NamingException {
        return lookup(name.toString());
    }

    @SuppressWarnings("rawtypes")
    public void bind(String name, Object obj) throws NamingException {
        ResolveResult res = getRootURLContext(name, myEnv);
        Context ctx = (Context) res.getResolvedObj();
        Name remainingName = res.getRemainingName();

        // A null link name is rejected. A link starting with "." is made absolute: in
        // "java:comp/env", "./x" becomes "java:comp/env/x".
        if(obj instanceof LinkRef) {
            String linkname = ((LinkRef) obj).getLinkName();
            if(linkname == null) {
                throw new NamingException(ErrorMsgManager.getLocalizedString(JeusMessage_JndiENC._11));
            }
            if(linkname.startsWith(".")) {
                // relative LinkRef: context name needs to be fully qualified
                linkname = getNameInNamespace() + linkname.substring(1);
                // use the new LinkRef from now on
                obj = new LinkRef(linkname);
            }
        }

        // Referenceable objects are stored as their Reference rather than as the object itself.
        if(obj instanceof Referenceable) {
            obj = ((Referenceable) obj).getReference();
        }

        // Only java:global accepts bindings. Every other namespace, and reserved names whose flags
        // stay false, throws, but only after the LinkRef checks above.
        if(global) {
            ctx.bind(remainingName, obj);
        } else {
            throw new OperationNotSupportedException();
        }
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(name.toString(), obj);
    }

    @SuppressWarnings("rawtypes")
    public void rebind(String name, Object obj) throws NamingException {
        ResolveResult res = getRootURLContext(name, myEnv);
        Context ctx = (Context) res.getResolvedObj();

        Name remainingName = res.getRemainingName();

        // The LinkRef handling matches bind: a null link name fails, and a "."-relative link is
        // made absolute.
        if(obj instanceof LinkRef) {
            String linkname = ((LinkRef) obj).getLinkName();
            if(linkname == null) {
                throw new NamingException(ErrorMsgManager.getLocalizedString(JeusMessage_JndiENC._11));
            }
            if(linkname.startsWith(".")) {
                // relative LinkRef: context name needs to be fully qualified
                linkname = getNameInNamespace() + linkname.substring(1);
                // use the new LinkRef from now on
                obj = new LinkRef(linkname);
            }
        }
        if(obj instanceof Referenceable) {
            obj = ((Referenceable) obj).getReference();
        }

        // As in bind, only java:global is writable; other namespaces throw
        // OperationNotSupportedException.
        if(global) {
            ctx.rebind(remainingName, obj);
        } else {
            throw new OperationNotSupportedException();
        }
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name.toString(), obj);
    }

}
