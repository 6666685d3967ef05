package jeus.jndi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

import jeus.jndi.jns.common.ClusterManager;
import jeus.util.EnvironmentCall;
import jeus.util.message.JeusMessage_JNDI;

public class JEUSClusterContext extends JEUSFailoverContext {
	/**
	 * Open contexts keyed by link name: created in initFailover, filled by connectJNSServer,
	 * pruned by handleFailedServer and emptied by close.
	 */
	private Map<String, JNSContext> contexts;
	/**
	 * Shared by every instance; callers synchronize on it before calling nextInt.
	 */
	public static final Random random = new Random(System.currentTimeMillis());

	private String jeusUrl;

	public JEUSClusterContext(String []links, Hashtable env) throws NamingException {
		super(links, env);
		// jeusUrl stays null unless this key is present, and only a non-null value makes
		// getAliveContextInternal refresh linkNames.
		if (env.get("jeus://") != null) {
			jeusUrl = (String) env.get("jeus://");
		}
	}

	protected void initFailover() {
		contexts = new Hashtable<>();
	}

	private JNSContext connectJNSServer(String serverName) throws NamingException {
		@SuppressWarnings("unchecked")
		Hashtable<Object, Object> envClone = (Hashtable<Object, Object>) env.clone();
		envClone.put(Context.PROVIDER_URL, serverName);
		JNSContext context = (JNSContext) JNSContextFactory.getInternalInitialContext(envClone, true);
		contexts.put(serverName, context);
		return context;
	}

	@Override
	protected void getAliveContext() throws ServiceUnavailableException {
		try {
			getAliveContextInternal(new ArrayList<String>());
		} catch (ServiceUnavailableException e) {
			throw e;
		}
	}

	@Override
	protected boolean getAliveContextForLookup(List<String> nameNotFoundServerList) {
		try {
			getAliveContextInternal(nameNotFoundServerList);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	private void getAliveContextInternal(List<String> nameNotFoundServerList) throws ServiceUnavailableException {
		if (jeusUrl != null) {
			updateLinkNames();
		}

		List<String> aliveServerList = new ArrayList<String>();
		for (String linkName : linkNames) {
			// Skips servers already on ClusterManager's fail list and those where the name was not
			// found in this lookup round.
			if (!ClusterManager.isFailedServer(linkName) && !nameNotFoundServerList.contains(linkName)) {
				aliveServerList.add(linkName);
			}
		}

		// Candidates are drawn at random, and a failed one is removed by index, so each is tried
		// at most once per call. For example, with three candidates where index 1 fails, the list
		// shrinks to two and the next draw is nextInt(2).
		while (aliveServerList.size() > 0) {
			int currentIndex;
			synchronized (random) {
				currentIndex = random.nextInt(aliveServerList.size());
			}
			String serverName = aliveServerList.get(currentIndex);
			JNSContext ctx = contexts.get(serverName);

			// A cached context is returned only while its client runs; a missing or stopped one
			// leads to a fresh connection that replaces the cache entry.
			if ((ctx != null) && (ctx.getJNDIClient() != null) && ctx.getJNDIClient().isRunning()) {
				this.serverName = serverName;
				this.context = ctx;
				return;
			} else {
				try {
					if (logger.isLoggable(JeusMessage_JNDI._68_LEVEL)) {
						logger.log(JeusMessage_JNDI._68_LEVEL, JeusMessage_JNDI._68, serverName);
					}
					context = connectJNSServer(serverName);
					this.serverName = serverName;
					return;
				} catch (Throwable nse) {
					if (logger.isLoggable(JeusMessage_JNDI._67_LEVEL)) {
						logger.log(JeusMessage_JNDI._67_LEVEL, JeusMessage_JNDI._67, serverName, nse);
					}
					aliveServerList.remove(currentIndex);
					handleFailedServer(serverName);
				}
			}
		}
		// Reached only after every random candidate failed; this call either sets a context or
		// throws.
		checkFailedServers(nameNotFoundServerList);
	}

	@Override
	protected boolean failoverForNameNotFoundException() {
		return true;
	}

	/**
	 * Either returns true after setting context and serverName, or throws; it never returns false.
	 */
	private boolean checkFailedServers(List<String> nameNotFoundServerList) throws ServiceUnavailableException {
		if (logger.isLoggable(JeusMessage_JNDI._65_LEVEL)) {
			logger.log(JeusMessage_JNDI._65_LEVEL, JeusMessage_JNDI._65);
		}
		for (String linkName : linkNames) {
			if (!nameNotFoundServerList.contains(linkName)) {
				if (ClusterManager.checkFailServer(linkName)) {
					try {
						this.context = connectJNSServer(linkName);

						// Registered back into the cluster only after the connection succeeded.
						ClusterManager.addCluster(linkName);

						this.serverName = linkName;

						return true;
					} catch (NamingException e) {
						if (logger.isLoggable(JeusMessage_JNDI._66_LEVEL)) {
							logger.log(JeusMessage_JNDI._66_LEVEL, JeusMessage_JNDI._66, linkName, e);
						}
					}
				}
			}
		}
		throw new ServiceUnavailableException("[JEUSClusterContext] Connecting to the naming server " +
				"failed.");
	}

	protected void handleFailedServer(String serverName) {
		contexts.remove(serverName);
		ClusterManager.addFailList(serverName);
	}

	protected boolean stopFailover(int failoverCount) {
		// With 3 links, failover stops once failoverCount exceeds 6.
		return failoverCount > linkNames.length*2;
	}

	public synchronized void close() throws NamingException {
		// compareAndSet lets only the first close call close the cached contexts.
		if (isClosed.compareAndSet(false, true)) {
			for(JNSContext jnsContext : contexts.values()){
				jnsContext.close();
			}
			contexts.clear();
		}
	}

	private void updateLinkNames() {
		String serverNames = EnvironmentCall.getCall().getClusterAddress(jeusUrl);
		List<String> allLinks = new ArrayList<>();
		StringTokenizer token = new StringTokenizer(serverNames, ",");
		while (token.hasMoreTokens()) {
			String link = token.nextToken().trim();
			allLinks.add(link);
			Set<String> failList = ClusterManager.getCurrenctFailedServerSet();
			if (failList.contains(link)) {
				ClusterManager.addCluster(link);
			}
		}
		// linkNames is replaced entirely on each call; any link that was on the fail list has also
		// been re-added through ClusterManager.addCluster.
		linkNames = allLinks.toArray(new String[allLinks.size()]);
	}
}
