package jeus.jndi;

import org.glassfish.jndi.cosnaming.CNCtxFactory;

import java.io.InterruptedIOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.ObjectFactory;

import jeus.corba.ORBManager;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.delegate.JEUSRemoteContext;
import jeus.jndi.jns.delegate.JEUSRemoteDirContext;
import jeus.jndi.jns.delegate.RemoteContext;
import jeus.jndi.jns.delegate.RemoteContextFactory;
import jeus.jndi.jns.delegate.RemoteDirContext;
import jeus.jndi.jns.local.JNDIClient;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.util.StringUtil;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.transaction.TMException;
import jeus.transaction.TMService;
import jeus.util.EnvironmentCall;
import jeus.util.ExecutionContext;
import jeus.util.HostInfo;
import jeus.util.net.NetworkConstants;
import jeus.util.properties.JeusTMProperties;
import jeus.util.server.JeusEnvironment;

import org.omg.CORBA.ORB;

/**
 * The <CODE>JNSContextFactory</CODE> class is a factory of the local
 * InitialContext or the remote InitialContext.
 * CORBA URLs (iiop, iiopname, corbaname, corbaloc) are handled by the CORBA naming context factory.
 * In addition, you can specify the delegate of InitialContext by setting <CODE>jeus.jndi.delegate</CODE> property.
 * If the delegate is set, the context is obtained from the <CODE>RemoteContextFactory</CODE> of the delegate.
 * 
 * @see JNSContext
 */
public class JNSContextFactory implements InitialContextFactory,
        ObjectFactory {
    private static final Map<String, String> dnsTable = new Hashtable<String, String>();
    /**
     * System properties accepted by StringUtil.isNamingProperty. getInternalInitialContext lets
     * the caller's table override them, and getInitialContext falls back to them for the delegate
     * flag.
     */
    private static final Map<String, String> namingPropertiesMap = new HashMap<String, String>();

    static {
        // Runs once at class load, so the map is filled before any factory call reads it and
        // system properties set later are not seen.
        addNamingProperties();
    }

    /**
     * Return a new instance of creating an initial context.
     *
     * @param table
     *            The environment used to create the InitialContext.
     * @throws NamingException
     *             Throws when an exception occurs in creating an InitialContext.
     */
    @Override
    public Context getInitialContext(Hashtable table) throws NamingException {
        // A null or empty URL falls through the scheme checks and is then treated as "localhost".
        String fullServerName = (String) table.get(Context.PROVIDER_URL);

        if (fullServerName != null) {
            if (fullServerName.startsWith("iiop:") || fullServerName.startsWith("iiopname:") || fullServerName.startsWith("corbaname:") || fullServerName.startsWith("corbaloc:")) {
                // The ORB is only added when the caller gave none, and it is written into the
                // caller's own table.
                if(table.get("java.naming.corba.orb") == null) {
                    ORB orb = ORBManager.getORBForNaming(JeusEnvironment.isRunningInServer());
                    table.put("java.naming.corba.orb", orb);
                }
                CNCtxFactory factory = new CNCtxFactory();
                return factory.getInitialContext(table);
            }
        }

        boolean isJeusUrl = false;
        if (fullServerName != null && fullServerName.startsWith("jeus://")) {
            if (!JeusEnvironment.isRunningInServer() || JeusEnvironment.isEmbeddedContainer()) {
                throw new NamingException("The URL 'jeus://' is only supported on managed servers.");
            }

            String clusterName = fullServerName.substring("jeus://".length());
            table.put("jeus://", clusterName);
            isJeusUrl = true;
        }

        if ((fullServerName == null) || fullServerName.isEmpty()) {
            fullServerName = "localhost";
        }

        if (isJeusUrl) {
            return makeClusterContext(fullServerName, table);
        }

        // A context delegated to the server's delegate factory is remote itself and is not retried.
        Object delegate = table.get("jeus.jndi.delegate.enable");
        // A value in the table wins over the system property; a missing flag gives
        // parseBoolean(null), which is false, and a non-String value fails the cast.
        if (Boolean.parseBoolean((String) (delegate != null ? delegate : namingPropertiesMap.get("jeus.jndi.delegate.enable")))) {
            return getInternalInitialContext(table);
        }

        // No comma means one server, e.g. "host1:9736" gives a one-element RetryContext, while
        // "host1:9736,host2:9736" goes to the cluster path.
        if (fullServerName.lastIndexOf(",") == -1) {
            return new RetryContext(new String[]{fullServerName}, table);
        }

        return makeClusterContext(fullServerName, table);
    }

    /**
     * When provider url is "jeus://cluster name", it creates a cluster context.
     * cluster context has all the server addresses of the cluster name.
     * Otherwise the comma separated server list is used.
     *
     * @param fullServerName Comma separated URL of full server
     * @param table The environment for connection to remote servers
     * @return A cluster context which includes all remote servers
     * @throws NamingException If the cluster context cannot be created
     */
    public static Context makeClusterContext(String fullServerName, Hashtable table) throws NamingException {

        String clusterName = (String) table.get("jeus://");
        if(clusterName != null) {
            String[] serverList = EnvironmentCall.getCall().getClusterAddress(clusterName);
            return new ClusterContext(serverList, table);
        } else {
            List<String> allLinks = new ArrayList<String>();
            // For "a:9736, b:9736" this yields ["a:9736", "b:9736"]; StringTokenizer skips empty
            // tokens, so ",," adds nothing.
            StringTokenizer token = new StringTokenizer(fullServerName, ",");
            while (token.hasMoreTokens()) {
                allLinks.add(token.nextToken().trim());
            }

            return new ClusterContext(allLinks.toArray(new String[allLinks.size()]), table);
        }
    }

    /**
     * Return a new instance of creating an internal initial context.
     *
     * @param table The environment used to create the InitialContext. Null
     *              indicates an empty environment.
     * @throws NamingException Throws when an exception occurs in creating an InitialContext.
     */
    public static Context getInternalInitialContext(Hashtable table)
            throws NamingException {
        // Uses no fail-list check.
        return getInternalInitialContext(table, false);
    }

    /**
     * Return a new instance of creating an internal initial context.
     *
     * @param table The environment used to create the InitialContext. Null
     *              indicates an empty environment.
     * @param checkFailList Specify whether to check gray list or not
     * @throws NamingException Throws when an exception occurs in creating an InitialContext.
     */
    public static Context getInternalInitialContext(Hashtable table, boolean checkFailList)
            throws NamingException {
        // Apart from this null case, the caller's table is modified, since all merged entries are
        // copied back into it at the end.
        if (table == null) {
            table = new Hashtable();
        }

        Map env = new HashMap();

        // Add naming properties first.
        env.putAll(namingPropertiesMap);

        // Add jndi environment. If the same properties exist, overwrite it with jndi environment value.
        env.putAll(table);

        // Defaults only fill gaps left by the system properties and the caller's table.
        if (env.get(Context.INITIAL_CONTEXT_FACTORY) == null) {
            env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
        }

        final String DEFAULT_URL_PKG_PREFIXES = "jeus.jndi.jns.url";
        if (env.get(Context.URL_PKG_PREFIXES) == null) {
            env.put(Context.URL_PKG_PREFIXES, DEFAULT_URL_PKG_PREFIXES);
        }

        final String DEFAULT_CLUSTERLINK_SELECTION = "locallinkPreference";
        if (env.get("jeus.jndi.clusterlink.selection-policy") == null) {
            env.put("jeus.jndi.clusterlink.selection-policy", DEFAULT_CLUSTERLINK_SELECTION);
        }

        // Properties from the execution context only fill in keys not set yet.
        Map map = (Map) ExecutionContext.getFromContextStacks("JNDI_PROPERTIES");
        // Because the defaults above are already set, execution-context values can never override
        // those three keys.
        if (map != null) {
            Iterator i = map.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                Object key = entry.getKey();
                if (!env.containsKey(key)) {
                    env.put(key, entry.getValue());
                }
            }
        }

        // Must run before the merge into table, because it may add a delegate environment entry
        // that makeRemoteContext needs.
        boolean enableDelegate = checkContextDelegate(env);

        String serverAddress = HostInfo.fromServerAddress(NetworkConstants.LOCAL_LOOPBACK_ADDRESS);
        if (env.get(Context.PROVIDER_URL) != null) {
            serverAddress = (String) env.get(Context.PROVIDER_URL);
            serverAddress = HostInfo.fromServerAddress(serverAddress);
        }
        // The resolved address replaces PROVIDER_URL, so security setup and client creation use
        // the same value; with no URL the loopback address is used.
        env.put(Context.PROVIDER_URL, serverAddress);

        boolean isLogin = false;
        // True only when initSecurity actually logged in through the compat path.
        isLogin = initSecurity(env, serverAddress);

        // Runs after security setup; a transaction-manager failure aborts context creation.
        initTM();

        // Hands the fully merged environment, including any login subject, to the context builders
        // through the caller's table.
        table.putAll(env);

        if (enableDelegate && env.get("jeus.jndi.delegate.environment") != null) {
            return makeRemoteContext(table, checkFailList);
        } else {
            return makeContext(table, isLogin, checkFailList);
        }
    }

    private static Context makeContext(Hashtable table, boolean login, boolean checkFailList) throws NamingException {
        try {
            JNDIClient jndiClient = JNDIClientFactory.getJNDIClient(table, checkFailList);
            JNSContext context = new JNSContext(jndiClient, table, "");
            // Only a login made by initSecurity switches on enableLogoutClose for this context.
            if (login) {
                context.enableLogoutClose();
            }
            return context;
        } catch (Exception e) {
            // NamingExceptions pass through unchanged; anything else is wrapped with its cause
            // kept.
            if (e instanceof NamingException) {
                throw ((NamingException) e);
            } else {
                NamingException ex = new NamingException(e.getMessage());
                ex.initCause(e);
                throw ex;
            }
        }
    }

    private static Context makeRemoteContext(Hashtable table, boolean checkFailList) throws NamingException {
        try {
            // A local JNSContext is built only to look up the server's RemoteContextFactory, which
            // then supplies the real context from the same table.
            Context ctx = new JNSContext(JNDIClientFactory.getJNDIClient(table, checkFailList), table, "");
            RemoteContextFactory factory = (RemoteContextFactory) ctx.lookup("_jeus_RemoteContextFactory");
            RemoteContext rtCtx = factory.getContext(table);
            // Directory-capable contexts get the directory wrapper so that DirContext operations
            // stay available.
            if (rtCtx instanceof RemoteDirContext) {
                return new JEUSRemoteDirContext((RemoteDirContext) rtCtx);
            }
            return new JEUSRemoteContext(rtCtx);
        } catch (Throwable t) {
            // Every Throwable, Errors included, becomes a NamingException carrying only its text.
            throw new NamingException(t.toString());
        }
    }

    protected static boolean initSecurity(Map env, String hostInfo) throws NamingException {
        boolean isLogin = false;

        // A subject already in the environment skips all login work, including
        // setDefaultSecurityClient.
        Subject loginSubject = (Subject) env.get("jeus.jndi.jns.loginsubject");

        try {
            if (loginSubject == null) {
                SecurityCommonService.setDefaultSecurityClient(hostInfo);
                Object credential = env.get(Context.SECURITY_CREDENTIALS);
                if (credential != null) {
                    String username = (String) env.get(Context.SECURITY_PRINCIPAL);
                    String compat = (String) env.get("jeus.jndi.compat");
                    // A certificate credential becomes a public credential of an empty subject;
                    // the principal is not used.
                    if (credential instanceof X509Certificate) {
                        loginSubject = new Subject(null, null);
                        loginSubject.getPublicCredentials().add(credential);

                        // Login happens only when jeus.jndi.compat parses to true; otherwise the
                        // subject is just stored and isLogin stays false.
                        if ((compat != null) && (!compat.isEmpty())) {
                            boolean jndiCompat = Boolean.parseBoolean(compat);
                            if (jndiCompat) {
                                SecurityCommonService.loginTargeted(loginSubject, SecurityCommonService.getNodeInfo(hostInfo, 0));
                                isLogin = true;
                            }
                        }
                    } else if (username != null) {
                        // A credential that is neither a certificate nor a String fails this cast
                        // and is reported below as a login failure.
                        loginSubject = Subject.makeSubject(username, (String) credential);

                        if ((compat != null) && (!compat.isEmpty())) {
                            boolean jndiCompat = Boolean.parseBoolean(compat);
                            if (jndiCompat) {
                                SecurityCommonService.loginTargeted(loginSubject, SecurityCommonService.getNodeInfo(hostInfo, 0));
                                isLogin = true;
                            }
                        }
                    }
                }
                // Storing the subject lets later steps and the copied table reuse it.
                if (loginSubject != null) {
                    env.put("jeus.jndi.jns.loginsubject", loginSubject);
                }
            }
        } catch (Throwable e) {
            // The loop ends only by throwing: an interrupt anywhere in the cause chain gives the
            // interrupt message, e.g. a RuntimeException caused by an InterruptedIOException;
            // reaching the chain's end gives a generic failure that keeps the original throwable
            // as its cause.
            Throwable t = e;

            // Walk the cause chain looking for an interrupt.
            do {
                if (t instanceof InterruptedException || t instanceof InterruptedIOException) {
                    NamingException namingException = new NamingException("An interrupt occurred while creating InitialContext.");
                    namingException.initCause(t);
                    throw namingException;
                } else if (t == null) {
                    NamingException namingException = new NamingException("Logging in failed.");
                    namingException.initCause(e);
                    throw namingException;
                }
                t = t.getCause();
            } while (true);
        }

        return isLogin;
    }

    protected static void initTM() throws NamingException {
        // Starts a transaction manager only when JeusEnvironment.isRunningInOthers() is true and
        // NOT_USE_TM is off.
        if (!JeusEnvironment.isRunningInOthers()) {
            return;
        }

        if (JeusTMProperties.NOT_USE_TM) {
            return;
        }


        boolean tmServer = false;
        try {
            String tmVersion = JeusTMProperties.TM_VERSION;
            if ("server".equals(tmVersion)) {
                tmServer = true;
                // The TM port is the listen port plus 20, e.g. 9736 gives 9756; "server" mode
                // starts an embedded TM server named "client" instead of a client.
                TMService.initTMServerInClient(null, "client", JeusTMProperties.CLIENT_SPECIFIED_PORT,
                        JeusEnvironment.getListenPort() + 20);
            } else {
                tmServer = false;
                TMService.initTMClient(null, JeusTMProperties.CLIENT_SPECIFIED_PORT,
                        JeusEnvironment.getListenPort() + 20);
            }
        } catch (TMException e) {
            // The half-started side that matches the mode is torn down before the error is raised.
            if (tmServer) {
                TMService.destroyTMServer();
            } else {
                TMService.destroyTMClient();
            }

            NamingException namingException;
            if ("server".equals(JeusTMProperties.TM_VERSION)) {
                namingException = new NamingException("Initializing the embedded transaction manager failed.");
            } else {
                namingException = new NamingException("Initializing the transaction manager client failed.");
            }

            namingException.initCause(e);
            throw namingException;
        }
    }

    /**
     * Uses the same guards as initTM, so it only destroys what initTM would have started.
     */
    protected static void destroyTM() {
        if (!JeusEnvironment.isRunningInOthers()) {
            return;
        }

        if (JeusTMProperties.NOT_USE_TM) {
            return;
        }

        String tmVersion = JeusTMProperties.TM_VERSION;
        if ("server".equals(tmVersion)) {
            TMService.destroyTMServer();
        } else {
            TMService.destroyTMClient();
        }
    }

    private static boolean checkContextDelegate(Map table) {
        boolean enableDelegate = false;
        String value = (String) table.get("jeus.jndi.delegate.enable");
        if (value != null && !value.equals("")) {
            // Anything other than a case-insensitive "true" gives false.
            enableDelegate = Boolean.valueOf(value);
        }

        if (enableDelegate) {
            // The delegate environment is only built when the caller did not provide one.
            if (table.get("jeus.jndi.delegate.environment") == null) {
                Hashtable delegate = new Hashtable();
                String prefix;
                // The prefix "jeus.jndi.delegate" is 18 characters, so this is 19, and
                // "jeus.jndi.delegate.enable" maps to "enable"; since that flag key itself
                // matches, the map is never empty when delegation is on.
                int skipLength = "jeus.jndi.delegate".length() + 1;
                Iterator keys = table.keySet().iterator();
                while (keys.hasNext()) {
                    prefix = (String) keys.next();
                    if (prefix.startsWith("jeus.jndi.delegate")) {
                        delegate.put(prefix.substring(skipLength), table.get(prefix));
                    }
                }

                if (delegate.size() > 0) {
                    table.put("jeus.jndi.delegate.environment", delegate);
                }
            }
        }
        return enableDelegate;
    }

    private static void addNamingProperties() {
        try {
            Properties prop = System.getProperties();
            Enumeration names = prop.propertyNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                // Only names not already present are added, so the first value seen for a name is
                // kept.
                if (StringUtil.isNamingProperty(name) && namingPropertiesMap.get(name) == null) {
                    namingPropertiesMap.put(name, prop.getProperty(name));
                }
            }
        } catch (SecurityException sex) {
            // System properties are not readable; continue without them.
        }
    }

    /**
     * Method of object factory
     */
    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        // Rebuilds a context from a reference: address 0 holds the binding environment as an
        // integer string and address 1 the name in the namespace. Any other object gives null,
        // which tells JNDI this factory cannot build it.
        if (JNDIUtil.isJNSContext(obj)) {
            Reference ref = (Reference) obj;

            RefAddr bindingEnvAddr = ref.get(0);
            int bindingEnvValue = Integer.parseInt((String) bindingEnvAddr.getContent());

            String nameInNamespace = (String) ref.get(1).getContent();

            // The given environment is used as it is, without the merging, login or transaction
            // setup done by getInternalInitialContext.
            return new JNSContext(
                    JNDIClientFactory.getJNDIClient(environment),
                    environment, bindingEnvValue, nameInNamespace, null);
        }
        return null;
    }
}
