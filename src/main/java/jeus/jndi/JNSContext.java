package jeus.jndi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.ServiceUnavailableException;
import javax.naming.StringRefAddr;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.event.NamingListener;
import javax.naming.spi.NamingManager;

import jeus.jndi.jns.common.BindingEnumeration;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.JNSNameParser;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.jndi.jns.local.DirService;
import jeus.jndi.jns.local.JNDIClient;
import jeus.jndi.jns.local.JNDIRemoteClient;
import jeus.jndi.jns.util.RMIStubWrapper;
import jeus.security.base.CodeSubject;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.SimpleFormatter;
import jeus.util.message.JeusMessage_JNDI;

/**
 * The <i>jeus.jndi.JNSContext</i> class implements the <i>javax.naming.Context</i> interface which
 * represents some JNDI interfaces in the JEUS architecture.
 * <p>
 * A <i>JNSContext</i> object is bound to JEUS Naming Service and
 * contains all operations supported by the Naming Service, returned in the response to JEUS client
 * JNDI API requests.
 */
public class JNSContext implements CacheableContext {
    public static final String RESOLUTION = "jeus.jndi.jns.resolution";

    /**
     * Connect timeout of the client connecting to the provider.
     */
    public static final String CONNECT_TIMEOUT = "jeus.jndi.jns.connecttimeout";

    /**
     * Connection duration for which the client keeps a connection.
     */
    public static final String CONNECTION_DURATION = "jeus.jndi.jns.connectionduration";

    /**
     * Environment keys selecting how objects are bound.
     */
    public static final String REPLICATE_BINDINGS = "jeus.jndi.jns.replicatebindings";
    public static final String CACHE_BINDINGS = "jeus.jndi.jns.cachebindings";
    public static final String LOCAL_BINDINGS = "jeus.jndi.jns.localbindings";
    public static final String LOCAL_CONTEXT_BINDING = "jeus.jndi.jns.localcontextbindings";
    public static final String FORCED_BINDINGS = "jeus.jndi.jns.forcedbindings";
    public static final String CLUSTER_BINDINGS = "jeus.jndi.jns.clusterbindings";
    public static final String ENABLE_CACHE = "jeus.jndi.enable.cache";

    public static final String REPLICATE_CONTEXT_BINDING = "jeus.jndi.replicate.context";

    /**
     * To set client Socket Selection Policy use by Unicast remote ojbect.
     */
    public static final String CLUSTERLINK_SELECTION_POLICY = "jeus.jndi.clusterlink.selection-policy";

    /**
     * By this property container can announces if it is embedded or not.
     */
    public static final String IS_STANDALONE_EJB_CONTAINER = "jeus.jndi.jns.isstandalonecontianer";

    public static final String PKEY_DELEGATE_ENABLE = "jeus.jndi.delegate.enable";
    public static final String PKEY_DELEGATE_ENVIRONMENT = "jeus.jndi.delegate.environment";

    /** DO NOT SET OR OVERWRITE THIS KEY FOR JNDI ACCESS. THIS KEY RESERVED FOR ONLY INTERNAL USE */
    public static final String LOGIN_SUBJECT = "jeus.jndi.jns.loginsubject";

    /**
     * JNDI compatibility mode.
     * <p>
     * For backward compatibility by using old JNDI API,
     * if value of this key is <code>true</code>,
     * this mode provide access of JNDI API which have same behaviors with old JNDI API.
     * Value is String, "true" or "false".
     */
    public static final String JNDI_COMPAT = "jeus.jndi.compat";

    public static Integer OBJECT_CHANGE_LISTENER = 1;
    public static Integer NAMESPACE_CHANGE_LISTENER = 2;
    public static Integer ETC_LISTENER = 3;

    protected JNDIClient jndiClient;
    protected DirService dirService;
    protected Hashtable env;
    protected Environment bindingEnv;
    protected String nameInNamespace;
    protected static final NameParser nameparser = new JNSNameParser();
    protected Attributes attrs = null;
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.jndi");


    /**
     * This is the thread that logged in for this context; close() logs out only on it. It is
     * transient, so it is not carried into a serialized copy.
     */
    private transient Thread loginThread = null;
    private CompositeName compositeNameInNamespace;// cached composite form of nameInNamespace

    /**
     * Every thread which calls JNS methods has to keep the environment of a context object while it is in an execution of a call.
     * This variable is used for using environment of a context on custom <i>ObjectFactory</i> implementations.
     */
    public static final ThreadLocal currentContextEnvironment = new ThreadLocal();

    /**
     * This starts true, and only a lookup whose object factory fails with a non-naming exception
     * sets it false.
     */
    private boolean failoverException = true;

    /**
     * The token stays null until authenticate() succeeds.
     */
    private String token;

    private JNSContext(JNDIClient jndiClient, Hashtable env, Environment envValue, String name)
            throws NamingException {
        this(jndiClient, env, envValue, name, null);
    }

    /**
     * Creates a JNSContext object.
     *
     * @param jndiClient a JNDIClient used in the context
     * @param env        an environment
     * @param name       the name of the context in the namespace
     * @exception NamingException if any naming exception is thrown
     */
    public JNSContext(JNDIClient jndiClient, Hashtable env, String name) throws NamingException {
        this(jndiClient, env, new Environment(env), name);
    }

    /**
     * Creates a JNSContext object.
     *
     * @param _jndiClient a JNDIClient used in the context
     * @param _env        an environment
     * @param _attrs      attributes of the JNSContext
     * @exception NamingException if any naming exception is thrown
     */
    protected JNSContext(JNDIClient _jndiClient, Hashtable _env, Environment _envValue, String _name, Attributes _attrs)
            throws NamingException {
        try {
            if (_jndiClient == null)
                throw new RuntimeException("An internal error occurred.");

            // The caller's table is copied, so later addToEnvironment and removeFromEnvironment
            // calls never change the table that was passed in.
            if (_env == null)
                env = new Hashtable();
            else
                env = new Hashtable(_env);

            bindingEnv = _envValue;

            setJNSLocal(_jndiClient);

            nameInNamespace = _name;
            // This is a cached CompositeName form of nameInNamespace, used as the prefix in
            // composeName. Both fields must change together, as setNameInNamespace does.
            compositeNameInNamespace = new CompositeName(_name);
            attrs = _attrs;

            // Embeddable environments skip authentication entirely, so no subject is stored and no
            // token is set.
            if (!bindingEnv.getEmbeddable()) {
                authenticate();
            }
        } catch (NamingException e) {
            if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, JNSContext.class.getSimpleName(), "<init>", JeusMessage_JNDI._1, e);
            else if (logger.isLoggable(JeusMessage_JNDI._1_LEVEL))
                logger.logp(JeusMessage_JNDI._1_LEVEL, JNSContext.class.getSimpleName(), "<init>", JeusMessage_JNDI._1);
            throw e;
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, JNSContext.class.getSimpleName(), "<init>", JeusMessage_JNDI._1, e);
            else if (logger.isLoggable(JeusMessage_JNDI._1_LEVEL))
                logger.logp(JeusMessage_JNDI._1_LEVEL, JNSContext.class.getSimpleName(), "<init>", JeusMessage_JNDI._1);
            // Anything other than a NamingException thrown while building the context is reported
            // as ServiceUnavailableException. The original exception is attached as the root
            // cause.
            ServiceUnavailableException sue = new ServiceUnavailableException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._1));
            sue.setRootCause(e);
            throw sue;
        }
    }

    private void authenticate() throws Exception {
        // Subject tryin to authenticate
        Subject currentSubject;
        boolean needToLogin = true;

        // A subject already in the environment means this context is being built from a parent's
        // environment (makeContext passes env on). Such a context authenticates with that subject
        // and does not log in again. Otherwise the thread's current subject is stored, so every
        // child context reuses it.
        currentSubject = (Subject) env.get(LOGIN_SUBJECT);

        if (currentSubject != null) {
            needToLogin = false;
        } else {
            currentSubject = SecurityCommonService.getCurrentSubject();
            env.put(LOGIN_SUBJECT, currentSubject);
        }

        // authenticate
        boolean authenticated = jndiClient.isAuthenticatedToken(currentSubject);

        // Only remote clients whose server reports JNDI protocol version 2, and non-remote
        // clients, send an authentication request. For other protocol versions "authenticated"
        // stays false, so no token is set and nothing is logged in.
        if (!authenticated) {
            if (jndiClient instanceof JNDIRemoteClient) {
                JNDIRemoteClient jndiRemoteClient = ((JNDIRemoteClient)jndiClient);
                if (jndiRemoteClient.getServerJndiProtocolVersion() == JNSConstants.PROTOCOL_VERSION_2) {
                    final Subject hashingSubject;
                    // A code subject is sent as the hashing subject unchanged. Any other subject
                    // is rebuilt from its principal name and plain password, combined with a seed
                    // fetched from the server first. The seed request must come before getSeed().
                    if (CodeSubject.isCode(currentSubject)) {
                        hashingSubject = currentSubject;
                    } else {
                        jndiRemoteClient.requestGetSecuritySeed();
                        String seed = jndiRemoteClient.getSeed();
                        hashingSubject = Subject.makeSubject(null, currentSubject.getPrincipal().getName(), currentSubject.getPlainPassword(), seed, false);
                    }

                    jndiClient.requestAuthenticate(currentSubject, hashingSubject);
                    authenticated = true;
                }
            } else {
                jndiClient.requestAuthenticate(currentSubject, currentSubject);
                authenticated = true;
            }
        }

        if (authenticated) {
            // The token is the principal name. Every later dirService call passes it, so a context
            // that skipped authentication (embeddable, or unauthenticated) sends a null token.
            jndiClient.getDirService().setNeedAuthorization();
            setToken(currentSubject.getPrincipal().getName());
            // The login is made on the current thread. enableLogoutClose records that thread so
            // close() can undo the login on the same thread only.
            if (needToLogin) {
                // log in on this thread so that close() can log out again
                SecurityCommonService.loginDefault(currentSubject, true);
                enableLogoutClose();
            }
        }
    }

    JNSContext(JNDIClient jndiClient, Hashtable env, String name, Attributes _attrs) throws NamingException {
        this(jndiClient, env, new Environment(env), name, _attrs);
    }

    JNSContext(JNDIClient jndiClient, Hashtable env, int envValue, String name, Attributes _attrs) throws NamingException {
        this(jndiClient, env, new Environment(envValue), name, _attrs);
    }

    /**
     * Sets the JNDI client and the directory service obtained from it,
     * to which all operations of this context refer.
     *
     * @param jndiClient the JNDI client used by this context
     */
    private void setJNSLocal(JNDIClient jndiClient) {
        this.jndiClient = jndiClient;
        dirService = jndiClient.getDirService();
    }

    /**
     * Provides an instance of the JNSContext.
     * JNSContext may be replaced by some other sub-implementation of the class in order to reuse it.
     *
     * @param jndiClient target jndi client to create JNSContext
     * @param env        current environment of context of which a new JNSContext is generated
     * @param ctxName    the name of a new JNSContext
     * @return JNSContext instance
     */
    protected JNSContext makeContext(JNDIClient jndiClient, Hashtable env, String ctxName) throws NamingException {
        return new JNSContext(jndiClient, env, ctxName);
    }

    /**
     * Provides an instance of the JNSContext with an attribute.
     * JNSContext may be replaced by some other sub-implementation of the class in order to reuse it.
     *
     * @param jndiClient target jndi client to create JNSContext
     * @param env        current environment of context of which a new JNSContext is generated
     * @param ctxName    the name of a new JNSContext
     * @param attrs      attributes for a new JNSContext
     * @return JNSContext instance
     */
    protected JNSContext makeContext(JNDIClient jndiClient, Hashtable env, String ctxName, Attributes attrs) throws NamingException {
        return new JNSContext(jndiClient, env, ctxName, attrs);
    }

    /**
     * Gets the current JNSContext's Reference.
     *
     * @return reference of the JNSContext
     * @exception NamingException if any naming exception is thrown
     */
    public Reference getReference() throws NamingException {
        // The order of the address slots is fixed. getBindingEnvFromReference reads the binding
        // environment from index 0 and parses it as an int, so index 0 must stay the numeric form
        // of bindingEnv and "namePrefix" must stay at index 1.
        Reference ref = new Reference("jeus.jndi.JNSContext", "jeus.jndi.JNSContextFactory", null);
        ref.add(0, new StringRefAddr("bindingEnv", Integer.toString(bindingEnv.toInt())));
        ref.add(1, new StringRefAddr("namePrefix", nameInNamespace));
        return ref;
    }

    /**
     * Gets the binding environment of the current JNSContext from context reference.
     *
     * @param ref a reference of the context
     * @return the binding environment of the context
     */
    public static Environment getBindingEnvFromReference(Reference ref) {
        RefAddr bindingEnvAddr = ref.get(0);
        // The content must be a decimal int string. Any other value makes parseInt throw
        // NumberFormatException.
        int bindingEnvValue = Integer.parseInt((String) bindingEnvAddr.getContent());
        return new Environment(bindingEnvValue);
    }

    /**
     * Adds a new environment property to the current JNSContext's environment.
     *
     * @param propName property name
     * @param propVal  property value
     * @exception NamingException if any naming exception is thrown
     */
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        // env is null after close() or after the last property is removed, so it is recreated
        // here.
        if (env == null)
            env = new Hashtable(5, 0.75f);

        Object oldEnv = env.put(propName, propVal);
        // The binding Environment is rebuilt after every change, so binding flags set after
        // construction take effect on the next operation.
        bindingEnv = new Environment(env);

        return oldEnv;
    }

    /**
     * Closes a Context object.
     * In addition, it logs out the subject logged in by this context,
     * if called on the thread that logged in.
     *
     * @exception NamingException if any naming exception is thrown
     */
    public void close() throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._6_LEVEL))
            logger.log(JeusMessage_JNDI._6_LEVEL, JeusMessage_JNDI._6, new Object[]{this, env != null ? env.get(Context.PROVIDER_URL) : ""});

        // Every reference is cleared here. Afterwards, any operation that reaches dirService,
        // jndiClient or env on this object dereferences null.
        env = null;
        bindingEnv = null;
        dirService = null;
        jndiClient = null;
        nameInNamespace = null;
        compositeNameInNamespace = null;

        // Login state belongs to the thread that logged in. Closing from another thread only logs
        // a message and does not log out, but the login record is dropped in both cases.
        if (loginThread != null) {
            if (loginThread != Thread.currentThread()) {
                if (logger.isLoggable(JeusMessage_JNDI._63_LEVEL))
                    logger.log(JeusMessage_JNDI._63_LEVEL, JeusMessage_JNDI._63);
            } else {
                try {
                    SecurityCommonService.logout();
                } catch (Exception ignore) {
                }
            }

            loginThread = null;
        }
    }

    /**
     * Binds the object specified by obj to the name in the current JNSContext.
     * A javax.naming.Referenceable object is bound as its reference.
     *
     * @param name a string name to bind
     * @param obj  an object to bind
     * @exception NamingException if any naming exception is thrown
     */
    public void bind(String name, Object obj) throws NamingException {
        bind(new CompositeName(name), obj, null);
    }

    /**
     * Binds the object specified by obj to the name in the current JNSContext.
     * A javax.naming.Referenceable object is bound as its reference.
     *
     * @param name a 'c' name to bind
     * @param obj  an object to bind
     * @exception NamingException if any naming exception is thrown
     */
    public void bind(Name name, Object obj) throws NamingException {
        bind(name, obj, null);
    }

    /**
     * Handles a missing intermediate sub-context while binding.
     * <p>If forced_bindings is true, the intermediate context is created and bound.
     * </p>
     * <p>If forced_bindings is false, NameNotFoundException is thrown.
     * </p>
     *
     * @param ctxName destination context name to be bound
     * @return intermediate current address (node name) including ctxName
     */
    private String handleCtxNotFoundException(String ctxName) throws NamingException {
        // Only forced bindings create missing intermediate contexts. The new context's reference
        // is bound with directBind off and with a copy of this context's binding environment, so
        // this context's own Environment is not changed.
        if (bindingEnv.getForced()) {
            try {
                JNSContext newCtx = makeContext(jndiClient, env, ctxName);
                Object newCtxRef = newCtx.getReference();
                Environment ctxEnv = new Environment(bindingEnv.toInt());
                ctxEnv.setDirectBind(false);

                try {
                    dirService.bind(ctxName, newCtxRef, ctxEnv, token);
                } catch (NameAlreadyBoundException ex) {
                    if (logger.isLoggable(JeusMessage_JNDI._70_LEVEL))
                        logger.log(JeusMessage_JNDI._70_LEVEL, JeusMessage_JNDI._70, ex);
                }

                // The returned name ends in '/' so the caller can append the next component
                // directly. For example, "a" becomes "a/", and "a/b" is built next.
                ctxName = ctxName + '/';
                return ctxName;
            } catch (Exception some_e) {
                throw JNDIUtil.makeNamingException(some_e);
            }
        }

        throw new NameNotFoundException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._5, ctxName));
    }

    /**
     * Composes a name with a prefix.
     *
     * @return the composed name as a string
     * @param name a String to be added to the 'prefix' string
     * @param prefix a prefix
     * @exception NamingException if any naming exception is thrown
     */
    public String composeName(String name, String prefix) throws NamingException {
        return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
    }

    /**
     * Composes a name with a prefix.
     *
     * @param name a String to be added to the 'prefix' string
     * @param prefix a prefix
     * @return the composed name
     * @exception NamingException if any naming exception is thrown
     */
    public Name composeName(Name name, Name prefix) throws NamingException {
        // The prefix is cloned so the cached compositeNameInNamespace is never changed. A
        // composite prefix also forces the name into composite form before appending. For example,
        // prefix "app/ejb" with name "x" gives "app/ejb/x".
        Name newName = (Name) prefix.clone();
        if (prefix instanceof CompositeName)
            name = new CompositeName(name.toString());
        return newName.addAll(name);
    }

    /**
     * Creates a new JNSContext with a string name, and binds the JNSContext to
     * the name in the current JNSContext. The new JNSContext has the same
     * environment as the current JNSContext's environment.
     *
     * @param name a string name of a new sub-context to be bound
     * @return a new Context
     * @exception NamingException if any naming exception is thrown
     */
    public Context createSubcontext(String name) throws NamingException {
        return createSubcontext(new CompositeName(name));
    }

    /**
     * Creates a new JNSContext with a string name, and binds the JNSContext to
     * the name in the current JNSContext. The new JNSContext has the same
     * environment as the current JNSContext's.
     *
     * @param name a 'c' name of a new sub-context to be bound
     * @return a new Context
     * @exception NamingException if any naming exception is thrown
     */
    public Context createSubcontext(Name name) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._8_LEVEL))
            logger.log(JeusMessage_JNDI._8_LEVEL, JeusMessage_JNDI._8, new Object[]{nameInNamespace, name});

        // Modify permission is checked before the new context object is created or bound.
        dirService.authorize(name.toString(), "modify");

        Name newName = composeName(name, compositeNameInNamespace);
        // The new context is named by its full path, so its own operations compose names under
        // that path.
        JNSContext newContext = makeContext(jndiClient, env, newName.toString());
        bind(name, newContext);
        return newContext;
    }

    /**
     * Destroys the sub-context specified by the string name.  Note that this removes
     * only the nodes bound to the removed JNSContext, not the objects themselves.
     *
     * @param name must not be null
     * @exception NamingException if any naming exception is thrown
     */
    public void destroySubcontext(String name) throws NamingException {
        destroySubcontext(new CompositeName(name));
    }

    /**
     * Destroys the sub-context specified by the string name.  Note that this removes
     * only the nodes bound to the removed JNSContext, not the objects themselves.
     *
     * @param name must not be null
     * @exception NamingException if any naming exception is thrown
     */
    public void destroySubcontext(Name name) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._9_LEVEL))
            logger.log(JeusMessage_JNDI._9_LEVEL, JeusMessage_JNDI._9, new Object[]{nameInNamespace, name});

        dirService.authorize(name.toString(), "modify");

        Object subctx = lookup(name);

        if (subctx instanceof Context) {
            try {
                // A context can be removed when forced bindings are on, or when it lists no
                // entries. The local copy is always destroyed first. With local-context binding
                // that is the whole operation and unbind is skipped.
                if (bindingEnv.getForced() || !list(name).hasMoreElements()) {
                    localDestroySubcontext(name);
                    if (bindingEnv.getLocalContextBinding()) return;
                    unbind(name);
                } else {
                    throw new ContextNotEmptyException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._11, name));
                }
            } catch (NamingException e) {
                throw e;
            }
        } else {
            throw new NotContextException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._12, name));
        }
    }

    private void localDestroySubcontext(Name name) {
        try {
            name = composeName(name, compositeNameInNamespace);
            dirService.localDestroySubcontext(name.toString());
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_JNDI._13_LEVEL))
                logger.logp(JeusMessage_JNDI._13_LEVEL, JNSContext.class.getSimpleName(), "localDestroySubcontext", JeusMessage_JNDI._13, e.toString(), e);
        }
    }

    /**
     * Gets a clone of the current JNSContext's environment property set.
     *
     * @return a clone of the current JNSContext's environment property set
     * @exception NamingException if any naming exception is thrown
     */
    public Hashtable getEnvironment() throws NamingException {
        // The caller receives a copy, so changing it does not affect this context.
        return (Hashtable) env.clone();
    }

    /**
     * Gets the full name in which this current JNSContext is identified.
     *
     * @exception NamingException if any naming exception is thrown
     */
    public String getNameInNamespace() throws NamingException {
        return nameInNamespace;
    }

    /**
     * Sets the name of the context.
     * changing the name of a context may result in inconsistent binding structure
     * only rename binding name and do not any with binding in jns server
     *
     * @param nameInNamespace new name for the context
     * @exception NamingException if any naming exception is thrown
     */
    public void setNameInNamespace(String nameInNamespace) throws NamingException {
        this.nameInNamespace = nameInNamespace;
        this.compositeNameInNamespace = new CompositeName(nameInNamespace);
    }

    /**
     * Retrieves the parser associated with the named context.
     * The shared JNS name parser is returned.
     *
     * @param name for which to retrieve the context in which to start the search
     * @return a parser associated with the named context
     * @exception NamingException if any naming exception is thrown
     */
    public NameParser getNameParser(String name) throws NamingException {
        // The same static parser is returned whatever name is given.
        return nameparser;
    }

    /**
     * Retrieves the parser associated with the named context.
     * The shared JNS name parser is returned.
     *
     * @param name for which to retrieve the context in which to start the search
     * @return a parser associated with the named context
     * @exception NamingException if any naming exception is thrown
     */
    public NameParser getNameParser(Name name) throws NamingException {
        return nameparser;
    }

    /**
     * Enumerates the names bound in the current JNSContext and the
     * class names of objects bound to them.
     *
     * @param name name of the current naming context for which to retrieve the list
     * @return a naming enumeration of the class names of objects bound in the current context
     * @exception NamingException if any naming exception is thrown
     */
    public NamingEnumeration list(String name) throws NamingException {
        return list(new CompositeName(name));
    }

    /**
     * Enumerates the names bound in the current JNSContext and the
     * class names of objects bound to them.
     *
     * @param name name of the current naming context for which to retrieve the list
     * @return a naming enumeration of the class names of objects bound in the current context
     * @exception NamingException if any naming exception is thrown
     */
    public NamingEnumeration list(Name name) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._10_LEVEL))
            logger.log(JeusMessage_JNDI._10_LEVEL, JeusMessage_JNDI._10, new Object[]{nameInNamespace, name});

        name = composeName(name, compositeNameInNamespace);

        try {
            prepareJNDICall();

            dirService.authorize(name.toString(), "list");
            return getList(name.toString(), false);
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * Enumerates the names bound in the current JNSContext and the
     * objects bound to them.
     *
     * @param name name of the current context for which to retrieve the list
     * @return a naming enumeration of Binding objects bound in the current context
     * @exception NamingException if any naming exception is thrown
     */
    public NamingEnumeration listBindings(String name) throws NamingException {
        return listBindings(new CompositeName(name));
    }

    /**
     * Enumerates the names bound in the current JNSContext and the
     * objects bound to them.
     *
     * @param name name of the current context for which to retrieve the list
     * @return a naming enumeration of Binding objects bound in the current context
     * @exception NamingException if any naming exception is thrown
     */
    public NamingEnumeration listBindings(Name name) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._15_LEVEL))
            logger.log(JeusMessage_JNDI._15_LEVEL, JeusMessage_JNDI._15, name);

        name = composeName(name, compositeNameInNamespace);

        String nameString = name.toString();

        try {
            prepareJNDICall();
            dirService.authorize(name.toString(), "list");
            NameEnumerationImpl enumeration = getList(nameString, true);
            // The bindings are wrapped with a new context for the listed name, built from this
            // context's environment, so the entries are resolved relative to that name.
            return new BindingEnumeration(makeContext(jndiClient, env, nameString), enumeration);
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * The list is built from the local store and from the server. A NameNotFoundException from one
     * side is tolerated. The name counts as missing only when both sides fail.
     */
    private NameEnumerationImpl getList(String nameString, boolean includeBindingObject) throws Exception {
        NameEnumerationImpl listInLocal = null;
        try {
            listInLocal = dirService.localList(nameString, includeBindingObject);
        } catch (NameNotFoundException ne) {
            if (logger.isLoggable(JeusMessage_JNDI._76_LEVEL))
                logger.log(JeusMessage_JNDI._76_LEVEL, JeusMessage_JNDI._76, ne);
        }

        NameEnumerationImpl listInServer = null;
        try {
            listInServer = dirService.list(nameString, includeBindingObject, token);
        } catch (NameNotFoundException ne) {
            if (logger.isLoggable(JeusMessage_JNDI._76_LEVEL))
                logger.log(JeusMessage_JNDI._76_LEVEL, JeusMessage_JNDI._76, ne);
        }

        if (listInLocal == null && listInServer == null)
            throw new NameNotFoundException(nameString + " does not exist.");

        if (listInLocal != null) {
            if (listInServer != null) {
                // Server entries are appended to the local enumeration's list. Local entries come
                // first, and a name present on both sides appears twice.
                listInLocal.getList().addAll(listInServer.getList());
            }
            return listInLocal;
        } else {
            return listInServer;
        }
    }

    /**
     * Retrieves a named object. An empty name returns this context.
     *
     * @param name a string name of the object to look up
     * @return the object bound to name
     * @exception NamingException if any naming exception is thrown
     */
    public Object lookup(String name) throws NamingException {
        // An empty string returns this context itself, without an authorization check or a call to
        // dirService.
        if ("".equals(name)) return this;
        return lookup(new CompositeName(name));
    }

    /**
     * Retrieves a named object.
     *
     * @param name a string name of the object to look up
     * @return the object bound to name
     * @exception NamingException if any naming exception is thrown
     */
    public Object lookup(Name name) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._17_LEVEL))
            logger.log(JeusMessage_JNDI._17_LEVEL, JeusMessage_JNDI._17, new Object[]{nameInNamespace, name});

        name = composeName(name, compositeNameInNamespace);

        String nameString = name.toString();
        try {
            prepareJNDICall();
            return lookupInternal(nameString, name, true);
        } catch (Throwable e) {
            return handleLookupException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    private Object handleLookupException(Throwable e) throws NamingException {
        // An ExceptionInInitializerError, for example one from a static initializer in an object
        // factory, is replaced by the exception it wraps before classification.
        if (e instanceof ExceptionInInitializerError)
            e = ((ExceptionInInitializerError) e).getException();

        if (e instanceof NamingException)
            throw (NamingException) e;
        else if (e instanceof JeusException || e instanceof JeusRuntimeException) {
            // For JEUS exceptions the message is the stack trace of the cause found by
            // SimpleFormatter. If no cause is found, the message is empty and only the root cause
            // carries the detail.
            StringWriter sw = new StringWriter();
            PrintWriter pr = new PrintWriter(sw);
            Throwable causeException = SimpleFormatter.getCauseException(e);
            if (causeException != null) {
                causeException.printStackTrace(pr);
            }
            NamingException ne = new NamingException(sw.toString());
            ne.setRootCause(e);
            throw ne;
        } else {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            NamingException ne = new NamingException(sw.toString());
            ne.setRootCause(e);
            throw ne;
        }
    }

    private Object lookupInternal(String nameString, Name name, boolean dereference) throws Exception {
        if (dirService.needAuthorizationForLookup()) {
            if (logger.isLoggable(JeusMessage_JNDI._54_LEVEL))
                logger.log(JeusMessage_JNDI._54_LEVEL, JeusMessage_JNDI._54);

            dirService.authorize(nameString, "lookup");
        }

        Object obj = dirService.lookup(nameString, token, dereference);

        // A stored Reference is turned into an object through NamingManager, with this context and
        // its environment. A failure that is not a NamingException clears the failover flag, and
        // nothing in this class sets it back to true.
        if (obj instanceof Reference) {
            Reference ref = (Reference) obj;
            try {
                obj = NamingManager.getObjectInstance(ref, name, this, env);
            } catch (Exception e) {
                if (!(e instanceof NamingException)) {
                    setFailoverException(false);
                }
                throw e;
            }
        }

        // unwrap RMI stub if necessary
        if (obj instanceof RMIStubWrapper)
            obj = ((RMIStubWrapper) obj).getRMIStub();

        return obj;
    }

    protected void setFailoverException(boolean failover) {
        failoverException = failover;
    }

    protected boolean getFailoverException() {
        return failoverException;
    }

    /**
     * Retrieves a named object without following the last link.
     *
     * @param name the name of the object to look up
     * @return the object bound to name
     * @exception NamingException if any naming exception is thrown
     */
    public Object lookupLink(String name) throws NamingException {
        return lookupLink(new CompositeName(name));
    }

    /**
     * Retrieves a named object without following the last link.
     *
     * @param name the name of the object to look up
     * @return the object bound to name
     * @exception NamingException if any naming exception is thrown
     */
    public Object lookupLink(Name name) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._18_LEVEL))
            logger.log(JeusMessage_JNDI._18_LEVEL, JeusMessage_JNDI._18, name);

        name = composeName(name, compositeNameInNamespace);

        try {
            prepareJNDICall();
            return lookupInternal(name.toString(), name, false);
        } catch (Exception e) {
            return handleLookupException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * Binds object obj to the named object, even if name is already bound.
     * A javax.naming.Referenceable object is bound as its reference.
     *
     * @param name a string name of an object to bind
     * @param obj  an object to bind
     * @exception NamingException if any naming exception is thrown
     */
    public void rebind(String name, Object obj) throws NamingException {
        rebind(new CompositeName(name), obj, null);
    }

    /**
     * Binds object obj to the named object, even if name is already bound.
     * A javax.naming.Referenceable object is bound as its reference.
     *
     * @param name a 'c' name of the object to bind
     * @param obj  an object to bind
     * @exception NamingException if any naming exception is thrown
     */
    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name, obj, null);
    }

    /**
     * Removes the environment property specified by propName from the current
     * JNSContext's environment.
     *
     * @param propName property name
     * @exception NamingException if any naming exception is thrown
     */
    public Object removeFromEnvironment(String propName) throws NamingException {
        Object obj = null;
        if (env != null) {
            obj = env.remove(propName);
            // The environment is set to null when it becomes empty. bindingEnv then falls back to
            // Environment.defaultEnv rather than one built from an empty table.
            if (env.size() == 0)
                env = null;
        }
        if (env != null)
            bindingEnv = new Environment(env);
        else
            bindingEnv = Environment.defaultEnv;
        return obj;
    }


    public void rename(String oldName, String newName) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._25_LEVEL))
            logger.log(JeusMessage_JNDI._25_LEVEL, JeusMessage_JNDI._25, new String[]{oldName, newName});

        // rename composes plain strings and authorizes the full composed old name before renaming.
        oldName = composeName(oldName, nameInNamespace);
        newName = composeName(newName, nameInNamespace);

        try {
            prepareJNDICall();
            dirService.authorize(oldName, "modify");
            dirService.rename(oldName, newName, bindingEnv, token);
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * Renames a name in the naming tree of JNS.
     *
     * @param oldName name bound in the at the time of called
     * @param newName name that will be rebound after this method returns
     * @exception NamingException if any naming exception is thrown
     */
    public void rename(Name oldName, Name newName) throws NamingException {
        rename(oldName.toString(), newName.toString());
    }

    /**
     * Deletes a name in the naming tree of JNS.
     *
     * @param name the name to be removed
     * @exception NamingException if any naming exception is thrown
     */
    public void unbind(String name) throws NamingException {
        unbind(new CompositeName(name));
    }

    /**
     * Deletes a name in the naming tree of JNS.
     *
     * @param name the name to be removed
     * @exception NamingException if any naming exception is thrown
     */
    public void unbind(Name name) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._27_LEVEL))
            logger.log(JeusMessage_JNDI._27_LEVEL, JeusMessage_JNDI._27, name);

        name = composeName(name, compositeNameInNamespace);

        String nameString = name.toString();

        try {
            prepareJNDICall();
            dirService.authorize(name.toString(), "modify");


            // The lookup does not dereference, so the link itself is inspected here rather than
            // its target. Links and dynamic links are unbound with the flag false; every other
            // object is unbound with the flag true.
            Object obj = dirService.lookup(nameString, token, false);
            if (obj instanceof LinkRef || obj instanceof DynamicLinkRef) {
                dirService.unbind(nameString, bindingEnv, false, token);
            } else {
                dirService.unbind(nameString, bindingEnv, true, token);
            }
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * Creates a context in which named objects are bound to a name.
     *
     * @param name string name of the context to create
     * @param attrs the attributes to be associated with the new context
     * @return the newly created context
     * @exception NamingException if any naming exception is thrown
     */
    public DirContext createSubcontext(String name, Attributes attrs) throws NamingException {
        // The full name is built from plain strings, while bind receives the relative name and
        // composes it again against this context.
        String newName = composeName(name, nameInNamespace);
        JNSContext newContext = makeContext(jndiClient, env, newName, attrs);
        bind(name, newContext);

        return newContext;
    }

    /**
     * Creates a context in which named objects are bound to a name.
     *
     * @param name 'c' name of the context to create
     * @param attrs  the attributes to be associated with the new context
     * @return the newly created context
     * @exception NamingException if any naming exception is thrown
     */
    public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException {
        return createSubcontext(name.toString(), attrs);
    }

    /**
     * Binds an object to a name, with attributes.
     * A javax.naming.Referenceable object is bound as its reference.
     *
     * @param name a string name of an object to bind
     * @param obj  an object to bind
     * @param attrs attributes to bind with obj
     * @exception NamingException if any naming exception is thrown
     */
    public void bind(String name, Object obj, Attributes attrs) throws NamingException {
        bind(new CompositeName(name), obj, attrs);
    }

    /**
     * Binds an object to a name, with attributes.
     *
     * <li>If <code>forced_bindings</code> is true and a sub-context to which a object is bound doesn't exist,
     * JEUS tries to create sub-contexts hierarchically.
     * <li>If <code>forced_bindings</code> is false, JEUS tries to bind a objects only once.
     *
     * <p>A javax.naming.Referenceable object is bound as its reference.
     *
     * @param name a 'c' name to bind
     * @param obj  an object to bind
     * @param attrs attributes to bind with obj
     * @exception NamingException if any naming exception is thrown
     */
    public void bind(Name name, Object obj, Attributes attrs) throws NamingException {
        bindInternal(name, obj, attrs, false);
    }

    private void bindInternal(Name name, Object obj, Attributes attrs, boolean rebind) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._29_LEVEL))
            logger.log(JeusMessage_JNDI._29_LEVEL, JeusMessage_JNDI._29, new Object[]{nameInNamespace, name, obj, attrs});

        name = composeName(name, compositeNameInNamespace);

        // The composed name is empty only when both this context's name and the given name are
        // empty. Binding at the root of the namespace is rejected.
        if ((name.isEmpty())) {
            if (logger.isLoggable(JeusMessage_JNDI._3_LEVEL))
                logger.logp(JeusMessage_JNDI._3_LEVEL, JNSContext.class.getSimpleName(), "bind", JeusMessage_JNDI._3);
            throw new InvalidNameException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._3));
        }

        try {
            prepareJNDICall();
            dirService.authorize(name.toString(), "modify");

            if (obj instanceof LinkRef) {
                String linkname = ((LinkRef) obj).getLinkName();
                if (linkname == null) {
                    throw new NamingException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._21));
                } else {
                    // A link name that starts with "." is relative to this context. Only the dot
                    // is removed, so the '/' that follows is kept. For example, in context "app"
                    // the link "./x" becomes "app/x".
                    if (linkname.startsWith(".")) {
                        linkname = getNameInNamespace() + linkname.substring(1);
                        obj = new LinkRef(linkname);
                    }
                }
            }

            // Referenceable objects are stored as their references
            if (obj instanceof Referenceable) {
                obj = ((Referenceable) obj).getReference();
            }

            String ctxName = "";
            // iterates over intermediate name's compositeName
            for (Enumeration<String> names = name.getAll(); names.hasMoreElements(); ) {
                String atomicName = names.nextElement();
                ctxName += atomicName;

                if (names.hasMoreElements()) {
                    Object ctxObj;

                    try {
                        ctxObj = dirService.lookup(ctxName, token, true);
                    } catch (Exception ctx_not_found_e) {
                        // Any failure to look up an intermediate component counts as "not found",
                        // whatever the exception. With forced bindings the context is created and
                        // the returned name already ends in '/'. Without them a
                        // NameNotFoundException ends the bind.
                        ctxName = handleCtxNotFoundException(ctxName);
                        continue;
                    }

                    if (JNDIUtil.isJNSContext(ctxObj) && names.hasMoreElements()) {
                        // A non-local binding may not be placed under a context whose reference
                        // marks it as a local-context binding. The parent's Environment is read
                        // from slot 0 of its Reference.
                        if (!bindingEnv.getLocal()) {
                            Environment env = JNSContext.getBindingEnvFromReference((Reference) ctxObj);
                            if (env.getLocalContextBinding()) {
                                throw new NamingException("The object to replicate binding cannot be bound into the local context: " + ctxName);
                            }
                        }

                        ctxName = ctxName + '/';
                        continue;
                    } else {
                        if (logger.isLoggable(JeusMessage_JNDI._4_LEVEL))
                            logger.logp(JeusMessage_JNDI._4_LEVEL, JNSContext.class.getSimpleName(), "bind", JeusMessage_JNDI._4);
                        throw new OperationNotSupportedException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._4));
                    }
                }
            }

            if (rebind)
                dirService.rebind(ctxName, obj, bindingEnv, attrs, token);
            else
                dirService.bind(ctxName, obj, bindingEnv, attrs, token);

        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * Binds object obj to the named object, even if name is already bound,
     * with attributes.
     * A javax.naming.Referenceable object is bound as its reference.
     *
     * @param name a string name of the object to bind
     * @param obj  an object to bind
     * @param attrs attributes to bind with obj
     */
    public void rebind(String name, Object obj, Attributes attrs) throws NamingException {
        rebind(new CompositeName(name), obj, attrs);
    }

    /**
     * Binds object obj to the named object, even if name is already bound,
     * with attributes.
     * A javax.naming.Referenceable object is bound as its reference.
     *
     * @param name 'c' name of the object to bind
     * @param obj  an object to bind
     * @param attrs attributes to bind with obj
     */
    public void rebind(Name name, Object obj, Attributes attrs) throws NamingException {
        bindInternal(name, obj, attrs, true);
    }

    /**
     * Gets the named object's attributes.
     *
     * @param name String name of the object from which to retrieve attributes
     * @return attributes of the 'name' object
     * @exception NamingException if any naming exception is thrown
     */
    public Attributes getAttributes(String name) throws NamingException {
        return getAttributes(new CompositeName(name));
    }

    /**
     * Gets the named object's specified attributes.
     *
     * @param name String name of the object from which to retrieve
     * @param attrIds attribute 'c' names of the object bound in name
     * @return attributes of the name object
     * @exception NamingException if any naming exception is thrown
     */
    public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
        return getAttributes(new CompositeName(name), attrIds);
    }

    /**
     * Gets the named object's attributes.
     *
     * @param name c name of the object from which to retrieve attributes
     * @return attributes of the name object
     * @exception NamingException if any naming exception is thrown
     */
    public Attributes getAttributes(Name name) throws NamingException {
        return getAttributes(name, null);
    }

    /**
     * Gets the named object's specified attributes.
     *
     * @param name 'c' name of the object from which to retrieve
     * @param attrIds  attribute 'c' names of the object bound in name
     * @return the named object's specified attributes
     * @exception NamingException if any naming exception is thrown
     */
    public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._33_LEVEL))
            logger.log(JeusMessage_JNDI._33_LEVEL, JeusMessage_JNDI._33, new Object[]{nameInNamespace, name});

        name = composeName(name, compositeNameInNamespace);

        try {
            prepareJNDICall();
            if (dirService.needAuthorizationForLookup()) {
                dirService.authorize(name.toString(), "lookup");
            }
            return dirService.getAttributes(name.toString(), attrIds, token);
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * Modifies the named object's attributes.
     * The caller needs to specify updated attributes and how to update
     * them (ADD_ATTRIBUTE, REPLACE_ATTRIBUTE, REMOVE_ATTRIBUTE) of the named
     * object's attributes with string names.
     *
     * @param name String name of the object for which to modify the attributes
     * @param mod_op modification operation code ADD, REPLACE or REMOVE
     * @param attrs updated attributes
     * @exception NamingException if any naming exception is thrown
     */
    public void modifyAttributes(String name, int mod_op, Attributes attrs) throws NamingException {
        modifyAttributes(new CompositeName(name), mod_op, attrs);
    }

    /**
     * Modifies the named object's attributes.
     * The caller needs to specify how to update the modification items.
     *
     * @param name String name of the object for which to modify the attributes
     * @param mods updated modification items
     * @exception NamingException if any naming exception is thrown
     */
    public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException {
        modifyAttributes(new CompositeName(name), mods);
    }

    /**
     * Modifies the named object's attributes.
     * The caller needs to specify how to update the modification items.
     *
     * @param name 'c' name of the object for which to modify the attributes
     * @param mod_op  modification operation code ADD, REPLACE or REMOVE
     * @param attrs updated attributes
     * @exception NamingException if any naming exception is thrown
     */
    public void modifyAttributes(Name name, int mod_op, Attributes attrs) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._35_LEVEL))
            logger.log(JeusMessage_JNDI._35_LEVEL, JeusMessage_JNDI._35, new Object[]{nameInNamespace, name});

        dirService.authorize(name.toString(), "modify");

        // the name is composed with this context's name by modifyAttributes(Name, ModificationItem[])
        try {
            // Null attributes return with nothing changed, but only after the authorization check
            // above has run.
            if (attrs == null) return;

            // must be ADDITION, REPLACEMENT or REMOVAL
            if (mod_op < DirContext.ADD_ATTRIBUTE || mod_op > DirContext.REMOVE_ATTRIBUTE) {
                throw new AttributeModificationException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._36));
            }

            // The array is sized to the attribute count, so it is filled exactly by the loop; each
            // attribute becomes one item with the same operation code.
            ModificationItem[] mods = new ModificationItem[attrs.size()];

            int i = 0;
            for (NamingEnumeration e = attrs.getAll(); e.hasMore(); ) {
                mods[i++] = new ModificationItem(mod_op, (Attribute) e.next());
            }

            modifyAttributes(name, mods);
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        }
    }

    /**
     * Modifies the named object's attributes.
     * The caller needs to specify how to update the modification items.
     *
     * @param name 'c' name of the object for which to modify the attributes
     * @param mods  modification items
     * @exception NamingException if any naming exception is thrown
     */
    public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._35_LEVEL))
            logger.log(JeusMessage_JNDI._35_LEVEL, JeusMessage_JNDI._35, new Object[]{nameInNamespace, name});

        name = composeName(name, compositeNameInNamespace);

        try {
            prepareJNDICall();

            // A null or empty modification array does nothing, and no request goes to the
            // directory service.
            if (mods == null || mods.length == 0) return;
            dirService.authorize(name.toString(), "modify");
            dirService.modifyAttributes(name.toString(), mods, token);
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * Searches in a filtering named context and named context's sub-contexts using
     * a filter made up of string representations of attributes and their values.
     * The caller may list specific attributes. This method returns a
     * name-class pairs as a result of searching in the current JNSContext.
     *
     * @param name name to be searched
     * @param matchingAttributes attributes used for searching
     * @return an enumeration of the name-class pairs
     * @exception NamingException if any naming exception is thrown
     */
    public NamingEnumeration search(String name, Attributes matchingAttributes) throws NamingException {
        return search(new CompositeName(name), matchingAttributes);
    }

    /**
     *
     * Searches in a filtering named context and named context's sub-contexts using
     * a filter made up of string representations of attributes and their values.
     * The caller may list specific attributes. This method returns a
     * name-class pairs as a result of searching in the current JNSContext.
     *
     * @param name name to be searched
     * @param matchingAttributes attributes used for searching
     * @param attributesToReturn specific attributes to return
     * @return an enumeration of the name-attributes pairs
     * @exception NamingException if any naming exception is thrown
     */
    public NamingEnumeration search(String name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException {
        return search(new CompositeName(name), matchingAttributes, attributesToReturn);
    }

    public NamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException {
        return search(new CompositeName(name), filter, cons);
    }

    public NamingEnumeration search(String name, String filter, Object[] filterArgs, SearchControls cons) throws NamingException {
        return search(new CompositeName(name), filter, filterArgs, cons);
    }

    /**
     * Searches in a filtering named context and named context's sub-contexts using
     * a filter made up of string representations of attributes and their values.
     * The caller may list specific attributes. This method returns a
     * name-class pairs as a result of searching in the current JNSContext.
     *
     * @param name label describing where to search
     * @param matchingAttributes attributes used for searching
     * @return an enumeration of the name-class pairs
     * @exception NamingException if any naming exception is thrown
     */
    public NamingEnumeration search(Name name, Attributes matchingAttributes) throws NamingException {
        return search(name, matchingAttributes, null);
    }

    /**
     * Searches in a filtering named context and named context's sub-contexts using
     * a filter made up of string representations of attributes and their values.
     * The caller may list specific attributes. This method returns a
     * name-class pairs as a result of searching in the current JNSContext.
     *
     * @param name label describing where to search
     * @param matchingAttributes attributes used for searching
     * @param attributesToReturn specific attributes to return
     * @return an enumeration of the name-attributes pairs
     * @exception NamingException if any naming exception is thrown
     */
    public NamingEnumeration search(Name name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._38_LEVEL))
            logger.log(JeusMessage_JNDI._38_LEVEL, JeusMessage_JNDI._38, new Object[]{nameInNamespace, name});

        name = composeName(name, compositeNameInNamespace);

        try {
            prepareJNDICall();

            if (dirService.needAuthorizationForLookup()) {
                dirService.authorize(name.toString(), "lookup");
            }

            // Search results from dirService are returned as a NameEnumerationImpl.
            return new NameEnumerationImpl(dirService.search(name.toString(), matchingAttributes, attributesToReturn, token), true);
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    public NamingEnumeration search(Name name, String filterExpr, SearchControls cons) throws NamingException {
        return search(name, filterExpr, null, cons);
    }

    public NamingEnumeration search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._38_LEVEL))
            logger.log(JeusMessage_JNDI._38_LEVEL, JeusMessage_JNDI._38, new Object[]{nameInNamespace, name});
        name = composeName(name, compositeNameInNamespace);
        try {
            prepareJNDICall();
            if (dirService.needAuthorizationForLookup()) {
                dirService.authorize(name.toString(), "lookup");
            }
            return new NameEnumerationImpl(dirService.search(name.toString(), filterExpr, filterArgs, cons, token), true);
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * Schema operations are not supported.
     *
     * @param name the name of the context to get
     * @exception OperationNotSupportedException always
     */
    public DirContext getSchema(String name) throws NamingException {
        throw new OperationNotSupportedException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._40));
    }

    /**
     * Schema class definitions are not supported.
     *
     * @param name name of the object
     * @exception OperationNotSupportedException always
     */
    public DirContext getSchemaClassDefinition(String name) throws NamingException {
        throw new OperationNotSupportedException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._41));
    }

    /**
     * Schema operations are not supported.
     *
     * @param name the name of the context to get
     * @exception OperationNotSupportedException always
     */
    public DirContext getSchema(Name name) throws NamingException {
        throw new OperationNotSupportedException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._42));
    }

    /**
     * Schema class definitions are not supported.
     *
     * @param name  name of the object
     * @exception OperationNotSupportedException always
     */
    public DirContext getSchemaClassDefinition(Name name) throws NamingException {
        throw new OperationNotSupportedException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDI._43));
    }


    /**
     * Adds the specified listener of type {@link javax.naming.event.NamingListener}
     * to receive events for the named object.
     *
     * @param name 'c' name of the object to listen on
     * @param scope the event scope
     * @param listener the listener for which the events will be received
     * @exception NamingException if any naming exception is thrown
     */
    public void addNamingListener(String name, int scope, NamingListener listener) throws NamingException {
        addNamingListener(new CompositeName(name), scope, listener);
    }

    /**
     * Adds the specified listener of type {@link javax.naming.event.NamingListener}
     * to receive events for the named object.
     *
     * @param name 'c' name of the object to listen on
     * @param scope the event scope
     * @param listener an object of type {@link javax.naming.event.NamingListener}
     *                              for which the events will be received
     * @exception NamingException if any naming exception is thrown
     */
    public void addNamingListener(Name name, int scope, NamingListener listener) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._44_LEVEL))
            logger.log(JeusMessage_JNDI._44_LEVEL, JeusMessage_JNDI._44, new Object[]{nameInNamespace, name});

        name = composeName(name, compositeNameInNamespace);

        try {
            prepareJNDICall();
            if (dirService.needAuthorizationForLookup()) {
                dirService.authorize(name.toString(), "lookup");
            }

            dirService.addNamingListener(name.toString(), scope, listener, token);
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * Removes the specified listener from receiving events
     *
     * @param listener an object of type {@link javax.naming.event.NamingListener}
     * @exception NamingException if any naming exception is thrown
     */
    public void removeNamingListener(NamingListener listener) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._46_LEVEL))
            logger.log(JeusMessage_JNDI._46_LEVEL, JeusMessage_JNDI._46);
        try {
            prepareJNDICall();
            dirService.removeNamingListener(listener, token);
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * The ThreadLocal is reset to null, not to the value it held before the call. A JNS call made
     * while another one is running on the same thread leaves the outer call with no environment.
     */
    private void cleanupJNDICall() {
        currentContextEnvironment.set(null);
    }

    /**
     * The subject that the context whose call runs on this thread authenticated with, else the
     * thread's current subject: links that the call follows are looked up as the same user.
     */
    public static Subject currentCallSubject() {
        Hashtable env = (Hashtable) currentContextEnvironment.get();
        Subject subject = env == null ? null : (Subject) env.get(LOGIN_SUBJECT);
        return subject != null ? subject : SecurityCommonService.getCurrentSubject();
    }

    /**
     * This publishes the environment so that object factories running inside this call can read it
     * through currentContextEnvironment. Every call pairs this with cleanupJNDICall in a finally
     * block.
     */
    private void prepareJNDICall() throws NamingException {
        currentContextEnvironment.set(env);
    }

    /**
     * Tells whether the target of a listener registration must exist.
     *
     * @return always true
     * @exception NamingException never thrown here
     */
    public boolean targetMustExist() throws NamingException {
        // Listener registration requires the target name to exist.
        return true;
    }

    /**
     * Adds the specified listener to receive events which are related to the
     * name in the filter.
     *
     * @param name the part of name relative to this context on which the filter
     * is applied.
     * @param filterExpr a string representation of a filter template
     * @param cons SearchControls
     * @param listener a naming listener object
     * @throws NamingException a generic exception that occurs during the naming
     * operation.
     */
    public void addNamingListener(String name, String filterExpr,
                                  SearchControls cons, NamingListener listener) throws NamingException {
        addNamingListener(new CompositeName(name), filterExpr, cons, listener);
    }

    /**
     * Adds the specified listener to receive events which are related to the
     * name in the filter.
     *
     * @param name the part of name relative to this context on which the filter
     * is applied.
     * @param filterExpr a string representation of a filter template
     * @param filterArgs argument array specifying arguments to instantiate
     * substitution elements in the filter.
     * @param cons SearchControls
     * @param listener a naming listener object
     * @throws NamingException a generic exception that occurs during the naming
     * operation.
     */
    public void addNamingListener(String name, String filterExpr, Object[] filterArgs,
                                  SearchControls cons, NamingListener listener) throws NamingException {
        addNamingListener(new CompositeName(name), filterExpr, filterArgs, cons, listener);
    }

    /**
     * Adds the specified listener to receive events of the namingEvent type
     * which are related to the name in the filter.
     *
     * @param name the part of name relative to this context on which the filter
     * is applied.
     * @param filterExpr a string representation of a filter template
     * @param cons SearchControls
     * @param listener a naming listener object
     * @throws NamingException a generic exception that occurs during the naming
     * operation.
     */
    public void addNamingListener(Name name, String filterExpr,
                                  SearchControls cons, NamingListener listener) throws NamingException {
        addNamingListener(name, filterExpr, null, cons, listener);
    }

    /**
     * Adds the specified listener to receive events of the namingEvent type,
     * which are related to the name in the filter.
     *
     * @param name the part of name relative to this context on which the filter
     * is applied.
     * @param filterExpr a string representation of a filter template
     * @param filterArgs argument array specifying arguments to instantiate
     * substitution elements in the filter.
     * @param cons SearchControls
     * @param listener a naming listener object
     * @throws NamingException a generic exception that occurs during the naming
     * operation.
     */
    public void addNamingListener(Name name, String filterExpr, Object[] filterArgs,
                                  SearchControls cons, NamingListener listener) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._44_LEVEL))
            logger.log(JeusMessage_JNDI._44_LEVEL, JeusMessage_JNDI._44, new Object[]{nameInNamespace, name});

        name = composeName(name, compositeNameInNamespace);

        try {
            prepareJNDICall();

            if (dirService.needAuthorizationForLookup()) {
                dirService.authorize(name.toString(), "lookup");
            }

            dirService.addNamingListener(name.toString(), filterExpr, filterArgs, cons, listener, token);
        } catch (Exception e) {
            throw JNDIUtil.makeNamingException(e);
        } finally {
            cleanupJNDICall();
        }

    }

    /**
     * This marks the current thread as the one that close() will log out, and replaces any thread
     * recorded before.
     */
    public void enableLogoutClose() {
        loginThread = Thread.currentThread();
    }

    public JNDIClient getJNDIClient() {
        return jndiClient;
    }

    /**
     * This demonstration binds with local bindings, waits for a key press on standard input,
     * unbinds and closes, and then rebinds with replicated bindings.
     */
    public static void main(String[] args) {
        try {
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
            env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
            env.put(JNSContext.LOCAL_BINDINGS, "true");
            InitialContext ctx = new InitialContext(env);
            ctx.bind("test", "ok");
            // This blocks until input arrives, so the binding stays visible to other clients
            // meanwhile.
            System.in.read();
            ctx.unbind("test");
            ctx.close();

            env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
            env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
            env.put(JNSContext.REPLICATE_BINDINGS, "true");
            ctx = new InitialContext(env);
            ctx.rebind("test", "ok");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the object as stored in the naming storage, without object factories
     * and without dereferencing links.
     *
     * @param name the name of the object to look up
     * @return object bound in the name
     * @throws NamingException if any naming exception is thrown
     */
    public Object lookupRawObject(String name) throws NamingException {
        // As in lookup, an empty string returns this context. Other names return the stored object
        // as is: no Reference resolution, no link dereferencing and no RMI stub unwrapping.
        if ("".equals(name)) return this;
        return lookupRawObject(new CompositeName(name));
    }

    /**
     * Returns the object as stored in the naming storage, without object factories
     * and without dereferencing links.
     *
     * @param name the name of the object to look up
     * @return object bound in the name
     * @throws NamingException if any naming exception is thrown
     */
    public Object lookupRawObject(Name name) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDI._17_LEVEL))
            logger.log(JeusMessage_JNDI._17_LEVEL, JeusMessage_JNDI._17, new Object[]{nameInNamespace, name});

        name = composeName(name, compositeNameInNamespace);

        String nameString = name.toString();
        try {
            prepareJNDICall();
            if (dirService.needAuthorizationForLookup()) {
                dirService.authorize(nameString, "lookup");
            }
            return dirService.lookup(nameString, token, false);
        } catch (Throwable e) {
            return handleLookupException(e);
        } finally {
            cleanupJNDICall();
        }
    }

    /**
     * This delegates to the directory service and drops the cached entry for the given dynamic
     * link name.
     */
    public Object removeCache(String dynamicLinkName) {
        return dirService.removeCache(dynamicLinkName);
    }

    public Object removeCache(String name, Object obj) {
        return dirService.removeCache(name, obj);
    }

    /**
     * The token is sent with every directory-service call. authenticate() sets it to the principal
     * name.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
