/*
 * Acts as an RMI remote reference for one clustered EJB and chooses, per thread, which cluster
 * member each call goes to. A static registry keyed by cluster id and then ejbId keeps the first
 * reference built or deserialized for each EJB, and later ones only merge their server tuple and
 * version into it. Callers pick a target with selectServer, failover or resetServerForRedeploy,
 * which store it in a thread-local; invoke sends the call over that tuple's LiveRef, and
 * postInvoke clears it. Servers reported through addFailedServer are skipped by stateless
 * selection until updateTuple sees them again.
 */
package jeus.ejb.container;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.EJBException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.ejb.client.jeus8.ServerTuple;
import jeus.jndi.jns.local.JNDIClientClusterManager;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.server.JeusEnvironment;

import sun.rmi.server.UnicastRef;
import sun.rmi.transport.LiveRef;

/**
 * ClusterableUnicastRef controls server listing and serverside
 * failover for a clustered EJB reference.
 */
public class ClusterableUnicastRef extends UnicastRef {
    /**
         * Logger 
         */
    private static JeusLogger logger = JeusLogger.getLogger("jeus.ejb.cluster");

    private static final long serialVersionUID = 5190300408657687290L;

    /**
     * Shared by every instance: cluster id, then ejbId, mapped to the one reference that receives
     * later tuple and version updates.
     */
    private static ConcurrentMap<String, ConcurrentMap<String, ClusterableUnicastRef>> clusterableUnicastRefMap = new ConcurrentHashMap<String, ConcurrentMap<String, ClusterableUnicastRef>>();
    
    private int domainId;
    private String clusterName;

    private String ejbId;
    private boolean isStateful;

    private TMInfo tmInfo;

    /**
     * A decimal string that toString and readExternal's log parse with Integer.parseInt, so it
     * must stay numeric; readExternal of a later reference writes it on the registered one from
     * another thread.
     */
    private volatile String version;
    
    /**
     * A policy for selecting server instance for load balancing
     */
    private String selectionPolicy;
    
    /**
     * Holds the ServerTuple chosen for the current thread's call, set by setServerTuple and
     * cleared by postInvoke; being static, one slot per thread is shared by every reference.
     */
    private static ThreadLocal selectedServerTuple = new ThreadLocal();

    /**
     * A random number generator for server selection.
     */
    public static final Random random = new Random(System.currentTimeMillis());

    /**
     * Maps server name to its tuple of name, TM info and LiveRef; its key set is the candidate
     * list for stateless selection.
     */
    private ConcurrentHashMap<String, ServerTuple> tupleMap;

    /**
     * Created lazily by the first round-robin selection, inside the synchronized block of
     * selectServer.
     */
    private AtomicInteger roundRobinIdx;
    
    /**
     * Name and address of the server this reference is bound to.
     */
    private String currentServer;
    /**
     * Composed from the local host info at construction; it is serialized and passed to
     * registerClusterListener when the receiving side first registers this EJB.
     */
    private String currentServerHost;

    /**
     * Connection-failed Server
     */
    private Set<String> failedServerSet;

    /**
     * Used when the reference is rebuilt from a stream: it sets only the collections and the
     * policy, and readExternal fills in the rest.
     */
    public ClusterableUnicastRef(){
        // Without the property the policy is locallinkPreference, which selectServer treats the
        // same as random.
        selectionPolicy = (JeusEJBProperties.CLUSTER_LINKREF_SELECTION_POLICY != null ? JeusEJBProperties.CLUSTER_LINKREF_SELECTION_POLICY : "locallinkPreference");
        tupleMap = new ConcurrentHashMap<String, ServerTuple>();
        failedServerSet = Collections.synchronizedSet(new HashSet<String>());
    }

    public ClusterableUnicastRef(LiveRef liveRef, String ejbId, boolean isStateful, String version) {
        super(liveRef);
        selectionPolicy = (JeusEJBProperties.CLUSTER_LINKREF_SELECTION_POLICY != null ? JeusEJBProperties.CLUSTER_LINKREF_SELECTION_POLICY : "locallinkPreference");
        tupleMap = new ConcurrentHashMap<String, ServerTuple>();
        failedServerSet = Collections.synchronizedSet(new HashSet<String>());
    	domainId = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainId();
        currentServer = JeusEnvironment.currentServerContext().getServerName();
        currentServerHost = JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress();
        this.ejbId = ejbId;
        this.isStateful = isStateful;
        this.tmInfo = TMServer.getTMInfo();

        if (version != null) {
            this.version = version;
        } else {
            this.version = "00"; // default cluster information version
        }

        clusterName = JeusEnvironment.currentServerContext().getClusterName();

        // The creating server is the first tuple, so selection has this candidate while it is not
        // marked failed.
        ServerTuple currentServerTuple = new ServerTuple(currentServer, tmInfo, liveRef);
        tupleMap.put(currentServer, currentServerTuple);
        
        /**
         * Only the first reference per EJB is registered; later ones update its tuple
         */
        String clusterId = getClusterId(domainId, clusterName);
        ConcurrentMap<String, ClusterableUnicastRef> map = clusterableUnicastRefMap.get(clusterId);
        if(map == null){
        	map = new ConcurrentHashMap<String, ClusterableUnicastRef>();
        	clusterableUnicastRefMap.put(clusterId, map);
        }

        ClusterableUnicastRef oldRef = map.get(ejbId);
          if(oldRef == null){
              map.put(ejbId, this);
          }else{
            oldRef.updateTuple(currentServer, tmInfo, liveRef); // will modify, if address is changed
          }
          
    }

    /**
     * A tuple must have been chosen on this thread beforehand, or getServerTuple throws
     * EJBException. A fresh UnicastRef wraps that tuple's LiveRef, so the call goes to the
     * selected member and not to the ref this object was built or read with.
     */
    public Object invoke(Remote obj, Method method, Object[] params, long opnum) throws Exception {
        try {
            ServerTuple currentTuple = getServerTuple();
            LiveRef ref = currentTuple.getLiveRef();
            return new UnicastRef(ref).invoke(obj, method, params, opnum);
        } catch (Exception e) {
        	String currentServer = getServerTuple().getServerName();
			if (logger.isLoggable(JeusMessage_EJB13._10102_LEVEL)) {
				logger.log(JeusMessage_EJB13._10102_LEVEL,
						JeusMessage_EJB13._10102, currentServer);
			}
        	
            throw e;
        }
    }

    /**
     * Clears the thread's selection so a later call on this thread must select again.
     */
    public void postInvoke(){
        selectedServerTuple.remove();
    }

    /**
     * Stores the chosen tuple for this thread and returns it. Stateful beans stay on
     * currentServer, which addFailedServer may have moved; stateless beans choose among tupleMap
     * servers not marked failed.
     */
    public ServerTuple selectServer(){
        String selectedServer = null;
        if (isStateful) {
            // state-full EJB should directly communicate with server where it is initially created.
            selectedServer = currentServer;
        } else {
            // state-less EJB server listing by selection policy:
            // 1. client side local link preference 2. round robin 3. random.
            ArrayList<String> availableServerList = getAvailableServerList();

            if(logger.isLoggable(JeusMessage_EJB13._10100_LEVEL)){
                logger.log(JeusMessage_EJB13._10100_LEVEL,JeusMessage_EJB13._10100, ejbId, availableServerList);
            }
            // while refreshing participating server, round run robin idx is out of bound.
            synchronized (this) {
                // When every server is marked failed the list is empty, and selection throws
                // EJBException before any modulo by zero.
                if (availableServerList.size() <= 0) {
                    throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10101));
                }
                
                int idx = 0;
                // Any policy other than random, locallinkPreference or roundrobin, compared
                // ignoring case, leaves idx at 0, the first server in map iteration order.
                if (selectionPolicy.equalsIgnoreCase("random") || selectionPolicy.equalsIgnoreCase("locallinkPreference")) {// random
                    idx = random.nextInt(availableServerList.size());
                } else if (selectionPolicy.equalsIgnoreCase("roundrobin")) {// round robin
                    if (roundRobinIdx == null) {
                        roundRobinIdx = new AtomicInteger();
                        // The first round-robin call uses index 0; later calls increment first,
                        // e.g. with 3 servers: 0, 1, 2, 0. The sign bit is masked, so the index
                        // stays non-negative after an int overflow.
                        idx = roundRobinIdx.get() % availableServerList.size();
                    } else {
                        idx = (roundRobinIdx.incrementAndGet() & Integer.MAX_VALUE) % availableServerList.size();
                    }
                }
                selectedServer = availableServerList.get(idx);
            }
        }

        ServerTuple selectedServerTuple = tupleMap.get(selectedServer);
        if(logger.isLoggable(JeusMessage_EJB13._10109_LEVEL)){
            logger.log(JeusMessage_EJB13._10109_LEVEL,JeusMessage_EJB13._10109,ejbId, selectedServer);
        }
        setServerTuple(selectedServerTuple);
        return selectedServerTuple;
    }

    /**
     * Pins the thread to a named server without applying the policy; an unknown name stores null,
     * so the next invoke throws EJBException.
     */
    public void resetServerForRedeploy(String selectedServer) {
        setServerTuple(tupleMap.get(selectedServer));
    }

    /**
     * Re-selects by the normal rules; a server is excluded only if it was recorded earlier through
     * addFailedServer.
     */
    public ServerTuple failover(String failedServer) {
        	return selectServer();
    }

    /**
     * Asks the JNDI client cluster manager for a replacement bound server for this EJB;
     * addFailedServer treats null as meaning there is none.
     */
    private String changeListeningServer(String failedServer) {
    	JNDIClientClusterManager clientClusterManager = JNDIClientClusterManager.getInstance();
    	String clusterId = getClusterId(domainId, clusterName);
    	
		return clientClusterManager.changeServer(clusterId, ejbId, failedServer);
	}

	public void setServerTuple(ServerTuple selectedServerTuple){
        ClusterableUnicastRef.selectedServerTuple.set(selectedServerTuple);
    }

    public ServerTuple getServerTuple() {
        ServerTuple currentTuple = (ServerTuple)selectedServerTuple.get();
        if(currentTuple==null){
            throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10016, ejbId));
        }
        return currentTuple;
    }
    

    /**
     * The order follows tupleMap's iteration, which round-robin indexes into; the list is rebuilt
     * on each call, so positions shift when servers join or fail.
     */
    private ArrayList<String> getAvailableServerList() {
        ArrayList<String> aliveServerList = new ArrayList<String>();
        String currentServer = "";
        for (String server : tupleMap.keySet()) {
            if (isFailedServer(server)) {
                continue;
            }
            aliveServerList.add(server);
        }
        return aliveServerList;
    }

    /**
     * Records the server as failed for stateless selection. If it is the bound server, the bound
     * server moves to the manager's replacement, which is returned; otherwise null is returned.
     * With no replacement it throws, and the server stays recorded as failed.
     */
    public synchronized String addFailedServer(String failedServer) {
        failedServerSet.add(failedServer);
        String changedServer = null;
        if (currentServer.equals(failedServer)) {
            changedServer = changeListeningServer(failedServer);
            if (changedServer == null) {
                throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10101));
            }
            currentServer = changedServer;
        }
        return changedServer;
    }

    private synchronized void removeFailedServer(String failedServer) {
        failedServerSet.remove(failedServer);
    }

    public synchronized boolean isServerFailed(String serverName) {
        return failedServerSet.contains(serverName);
    }

    private boolean isFailedServer(String serverName) {
        return failedServerSet.contains(serverName);
    }

    public TMInfo getTmInfo() {
        return tmInfo;
    }

    /**
     * Called when a server's reference is seen again. A failed mark is cleared so stateless
     * selection can use the server, an existing tuple is changed in place so holders of it see the
     * new TM info and LiveRef, and an unknown server is added.
     */
    public void updateTuple(String serverName, TMInfo tmInfo, LiveRef ref){
        ServerTuple tuple = tupleMap.get(serverName);

        if (isServerFailed(serverName)) {
            removeFailedServer(serverName);
        }

        if(tuple != null){
            tuple.setTmInfo(tmInfo);
            tuple.setLiveRef(ref);
        }else{
            tuple = new ServerTuple(serverName, tmInfo, ref);
        }

        tupleMap.put(serverName, tuple);
        if(logger.isLoggable(JeusMessage_EJB13._10110_LEVEL)){
            logger.log(JeusMessage_EJB13._10110_LEVEL, JeusMessage_EJB13._10110,tuple,ejbId);
        }
    }

    /**
     * Removes the server from the candidates; any failed mark for it stays in the set.
     */
    public void removeServer(String serverName) {
        tupleMap.remove(serverName);
    }
    public static ClusterableUnicastRef getClusterableUnicastRef(String clusterId, String ejbId){
    	ConcurrentMap<String, ClusterableUnicastRef> map = clusterableUnicastRefMap.get(clusterId);
    	if(map == null)
    		return null;
        return map.get(ejbId);
    }
    
    public static void removeClusterableUnicastRef(int domainId, String clusterName, String ejbId) {
        String clusterId = getClusterId(domainId, clusterName);
        ConcurrentMap<String, ClusterableUnicastRef> map = clusterableUnicastRefMap.get(clusterId);
    	if(map != null)
        	map.remove(ejbId);
    }
    
    /**
     * Builds the registry key as domain id, '#', cluster name; for example, domain 3 and cluster
     * c1 give "3#c1".
     */
    public static String getClusterId(int domainId, String clusterName){
    	return (domainId + "#" + clusterName);
    }
    
    /**
     * No short class name, so the stream names this class and the receiver reads it back with
     * readExternal instead of as a plain UnicastRef.
     */
    public String getRefClass(ObjectOutput out) {
        return null;
    }

    /**
     * The field order must match readExternal exactly: LiveRef, domain id, server, host, ejbId,
     * stateful flag, TM info, version, cluster name. writeUTF throws on a null string, so all of
     * these strings must be set.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        ref.write(out, false);
        out.writeInt(domainId);
        out.writeUTF(currentServer);
        out.writeUTF(currentServerHost);
        out.writeUTF(ejbId);
        out.writeBoolean(isStateful);
        out.writeObject(tmInfo);
        out.writeUTF(version);
        out.writeUTF(clusterName);

        if (logger.isLoggable(JeusMessage_EJB13._10118_LEVEL)) {
            logger.log(JeusMessage_EJB13._10118_LEVEL, JeusMessage_EJB13._10118, this);
        }
    }

    /**
     * Reads the fields in writeExternal's order, then either registers this reference or merges it
     * into the one already registered for the EJB.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        ref = LiveRef.read(in, false);
        this.domainId =  in.readInt();

        currentServer = in.readUTF();
        currentServerHost = in.readUTF();
        ejbId = in.readUTF();
        isStateful = in.readBoolean();
        tmInfo = (TMInfo) in.readObject();

        version = in.readUTF();  // cluster information version
        
        clusterName = in.readUTF();  // Cluster Name

        if (logger.isLoggable(JeusMessage_EJB13._10119_LEVEL)) {
            logger.log(JeusMessage_EJB13._10119_LEVEL, JeusMessage_EJB13._10119, this);
        }

        // A received reference starts with only the sending server as a candidate.
        tupleMap.put(currentServer, new ServerTuple(currentServer, tmInfo, ref));

        /**
         * Only the first reference per EJB is registered; later ones update its version and tuple
         */
        String clusterId = getClusterId(domainId, clusterName);
        ConcurrentMap<String, ClusterableUnicastRef> map = clusterableUnicastRefMap.get(clusterId);
        if(map == null){
        	map = new ConcurrentHashMap<String, ClusterableUnicastRef>();
        	clusterableUnicastRefMap.put(clusterId, map);
        }

        ClusterableUnicastRef oldRef = map.get(ejbId);
          if(oldRef == null){
              map.put(ejbId, this);
              // Only the first reference received for an EJB registers a cluster listener, using
              // the sending server's name and host.
              JNDIClientClusterManager jndiClientClusterManager = JNDIClientClusterManager.getInstance();
              jndiClientClusterManager.registerClusterListener(domainId, clusterName, ejbId, currentServer, currentServerHost);
          } else if(version != null) {
              // The old version is parsed only for the log, and both versions must be decimal
              // strings: "00" logs as 0, and a non-numeric one throws NumberFormatException before
              // the tuple is updated.
              int oldIntegerVersion = Integer.parseInt(oldRef.version);// this version should not be null;
              oldRef.version = version;
              oldRef.updateTuple(currentServer, tmInfo, ref);
              if(logger.isLoggable(JeusMessage_EJB13._10108_LEVEL)){
                  logger.log(JeusMessage_EJB13._10108_LEVEL, JeusMessage_EJB13._10108, oldIntegerVersion, Integer.parseInt(version));
              }
          }

    }

    public String toString() {
        // The version is printed as an integer, so "00" shows as 0.
        return super.toString() + ", ejbID: " + ejbId + ", server: " + currentServer + ", version: " + Integer.parseInt(version);
    }
    
}
