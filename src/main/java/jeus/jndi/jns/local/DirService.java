/*
 * Client-side JNDI directory service that answers naming calls from an in-process local binding
 * repository and a lookup cache, and sends the rest to its JNDIClient. A lookup checks the local
 * repository first, then the binding cache when caching is on, and only then asks a server under a
 * striped lock, storing the answer back in the cache. LinkRef and DynamicLinkRef values are
 * resolved by dereference and getDereferencedObject, which call lookup recursively. Bind, rebind,
 * rename and unbind choose between the local repository and the server from Environment flags,
 * while drop and replicate invalidate cache entries. Listener registration keeps a forward and a
 * reverse table, so dispatchEvent can route server event messages to a NamingListener by its
 * integer ID.
 */
package jeus.jndi.jns.local;

import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.event.EventContext;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingListener;
import javax.naming.event.ObjectChangeListener;
import javax.naming.spi.NamingManager;

import jeus.deploy.deployer.ModuleDeployer;
import jeus.deploy.deployer.description.GracefulRedeploymentInformation;
import jeus.jndi.JNSConstants;
import jeus.jndi.JNSContext;
import jeus.jndi.jns.common.ClusterManager;
import jeus.jndi.jns.common.DLRNameNotFoundException;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.jndi.jns.common.PropertyLinkRef;
import jeus.jndi.jns.common.PropertyReference;
import jeus.security.base.AnonymousSubject;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JNDI;
import jeus.util.message.JeusMessage_JNDIRemoteClient;
import jeus.util.server.JeusEnvironment;

/**
 * DirService represents JNDI service that connect Client-side(JNDIClient)
 * and Server-side(JNDIServer).
 * It has two role. 1) Functions that support Directory context
 * of JNS Implementation. This class extends Service and implements
 * interfaces to analyze input values and Message processing.
 * 2) Client Cache Manager. Caches values of JNAME of server calculation
 * results and local binding processed on localBindingRepository.
 * It also handles Client Cache synchronization processing.
 *
 */
public class DirService extends Service {
	/**
	 * Set again by the constructor; when false, lookup neither reads from nor writes to
	 * bindingCache, so every remote lookup goes to the server.
	 */
	private boolean useCacheForLookupObject = true;
	private static final int DEFAULT_LOOKUP_LOCK_STRIPE_COUNT = 20 ;
	/**
	 * Read once per instance from the system property, with 20 as the fallback. It must be
	 * positive: zero makes the modulo in lookup divide by zero, and a negative value fails the
	 * array allocation in the constructor.
	 */
	private int lookupLockStripeCount = Integer.getInteger("jeus.jndi.lookup.lock.stripe.count", DEFAULT_LOOKUP_LOCK_STRIPE_COUNT);

	/**
	 * This is whether jndi security is needed
	 */
	private AtomicBoolean	needAuthorization;

	/**
	 * Lookups that miss all caches take the lock chosen by the name's hash, so server requests for
	 * names in the same stripe run one at a time while other stripes proceed in parallel.
	 */
	private ReentrantLock[] stripeLocks ;

	/** Constructor
	 *
	 * @param jndiClient JNDIClient which communicates with the server.
	 * @param enableCache whether looked-up objects are cached.
	 */
	public DirService(JNDIClient jndiClient, boolean enableCache) {
		super(jndiClient);
		this.useCacheForLookupObject = enableCache;

		// Every slot is filled here, so lookup can index the array without a null check.
		this.stripeLocks = new ReentrantLock[lookupLockStripeCount];
		for (int i = 0; i < stripeLocks.length; i++) {
			stripeLocks[i] = new ReentrantLock() ;
		}
	}

	/**
	 * Resolves linkname one slash-separated component at a time. It looks up each growing prefix
	 * without dereferencing and rewrites the prefix whenever it is a link. With returnName the
	 * resolved name is returned; otherwise the final name is looked up without following it,
	 * unless a DynamicLinkRef already returned its cluster object early.
	 */
	public Object dereference(String linkname, boolean followLast, boolean dereferenceDynamicLinkRef, boolean returnName) throws Exception {
		
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._80_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._80_LEVEL, "DirService", "dereference",
					JeusMessage_JNDIRemoteClient._80, new Object[]{linkname, String.valueOf(followLast), String.valueOf(dereferenceDynamicLinkRef)});
		}
		// StringTokenizer skips empty tokens, so "/a//b" is rebuilt as "a/b". An empty linkname
		// leaves derefName empty and resolves the root name.
		String derefName = "";
		StringTokenizer atomicNames = new StringTokenizer(linkname, "/");

		while (atomicNames.hasMoreTokens()) {
			derefName += atomicNames.nextToken();

			// Dereference is false, so a link at this prefix comes back as the link object and the
			// branches below can inspect it instead of following it.
			Object obj = lookup(derefName, false);

			if (obj instanceof LinkRef && (atomicNames.hasMoreTokens() || followLast)) {
				// A link in the middle, or at the end when followLast is set, is replaced by its
				// fully resolved target name, and the remaining components are appended to it. For
				// "a/b/c" with "a/b" linking to "x/y", the prefix becomes "x/y" and the result is
				// "x/y/c".
				derefName = (String) dereference(((LinkRef) obj).getLinkName(), true, dereferenceDynamicLinkRef, true);
			} else if (obj instanceof DynamicLinkRef && dereferenceDynamicLinkRef) {
				// When only a name is wanted, the dynamic link's target name replaces the prefix
				// and the loop continues appending the remaining components.
				derefName = ((DynamicLinkRef) obj).getLinkName();

				if (!returnName) {
					// The target is looked up with dereference on, a Reference is turned into an
					// object with the current context environment, and the pair is recorded on the
					// DynamicLinkRef before returning. Any remaining components are ignored.
					Object clusterObj = lookup(derefName, true);
					if (clusterObj instanceof Reference) {
						Reference ref = (Reference) clusterObj;
						clusterObj = NamingManager.getObjectInstance(ref, null, null, (Hashtable)JNSContext.currentContextEnvironment.get());
					}
					((DynamicLinkRef) obj).setClusterInfo(derefName, clusterObj);
					if (logger.isLoggable(JeusMessage_JNDIRemoteClient._82_LEVEL)) {
						logger.logp(JeusMessage_JNDIRemoteClient._82_LEVEL, "DirService", "dereferenceDynamicLinkRef", JeusMessage_JNDIRemoteClient._82, derefName);
					}
					return clusterObj;
				}
			} else if (obj instanceof DynamicLinkRef && !dereferenceDynamicLinkRef) {
				// A DynamicLinkRef that is not being dereferenced ends the walk with its encoded
				// link name, unless followLast asks to keep going.
				if (!followLast) {
					return DynamicLinkRef.makeLinkName(derefName);
				}
			}

			// The separator is added only between components, so no trailing slash is ever
			// produced.
			if (atomicNames.hasMoreTokens()) {
				derefName += "/";
			}
		}
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._81_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._81_LEVEL, "DirService", "dereference", JeusMessage_JNDIRemoteClient._81, derefName);
		}
		if (returnName) {
			return derefName;
		}
		// Not dereferenced here, so a LinkRef at the final name is returned as the link itself.
		return lookup(derefName, false);
	}

	/**
	 * Unlike dereference, this records the looked-up object as it is, without converting a
	 * Reference, and returns the name that was selected rather than the object.
	 */
	public String dereferenceDynamicLinkRef(DynamicLinkRef obj) throws Exception {
		String selectedLinkName = obj.getLinkName();
		Object clusterObj = lookup(selectedLinkName, true);

		obj.setClusterInfo(selectedLinkName, clusterObj);
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._82_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._82_LEVEL, "DirService", "dereferenceDynamicLinkRef", JeusMessage_JNDIRemoteClient._82, selectedLinkName);
		}
		return selectedLinkName;
	}

	public void bind(String name, Object obj, Environment env, String token) throws Exception {
		bind(name, obj, env, null, token);
	}

	/**
	 * Reads the module deployer stored under "jeus.container.execution-module" in the current
	 * execution context. Any missing piece along the chain yields false.
	 */
	private boolean isGracefulRedeploymentSupported() {
		ExecutionContext executionContext = ExecutionContext.getExecutionContext();
		if (executionContext != null) {
			ModuleDeployer moduleDeployer = (ModuleDeployer) executionContext.get("jeus.container.execution-module");
			if (moduleDeployer != null) {
				GracefulRedeploymentInformation gracefulRedeploymentInformation = moduleDeployer.getGracefulRedeploymentInformation();
				if (gracefulRedeploymentInformation != null) {
					return gracefulRedeploymentInformation.isGracefulRedeploymentSupported();
				}
			}
		}
		return false;
	}

	/**
	 * Duplicates are detected only among cached and locally bound names; a name that exists only
	 * on the server is left to the server to reject. The cache is consulted only while the service
	 * is up.
	 */
	public void bind(String name, Object obj, Environment env, Attributes attrs, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._83_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._83_LEVEL, "DirService", "bind", JeusMessage_JNDIRemoteClient._83, new Object[]{obj, name});
		}
		name = getKey(name);

		// During graceful redeployment an existing name may be bound again without
		// NameAlreadyBoundException.
		if (((!isDown() && bindingCache.containsKey(name)) || localBindingRepository.containsKey(name)) && !isGracefulRedeploymentSupported()) {
			throw new NameAlreadyBoundException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDIRemoteClient._68, name));
		}
		// Local bindings never reach the server; they live only in the local repositories of this
		// client.
		if (isLocalBinding(obj, env)) {
			addRepository(name, obj, env);
			if (logger.isLoggable(JeusMessage_JNDIRemoteClient._84_LEVEL)) {
				logger.logp(JeusMessage_JNDIRemoteClient._84_LEVEL, "DirService", "bind", JeusMessage_JNDIRemoteClient._84, new Object[]{obj, name});
			}
		} else {
			jndiClient.requestBind(name, obj, env, attrs, token);
		}
	}

	public void rebind(String name, Object obj, Environment env, String token) throws Exception {
		rebind(name, obj, env, null, token);
	}

	/**
	 * Unlike bind there is no existence check, so a local rebind simply overwrites the repository
	 * entry.
	 */
	public void rebind(String name, Object obj, Environment env, Attributes attrs, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._87_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._87_LEVEL, "DirService", "rebind", JeusMessage_JNDIRemoteClient._87, new Object[]{obj, name});
		}
		name = getKey(name);
		if (isLocalBinding(obj, env)) {
			addRepository(name, obj, env);
		} else {
			jndiClient.requestRebind(name, obj, env, attrs, token);
		}
	}

	/**
	 * Check obj is local or not.
	 * If obj is a JNSContext instance, it is decided using getLocalContextBinding
	 * of parameter env. Otherwise, decided using getLocal method of parameter env.
	 *
	 * @param obj
	 * @param env
	 * @return boolean
	 */
	private boolean isLocalBinding(Object obj, Environment env) {
		boolean isLocalBinding;
		if (JNDIUtil.isJNSContext(obj)) {
			isLocalBinding = env.getLocalContextBinding();
		} else {
			isLocalBinding = env.getLocal();
		}
		return isLocalBinding;
	}

	/**
	 * Only client-side state is touched; no request is sent to the server.
	 */
	public void localDestroySubcontext(String name) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._138_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._138_LEVEL, "DirService", "localDestroySubcontext", JeusMessage_JNDIRemoteClient._138, name);
		}
		// Both the lookup cache and the local repository are cleared, so a later lookup cannot
		// return an entry from the destroyed subcontext.
		bindingCache.removeStartWith(name);
		localBindingRepository.removeStartWith(name);
	}

	/**
	 * The name is resolved first, following the last link only when dereference is set, with
	 * dynamic links left unresolved. A local binding is removed without contacting the server.
	 * Otherwise the cache entry is cleared, the server unbind is requested, and drop updates any
	 * DynamicLinkRef that lists the name.
	 */
	public void unbind(String name, Environment env, boolean dereference, String token) throws Exception {
		Object obj = null;
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._92_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._92_LEVEL, "DirService", "unbind", JeusMessage_JNDIRemoteClient._92, new Object[]{name, String.valueOf(dereference)});
		}
		name = getKey(name);
		name = (String) dereference(name, dereference, false, true);

		// A non-null result means the name was local, so the server never sees this unbind.
		obj = removeRepository(name);
		if (obj != null) {
			// local binding removed
			return;
		}

		// a local unbind in an embedded container has nothing left to remove
		if (env.getLocal() && JeusEnvironment.isEmbeddedContainer()) {
			throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, name));
		}
		// The cache is cleared before the request, so even if the server call throws, the next
		// lookup goes back to the server.
		removeCache(name);
		jndiClient.requestUnbind(name, env, token);
		drop(name);
	}

	/**
	 * Old and new names are not resolved through links. On the local path the binding and its
	 * Environment are moved between keys without contacting the server. The remote path sends the
	 * request and leaves cache invalidation to other code paths.
	 */
	public void rename(String oldName, String newName, Environment env, String token) throws Exception {
		Environment localEnv;

		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._97_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._97_LEVEL, "DirService", "rename", JeusMessage_JNDIRemoteClient._97, new Object[]{oldName, newName});
		}
		oldName = getKey(oldName);
		newName = getKey(newName);

		// The target name is checked against the cache (while up) and the local repository before
		// either path runs.
		if ((!isDown() && bindingCache.containsKey(newName)) || localBindingRepository.containsKey(newName)) {
			throw new NameAlreadyBoundException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDIRemoteClient._68, newName));
		} else if (env.getLocal()) {
			localEnv = localEnvRepository.get(oldName);
			// Only a name bound with a local Environment can be renamed locally; a known but
			// non-local entry raises OperationNotSupportedException, and an unknown one raises
			// NameNotFoundException.
			if (localEnv != null && localEnv.getLocal()) {
				if (logger.isLoggable(JeusMessage_JNDIRemoteClient._98_LEVEL)) {
					logger.logp(JeusMessage_JNDIRemoteClient._98_LEVEL, "DirService", "rename", JeusMessage_JNDIRemoteClient._98, new Object[]{oldName, newName});
				}

				// The entry is copied under the new key before the old key is removed. The second
				// localEnvRepository.get returns the same Environment as localEnv.
				addRepository(newName, localBindingRepository.get(oldName), localEnvRepository.get(oldName));
				removeRepository(oldName);
			} else if (localEnv == null) {
				throw new NameNotFoundException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDIRemoteClient._70, oldName));
			} else {
				if (logger.isLoggable(JeusMessage_JNDIRemoteClient._99_LEVEL)) {
					logger.logp(JeusMessage_JNDIRemoteClient._99_LEVEL, "DirService", "rename", JeusMessage_JNDIRemoteClient._99, new Object[]{oldName, newName});
				}
				throw new OperationNotSupportedException(ErrorMsgManager.getLocalizedString(JeusMessage_JNDIRemoteClient._72, oldName));
			}
		} else {
			jndiClient.requestRename(oldName, newName, env, token);
		}
	}

	public NameEnumerationImpl list(String name, boolean dereferenceDynamicLinkRef, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._102_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._102_LEVEL, "DirService", "list", JeusMessage_JNDIRemoteClient._102, name);
		}
		name = getKey(name);
		// followLast is true, so a listed name that is itself a link lists the link's target
		// context.
		name =(String) dereference(name, true, dereferenceDynamicLinkRef, true);
		// The client receives read-only views of the live caches; any attempt to modify them
		// throws UnsupportedOperationException.
		Map<String, Environment> unmodifiedEnvCache = Collections.unmodifiableMap(envCache.getDataMap());
		Map<String, Object> unmodifiedBindingCache = Collections.unmodifiableMap(bindingCache.getDataMap());
		return jndiClient.requestList(name, unmodifiedEnvCache, unmodifiedBindingCache, token);
	}

	/**
	 * Lists only locally bound names that are direct children of the resolved name. A non-context
	 * local binding at the name itself yields a single pair instead.
	 */
	public NameEnumerationImpl localList(String name, boolean dereferenceDynamicLinkRef) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._105_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._105_LEVEL, "DirService", "localList", JeusMessage_JNDIRemoteClient._105, name);
		}
		name = getKey(name);
		// followLast is false, so a link at the last component is not followed when listing
		// locally.
		name =(String) dereference(name, false, dereferenceDynamicLinkRef, true);

		List<JeusNameClassPair> jeusNameClassPairList = new ArrayList<JeusNameClassPair>();
		Object localBindingObject = localBindingRepository.get(name);

		// the name itself is a local binding that is not a context
		if (localBindingObject != null && !JNDIUtil.isJNSContext(localBindingObject)) {
			jeusNameClassPairList.add(new JeusNameClassPair(name, localBindingObject.getClass().getName(), localBindingObject, true));
			// The false flag here differs from the true used for the child listing below.
			return new NameEnumerationImpl(jeusNameClassPairList, false);
		}

		// nameLength is used to cut the child's simple name out of its full key.
		int nameLength = name.length();
		// for the root context there is no separator to skip
		if (nameLength == 0) {
			// With -1, substring(nameLength + 1) starts at index 0, because the root has no
			// separator to skip.
			nameLength = -1;
		}

		// Trace for name "a": key "a/b" gives lastName "/b" with its last slash at index 0, so it
		// is kept and localLastName becomes "b". Key "a/b/c" gives "/b/c" with a slash at index 2,
		// so it is skipped as a grandchild.
		for (String localCtxName : localEnvRepository.keySet()) {
			// only names below the listed context
			if (name != null && !name.isEmpty() && (!localCtxName.startsWith(name + "/") || localCtxName.equals(name))) {
				continue;
			}

			String lastName = localCtxName.substring(name.length());

			// skip names in a deeper subcontext
			if (lastName.lastIndexOf("/") > 0) {
				continue;
			}

			String localLastName = localCtxName;
			int lastSlash = localCtxName.lastIndexOf("/");

			// At the root a key such as "/b" gets here with localLastName "/b", and the rebuilt
			// name "//b" does not match, so it is skipped.
			if (lastSlash >= 0) {
				localLastName = localCtxName.substring(nameLength + 1);
				String ctxName = name + "/" + localLastName;
				if (!ctxName.equals(localCtxName)) {
					continue;
				}
			}

			Environment localEnv = localEnvRepository.get(localCtxName);

			// Keys whose Environment is not local are omitted, even though they sit in the local
			// environment repository.
			if (localEnv.getLocal()) {
				localBindingObject = localBindingRepository.get(localCtxName);
				jeusNameClassPairList.add(new JeusNameClassPair(localLastName, localBindingObject.getClass().getName(), localBindingObject, true));
			}
		}
		return new NameEnumerationImpl(jeusNameClassPairList, true);
	}

	/**
	 * Get token from subject and call lookup(String name, String token, boolean dereference).
	 */
	public Object lookup(String name, boolean dereference) throws Exception {
		String token = JNSContext.currentCallSubject().getPrincipal().getName();
		return lookup(name, token, dereference);
	}

	/**
	 * The search order is: local repository, then a connection check, then the cache if enabled,
	 * then the server. A hit is passed through getDereferencedObject; a miss with dereference goes
	 * through dereference so that every path component is resolved.
	 */
	public Object lookup(String name, String token, boolean dereference) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._106_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._106_LEVEL, "DirService", "lookup", JeusMessage_JNDIRemoteClient._106, new Object[]{name, String.valueOf(dereference)});
		}

		name = getKey(name);
		Object obj = localBindingRepository.get(name);
		if (obj == null) {
			// The connection check runs only when the name is not bound locally. A closed client
			// is closed again and the lookup fails with ConnectionClosedException.
			if (!isRunningJNDIClient()) {
				if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
					logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74, new Object[]{"detected that a connection was closed while performing a lookup."});
				}
				jndiClient.close();
				throw new ConnectionClosedException(JeusMessageBundles.getMessage(JeusMessage_JNDI._527, jndiClient));
			}
			if(useCacheForLookupObject) {
				obj = bindingCache.get(name);
			}
		}
		if (obj != null) {
			return getDereferencedObject(dereference, obj, name);
		} else if (dereference) {
			// The final name is looked up again without dereferencing, which reaches the locked
			// server branch below.
			return dereference(name, true, true, false);
		} else {
			// Lock for the lookup name inventory stripe lock
			int lockSlot = Math.abs(name.hashCode()) % lookupLockStripeCount;
			ReentrantLock lock = stripeLocks[lockSlot];

			Object found = null ;
			lock.lock() ;
			String linkName = null ;
			try {
				// get JNSContext by a dynamic link export name naming convention.
				// if there is no java:cluster naming convention in name, then linkName value is "localhost".
				linkName = DynamicLinkRef.getClusterExportUrl(name);
				
				if (!linkName.equals("localhost")) {
					// A separate context environment is built for the other server, carrying the
					// caller's subject so the remote client logs in as the same user.
					Hashtable<String, Object> env = new Hashtable<String, Object>();
					env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
					env.put(Context.PROVIDER_URL, linkName);
					env.put(JNSContext.LOGIN_SUBJECT, JNSContext.currentCallSubject());

					try{
						JNDIClient jndiClient = JNDIClientFactory.getJNDIClient(env, true);
						// authenticates the client as the calling context's user, as DynamicLinkRef does
						new JNSContext(jndiClient, env, "");
						found = jndiClient.requestLookup(name, token, true);
					}catch(NameNotFoundException nnf){
						// The link name is attached so the caller can tell which server lacked the
						// name.
						throw new DLRNameNotFoundException(nnf, linkName);
					}
				} else {
					found = this.jndiClient.requestLookup(name, token, true);
				}
				if(useCacheForLookupObject) {
					// The value that putIfAbsent returns becomes the lookup result, and it is
					// stored while the stripe lock is still held.
					found = bindingCache.putIfAbsent(name, found);
				}
			}finally{
				lock.unlock();
			}
			return found;
		}
	}

	// get dereferenced object when dereference option is true.
	private Object getDereferencedObject(boolean dereference, Object obj, String name) throws Exception {
		// 1) support multi-layer linkRef.
		// 2) support Dynamic linkRef
		if (dereference) {
			if (obj instanceof LinkRef) {
				String url = ((LinkRef) obj).getLinkName();
				if (logger.isLoggable(JeusMessage_JNDIRemoteClient._107_LEVEL)) {
					logger.logp(JeusMessage_JNDIRemoteClient._107_LEVEL, "DirService", "lookup", JeusMessage_JNDIRemoteClient._107, new Object[]{name, url});
				}
				// CORBA URLs are handed to a default InitialContext, which resolves them outside
				// this service.
				if (url.startsWith("corbaname:") || url.startsWith("corbaloc:")) {
					if (logger.isLoggable(JeusMessage_JNDIRemoteClient._139_LEVEL)) {
						logger.logp(JeusMessage_JNDIRemoteClient._139_LEVEL, "DirService", "lookup", JeusMessage_JNDIRemoteClient._139, url);
					}
					InitialContext ctx = new InitialContext();
					return ctx.lookup(url);
				}
				Object lookupObject;
				// Names outside java:app, java:module and java:comp go back through lookup with
				// dereference on, so link chains within this namespace recurse here.
				if (!(url.startsWith("java:app") || url.startsWith("java:module") || url.startsWith("java:comp"))) {
					lookupObject = lookup(url, true);
				}
				else {
					Context ctx = null;
					try {
						// The new context receives only the provider URL and the
						// embedded-container flag from the current context environment; all other
						// properties are left out.
						Hashtable env = new Hashtable();
						
						Hashtable currentCtxEnv = (Hashtable) JNSContext.currentContextEnvironment.get();
						String providerUrl = (String) currentCtxEnv.get(Context.PROVIDER_URL);
						String isEmbeddable = (String) currentCtxEnv.get("jeus.jndi.jns.isstandalonecontianer");
						
						if(providerUrl != null) {
							env.put(Context.PROVIDER_URL, providerUrl);
						}
						if(isEmbeddable != null){
							env.put("jeus.jndi.jns.isstandalonecontianer", isEmbeddable);
						}
							
						ctx = new InitialContext(env);
						lookupObject = ctx.lookup(url);
					}
					finally {
						// The temporary context is closed even if the lookup throws.
						if (ctx != null) {
							ctx.close();
						}
					}
				}

				// The link's properties are copied into the resolved PropertyReference object
				// before it is returned.
				if (obj instanceof PropertyLinkRef && lookupObject instanceof PropertyReference) {
					((PropertyReference) lookupObject).setProperties(((PropertyLinkRef) obj).getProperties());
				}
				
				if (logger.isLoggable(JeusMessage_JNDIRemoteClient._108_LEVEL)) {
					logger.logp(JeusMessage_JNDIRemoteClient._108_LEVEL, "DirService", "lookup", JeusMessage_JNDIRemoteClient._108, lookupObject);
				}
				return lookupObject;
			} else if (obj instanceof DynamicLinkRef) {
				String derefName = ((DynamicLinkRef) obj).getLinkName();
				Object clusterObj = lookup(derefName, true);

				// A Reference is converted into its object with the current context environment
				// before it is recorded on the link, the same way dereference does it.
				if (clusterObj instanceof Reference) {
					Reference ref = (Reference) clusterObj;
					clusterObj = NamingManager.getObjectInstance(ref, null, null, (Hashtable)JNSContext.currentContextEnvironment.get());
				}
				((DynamicLinkRef) obj).setClusterInfo(derefName, clusterObj);
				if (logger.isLoggable(JeusMessage_JNDIRemoteClient._109_LEVEL)) {
					logger.logp(JeusMessage_JNDIRemoteClient._109_LEVEL, "DirService", "lookup", JeusMessage_JNDIRemoteClient._109, clusterObj);
				}
				return clusterObj;
			}
		}
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._110_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._110_LEVEL, "DirService", "lookup", JeusMessage_JNDIRemoteClient._110, obj);
		}
		return obj;
	}

	/**
	 * Attribute reads bypass the local repository and the cache and always go to the server.
	 */
	public Attributes getAttributes(String name, String[] attrIds, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._114_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._114_LEVEL, "DirService", "getAttributes", JeusMessage_JNDIRemoteClient._114, name);
		}
		name = getKey(name);
		return jndiClient.requestGetAttributes(name, attrIds, token);

	}

	public void modifyAttributes(String name, ModificationItem[] mods, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._117_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._117_LEVEL, "DirService", "modifyAttributes", JeusMessage_JNDIRemoteClient._117, name);
		}
		name = getKey(name);
		jndiClient.requestModifyAttributes(name, mods, token);

		// drop runs only after the server request succeeds, so a failed modification leaves the
		// cached entry in place.
		drop(name);
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._119_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._119_LEVEL, "DirService", "modifyAttributes", JeusMessage_JNDIRemoteClient._119);
		}
	}

	/**
	 * Searches are never answered from the local repository or the cache.
	 */
	public java.util.List search(String name, Attributes attrs, String[] attrIds, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._120_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._120_LEVEL, "DirService", "search", JeusMessage_JNDIRemoteClient._120, new Object[]{attrs, name});
		}
		name = getKey(name);
		return jndiClient.requestSearch(name, attrs, attrIds, token);
	}

	public java.util.List search(String name, String filterExpr, Object[] filterArgs, SearchControls cons, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._123_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._123_LEVEL, "DirService", "search", JeusMessage_JNDIRemoteClient._123, new Object[]{name, filterExpr, cons});
		}
		name = getKey(name);
		return jndiClient.requestSearch(name, filterExpr, filterArgs, cons, token);
	}

	public DirContext getSchema(String name, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._126_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._126_LEVEL, "DirService", "getSchema", JeusMessage_JNDIRemoteClient._126, name);
		}
		name = getKey(name);
		return jndiClient.requestGetSchema(name, token);
	}

	public DirContext getSchemaClassDefinition(String name, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._129_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._129_LEVEL, "DirService", "getSchemaClassDefinition", JeusMessage_JNDIRemoteClient._129, name);
		}
		name = getKey(name);

		return jndiClient.requestGetSchemaClassDefinition(name, token);
	}

	/**
	 * Turns a server event message into a NamingEvent and delivers it to the registered listener.
	 * Without an event source Reference, the root of a new InitialDirContext on the current
	 * environment acts as the source. Every exception, including those thrown by listeners, is
	 * printed and not rethrown.
	 */
	public void dispatchEvent(Message msg) {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._51_LEVEL)) {
			logger.log(JeusMessage_JNDIRemoteClient._51_LEVEL, JeusMessage_JNDIRemoteClient._51, msg);
		}
		Integer listenerID = (Integer) msg.get(JNSConstants.LISTENER_ID);
		Reference ctxRef = (Reference) msg.get(JNSConstants.EVENT_SOURCE);
		Integer type = (Integer) msg.get(JNSConstants.LISTENER_TYPE);
		Binding newBd = (Binding) msg.get(JNSConstants.NEW_BD);
		Binding oldBd = (Binding) msg.get(JNSConstants.OLD_BD);
		EventContext eventSource;
		NamingEvent event = null;
		NamingListener listener = null;
		try {
			if (ctxRef == null) {
				InitialDirContext initial = new InitialDirContext((Hashtable) JNSContext.currentContextEnvironment.get());
				eventSource = (EventDirContext) initial.lookup("");
			} else {
				// The source context is built before the listener is looked up, so it is created
				// even when the listener turns out to be gone.
				eventSource = (EventContext) NamingManager.getObjectInstance(ctxRef, null, null, (Hashtable) JNSContext.currentContextEnvironment.get());
			}
			event = new NamingEvent(eventSource, type, newBd, oldBd, null);
			listener = listenerTable.get(listenerID);
			if (listener == null) {
				// the listener is no longer registered
				return;
			}
			if (logger.isLoggable(JeusMessage_JNDIRemoteClient._133_LEVEL)) {
				logger.logp(JeusMessage_JNDIRemoteClient._133_LEVEL, "DirService", "dispatchEvent", JeusMessage_JNDIRemoteClient._133, new Object[]{event, listener});
			}
			// Delivery depends on the listener's interface: namespace listeners get added, removed
			// and renamed events, object-change listeners get changed events, and any other
			// combination is dropped silently.
			switch (event.getType()) {
			case NamingEvent.OBJECT_ADDED:
				if (listener instanceof NamespaceChangeListener) {
					((NamespaceChangeListener) listener).objectAdded(event);
				}
				break;
			case NamingEvent.OBJECT_REMOVED:
				if (listener instanceof NamespaceChangeListener) {
					((NamespaceChangeListener) listener).objectRemoved(event);
				}
				break;
			case NamingEvent.OBJECT_RENAMED:
				if (listener instanceof NamespaceChangeListener) {
					((NamespaceChangeListener) listener).objectRenamed(event);
				}
				break;
			case NamingEvent.OBJECT_CHANGED:
				if (listener instanceof ObjectChangeListener) {
					((ObjectChangeListener) listener).objectChanged(event);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ObjectChangeListener is checked first, so a listener implementing both interfaces is
	 * registered with the object-change type.
	 */
	public void addNamingListener(String name, int scope, NamingListener listener, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._134_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._134_LEVEL, "DirService", "addNamingListener", JeusMessage_JNDIRemoteClient._134, new Object[]{listener, name, String.valueOf(scope)});
		}
		name = getKey(name);

		Integer type;
		if (listener instanceof ObjectChangeListener) {
			type = JNSContext.OBJECT_CHANGE_LISTENER;
		} else if (listener instanceof NamespaceChangeListener) {
			type = JNSContext.NAMESPACE_CHANGE_LISTENER;
		} else {
			type = JNSContext.ETC_LISTENER;
		}
		Integer listenerID = getNextListenerID();
		// The server is asked first; if the request throws, no table entry is created for the new
		// ID.
		jndiClient.requestAddNamingListener(listenerID, name, type.intValue(), scope, token);

		listenerTable.put(listenerID, listener);
		listenerReverseTable.put(listener, listenerID);
	}

	/**
	 * An unknown listener is ignored. Local entries are removed before the server request, so
	 * events that arrive afterwards are dropped by dispatchEvent.
	 */
	public void removeNamingListener(NamingListener listener, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._135_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._135_LEVEL, "DirService", "removeNamingListener", JeusMessage_JNDIRemoteClient._135, listener);
		}
		Integer listenerID = listenerReverseTable.get(listener);
		if (listenerID == null) {
			return;
		}
		listenerTable.remove(listenerID);
		listenerReverseTable.remove(listener);
		jndiClient.requestRemoveNamingListener(listenerID, listener, token);
	}

	/**
	 * No listener type is computed for filtered registrations, and filter arguments are sent as
	 * null.
	 */
	public void addNamingListener(String name, String filterExpr, SearchControls cons, NamingListener listener, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._136_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._136_LEVEL, "DirService", "removeNamingListener", JeusMessage_JNDIRemoteClient._136, new Object[]{listener, name, filterExpr, cons});
		}
		name = getKey(name);
		Integer listenerID = getNextListenerID();
		jndiClient.requestAddNamingListener(listenerID, name, filterExpr, null, cons, token);

		listenerTable.put(listenerID, listener);
		listenerReverseTable.put(listener, listenerID);
	}

	public void addNamingListener(String name, String filterExpr, Object[] filterArgs, SearchControls cons, NamingListener listener, String token) throws Exception {
		if (logger.isLoggable(JeusMessage_JNDIRemoteClient._137_LEVEL)) {
			logger.logp(JeusMessage_JNDIRemoteClient._137_LEVEL, "DirService", "removeNamingListener", JeusMessage_JNDIRemoteClient._137, new Object[]{listener, name, filterExpr, cons});
		}
		name = getKey(name);
		Integer listenerID = getNextListenerID();
		jndiClient.requestAddNamingListener(listenerID, name, filterExpr, filterArgs, cons, token);

		listenerTable.put(listenerID, listener);
		listenerReverseTable.put(listener, listenerID);
	}

	/**
	 * Only local operations
	 */
	public void drop(String name) {
		if (bindingCache == null) {
			return;
		}
		Object obj = bindingCache.get(name);

		if (JNDIUtil.isJNSContext(obj) == false) {
			boolean removeCache = true;
			String exportName = null;

			// cluster export name first, then dynamic link export name
			exportName = DynamicLinkRef.getClusterExportName(name);
			if (exportName != null) {
				ClusterManager.removeFailedLink(name);
				if (bindingCache.containsKey(exportName)) {
					DynamicLinkRef linkRef = (DynamicLinkRef) bindingCache.get(exportName);
					// When the export entry is not cached, removeCache stays true and the export
					// key is removed anyway.
					removeCache = linkRef.remove(name);
				}
			} else {
				exportName = DynamicLinkRef.getDynamicLinkExportName(name);
				if (exportName != null) {
					Object objectFromBindingCache = bindingCache.get(exportName);
					if (objectFromBindingCache != null) {
						DynamicLinkRef linkRef = (DynamicLinkRef) objectFromBindingCache;
						String item = DynamicLinkRef.getDynamicLinkItem(name);
						removeCache = linkRef.remove(item);
					}
				}
			}

			if (removeCache) {
				if (exportName != null) {
					removeCache(exportName);
				} else {
					removeCache(name);
				}
			}
		}
	}

	/**
	 * Invalidates the cached entry for a replicated name.
	 */
	public void replicate(String name, Object updateObject) {
		if (JNDIUtil.isJNSContext(updateObject) == false) {
			if (DynamicLinkRef.getClusterExportName(name) != null) {
				ClusterManager.removeFailedLink(name);
			}
			removeCache(name);
		}
	}

	// returns true if local service is down
	public boolean isDown() {
		return bindingCache == null;
	}

	/**
	 * No token is produced for any subject.
	 */
	public String authenticate(Subject subject) throws NamingException {
		return null;
	}

	/**
	 * Checks permission only against a remote client whose server speaks PROTOCOL_VERSION_1, and
	 * never inside an embedded container. The subject comes from the context environment's login
	 * subject, falling back to the current security subject. For name "a/b", the permission name
	 * sent is "jeus.jndi.a.b".
	 */
	public void authorize(String name, String action) throws NamingException {
		if (jndiClient instanceof JNDIRemoteClient) {
			JNDIRemoteClient jndiRemoteClient = (JNDIRemoteClient) jndiClient;
			if (jndiRemoteClient.getServerJndiProtocolVersion() == JNSConstants.PROTOCOL_VERSION_1) {
				if (logger.isLoggable(JeusMessage_JNDIRemoteClient._149_LEVEL)) {
					logger.log(JeusMessage_JNDIRemoteClient._149_LEVEL, JeusMessage_JNDIRemoteClient._149, action);
				}
				if (!JeusEnvironment.isEmbeddedContainer()) {
					Subject subject = null;

					Hashtable env = (Hashtable) JNSContext.currentContextEnvironment.get();

					if (env != null) {
						if (env.get("jeus.jndi.jns.loginsubject") != null) {
							subject = (Subject) env.get("jeus.jndi.jns.loginsubject");
						}
					}
					if (subject == null) {
						subject = SecurityCommonService.getCurrentSubject();
					}

					jndiClient.requestClientAuthorize(name, subject, new String[]{"jeus.jndi." + name.replace('/', '.'), action});
				}
			}
		}
	}
	
	/**
	 * Checks whether lookups need JNDI authorization.
	 */
	public boolean needAuthorizationForLookup() throws NamingException {
		if (!(JNDIUtil.isUnitTestMode() || JeusEnvironment.isEmbeddedContainer())) {
			if (needAuthorization == null) {
				needAuthorization = new AtomicBoolean(true);
			}
			if (needAuthorization.get()) {
				// With a protocol-1 server, an explicit login subject and no true compat flag,
				// authorization is required and no probe is made, so the flag stays true.
				if (jndiClient instanceof JNDIRemoteClient && ((JNDIRemoteClient)jndiClient).getServerJndiProtocolVersion() == JNSConstants.PROTOCOL_VERSION_1) {
					Hashtable env = (Hashtable) JNSContext.currentContextEnvironment.get();
					if (env.get("jeus.jndi.jns.loginsubject") != null) {
						if (env.get("jeus.jndi.compat") == null ||!Boolean.parseBoolean((String) env.get("jeus.jndi.compat"))) {
							return true;
						}
					}
				}
				try {
					AnonymousSubject anonymousSubject = (AnonymousSubject) SecurityCommonService.getAnonymousSubject();
					jndiClient.requestClientAuthorize("*", anonymousSubject, new String[]{"jeus.jndi.*", "lookup"});
					needAuthorization.set(false);
					if (logger.isLoggable(JeusMessage_JNDIRemoteClient._148_LEVEL)) {
						logger.log(JeusMessage_JNDIRemoteClient._148_LEVEL, JeusMessage_JNDIRemoteClient._148);
					}
				} catch (NamingException e) {
					Throwable t = e.getRootCause();
					// The cause chain is walked from the root cause.
					for (; t != null; t = t.getCause()) {
						// An interrupted probe keeps the flag set and rethrows, so a later
						// lookup probes again.
						if (t instanceof InterruptedException || t instanceof InterruptedIOException) {
							needAuthorization.set(true);
							throw e;
						}
					}
				}
			}
			return needAuthorization.get();
		}
		return false;
	}

	/**
	 * Creates the flag if it is absent and clears it, so needAuthorizationForLookup returns false
	 * without probing.
	 */
	public void setNeedAuthorization() {
		if (needAuthorization == null) {
			needAuthorization = new AtomicBoolean();
		}
		needAuthorization.set(false);
	}

	/**
	 * The server's exception is read from the FIRST slot of the response. A NamingException is
	 * re-created as its own class with the built message, keeping the original as root cause. If
	 * that class has no usable String constructor, the original is returned unchanged. Any other
	 * value, including null, becomes a plain NamingException.
	 */
	public NamingException wrapClientException(Message res, String operation, String param1, String param2) {
		Exception e = (Exception) res.get(JNSConstants.FIRST);
		
		StringBuilder messageBuilder = new StringBuilder(50);
		// A rename reports both names, for example "rename failed: old=a, new=b"; other operations
		// give "lookup failed: a/b".
		if(res.getCode() == JNSCode.RENAME){
			messageBuilder
			.append(operation).append(" failed: old=").append(param1).append(", new=").append(param2);		
		}else{
			messageBuilder
			.append(operation).append(" failed: ").append(param1);			
		}

		NamingException ex;
		if (e instanceof NamingException) {
			try {
				Constructor<? extends Exception> declaredConstructor = 
					e.getClass().getDeclaredConstructor(String.class);
				ex = (NamingException) declaredConstructor.newInstance(messageBuilder.toString());
			} catch (Exception e1) {
				return (NamingException) e;
			}
		} else {
			ex = new NamingException(messageBuilder.toString());
		}
		ex.setRootCause(e);
		return ex;
	}
	
	/**
	 * Same wrapping as the response-based variant, but the operation text comes from
	 * JNSCode.getString(opcode) and the exception is passed in directly.
	 */
	public NamingException wrapClientException(int opcode, Exception e, String param1, String param2) {
		StringBuilder messageBuilder = new StringBuilder(50);
		if(opcode == JNSCode.RENAME){
			messageBuilder
			.append(JNSCode.getString(opcode)).append(" failed: old=").append(param1).append(", new=").append(param2);		
		}else{
			messageBuilder
			.append(JNSCode.getString(opcode)).append(" failed: ").append(param1);			
		}

		NamingException ex;
		if (e instanceof NamingException) {
			try {
				Constructor<? extends Exception> declaredConstructor = 
					e.getClass().getDeclaredConstructor(String.class);
				ex = (NamingException) declaredConstructor.newInstance(messageBuilder.toString());
			} catch (Exception e1) {
				return (NamingException) e;
			}
		} else {
			ex = new NamingException(messageBuilder.toString());
		}
		ex.setRootCause(e);
		return ex;
	}

	public boolean isUseCacheForLookupObject() {
		return useCacheForLookupObject;
	}
}
