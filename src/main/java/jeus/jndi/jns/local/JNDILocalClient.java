/*
 * Serves JNDI operations for code in the same process by calling a ServiceHandlerFromLocalClient
 * directly instead of sending messages over a socket. It is a lazily created singleton. Each
 * request method forwards to the matching handler call. Bind, rebind, rename, unbind and lookup
 * also update the DirService cache when the entry's Environment asks for it. A NamingException is
 * turned into the exception built by dirService.wrapClientException. Authenticated subjects are
 * remembered, so later calls for them skip the handler.
 */
package jeus.jndi.jns.local;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.event.NamingListener;

import jeus.jndi.JNSContext;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.jndi.jns.server.JNDIServerClusterManager;
import jeus.jndi.jns.server.ServiceHandlerFromLocalClient;
import jeus.security.base.Subject;
import jeus.util.message.JeusMessage_JNDILocalClient;
import jeus.util.message.JeusMessage_JNDIRemoteClient;

public class JNDILocalClient extends AbstractJNDIClient {
    /**
     * Single instance returned by getInstance; once it exists, the environment passed on later
     * calls is ignored.
     */
    private static JNDILocalClient jndiLocalClient;
    private ServiceHandlerFromLocalClient serviceHandler;

    private JNDILocalClient(Hashtable jndiEnv) {
        // Caching stays on unless the env table sets jeus.jndi.enable.cache to false. If the table
        // is given but does not set it, the system property of that name decides. With a null
        // table neither is consulted. Example: an env value of "true" with the system property
        // "false" gives false, while a null env with the system property "false" gives true.
        boolean enableCache = true;
        if(jndiEnv != null) {
            String value = (String) jndiEnv.get("jeus.jndi.enable.cache");
            if("false".equalsIgnoreCase(value)) {
                enableCache = false;
            } else if("false".equalsIgnoreCase(System.getProperty("jeus.jndi.enable.cache"))){
                enableCache = false;
            }
        }
        dirService = new DirService(this, enableCache);
        this.serviceHandler = new ServiceHandlerFromLocalClient();
        this.serviceHandler.setNewVersion(true);

        // Marks the client as running at construction, since the in-process handler needs nothing
        // opened first.
        running.set(true);
    }

    /**
     * Only the first call's jndiEnv decides the caching setting, and that setting holds for every
     * later caller.
     */
    public static JNDIClient getInstance(Hashtable jndiEnv) {
        if (jndiLocalClient == null) {
            if (logger.isLoggable(JeusMessage_JNDILocalClient._1_LEVEL)) {
                logger.log(JeusMessage_JNDILocalClient._1_LEVEL, JeusMessage_JNDILocalClient._1);
            }
            jndiLocalClient = new JNDILocalClient(jndiEnv);
        }
        return jndiLocalClient;
    }

    public void requestBind(String name, Object obj, Environment env, Attributes attrs, String token) throws NamingException {
        try {
            this.serviceHandler.handleBind(name, obj, env, attrs, token);
            // The cache is updated only after the handler accepts the bind, so a failed bind
            // leaves the cache untouched.
            if (env.getCache()) {
                dirService.addCache(name, obj, env);
            }
        } catch (NamingException e) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._86_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._86_LEVEL, JeusMessage_JNDIRemoteClient._86);
            }
            throw dirService.wrapClientException(JNSCode.BIND, e, name, null);
        }
    }

    public Object requestLookup(String name, boolean overrideNotToCache) throws NamingException {
        return requestLookup(name, null, overrideNotToCache);
    }

    public Object requestLookup(String name, String token, boolean overrideNotToCache) throws NamingException {
        try {
            // The handler returns an array: index 0 holds the bound object and index 1 its
            // Environment. Index 2 is read only when index 0 is a LinkRef, and holds the object
            // the handler resolved for the link target.
            Object[] objArray = this.serviceHandler.handleLookup(name, token);
            Object obj = objArray[0];
            Environment env = (Environment) objArray[1];

            // Caching needs all three conditions: the DirService allows caching lookup results,
            // the entry's Environment allows it, and the caller did not pass overrideNotToCache.
            boolean cacheObject = dirService.isUseCacheForLookupObject() && env.getCache() && !overrideNotToCache;
            if (cacheObject) {
                // A LinkRef is cached under the looked-up name as the link itself, not as its
                // target.
                dirService.addCache(name, obj, env);
            }

            if (obj instanceof LinkRef) {
            	String url = ((LinkRef)obj).getLinkName();

                // CORBA name URLs and java:app, java:module and java:comp names are resolved
                // through a new InitialContext built from JNDIContext.currentContextEnvironment,
                // and their targets are not cached.
                if (url.startsWith("corbaname:") || url.startsWith("corbaloc:")) {
    				InitialContext ctx = new InitialContext((Hashtable) JNSContext.currentContextEnvironment.get());
					return ctx.lookup(url);
				}
	
				if (url.startsWith("java:app") || url.startsWith("java:module") || url.startsWith("java:comp")) {
	               	InitialContext ctx = new InitialContext((Hashtable) JNSContext.currentContextEnvironment.get());
	               	return ctx.lookup(url);
	            }
                
            	// Other link targets come from the handler's array, and the target is cached under
            	// the link URL. Example: name "a" linked to "b" caches the LinkRef under "a" and
            	// b's object under "b", then returns b's object.
            	obj = objArray[2];
                if (cacheObject) {
                    dirService.addCache(url, obj, env);
                } 
                return obj;
            }

            return obj;
        } catch (NamingException e) {
        	if(logger.isLoggable(JeusMessage_JNDIRemoteClient._113_LEVEL)) {
        		logger.log(JeusMessage_JNDIRemoteClient._113_LEVEL, JeusMessage_JNDIRemoteClient._113,"localServer",name);
        	}
            throw dirService.wrapClientException(JNSCode.LOOKUP, e, name, null);
        }
    }

    public void requestRebind(String name, Object obj, Environment env, Attributes attrs, String token) throws NamingException {
        try {
            this.serviceHandler.handleRebind(name, obj, env, attrs, token);
            if (env.getCache()) {
                dirService.addCache(name, obj, env);
            }
        } catch (NamingException e) {
            throw dirService.wrapClientException(JNSCode.REBIND, e, name, null);
        }
    }

    public void requestRename(String oldName, String newName, Environment env, String token) throws NamingException {
        try {
            this.serviceHandler.handleRename(oldName, newName, env, token);
            // Only the old name is dropped; the new name is not added to the cache here.
            if (env.getCache()) {
                dirService.drop(oldName);
            }
        } catch (NamingException e) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._101_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._101_LEVEL, JeusMessage_JNDIRemoteClient._101, new Object[] { oldName, newName });
            }
            throw dirService.wrapClientException(JNSCode.RENAME, e, oldName, newName);
        }
    }

    public void requestUnbind(String name, Environment env, String token) throws NamingException {
        try {
            this.serviceHandler.handleUnbind(name, env, token);
            if (env.getCache()) {
                dirService.drop(name);
            }
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._96_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._96_LEVEL, JeusMessage_JNDIRemoteClient._96, name);
            }
            throw dirService.wrapClientException(JNSCode.UNBIND, e, name, null);
        }
    }

    @SuppressWarnings("unchecked")
    public NameEnumerationImpl requestList(String name, Map<String, Environment> envCache, Map<String, Object> bindingCache, String token) throws NamingException {
        try {
            Object obj = this.serviceHandler.handleList(name, token);

            // Any other result, including null, yields null rather than an enumeration.
            if (!(obj instanceof NameEnumerationImpl)) {
                return null;
            }

            NameEnumerationImpl enumeration = (NameEnumerationImpl) obj;
            List v = enumeration.getList();
            // Builds a new enumeration over the handler's list with the flag set to true.
            return new NameEnumerationImpl(v, true);

        } catch (NamingException e) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._104_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._104_LEVEL, JeusMessage_JNDIRemoteClient._104, name);
            }
            throw dirService.wrapClientException(JNSCode.LIST, e, name, null);
        }
    }

    public List requestSearch(String name, Attributes attrs, String[] attrIds, String token) throws NamingException {
        try {
            return this.serviceHandler.handleSearchAttrs(name, attrs, attrIds, token);
        } catch (NamingException e) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._122_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._122_LEVEL, JeusMessage_JNDIRemoteClient._122);
            }
            throw dirService.wrapClientException(JNSCode.SEARCH, e, name, null);
        }
    }

    public List requestSearch(String name, String filterExpr, Object[] filterArgs, SearchControls cons, String token) throws NamingException {
        try {
            return this.serviceHandler.handleSearchFilter(name, filterExpr, filterArgs, cons, token);
        } catch (NamingException e) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._125_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._125_LEVEL, JeusMessage_JNDIRemoteClient._125);
            }
            throw dirService.wrapClientException(JNSCode.SEARCH, e, name, null);
        }
    }

    public void requestAddNamingListener(Integer listenerID, String name, int type, int scope, String token) throws NamingException {
        try {
            // Type and scope fill the listener's event parameters and the three filter parameters
            // are null; the filter overload below does the reverse.
            this.serviceHandler.handleAddNamingListener(listenerID, name, type, scope, null, null, null, token);
        } catch (NamingException e) {
            throw dirService.wrapClientException(JNSCode.ADD_NAMING_LISTENER, e, name, null);
        }
    }

    public void requestAddNamingListener(Integer listenerID, String name, String filterExpr, Object[] filterArgs, SearchControls cons, String token) throws NamingException {
        try {
            this.serviceHandler.handleAddNamingListener(listenerID, name, null, null, filterExpr, filterArgs, cons, token);
        } catch (NamingException e) {
            throw dirService.wrapClientException(JNSCode.ADD_NAMING_LISTENER, e, name, null);
        }
    }

    public void requestRemoveNamingListener(Integer listenerID, NamingListener namingListener, String token) throws NamingException {
        try {
            this.serviceHandler.handleRemoveNamingListener(listenerID, token);
        } catch (NamingException e) {
            // The wrapped exception names the listener through its toString, as this call has no
            // JNDI name.
            throw dirService.wrapClientException(JNSCode.REMOVE_NAMING_LISTENER, e, namingListener.toString(), null);
        }
    }

    public Attributes requestGetAttributes(String name, String[] attrIds, String token) throws NamingException {
        try {
            return this.serviceHandler.handleGetAttributes(name, attrIds, token);
        } catch (NamingException e) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._116_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._116_LEVEL, JeusMessage_JNDIRemoteClient._116);
            }
            throw dirService.wrapClientException(JNSCode.GET_ATTRIBUTES, e, name, null);
        }
    }

    public DirContext requestGetSchema(String name, String token) throws NamingException {
        try {
            this.serviceHandler.handleGetSchema(name, token);
            return null;
        } catch (NamingException e) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._128_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._128_LEVEL, JeusMessage_JNDIRemoteClient._128, name);
            }
            throw dirService.wrapClientException(JNSCode.GET_SCHEMA, e, name, null);
        }
    }

    public DirContext requestGetSchemaClassDefinition(String name, String token) throws NamingException {
        return null;
    }

    public void requestModifyAttributes(String name, ModificationItem[] modificationItems, String token) throws NamingException {
        try {
            this.serviceHandler.handleModifyAttributes(name, null, modificationItems, token);
        } catch (NamingException e) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._118_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._118_LEVEL, JeusMessage_JNDIRemoteClient._118);
            }
            throw dirService.wrapClientException(JNSCode.MODIFY_ATTRIBUTES, e, name, null);
        }
    }

    public void requestAuthenticate(Subject plainSubject, Subject hashingSubject) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNDIRemoteClient._150_LEVEL)) {
            logger.log(JeusMessage_JNDIRemoteClient._150_LEVEL, JeusMessage_JNDIRemoteClient._150);
        }
        // A null subject returns without authenticating or raising an error.
        if (plainSubject == null) {
            return;
        }
        boolean isAuthenticatedToken;

        // The check runs once without locking for the common case of an already authenticated
        // subject. It runs again under the lock, so two threads holding the same new subject call
        // the handler only once.
        isAuthenticatedToken = isAuthenticatedToken(plainSubject);
        if (isAuthenticatedToken) {
            return;
        }
        
        synchronized (this) {
            isAuthenticatedToken = isAuthenticatedToken(plainSubject);
            if (isAuthenticatedToken) {
                return;
            }
            
            try {
                if (logger.isLoggable(JeusMessage_JNDIRemoteClient._151_LEVEL)) {
                    logger.log(JeusMessage_JNDIRemoteClient._151_LEVEL, JeusMessage_JNDIRemoteClient._151);
                }
            	this.serviceHandler.handleAuthenticate(plainSubject);
                // The subject is recorded only after the handler accepts it, so a rejected subject
                // goes to the handler again on the next call.
                addSubject(plainSubject);
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_JNDIRemoteClient._140_LEVEL)) {
                    logger.log(JeusMessage_JNDIRemoteClient._140_LEVEL, JeusMessage_JNDIRemoteClient._140, e);
                }
                // The principal's name labels the wrapped AUTHENTICATE exception.
                throw dirService.wrapClientException(JNSCode.AUTHENTICATE, e, plainSubject.getPrincipal().getName(), null);
            }
        }
    }

    public void requestClientAuthorize(String name, Subject subject, String[] strings) throws NamingException {
        try {
            // The name argument is used only to label a wrapped AUTHORIZE exception.
            this.serviceHandler.handleAuthorize(subject, strings);
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._147_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._147_LEVEL, JeusMessage_JNDIRemoteClient._147, e);
            }
            throw dirService.wrapClientException(JNSCode.AUTHORIZE, e, name, null);
        }
    }

    public Map<String, String> registerClusterListener() throws NamingException {
        // Membership comes straight from the server-side cluster manager in this process instead
        // of from a registration request.
        return JNDIServerClusterManager.getInstance().getClusterMembers();
    }

    public List<Binding> requestLiveRef(String ejbId) throws NamingException {
        // The EJB id goes to the server-side cluster manager's handleMessage, whose bindings are
        // returned as they are.
        return JNDIServerClusterManager.getInstance().handleMessage(ejbId);
    }
    
    public void setServerJndiProtocolVersion(int jndiProtocolVersion) {
    }

    public void close() {
        super.close();
    }
}
