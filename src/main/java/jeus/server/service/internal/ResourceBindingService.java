package jeus.server.service.internal;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.jndi.JNSConstants;
import jeus.server.JeusServerException;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.logging.JeusLogger;

/**
 * A boot service that binds the resources of one kind of the domain's resources section into
 * this server's naming under their export names, and unbinds them when it stops.
 */
abstract class ResourceBindingService implements JeusLifeCycleService {
	static final JeusLogger logger = JeusLogger.getLogger("jeus.jndi");

	private boolean startOnBoot = true;

	/**
	 * Names this service bound, so stop unbinds only these.
	 */
	private final List<String> boundNames = new ArrayList<String>();

	/**
	 * The objects to bind, by export name.
	 */
	abstract Map<String, Object> resources() throws Exception;

	public String getServiceName() {
		// The simple class name, for example "JavaMailResourceService", shows in log and error
		// messages.
		return getClass().getSimpleName();
	}

	public synchronized void startService() throws JeusServerException {
		String exportName = null;
		try {
			Context context = context();
			// resources() is built in full before the first bind, so a failure there binds
			// nothing.
			for (Map.Entry<String, Object> resource : resources().entrySet()) {
				exportName = resource.getKey();
				context.rebind(exportName, resource.getValue());
				// Recorded only after the bind succeeds. After a failure, names bound earlier stay
				// recorded so stop can unbind them.
				boundNames.add(exportName);
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, getServiceName() + ": bound " + exportName);
			}
		} catch (Exception e) {
			// exportName is still null when resources() itself failed.
			throw new JeusServerException(getServiceName() + " failed to bind " + exportName, e);
		}
	}

	public synchronized void stopService() {
		try {
			Context context = context();
			for (String exportName : boundNames) {
				try {
					// A failed unbind is logged, and the remaining names are still tried.
					context.unbind(exportName);
				} catch (NamingException e) {
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, getServiceName() + ": failed to unbind " + exportName, e);
				}
			}
		} catch (NamingException e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, getServiceName() + ": no naming context", e);
		}
		// Cleared even when no context could be made, so a later start begins empty.
		boundNames.clear();
	}

	public boolean isStartOnBoot() {
		return startOnBoot;
	}

	public void setStartOnBoot(boolean start) {
		this.startOnBoot = start;
	}

	static JEUSDomainDescriptor domain() {
		// Read on each call, so it follows the current runtime descriptor.
		return JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
	}

	/**
	 * This server's naming: a binding stays on this server and replaces one of the same name.
	 */
	static Context context() throws NamingException {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, JNSConstants.JNS_CONTEXT_FACTORY);
		// Prefix for URL context factories: "java:" names resolve through
		// jeus.jndi.jns.url.java.javaURLContextFactory.
		env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
		env.put("jeus.jndi.jns.replicatebindings", "false");
		env.put("jeus.jndi.jns.forcedbindings", "true");
		return new InitialContext(env);
	}
}
