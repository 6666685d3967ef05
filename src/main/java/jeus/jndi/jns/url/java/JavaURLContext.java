package jeus.jndi.jns.url.java;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ResolveResult;

import jeus.corba.ORBManager;
import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.JNSNameParser;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;
import jeus.workarea.WorkAreaServiceHelper;

/**
 * A context for java: URLs. The names of the java:comp, java:module and java:app namespaces are
 * names of the running component; they are kept in the naming server under java:global names
 * that carry the application, module and component (see getGlobalENVName and
 * getGlobalEJBName). This base context serves the fixed java:comp objects of the container
 * (UserTransaction, UserWorkArea, TimerService, ...) through the get methods that the server and client
 * contexts override, and hands every other name to the naming server.
 */
public class JavaURLContext implements Context {

    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.jndi.enc");

    /**
     * Names of the container objects that this context serves itself.
     */
    protected static final String[] RESERVED_LIST = {
            JNSConstants.USERTRANSACTION_URL,
            JNSConstants.USERWORKAREA_URL,
            JNSConstants.ORB_URL,
            JNSConstants.BEAN_MANAGER_URL,
            JNSConstants.TIMERSERVICE_URL,
            JNSConstants.EJBCONTEXT_URL,
            JNSConstants.WSIT_TRANSACTIONMANAGER_URL,
            JNSConstants.GLASSFISH_TRANSACTIONMANAGER_URL,
            JNSConstants.DEFAULT_COMP_DATA_SOURCE,
            JNSConstants.DEFAULT_MANAGED_EXECUTOR_SERVICE,
            JNSConstants.DEFAULT_MANAGED_SCHEDULED_EXECUTOR_SERVICE,
            JNSConstants.DEFAULT_MANAGED_THREAD_FACTORY,
            JNSConstants.DEFAULT_MANAGED_CONTEXT_SERVICE
    };

    private static final NameParser nameParser = new JNSNameParser();

    protected Hashtable myEnv;

    protected String nameInNamespace;

    /** Namespace of the name last resolved by getRootURLContext. */
    protected boolean global;
    protected boolean app;
    protected boolean module;
    protected boolean comp;

    public JavaURLContext(Hashtable environment) {
        this("", environment);
    }

    public JavaURLContext(String nameInNamespace, Hashtable environment) {
        // A null name means the root. The environment is copied so that changes made through
        // addToEnvironment stay with this context and never reach the caller's table.
        this.nameInNamespace = nameInNamespace == null ? "" : nameInNamespace;
        this.myEnv = environment == null ? new Hashtable() : (Hashtable) environment.clone();
    }

    /**
     * Each default throws NameNotFoundException, so the base context serves none of these names
     * until a subclass overrides the matching method.
     */
    protected Object getBeanManager() throws NameNotFoundException {
        throw new NameNotFoundException(JNSConstants.BEAN_MANAGER_URL + " is not available.");
    }

    protected Object getUserTransaction() throws NamingException {
        throw new NameNotFoundException(JNSConstants.USERTRANSACTION_URL + " is not available.");
    }

    protected Object getTimerService() throws NameNotFoundException {
        throw new NameNotFoundException(JNSConstants.TIMERSERVICE_URL + " is not available.");
    }

    protected Object getWSITTransactionManager() throws NameNotFoundException {
        throw new NameNotFoundException(JNSConstants.WSIT_TRANSACTIONMANAGER_URL + " is not available.");
    }

    protected Object getTransactionManager() throws NameNotFoundException {
        throw new NameNotFoundException(JNSConstants.GLASSFISH_TRANSACTIONMANAGER_URL + " is not available.");
    }

    protected Object getEJBContext() throws NameNotFoundException {
        throw new NameNotFoundException(JNSConstants.EJBCONTEXT_URL + " is not available.");
    }

    protected Object getDefaultDataSource() throws NameNotFoundException {
        throw new NameNotFoundException(JNSConstants.DEFAULT_COMP_DATA_SOURCE + " is not available.");
    }

    protected Object getDefaultManagedExecutorService() throws NameNotFoundException {
        throw new NameNotFoundException(JNSConstants.DEFAULT_MANAGED_EXECUTOR_SERVICE + " is not available.");
    }

    protected Object getDefaultManagedThreadFactory() throws NameNotFoundException {
        throw new NameNotFoundException(JNSConstants.DEFAULT_MANAGED_THREAD_FACTORY + " is not available.");
    }

    protected Object getDefaultContextService() throws NameNotFoundException {
        throw new NameNotFoundException(JNSConstants.DEFAULT_MANAGED_CONTEXT_SERVICE + " is not available.");
    }

    protected Object getDefaultManagedScheduledExecutorService() throws NameNotFoundException {
        throw new NameNotFoundException(JNSConstants.DEFAULT_MANAGED_SCHEDULED_EXECUTOR_SERVICE + " is not available.");
    }

    /**
     * Returns the object of a reserved name.
     */
    private Object getReservedObject(String url) throws NamingException {
        // Only UserWorkArea and ORB are served here directly; the other fixed names come from the
        // overridable get methods. A name that is not reserved gives null, and lookup calls this
        // only after isReserved.
        if (url.equals(JNSConstants.USERTRANSACTION_URL)) return getUserTransaction();
        if (url.equals(JNSConstants.USERWORKAREA_URL)) return WorkAreaServiceHelper.getUserWorkArea();
        if (url.equals(JNSConstants.ORB_URL)) return ORBManager.getORB();
        if (url.equals(JNSConstants.BEAN_MANAGER_URL)) return getBeanManager();
        if (url.equals(JNSConstants.TIMERSERVICE_URL)) return getTimerService();
        if (url.equals(JNSConstants.EJBCONTEXT_URL)) return getEJBContext();
        if (url.equals(JNSConstants.WSIT_TRANSACTIONMANAGER_URL)) return getWSITTransactionManager();
        if (url.equals(JNSConstants.GLASSFISH_TRANSACTIONMANAGER_URL)) return getTransactionManager();
        if (url.equals(JNSConstants.DEFAULT_COMP_DATA_SOURCE)) return getDefaultDataSource();
        if (url.equals(JNSConstants.DEFAULT_MANAGED_EXECUTOR_SERVICE)) return getDefaultManagedExecutorService();
        if (url.equals(JNSConstants.DEFAULT_MANAGED_SCHEDULED_EXECUTOR_SERVICE)) return getDefaultManagedScheduledExecutorService();
        if (url.equals(JNSConstants.DEFAULT_MANAGED_THREAD_FACTORY)) return getDefaultManagedThreadFactory();
        if (url.equals(JNSConstants.DEFAULT_MANAGED_CONTEXT_SERVICE)) return getDefaultContextService();
        return null;
    }

    private static boolean isReserved(String url) {
        // This is an exact match only: a reserved name with a trailing slash or more components
        // after it is not reserved and goes to the naming server.
        for (String reserved : RESERVED_LIST) {
            if (reserved.equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves a java: URL to the context that holds it and the name left in that context: the
     * naming server's context and the name without the "java:" scheme (a java:global name keeps
     * it). A reserved name resolves to this context.
     */
    protected ResolveResult getRootURLContext(String url, Hashtable environment) throws NamingException {
        // A null or non-java: URL fails with the unchecked IllegalArgumentException, not a
        // NamingException, so callers catching NamingException do not see it.
        if (url == null || !url.startsWith(JNSConstants.JAVA_CONTEXT_ROOT)) {
            throw new IllegalArgumentException(url + " is not a Java URL.");
        }
        // Reserved names never reach the naming server; the whole URL is kept as the remaining
        // name.
        if (isReserved(url)) {
            return new ResolveResult(this, new CompositeName(url));
        }
        // global names are kept in the naming server with their scheme
        String objName = url.startsWith(JNSConstants.JAVA_GLOBAL_CONTEXT_ROOT) ? url : url.substring(JNSConstants.JAVA_CONTEXT_ROOT.length());
        return new ResolveResult(makeContext(environment), new CompositeName(objName));
    }

    /**
     * Makes the context of the naming server the java: names are kept in.
     */
    protected Context makeContext(Hashtable environment) throws NamingException {
        // The environment is copied so that removing URL_PKG_PREFIXES and adding the default
        // factory leave myEnv as it is.
        Hashtable env = (Hashtable) environment.clone();
        env.remove(Context.URL_PKG_PREFIXES);
        // A factory set by the caller wins; JNS_CONTEXT_FACTORY is used only when none is set.
        if (env.get(Context.INITIAL_CONTEXT_FACTORY) == null) {
            env.put(Context.INITIAL_CONTEXT_FACTORY, JNSConstants.JNS_CONTEXT_FACTORY);
        }
        // Looking up the empty name hands back the naming server's context rather than the
        // InitialContext around it. A new InitialContext is made on every call, and nothing is
        // cached.
        return (Context) new InitialContext(env).lookup("");
    }

    /**
     * The context for a name of several components whose first is a java: URL.
     */
    protected Context getContinuationContext(Name name) throws NamingException {
        // Only the first component is resolved here, through lookup(String), so it may be a
        // reserved name or any java: URL. The rest is left to the caller.
        Object obj = lookup(name.get(0));
        if (obj instanceof Context) {
            return (Context) obj;
        }
        throw new NamingException(name.get(0) + " is not a context.");
    }

    // ----------------------------------------------------------- component names

    protected String getApplicationName() {
        return ExecutionContext.getExecutionContext().getApplicationName();
    }

    protected String getModuleName() {
        return ExecutionContext.getExecutionContext().getModuleName();
    }

    protected String getComponentName() {
        return ExecutionContext.getExecutionContext().getComponentName();
    }

    protected boolean isEAR() {
        return ExecutionContext.getExecutionContext().isEAR();
    }

    /**
     * Whether java:comp of the running component is its module's namespace, as in a web module,
     * whose components share one environment: so when the component has no name of its own.
     */
    protected boolean isCompNSReferModuleNS() {
        String compName = getComponentName();
        // A null or empty component name, or one equal to the module name, means the component
        // shares its module's namespace.
        return compName == null || compName.length() == 0 || compName.equals(getModuleName());
    }

    /**
     * Returns the java:global name under which an environment name of the running component is
     * kept: the application (in an EAR) and its index, the module unless the name is of java:app,
     * the component for a java:comp name of its own namespace, then the resource marker and the
     * name. For example java:comp/env/jdbc/ds of component C of module M in application A is
     * java:global/A/M/C!RESOURCE/env/jdbc/ds.
     */
    protected String getGlobalENVName(Name remainingName, String appName, String moduleName, String compName,
                                      String applicationIndex) {
        // Whether the component has a namespace of its own is asked of the execution context, not
        // of the compName argument, which only has to be non-null. This also reads comp and app,
        // which only getGlobalName sets, so call this after it.
        boolean ownComp = comp && !isCompNSReferModuleNS() && compName != null;
        StringBuilder globalName = new StringBuilder(64);
        globalName.append(JNSConstants.JAVA_GLOBAL_CONTEXT_ROOT);
        // In an EAR the index follows the application. Outside one it follows the module, which
        // then takes the application's place.
        if (isEAR()) {
            globalName.append('/').append(appName);
            // A null applicationIndex adds no segment.
            if (applicationIndex != null) {
                globalName.append('/').append(applicationIndex);
            }
            // A java:app name carries no module or component: java:app/x in application A becomes
            // java:global/A, then RESOURCE, then /x.
            if (!app) {
                globalName.append('/').append(moduleName);
                // Only a component with a namespace of its own adds its name. Otherwise, in either
                // branch, java:comp/x and java:module/x of one module give the same global name.
                if (ownComp) {
                    globalName.append('/').append(compName);
                }
            }
            globalName.append(JNSConstants.RESOURCE);
        } else {
            globalName.append('/').append(moduleName);
            if (applicationIndex != null) {
                globalName.append('/').append(applicationIndex);
            }
            if (app) {
                globalName.append(JNSConstants.RESOURCE_APP);
            } else if (ownComp) {
                globalName.append('/').append(compName).append(JNSConstants.RESOURCE);
            } else {
                globalName.append(JNSConstants.RESOURCE_MODULE);
            }
        }
        // The remaining name is appended as a string after the marker, so an empty name leaves a
        // trailing slash.
        globalName.append('/').append(remainingName.toString());
        return globalName.toString();
    }

    /**
     * Returns the java:global name of an EJB named in java:app (by module and bean) or in
     * java:module and java:comp (by bean).
     */
    protected String getGlobalEJBName(Name remainingName, String appName, String moduleName) {
        StringBuilder globalName = new StringBuilder(64);
        globalName.append(JNSConstants.JAVA_GLOBAL_CONTEXT_ROOT);
        if (isEAR()) {
            globalName.append('/').append(appName);
        }
        // A java:app name already carries the module, as in java:app/M/B. java:module/B and
        // java:comp/B get the running module added. In application A of an EAR both forms become
        // java:global/A/M/B; outside an EAR the application segment is left out.
        if (!app) {
            globalName.append('/').append(moduleName);
        }
        globalName.append('/').append(remainingName.toString());
        return globalName.toString();
    }

    /**
     * Returns the java:global name under which a name of the running component's java:comp,
     * java:module or java:app namespace is kept; other names are returned as they are.
     */
    public String getGlobalName(String name) throws NamingException {
        // A relative name is first put under nameInNamespace.
        String url = composeName(name, nameInNamespace);
        // These flags are instance state read later by getGlobalENVName and getGlobalEJBName. This
        // class clears global here and never sets it.
        global = false;
        // The trailing slash is part of the test, so a bare java:comp, or a longer root such as
        // java:compx, is returned unchanged.
        app = url.startsWith(JNSConstants.JAVA_APP_CONTEXT_ROOT + "/");
        module = url.startsWith(JNSConstants.JAVA_MODULE_CONTEXT_ROOT + "/");
        comp = url.startsWith(JNSConstants.JAVA_COMP_CONTEXT_ROOT + "/");
        if (!app && !module && !comp) {
            return url;
        }
        // The first slash follows the root, so java:comp/env/x leaves env/x and java:app/M/x
        // leaves M/x.
        Name remainingName = new CompositeName(url.substring(url.indexOf('/') + 1));
        return getGlobalENVName(remainingName, getApplicationName(), getModuleName(), getComponentName(),
                ExecutionContext.getExecutionContext().getApplicationIndex());
    }

    // ----------------------------------------------------------- Context

    public Object lookup(String name) throws NamingException {
        String url = composeName(name, nameInNamespace);
        // Reserved names are tested after composing, so a relative name under a java:comp prefix
        // is found too.
        if (isReserved(url)) {
            return getReservedObject(url);
        }
        ResolveResult res = getRootURLContext(url, myEnv);
        return ((Context) res.getResolvedObj()).lookup(res.getRemainingName());
    }

    public Object lookup(Name name) throws NamingException {
        // A one-component name is a whole URL. With more components, the first names a context and
        // the rest is looked up in it. The other Name methods instead join the components back
        // into one string.
        if (name.size() == 1) {
            return lookup(name.get(0));
        }
        return getContinuationContext(name).lookup(name.getSuffix(1));
    }

    public void bind(String name, Object obj) throws NamingException {
        ResolveResult res = getRootURLContext(composeName(name, nameInNamespace), myEnv);
        ((Context) res.getResolvedObj()).bind(res.getRemainingName(), obj);
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(name.toString(), obj);
    }

    public void rebind(String name, Object obj) throws NamingException {
        ResolveResult res = getRootURLContext(composeName(name, nameInNamespace), myEnv);
        ((Context) res.getResolvedObj()).rebind(res.getRemainingName(), obj);
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name.toString(), obj);
    }

    public void unbind(String name) throws NamingException {
        ResolveResult res = getRootURLContext(composeName(name, nameInNamespace), myEnv);
        ((Context) res.getResolvedObj()).unbind(res.getRemainingName());
    }

    public void unbind(Name name) throws NamingException {
        unbind(name.toString());
    }

    /**
     * Renaming is refused for every name, including names held by the naming server.
     */
    public void rename(String oldName, String newName) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(oldName.toString(), newName.toString());
    }

    public NamingEnumeration list(String name) throws NamingException {
        ResolveResult res = getRootURLContext(composeName(name, nameInNamespace), myEnv);
        return ((Context) res.getResolvedObj()).list(res.getRemainingName());
    }

    public NamingEnumeration list(Name name) throws NamingException {
        return list(name.toString());
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        ResolveResult res = getRootURLContext(composeName(name, nameInNamespace), myEnv);
        return ((Context) res.getResolvedObj()).listBindings(res.getRemainingName());
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        return listBindings(name.toString());
    }

    public void destroySubcontext(String name) throws NamingException {
        ResolveResult res = getRootURLContext(composeName(name, nameInNamespace), myEnv);
        ((Context) res.getResolvedObj()).destroySubcontext(res.getRemainingName());
    }

    public void destroySubcontext(Name name) throws NamingException {
        destroySubcontext(name.toString());
    }

    public Context createSubcontext(String name) throws NamingException {
        ResolveResult res = getRootURLContext(composeName(name, nameInNamespace), myEnv);
        return ((Context) res.getResolvedObj()).createSubcontext(res.getRemainingName());
    }

    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(name.toString());
    }

    /**
     * Links are not followed separately; this is the same as lookup.
     */
    public Object lookupLink(String name) throws NamingException {
        return lookup(name);
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookupLink(name.toString());
    }

    /**
     * One shared parser serves every name, whatever name is passed.
     */
    public NameParser getNameParser(String name) throws NamingException {
        return nameParser;
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return nameParser;
    }

    /**
     * Puts a relative name under the prefix; a java: URL is already absolute.
     */
    public String composeName(String name, String prefix) {
        // A null name is returned as null, and a name that already starts with java: ignores the
        // prefix.
        if (name == null || name.startsWith(JNSConstants.JAVA_CONTEXT_ROOT) || prefix == null || prefix.length() == 0) {
            return name;
        }
        // For example ("env/x", "java:comp") and ("env/x", "java:comp/") both give
        // java:comp/env/x, and an empty name gives the prefix itself.
        if (name.length() == 0) {
            return prefix;
        }
        return prefix.endsWith("/") ? prefix + name : prefix + "/" + name;
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        // The prefix is cloned so the caller's Name is left as it was.
        Name result = (Name) prefix.clone();
        result.addAll(name);
        return result;
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        return myEnv.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        return myEnv.remove(propName);
    }

    public Hashtable getEnvironment() throws NamingException {
        // Callers get a copy; changes go through addToEnvironment.
        return (Hashtable) myEnv.clone();
    }

    /**
     * This context keeps only a copied environment and a name. The server contexts made per call
     * are not kept, so there is nothing to release here.
     */
    public void close() throws NamingException {
    }

    public String getNameInNamespace() throws NamingException {
        return nameInNamespace;
    }
}
