/*
 * Gives a naming context that keeps one JNSContext per cluster server in a map and sends calls to
 * the one currently selected. getCurrentContext returns the selected context while its JNDI client
 * is running. Otherwise it closes that client, and getAliveContextInternal picks another server,
 * preferring one on this host and else a random one, then reuses its cached context or creates
 * one. A failing server is dropped from the cache and put in ClusterManager's fail list. If no
 * candidate works, checkFailedServers probes the links again and then throws
 * ServiceUnavailableException.
 */
package jeus.jndi;

import static jeus.util.message.JeusMessageBundles.getMessage;
import static jeus.util.message.JeusMessage_JNDI.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

import jeus.jndi.jns.common.ClusterManager;
import jeus.util.EnvironmentCall;
import jeus.util.HostInfo;
import jeus.util.server.JeusEnvironment;

/**
 * This is a context that fails over to the other servers of a cluster.
 */
public class ClusterContext extends RetryContext {
    /**
     * Store context instances for cluster
     */
    private Map<String, JNSContext> contexts;
    /**
     * One lock per server name, created on demand by getServerLock and not removed in this class,
     * so threads connecting to the same server take turns while different servers proceed in
     * parallel.
     */
    private ConcurrentHashMap<String, ReentrantLock> connectLock;
    private static int roundRobinIndex = -1;
    /**
     * Shared by all instances for the random server pick; getAliveContextInternal synchronizes on
     * it while drawing.
     */
    public static final Random random = new Random(System.currentTimeMillis());
    /**
     * the value of the jeus:// environment entry
     */
    private String jeusUrl;

    /**
     * @param servers urls of servers to be failovered to
     * @param env     environment given from initial context
     */
    public ClusterContext(String[] servers, Hashtable env) throws NamingException {
        super(servers, env);
    }

    @Override
    protected void initFailover() {
        // Both maps are concurrent because several threads may fail over at once, and each thread
        // guards only its own server's entry with that server's lock.
        contexts = new ConcurrentHashMap<String, JNSContext>();
        connectLock = new ConcurrentHashMap<String, ReentrantLock>();

        if (env.get("jeus://") != null)
            jeusUrl = (String) env.get("jeus://");
        else
            jeusUrl = null;
    }

    private JNSContext createJNSContext(String serverName) throws NamingException {
        // The shared env is cloned so that setting the provider URL for one server changes neither
        // env nor the contexts of other servers.
        Hashtable envClone = (Hashtable) env.clone();
        envClone.put("java.naming.provider.url", serverName);
        JNSContext context = (JNSContext) JNSContextFactory.getInternalInitialContext(envClone, true);
        return context;
    }

    /**
     * 接続可能なサーバーのコンテキストを取得する。
     *
     * @throws ServiceUnavailableException 接続可能なサーバーがない場合
     */
    @Override
    protected void getAliveContext() throws ServiceUnavailableException {
        // An empty exclusion list makes every non-null link outside the fail list a candidate;
        // when none connects, the ServiceUnavailableException reaches the caller unchanged.
        try {
            // get a context of a live server
            getAliveContextInternal(new ArrayList<String>());
        } catch (ServiceUnavailableException rnse) {
            throw rnse; // Rethrow!!!
        }
    }

    @Override
    protected JNSContext getCurrentContext() throws ServiceUnavailableException {
        if (isClosed.get())
            throw new ServiceUnavailableException(getMessage(_77));

        // 먼저 현재의 역할을 수행하고 있는 context 의 상태를 get
        ReentrantLock connectLock = getServerLock(serverName);
        connectLock.lock();
        try {
            // A context counts as usable only when it has a JNDI client and that client reports
            // running.
            if (context != null && context.getJNDIClient() != null && context.getJNDIClient().isRunning()) {
                if (logger.isLoggable(_26_LEVEL))
                    logger.log(_26_LEVEL, _26, context);
                return context;
            }
        } finally {
            connectLock.unlock();
        }
        // The selected context is missing or dead, so its client is closed before failover and the
        // stale connection is not left open.
        if (context != null) {
            if (logger.isLoggable(_14_LEVEL))
                logger.log(_14_LEVEL, _14, context);
            if (context.getJNDIClient() != null)
                context.getJNDIClient().close();
        }
        // getAliveContext returns normally only after assigning context and otherwise throws; the
        // assert checks this when assertions are enabled.
        getAliveContext();
        assert context != null;
        return context;
    }

    @Override
    protected boolean getAliveContextForLookup(List<String> nameNotFoundServerList) {
        // Any Throwable, including the ServiceUnavailableException from checkFailedServers,
        // becomes false, so lookup retries test success without catching; servers in
        // nameNotFoundServerList are not candidates.
        try {
            // get a context of a live server
            getAliveContextInternal(nameNotFoundServerList);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * get a context attached to a live server from server list
     *
     * @throws ServiceUnavailableException if no servers are live
     */
    private void getAliveContextInternal(List<String> nameNotFoundServerList) throws ServiceUnavailableException {
        // linkNames is refreshed first so changes to the cluster address count on this attempt.
        updateLinkNames();

        // create copy list and except nulls and failed servers from alive servers list
        List<String> aliveServerList = new ArrayList<String>();
        // Candidates exclude null slots, servers that already reported name-not-found, and servers
        // in ClusterManager's fail list; for example, links {a, null, b, c} with b not found and c
        // failed leave only a.
        for (String linkName : linkNames) {
            if (linkName != null && !nameNotFoundServerList.contains(linkName) &&
                    !ClusterManager.isServerInFailList(linkName)) {
                aliveServerList.add(linkName);
            }
        }
        if (logger.isLoggable(_85_LEVEL)) {
            String names = "";
            for (String l : aliveServerList)
                names += (l + ", ");
            logger.log(_85_LEVEL, _85, names);
        }

        // Each pass tries one server, and a failure removes it from aliveServerList, so there are
        // at most as many passes as candidates.
        while (aliveServerList.size() > 0) {
            int currentIndex = -1;
            // Outside a server process this is null, and by the equals contract no address matches
            // it, so the pick falls to random.
            HostInfo currentServerHostInfo = JeusEnvironment.isServerContext() ? JeusEnvironment.currentServerContext().getLocalServerHostInfo() : null;
            for (int i = 0 ; i < aliveServerList.size() ; i++) {
                String serverAddress = aliveServerList.get(i);
                HostInfo serverHostInfo = HostInfo.fromServerAddressToHostInfo(serverAddress);
                // A server on the same host as this one is preferred over a random pick (a client has none).
                if (serverHostInfo.equals(currentServerHostInfo)) {
                    currentIndex = i;
                    break;
                }
            }

            // With no same-host server, the pick is uniform over the remaining candidates; with
            // three left, nextInt(3) yields 0, 1 or 2.
            if (currentIndex < 0) {
                synchronized (random) {
                    currentIndex = random.nextInt(aliveServerList.size());
                }
            }

            String serverName = aliveServerList.get(currentIndex);

            if (logger.isLoggable(_86_LEVEL))
                logger.log(_86_LEVEL, _86, serverName);

            // Fast path: a cached context whose client is running is selected without creating
            // anything.
            JNSContext ctx = contexts.get(serverName);
            ReentrantLock connectLock = getServerLock(serverName);

            if (ctx != null) {
                connectLock.lock();
                try {
                    if (ctx.getJNDIClient() != null && ctx.getJNDIClient().isRunning()) {
                        this.serverName = serverName;
                        context = ctx;
                        if (logger.isLoggable(_87_LEVEL))
                            logger.log(_87_LEVEL, _87, serverName, context);
                        return;
                    }
                } finally {
                    connectLock.unlock();
                }
            }

            // if cached context is null or not running , create new context
            try {
                if (logger.isLoggable(_68_LEVEL))
                    logger.log(_68_LEVEL, _68, serverName);
                // The cache is read again under the lock because another thread may have stored a
                // working context for this server since the unlocked check.
                connectLock.lock();
                try {
                    ctx = contexts.get(serverName);
                    if (ctx != null && ctx.getJNDIClient() != null) {
                        //ensure the status of the target jns server
                        synchronized (ctx.getJNDIClient()) {
                            if (ctx.getJNDIClient().isRunning()) {
                                context = ctx;
                                this.serverName = serverName;
                                return;
                            }
                        }
                    }

                    // The new context becomes both the selected and the cached one for this
                    // server; if creation throws, neither context nor the cache is changed here.
                    context = createJNSContext(serverName);
                    this.serverName = serverName;
                    contexts.put(serverName, context);
                } finally {
                    connectLock.unlock();
                }
                if (logger.isLoggable(_88_LEVEL))
                    logger.log(_88_LEVEL, _88, serverName);
                return;
            } catch (Throwable nse) {
                // Any Throwable while connecting marks this server as failed: it leaves the
                // candidates and the cache, joins the fail list, and the loop tries the next one.
                if (logger.isLoggable(_67_LEVEL))
                    logger.log(_67_LEVEL, _67, serverName, nse);
                // fail to creating new context , try next
                // remove current server from alive lists .
                aliveServerList.remove(currentIndex);
                handleFailedServer(serverName);

                if (logger.isLoggable(_89_LEVEL))
                    logger.log(_89_LEVEL, _89, serverName);
            }

        }
        // Reached only when no candidate could be used; checkFailedServers either selects a server
        // or throws.
        checkFailedServers(nameNotFoundServerList);
    }

    private ReentrantLock getServerLock(String serverName) {
        ReentrantLock prevLock = connectLock.get(serverName);
        if (prevLock == null) {
            // putIfAbsent keeps one lock per name when two threads race: it returns the lock
            // already stored, or null when this thread's lock went in, and then the stored lock is
            // read back.
            prevLock = connectLock.putIfAbsent(serverName, new ReentrantLock());
            if (prevLock == null)
                prevLock = connectLock.get(serverName);
        }

        return prevLock;
    }

    @Override
    protected boolean failoverForNameNotFoundException() {
        return true;
    }

    /**
     * Invoked when no server of the cluster could be connected; retries the servers reported alive.
     */
    private boolean checkFailedServers(List<String> nameNotFoundServerList) throws ServiceUnavailableException {
        if (logger.isLoggable(_65_LEVEL))
            logger.log(_65_LEVEL, _65);

        updateLinkNames();
        // Unlike the first pass, servers in the fail list are not skipped; each non-null link
        // outside nameNotFoundServerList is probed with ClusterManager.checkServerAlive. If the
        // loop ends without returning, the exception below is thrown, so false is never returned.
        for (String linkName : linkNames) {
            if (linkName != null && !nameNotFoundServerList.contains(linkName)) {
                if (ClusterManager.checkServerAlive(linkName)) {
                    ReentrantLock connectLock = getServerLock(linkName);
                    connectLock.lock();

                    try {
                        // A context is created only if the selected one is missing or not running;
                        // the server is then cached, selected and registered with
                        // ClusterManager.addCluster.
                        if (context == null || context.getJNDIClient() == null || context.getJNDIClient().isRunning() == false) {
                            context = createJNSContext(linkName);
                            contexts.put(linkName, context);
                            serverName = linkName;
                            ClusterManager.addCluster(linkName);
                            return true;
                        }
                    } catch (NamingException e) {
                        // A failed creation is logged and the next link is probed.
                        if (logger.isLoggable(_66_LEVEL))
                            logger.log(_66_LEVEL, _66, linkName, e);
                    } finally {
                        connectLock.unlock();
                    }
                }
            }
        }
        // if all links are down...
        throw new ServiceUnavailableException("[ClusterContext] Connecting to the naming server failed.");
    }

    @Override
    protected void handleFailedServer(String serverName) {
        // The lock is fetched from the map directly, so it must already exist for this name, as it
        // does once getServerLock has run for it. Under that lock the cached context is dropped
        // and the server is added to the fail list that getAliveContextInternal checks.
        connectLock.get(serverName).lock();
        try {
            contexts.remove(serverName);
            ClusterManager.addFailList(serverName);
        } finally {
            connectLock.get(serverName).unlock();
        }
    }

    @Override
    protected boolean stopFailover(int failoverCount) {
        // Failover stops once the count exceeds twice the number of non-null links; linkNames {a,
        // null, b} gives count 2, so it continues through 4 and stops at 5.
        int count = linkNames.length;
        for (String s : linkNames) {
            if (s == null)
                count--;
        }
        return (failoverCount > (count * 2));
    }

    @Override
    public synchronized void close() throws NamingException {
        // compareAndSet makes only the first close do the work; later calls return at once, and
        // getCurrentContext refuses to hand out a context.
        if (isClosed.compareAndSet(false, true)) {
            for (String serverName : contexts.keySet()) {
                // Each cached context is closed under its server's lock, so a failover holding
                // that lock cannot swap it during the close.
                getServerLock(serverName).lock();
                try {
                    // a failover on another thread may have removed it meanwhile
                    JNSContext ctx = contexts.get(serverName);
                    if (ctx != null)
                        ctx.close();
                } finally {
                    getServerLock(serverName).unlock();
                }
            }
            contexts.clear();
        }
    }


    /**
     * update linkNames with expanding jeusUrl using EnvironmentCall.getCall()
     */
    private void updateLinkNames() {
        if (jeusUrl != null) {
            // The address is expanded on every call, and the returned array replaces linkNames
            // whole instead of being written into.
            String[] serverList = EnvironmentCall.getCall().getClusterAddress(jeusUrl);

            // Do not change the contents of old arrays refered by context, copy the array contents into new array or new array instance

            linkNames = serverList;

            // Space-separated non-null names, used only in the log message.
            String lists = "";
            for (String l : linkNames) {
                if (l != null)
                    lists += (l + " ");
            }
            // The fail list for this cluster URL is reset on each refresh, before
            // getAliveContextInternal filters candidates against it.
            ClusterManager.resetFailedList(jeusUrl);

            if (logger.isLoggable(_90_LEVEL))
                logger.log(_90_LEVEL, _90, lists, jeusUrl);
        }
    }

}
