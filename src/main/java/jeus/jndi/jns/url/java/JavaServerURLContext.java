/*
 * Resolves java: URLs inside the server by turning each name into an entry on the naming server.
 * Every operation first calls getRootURLContext, which resets and then sets the inherited global,
 * app, module and comp flags from the name's first segment, strips that segment off into a
 * remaining name and builds a server context through makeContext; the rest of the method branches
 * on those flags. Names under java:comp, java:module and java:app are rewritten to global names
 * built from the current application, module and component, while java:global names pass straight
 * through. Writes reach the server only for java:global. The flags are instance fields, so they
 * reflect the latest getRootURLContext call on this object.
 */
package jeus.jndi.jns.url.java;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.ejb.EJBContext;
import javax.ejb.TimerService;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.ServiceUnavailableException;
import javax.naming.StringRefAddr;
import javax.naming.spi.NamingManager;
import javax.naming.spi.ResolveResult;

import jeus.deploy.deployer.ModuleDeployer;
import jeus.ejb.EJBServerUtils;
import jeus.jndi.JNSContextFactory;
import jeus.jndi.RetryContext;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.jndi.objectfactory.CosNamingResourceFactory;
import jeus.jndi.service.DefaultObjectProviderService;
import jeus.transaction.TxHelper;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JndiENC;
import jeus.util.server.JeusEnvironment;
import jeus.webservices.spi.EWSProvider;

import org.jboss.weld.bootstrap.WeldBootstrap;
import org.jboss.weld.bootstrap.spi.BeanDeploymentArchive;

/**
 * A context for a java: URL.
 * It provides additional operations for the JEUS server container.
 */

public class JavaServerURLContext extends JavaURLContext implements Referenceable {

	/**
	 * the url of context is java:
	 * @param environment : environment
	 */
	public JavaServerURLContext(Hashtable environment) {
		super(environment);
	}

	/**
	 * the url of context is java.
	 * @param nameInNamespace : name in namespace
	 * @param environment : environment
	 */
	public JavaServerURLContext(String nameInNamespace, Hashtable environment) {
		super(nameInNamespace, environment);
	}
	
	@Override
	protected Object getBeanManager() throws NameNotFoundException {
		// The deploying module is read from the per-thread execution context. If it is absent, or
		// it lacks either a Weld bootstrap or a bean deployment archive, the method falls through
		// to the final throw.
		ExecutionContext executionContext = ExecutionContext.getExecutionContext();
		ModuleDeployer moduleDeployer = (ModuleDeployer) executionContext
				.get("jeus.container.execution-module");

		if (moduleDeployer != null) {
			BeanDeploymentArchive bda = null;
			WeldBootstrap weldBootstrap = null;
			try {
				weldBootstrap = moduleDeployer.getWeldBootstrap();
				bda = moduleDeployer.getBeanDeploymentArchive();
				if (bda != null && weldBootstrap != null) {
					return weldBootstrap.getManager(bda);
				}
			} catch (Throwable th) {
				throw new NameNotFoundException("java:comp/BeanManager is not available.");
			}
		}

		throw new NameNotFoundException("java:comp/BeanManager is not available.");
	}
	
	@Override
	protected Object getUserTransaction() {

		// Inside an EJB invocation the bean's own UserTransaction is returned; outside one, the
		// server-wide one from TxHelper is returned.
		if(EJBServerUtils.getCurrentEJBContext() != null) {
			return EJBServerUtils.getEJBUserTransaction();
		}

		return TxHelper.getUserTransaction();
	}
	
	/**
	 * The server's transaction manager, under the name the JPA provider's platform looks it up by.
	 */
	@Override
	protected Object getTransactionManager() {
		return TxHelper.getTransactionManager();
	}

	@Override
	protected Object getTimerService() throws NameNotFoundException {
		// Comes from the EJB invoked on this thread, so it is null outside an EJB call and the
		// lookup fails.
		TimerService  timerService = EJBServerUtils.getCurrentTimerService();
		if (timerService != null)
			return timerService;
		else
			throw new NameNotFoundException("java:comp/TimerService is not available.");
	}

	@Override
	protected Object getWSITTransactionManager() throws NameNotFoundException {
		// Without a web services provider there is no WSIT transaction manager to hand out.
		EWSProvider  wsProvider = EWSProvider.getProvider();
		if (wsProvider != null)
			return wsProvider.getWSITTransactionManager();
		else
			throw new NameNotFoundException("java:wsit/TransactionManager is not available.");
	}

	
	@Override
	protected Object getEJBContext() throws NameNotFoundException {
	    // Only present while an EJB is being invoked on the current thread.
	    EJBContext ejbContext = EJBServerUtils.getCurrentEJBContext();
			
		if (ejbContext != null)
			return ejbContext;
		else
			throw new NameNotFoundException("java:comp/EJBContext is not available.");
	}

    @Override
    protected Object getDefaultDataSource() throws NameNotFoundException {
        // This context never supplies a default data source, so every lookup of it fails.
        throw new NameNotFoundException("java:comp/DefaultDataSource is not available.");
    }

    @Override
    protected Object getDefaultManagedExecutorService() throws NameNotFoundException {
		// The default concurrency objects in this method and the next three are fetched from the
		// provider service under their own java:comp names.
		return DefaultObjectProviderService.getInstance().getDefaultObject("java:comp/DefaultManagedExecutorService");
    }

    @Override
    protected Object getDefaultManagedThreadFactory() throws NameNotFoundException {
		return DefaultObjectProviderService.getInstance().getDefaultObject("java:comp/DefaultManagedThreadFactory");
    }

    @Override
    protected Object getDefaultContextService() throws NameNotFoundException {
		return DefaultObjectProviderService.getInstance().getDefaultObject("java:comp/DefaultContextService");
    }

    @Override
    protected Object getDefaultManagedScheduledExecutorService() throws NameNotFoundException {
		return DefaultObjectProviderService.getInstance().getDefaultObject("java:comp/DefaultManagedScheduledExecutorService");
    }

    /**
	 * Returns a prefix of a global component environment name.
	 *
	 * @param remainingName
	 *            the remaining name
	 * @param appName
	 *            the name of an application
	 * @param moduleName
	 *            the name of a module
	 * @param applicationIndex
	 *            the field for the application indexing
	 * @return a prefix of a global component environment name
	 */
	private String getGlobalCompName(Name remainingName, String appName, String moduleName, String applicationIndex) {

		// Builds the fallback name used when the environment-style global name is not bound.
		// Example in an EAR: appName "shop", no index, moduleName "web", a comp lookup with
		// remaining name "env/jdbc/ds" gives "java:global/shop/web/!RESOURCE/env/jdbc/ds". A
		// module lookup drops the slash before "!RESOURCE", giving
		// "java:global/shop/web!RESOURCE/env/jdbc/ds", and an app lookup leaves out the module
		// segment.
		StringBuilder globalENVName = new StringBuilder(64);
		if (isEAR()) {
			globalENVName.append("java:global");
			globalENVName.append("/").append(appName);
			if (applicationIndex != null)
				globalENVName.append("/").append(applicationIndex);
			
			// For app-scoped names the resource marker follows the application name directly, with
			// no module segment.
			if (!app) {
				if (module || isCompNSReferModuleNS()) {
					globalENVName.append("/").append(moduleName);
				} else {
					globalENVName.append("/").append(moduleName).append('/');
				}
			}
			
			globalENVName.append("!RESOURCE").append("/").append(remainingName.toString());
		} else {
			// Outside an EAR the module name is the top segment, and the scope is encoded in the
			// marker itself: "!RESOURCE_APP", "!RESOURCE_MODULE", or "/!RESOURCE" for components.
			globalENVName.append("java:global");
			globalENVName.append("/").append(moduleName);
			if (applicationIndex != null)
				globalENVName.append("/").append(applicationIndex);
			if (app) {
				globalENVName.append("!RESOURCE_APP").append("/").append(remainingName.toString());
			} else if (module || isCompNSReferModuleNS()) {
				globalENVName.append("!RESOURCE_MODULE").append("/").append(remainingName.toString());
			} else {
				globalENVName.append("/").append("!RESOURCE").append("/")
						.append(remainingName.toString());
			}

		}

		return globalENVName.toString();
	}
	
	@Override
	protected ResolveResult getRootURLContext(String url, Hashtable environment) throws NamingException {
		// The flags are cleared first so that a previous call's namespace cannot leak into this
		// one.
		global = false;
		app = false;
		module = false;
		comp = false;
		// Makes the name absolute against this context's prefix before it is parsed, so a relative
		// name resolves under the prefix.
		url = composeName(url, nameInNamespace);
		if ((url == null) || !url.startsWith("java:")) {
			throw new IllegalArgumentException(url + " is not a Java URL.");
		}
		// Reserved names are resolved entirely by the parent class.
		for (int i = 0; i < RESERVED_LIST.length; i++)
			if (url.equals(RESERVED_LIST[i]))
				return super.getRootURLContext(url, environment);
		
		String namespace = "";
		String objName = "";
		// The first "/" separated token is the namespace. Example: "java:global/a/b" gives
		// namespace "java:global" and objName "a/b". A bare "java:app" leaves objName empty.
		StringTokenizer tokenizer = new StringTokenizer(url, "/");
		if (tokenizer.hasMoreElements()) {
			namespace = tokenizer.nextToken();
		}

		if (namespace.equals("java:global")) {
			global = true;
			if (url.length() > ("java:global".length())) {
				objName = url.substring("java:global".length() + 1);
			}
		} else if (namespace.equals("java:app")) {
			app = true;
			if (url.length() > ("java:app".length())) {
				objName = url.substring("java:app".length() + 1);
			}
		} else if (namespace.equals("java:module")) {
			module = true;
			if (url.length() > ("java:module".length())) {
				objName = url.substring("java:module".length() + 1);
			}
		} else if (namespace.equals("java:comp")) {
			comp = true;
			// For "java:comp/env/jdbc/ds" the remaining name keeps the "env" segment
			// ("env/jdbc/ds"), which the env-name builders receive.
			if (url.startsWith("java:comp" + "/env")) {
				objName = url.substring("java:comp".length() + 1);
			} else {
				if (url.length() > ("java:comp".length())) {
					objName = url.substring("java:comp".length() + 1);
				}
			}
		} else {
			// Any other java: name keeps everything after "java:" as its remaining name; plain
			// "java:" yields null, which becomes an empty name below.
			if (url.length() > ("java:".length())) {
				objName = url.substring("java:".length());
			} else {
				objName = null;
			}

		}

		
		Name remainingName;
		if (objName != null) {
			remainingName = new CompositeName(objName);
		} else {
			remainingName = new CompositeName();
		}

		// mark the environment as belonging to an embedded container
		if(JeusEnvironment.isEmbeddedContainer()) {
			// Writes the flag into the caller's table, which for the public methods is this
			// context's own environment, so later calls see it as well.
			environment.put("jeus.jndi.jns.isstandalonecontianer", "true");
		}
		Context ctx = makeContext(environment);

		return new ResolveResult(ctx, remainingName);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Context makeContext(Hashtable environment) throws NamingException {
		try {
			String providerURL = (String) environment.get(Context.PROVIDER_URL);
			Context ctx;
			if (providerURL != null && (providerURL.contains(",") || providerURL.startsWith("jeus://"))) {
				ctx = JNSContextFactory.makeClusterContext(providerURL, environment);
			} else {
				if (providerURL == null || providerURL.isEmpty()) {
					providerURL = "localhost";
				}
				ctx = new RetryContext(new String[] { providerURL }, environment);
			}
			
			// Global names are resolved relative to "java:global" on the server, so the remaining
			// name needs no prefix.
			if(global) {
				((RetryContext) ctx).setNameInNamespace("java:global");
			}
			
			return ctx;
		} catch (Exception e) {
			// Any failure while building the context is reported as the naming server being
			// unavailable, with the original failure kept as the cause.
			ServiceUnavailableException ex = new ServiceUnavailableException("Naming Server is not avail.");
			ex.initCause(e);
			throw ex;
		}
	}
	
	@Override
	public Object lookup(String name) throws NamingException {
		ResolveResult res = getRootURLContext(name, myEnv);
		Context ctx = (Context) res.getResolvedObj();
		// Names that address the internal resource entries directly are refused. The check runs
		// after parsing, so a malformed URL still fails first with IllegalArgumentException.
		if(name.indexOf("!RESOURCE")>0) {
			throw new OperationNotSupportedException("Cannot access the resource namespace.");
		}
		name = composeName(name, nameInNamespace);
		Name remainingName = res.getRemainingName();
		// A namespace root or its "env" child returns a read-only context. For app, module and
		// comp that context is a new JavaServerURLContext prefixed with the full name, so later
		// relative lookups are composed under it.
		if(remainingName.isEmpty()||remainingName.toString().equals("env")) {
			if(app || module || comp) {
				ctx = new JavaServerURLContext(name, myEnv);
			}
			
			// java:comp/env, java:module/env, java:app/env
			return new ReadOnlyContext(ctx);
			
		} else {
			// resource resolution
			String appName = getApplicationName();
			String moduleName = getModuleName();
			String compName = getComponentName();
			boolean isEAR = isEAR();
			try {
				Object obj = null;
				// Environment entries are tried under the environment-style global name first. If
				// that name is unbound, the lookup retries under the name from getGlobalCompName.
				if (name.startsWith("java:comp/env") || name.startsWith("java:module/env") || name.startsWith("java:app/env")) {
					String applicationIndex = ExecutionContext.getExecutionContext().getApplicationIndex();
					String globalENVName = getGlobalENVName(remainingName, appName, moduleName, compName, applicationIndex);
					if (logger.isLoggable(JeusMessage_JndiENC._9_LEVEL)) {
						logger.log(JeusMessage_JndiENC._9_LEVEL, JeusMessage_JndiENC._9, new String[] {name, globalENVName});
					}
					try {
						obj = ctx.lookup(globalENVName);
					} catch (NameNotFoundException ne) {
						globalENVName = getGlobalCompName(remainingName, appName, moduleName, applicationIndex);
						obj = ctx.lookup(globalENVName);
					}
				} else {
					// java:global names go to the server unchanged, and their result skips the
					// link and reference handling below.
					if (global) {
						return ctx.lookup(remainingName);
					} else if (app || module || comp) {
						if (name.equals("java:app/AppName")) {
							// In a standalone module the module name doubles as the application
							// name.
							return isEAR ? appName : moduleName;
						} else if (name.equals("java:module/ModuleName")) {
							return moduleName;
						} else {
							String applicationIndex = ExecutionContext.getExecutionContext().getApplicationIndex();
							
							// Other app, module and comp names are tried first as EJB names, then
							// as environment names. Only the second failure reaches the caller.
							try {
								String globalEJBName = getGlobalEJBName(remainingName, appName, moduleName);
								if (logger.isLoggable(JeusMessage_JndiENC._9_LEVEL)) {
									logger.log(JeusMessage_JndiENC._9_LEVEL, JeusMessage_JndiENC._9, new String[] {name, globalEJBName});
								}
								obj = ctx.lookup(globalEJBName);
							} catch (NamingException ne) {
								if (logger.isLoggable(JeusMessage_JndiENC._1_LEVEL)){
									ne.printStackTrace();
								}
								try {
									String globalENVName = getGlobalENVName(remainingName, appName, moduleName, compName, applicationIndex);
									if (logger.isLoggable(JeusMessage_JndiENC._9_LEVEL)) {
										logger.log(JeusMessage_JndiENC._9_LEVEL, JeusMessage_JndiENC._9, new String[] {name, globalENVName});
									}
									obj = ctx.lookup(globalENVName);
								} catch (NamingException e) {
									if (logger.isLoggable(JeusMessage_JndiENC._1_LEVEL)){
										e.printStackTrace();
									}
									throw e;
								}
							}
						}
					} else {
						return super.lookup(name);
					}
				}

				// A link is followed one step. Links starting with "java:" go through a fresh
				// unprefixed context of this class, "corbaname:" links go to the CosNaming
				// context, and any other link is looked up on the naming server.
				if (obj instanceof LinkRef) {
					String linkName = ((LinkRef) obj).getLinkName();
					if (linkName.startsWith("java:")) {
						ctx = new JavaServerURLContext(myEnv);
					}
					
					if (linkName.startsWith("corbaname:")) {
						ctx = CosNamingResourceFactory.getCNCtx();
					}

					obj = ctx.lookup(linkName);
				}

				// References are turned into objects here, with this context and the requested
				// name passed to the object factory.
				if (obj instanceof Reference) {
					Reference ref = (Reference) obj;
					obj = NamingManager.getObjectInstance(ref, new CompositeName(name), this, myEnv);
				}

				return obj;
			} catch (NameNotFoundException e) {
				NameNotFoundException newex = new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._14, name));
				newex.initCause(e);
				throw newex;
			} catch (Exception e) {
				NamingException newex = new NamingException(e.getMessage());
				newex.initCause(e);
				throw newex;
			}
		}
	}

	@Override
	public Object lookup(Name name) throws NamingException {
		return lookup(name.toString());
	}

	@Override
	public Reference getReference() throws NamingException {
		// The reference records the environment encoded as an integer and the name prefix, so the
		// named factory can rebuild an equivalent context.
		Reference ref = new Reference("jeus.jndi.jns.url.java.JavaServerURLContext",
				"jeus.jndi.jns.url.java.javaURLContextFactory", null);
		ref.add(0, new StringRefAddr("bindingEnv", Integer.toString(new Environment(myEnv).toInt())));
		ref.add(1, new StringRefAddr("namePrefix", nameInNamespace));

		return ref;
	}

	@Override
	public void bind(String name, Object obj) throws NamingException {
		ResolveResult res = getRootURLContext(name, myEnv);
		Context ctx = (Context) res.getResolvedObj();
		Name remainingName = res.getRemainingName();
		// A link without a name is rejected. A link starting with "." is made absolute against
		// this context's name, so "./ejb" under "java:global/app" becomes "java:global/app/ejb".
		if (obj instanceof LinkRef) {
			String linkname = ((LinkRef) obj).getLinkName();
			if (linkname == null) {
				throw new NamingException(ErrorMsgManager.getLocalizedString(JeusMessage_JndiENC._11));
			}

			if (linkname.startsWith(".")) {
				linkname = getNameInNamespace() + linkname.substring(1);
				obj = new LinkRef(linkname);
			}
		}

		// Referenceable objects are stored as their Reference rather than as themselves.
		if (obj instanceof Referenceable) {
			obj = ((Referenceable) obj).getReference();
		}

		// Only java:global accepts writes; app, module, comp and other java: names are read-only
		// here.
		if (global) {
			ctx.bind(remainingName, obj);
		} else {
			throw new OperationNotSupportedException();
		}
	}

	@Override
	public void bind(Name name, Object obj) throws NamingException {
		bind(name.toString(), obj);
	}

	@Override
	public void rebind(String name, Object obj) throws NamingException {
		ResolveResult res = getRootURLContext(name, myEnv);
		Context ctx = (Context) res.getResolvedObj();
		Name remainingName = res.getRemainingName();
		// Link handling matches bind: null names are rejected and "." names are made absolute.
		if (obj instanceof LinkRef) {
			String linkname = ((LinkRef) obj).getLinkName();
			if (linkname == null) {
				throw new NamingException(ErrorMsgManager.getLocalizedString(JeusMessage_JndiENC._11));
			}

			if (linkname.startsWith(".")) {
				linkname = getNameInNamespace() + linkname.substring(1);
				obj = new LinkRef(linkname);
			}
		}

		if (obj instanceof Referenceable) {
			obj = ((Referenceable) obj).getReference();
		}

		if (global) {
			ctx.rebind(remainingName, obj);
		} else {
			throw new OperationNotSupportedException();
		}
	}

	@Override
	public void rebind(Name name, Object obj) throws NamingException {
		rebind(name.toString(), obj);
	}

	@Override
	public void unbind(String name) throws NamingException {
		ResolveResult res = getRootURLContext(name, myEnv);
		Context ctx = (Context) res.getResolvedObj();
		Name remainingName = res.getRemainingName();

		// Only java:global names can be unbound.
		if (global) {
			ctx.unbind(remainingName);
		} else {
			throw new OperationNotSupportedException();
		}
	}

	@Override
	public void unbind(Name name) throws NamingException {
		unbind(name.toString());
	}

	@Override
	@SuppressWarnings("unchecked")
	public NamingEnumeration list(String name) throws NamingException {

		ResolveResult res = getRootURLContext(name, myEnv);
		Context ctx = (Context) res.getResolvedObj();
		name = composeName(name, nameInNamespace);
		Name remainingName = res.getRemainingName();

		String appName = getApplicationName();
		String moduleName = getModuleName();
		String compName = getComponentName();
		
		// Environment subtrees are listed straight from the server under the mapped global name,
		// and the entry names are not rewritten.
		if (name.startsWith("java:comp/env") || name.startsWith("java:module/env") || name.startsWith("java:app/env")) {
			String applicationIndex = ExecutionContext.getExecutionContext().getApplicationIndex();
			String globalENVName = getGlobalENVName(remainingName, appName, moduleName, compName, applicationIndex);
			if (logger.isLoggable(JeusMessage_JndiENC._10_LEVEL)) {
				logger.log(JeusMessage_JndiENC._10_LEVEL, JeusMessage_JndiENC._10, new String[] {name, globalENVName});
			}
			return ctx.list(globalENVName);
		} else if (global) {
			NamingEnumeration envList = null;
			envList = ctx.list(remainingName);
			List<JeusNameClassPair> envNameClassPairList = new ArrayList<JeusNameClassPair>();
			// Entry names come back relative, so each is stripped of a leading "/" and prefixed
			// with "java:global/". This assumes every element is a JeusNameClassPair.
			while (envList != null && envList.hasMore()) {
				JeusNameClassPair pair = (JeusNameClassPair) envList.nextElement();
				String ctxName = pair.getName();
				if (ctxName.startsWith("/")) {
					ctxName = ctxName.substring(1);
				}

				pair.setName("java:global" + "/" + ctxName);
				envNameClassPairList.add(pair);
			}

			return new NameEnumerationImpl(envNameClassPairList, false);
		} else if (app || module || comp) {
			NamingEnumeration envList = null;
			// A failed environment listing is tolerated here, because EJB entries may still exist.
			// Failure only leaves envList null.
			try {
				String applicationIndex = ExecutionContext.getExecutionContext().getApplicationIndex();
				String globalENVName = getGlobalENVName(remainingName, appName, moduleName, compName, applicationIndex);
				if (logger.isLoggable(JeusMessage_JndiENC._10_LEVEL)) {
					logger.log(JeusMessage_JndiENC._10_LEVEL, JeusMessage_JndiENC._10, new String[] {name, globalENVName});
				}
				envList = ctx.list(globalENVName);
			} catch (NamingException e) {

			}

			List<JeusNameClassPair> envNameClassPairList = new ArrayList<JeusNameClassPair>();
			while (envList != null && envList.hasMore()) {
				JeusNameClassPair pair = (JeusNameClassPair) envList.nextElement();
				String ctxName = pair.getName();
				if (ctxName.startsWith("/")) {
					ctxName = ctxName.substring(1);
				}

				// Environment entries are renamed under the namespace they were requested in.
				if (app) {
					pair.setName("java:app" + "/" + ctxName);
				} else if (module) {
					pair.setName("java:module" + "/" + ctxName);
				} else {
					pair.setName("java:comp" + "/" + ctxName);
				}

				envNameClassPairList.add(pair);
			}

			NamingEnumeration ejbList = null;
			List<JeusNameClassPair> ejbNameClassPairList = new ArrayList<JeusNameClassPair>();
			// java:comp has no EJB part, so its listing comes only from environment entries.
			if (!comp) {
				try {
					String globalEJBName = getGlobalEJBName(remainingName, appName, moduleName);
					if (logger.isLoggable(JeusMessage_JndiENC._10_LEVEL)) {
						logger.log(JeusMessage_JndiENC._10_LEVEL, JeusMessage_JndiENC._10, new String[] {name, globalEJBName});
					}
					ejbList = ctx.list(globalEJBName);
				} catch (NamingException e) {

				}
				while (ejbList != null && ejbList.hasMore()) {
					JeusNameClassPair pair = (JeusNameClassPair) ejbList.next();
					String ctxName = pair.getName();
					if (ctxName.startsWith("/")) {
						ctxName = ctxName.substring(1);
					}

					// Internal resource entries are hidden. For app the application name, or the
					// module name outside an EAR, becomes a path segment, so "/Cart" under "shop"
					// becomes "java:app/shop/Cart".
					if (!ctxName.contains("!RESOURCE")) {
						if (app) {
							if (appName != null && !appName.equals("")) {
								pair.setName("java:app" + "/" + appName + "/" + ctxName);
							} else {
								pair.setName("java:app" + "/" + moduleName + "/" + ctxName);
							}
						} else {
							pair.setName("java:module" + "/" + ctxName);
						}

						ejbNameClassPairList.add(pair);
					}
				}
			}

			// The name is missing only when both listings failed. For comp that means the
			// environment listing failed, since no EJB listing is attempted.
			if (ejbNameClassPairList.size() == 0 && ejbList == null && envNameClassPairList.size() == 0
					&& envList == null) {
				throw new NameNotFoundException(name + " does not exist.");
			} else {
				// Environment entries come first in the result, followed by the EJB entries.
				if (envNameClassPairList != null) {
					if (ejbNameClassPairList != null) {
						envNameClassPairList.addAll(ejbNameClassPairList);
					}

					return new NameEnumerationImpl(envNameClassPairList, false);
				} else {
					return new NameEnumerationImpl(ejbNameClassPairList, false);
				}
			}
		} else {
			return super.list(name);
		}
	}

	@Override
	public NamingEnumeration list(Name name) throws NamingException {
		// A single-component name is treated as a full URL. Longer names resolve their first
		// component to a context and list the rest of the name from there.
		if (name.size() == 1) {
			return list(name.get(0));
		}

		Context ctx = getContinuationContext(name);

		return ctx.list(name.getSuffix(1));
	}

	@Override
	public NamingEnumeration listBindings(String name) throws NamingException {
		ResolveResult res = getRootURLContext(name, myEnv);
		Context ctx = (Context) res.getResolvedObj();
		name = composeName(name, nameInNamespace);
		Name remainingName = res.getRemainingName();
		String appName = getApplicationName();
		String moduleName = getModuleName();
		String compName = getComponentName();
		// Unlike list, bindings are not renamed. For app, module and comp only the EJB name is
		// queried, with no environment fallback, and failures propagate to the caller.
		if (name.startsWith("java:comp/env") || name.startsWith("java:module/env") || name.startsWith("java:app/env")) {
			String applicationIndex = ExecutionContext.getExecutionContext().getApplicationIndex();
			String globalENVName = getGlobalENVName(remainingName, appName, moduleName, compName, applicationIndex);

			if (logger.isLoggable(JeusMessage_JndiENC._10_LEVEL)) {
				logger.log(JeusMessage_JndiENC._10_LEVEL, JeusMessage_JndiENC._10, new String[] {name, globalENVName});
			}
			return ctx.listBindings(globalENVName);
		} else if (global) {
			return ctx.listBindings(remainingName);
		} else if (app || module || comp) {
			String globalEJBName = getGlobalEJBName(remainingName, appName, moduleName);
			if (logger.isLoggable(JeusMessage_JndiENC._10_LEVEL)) {
				logger.log(JeusMessage_JndiENC._10_LEVEL, JeusMessage_JndiENC._10, new String[] {name, globalEJBName});
			}
			return ctx.listBindings(globalEJBName);
		} else {
			return super.listBindings(name);
		}
	}

	@Override
	public NamingEnumeration listBindings(Name name) throws NamingException {
		// Continuation works as in list(Name).
		if (name.size() == 1) {
			return listBindings(name.get(0));
		}

		Context ctx = getContinuationContext(name);

		return ctx.listBindings(name.getSuffix(1));
	}

	@Override
	public void destroySubcontext(String name) throws NamingException {
		ResolveResult res = getRootURLContext(name, myEnv);
		Context ctx = (Context) res.getResolvedObj();
		Name remainingName = res.getRemainingName();
		// Subcontexts can be removed only under java:global.
		if (global) {
			ctx.destroySubcontext(remainingName);
			return;
		} else {
			throw new OperationNotSupportedException();
		}
	}

	@Override
	public void destroySubcontext(Name name) throws NamingException {
		destroySubcontext(name.toString());
	}
}
