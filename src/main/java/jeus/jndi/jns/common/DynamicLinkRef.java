package jeus.jndi.jns.common;

import static jeus.util.message.JeusMessage_JNSCommon.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.LinkException;
import javax.naming.NamingException;
import javax.naming.Reference;

import jeus.ejb.bean.objectbase.JEUSClusterStub;
import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.jndi.CacheableContext;
import jeus.jndi.ClusterContext;
import jeus.jndi.JNSContext;
import jeus.jndi.JNSContextFactory;
import jeus.jndi.jns.local.DirService;
import jeus.jndi.jns.local.JNDIClient;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.server.JNDIServerClusterManager;
import jeus.security.base.SecurityCommonService;
import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.properties.JeusJNDIProperties;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;

/**
 * Class DynamicLinkRef is created for clustering JNDI.
 * Clustering JNDI is a function for a lot of clients look up object in a server cluster
 * <p>
 * Clustering JNDI has two method. One is replication way, and the other is dynamic link way.
 * DynamicLinkRef is for dynamic link way. Class DynamicLinkRef is data structure of dynamic link.
 * Basic concepts of dynamic link is in below
 * <p>
 * Dynamic Link means every stub has information that to where server stub is exported
 * Stub has array of link, and communicates with one of them. If the one fails, try another one.
 * Array of links is updated if new stub is exported or bound.
 * <p>
 * Array of links can be different between stub and server stub
 * Especially, after fail over of lookup works
 *
 */

public class DynamicLinkRef extends Reference {
    private static final long serialVersionUID = -5362040020503199925L;
    
    /**
     * The list is a Vector, so single calls are thread-safe, but iteration and check-then-add
     * sequences still synchronize on it explicitly.
     */
    private final List<String> links;

    /**
     * Starts as an empty map and is replaced by the cluster manager's map only when a domain
     * context exists, so it may stay empty outside a server.
     */
    private volatile Map<String, String> clusterMembers;

    /**
     * Starts at -1 so the first round-robin pick lands on index 0. The increment is not
     * synchronized, so concurrent callers may pick the same link.
     */
    private int roundRobinIndex;

    /**
     * Jeus logger instance
     */
    private static final JeusLogger logger =
            JeusLogger.getLogger("jeus.ejb.cluster");
    
    /**
     * Prefixes and separators used in link names
     */
    private static final String JEUS_CLUSTER_PREFIX = "__jeus_cl@";

    private static final String JEUS_LINK_PREFIX = "__jeus_link@";

    private static final String JNDINAME_SEPARATOR = "_";

    private static final String LOCALOBJECTID_SEPARATOR = ":";

    private static final String LINK_ITEM_PREFIX = "_$item$_";

    private static final String CLUSTER_ADDR_PREFIX = "_$addr$_";

    private static final String DLR_LIST_REMOVE_ID = "remove";
    
    static String serverName;

    static {
        try {
            serverName = JeusEnvironment.getCurrentServerName();
        } catch (Exception e) {
            // Fallback when the server name cannot be resolved. Local-link matching then compares
            // against "0".
            serverName = "0";
        }
    }

    /**
     * Cached URL of the local JNDI server
     */
    static String jndiServerUrl;

    /**
     * Constructor with LinkRef class name
     *
     * @param className LinkRef class
     */
    public DynamicLinkRef(String className, String exportName) {
        // A new reference always starts with exactly one link, the name it was exported under.
        super(className);
        links = new Vector<String>();
        links.add(exportName);
        clusterMembers = new HashMap<String, String>();
        roundRobinIndex = -1;

        DomainContext domainContext = JeusEnvironment.currentDomain();
        if (domainContext != null) {
            JNDIServerClusterManager serverClusterManager = JNDIServerClusterManager.getInstance();
            clusterMembers = serverClusterManager.getClusterMembers();
        }
    }

    /**
     * Method getLinkName - if the link is available, this method return the link name.
     * This method is very similar as getLinkObject but just returns link name.
     * if the object pointed by the link is unavailable, throw a NamingException.
     *
     * @throws NamingException if fails to get the link name.
     */

    public String getLinkName() throws NamingException {
        return (String) getLinkNameOrObject(true);
    }

    /**
     * Method getLinkObject - selects a link according to the selection policy and looks up its object.
     * After the object is acquired, its cluster info (for failover) is set by calling __jeus_setCluster.
     *
     * @return Object Method getLinkObject - this method is for load balancing.
     * @throws NamingException Method getLinkObject - if all the links in this structure fails to connect ,
     *         this method throws a NamingException.
     */
    public Object getLinkObject() throws NamingException {
        return getLinkNameOrObject(false);
    }

    private Object getLinkNameOrObject(boolean returnName) throws NamingException {
        // Policy precedence is the per-call context environment first, then the global property,
        // then this default.
        String selectionPolicy = "locallinkPreference";

        Hashtable env = (Hashtable) JNSContext.currentContextEnvironment.get();
        if (env != null && env.get("jeus.jndi.clusterlink.selection-policy") != null)
            selectionPolicy = (String) env.get("jeus.jndi.clusterlink.selection-policy");
        else if (JeusJNDIProperties.CLUSTERLINK_SELECTION_POLICY != null)
            selectionPolicy = JeusJNDIProperties.CLUSTERLINK_SELECTION_POLICY;

        try {
            if (selectionPolicy.equalsIgnoreCase("locallinkPreference") ||
                selectionPolicy.equalsIgnoreCase("random")) {
                // locallinkPreference is used when random selection is valid.
                // if links have local link, return random selected local link.

                if (selectionPolicy.equalsIgnoreCase("locallinkPreference") &&
                    (JeusEnvironment.isRunningInServer() || JNDIUtil.unitTestMode)) {

                    // A link counts as local only when both its embedded address and its embedded
                    // server name match this server. The address alone is not enough when several
                    // servers share a host.
                    ArrayList<String> localList = new ArrayList<String>();
                    synchronized (links) {
                        if (links.isEmpty())
                            throw new LinkException("There are no available links.");

                        for (String linkName : links)
                            if (getClusterExportUrl(linkName).equals(getLocalJndiServerUrl()) &&
                                serverName.equals(getServerName(linkName))) {
                                localList.add(linkName);
                            }
                    }

                    int linkSize = localList.size();
                    if (linkSize > 0) {
                        String linkName;
                        if (linkSize == 1) {
                            linkName = localList.get(0);
                        } else {
                            synchronized (ClusterContext.random) {
                                linkName =
                                        (localList.get(ClusterContext.random.nextInt(linkSize)));
                            }
                        }
                        // Local links are looked up through "localhost" rather than their embedded
                        // address. If that lookup fails, selection falls through to the random
                        // pick over all available links.
                        Object object = lookupLinkObject("localhost", linkName);
                        if (object != null)
                            return returnName ? linkName : setClusterInfo(linkName, object);
                    }
                }

                // The random pick covers every available link, local ones included, so a local
                // link that just failed may be tried again.
                Object returnValue = selectLinkNameOrObject(returnName, getAvailableLinklist());
                if (returnValue != null)
                    return returnValue;
            } else if (selectionPolicy.equalsIgnoreCase("roundrobin")) {
                // roundrobin is used when random selection is not valid.
                Object returnValue = selectLinkNameOrObjectByRoundRobin(returnName, getAvailableLinklist());
                if (returnValue != null)
                    return returnValue;
            } else {
                // An unrecognized policy name returns null without trying any link or the
                // failed-link recovery.
                return null;
            }
            
            // This is reached only when no available link answered. Links marked as failed are
            // then rechecked.
            return checkFailedLinks(returnName);
        } catch (Throwable t) {
            if (!JNDIUtil.unitTestMode) {
                logger.log(_11_LEVEL, _11, t);
            }
            // Every failure, including unchecked ones, reaches the caller as a NamingException.
            throw JNDIUtil.makeNamingException(t);
        }
    }

    /**
     * Returns a snapshot copy, so callers may remove entries from it without touching the shared
     * list. Throws when no links are registered at all.
     */
    private ArrayList<String> getAvailableLinklist() throws LinkException {
        ArrayList<String> list = new ArrayList<String>();
        synchronized (links) {
            if (links.isEmpty()) {
                throw new LinkException("There are no available links.");
            }
            for (String linkName : links) {
                String url = getClusterExportUrl(linkName);
                if (!ClusterManager.isServerInFailList(url)) {
                    list.add(linkName);
                }
            }
        }
        return list;
    }

    private Object selectLinkNameOrObject(boolean returnName, ArrayList<String> list) {
        String linkName, exportURL;
        int currentIndex;
        Object object;
        // Random selection without replacement: each pick that fails is removed, so every
        // candidate is tried at most once. For example, 3 links allow at most 3 lookups.
        while (list.size() > 0) {

            synchronized (ClusterContext.random) {
                currentIndex = ClusterContext.random.nextInt(list.size());
            }

            linkName = list.get(currentIndex);
            exportURL = getClusterExportUrl(linkName);

            // The fail list is checked again because a server may have been marked failed after
            // the snapshot was taken.
            if (JNDIUtil.unitTestMode || !ClusterManager.isServerInFailList(exportURL)) {
                object = lookupLinkObject(linkName);
                if (object != null) {
                    return returnName ? linkName : setClusterInfo(linkName, object);
                }
            }
            list.remove(currentIndex);
        }
        return null;
    }

    private Object selectLinkNameOrObjectByRoundRobin(boolean returnName, ArrayList<String> list) {
        String linkName, exportURL;
        int currentIndex;
        Object object;
        int linkSize = list.size();

        // Makes at most one pass over the list, starting from the link after the last one used.
        // For example, with index 4 and 3 links, the next try is index 5 % 3 = 2.
        for (int i = 0; i < linkSize; i++) {

            roundRobinIndex++;
            currentIndex = roundRobinIndex % linkSize;

            linkName = list.get(currentIndex);
            exportURL = getClusterExportUrl(linkName);

            if (JNDIUtil.unitTestMode || !ClusterManager.isServerInFailList(exportURL)) {
                object = lookupLinkObject(linkName);
                if (object != null) {
                    return returnName ? linkName : setClusterInfo(linkName, object);
                }
            }
        }
        return null;
    }

    private Object lookupLinkObject(String name) {
        String exportUrl = getClusterExportUrl(name);
        return lookupLinkObject(exportUrl, name);
    }

    /**
     * In unit-test mode no remote call is made, and a placeholder object stands in as a successful
     * lookup.
     */
    private Object lookupLinkObject(String exportUrl, String name) {
        if (JNDIUtil.unitTestMode) {
            return new Object();
        }
        Object object;
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
        env.put(Context.PROVIDER_URL, exportUrl);
        env.put(JNSContext.LOGIN_SUBJECT, JNSContext.currentCallSubject());
        try {
            JNDIClient jndiClient = JNDIClientFactory.getJNDIClient(env, true);
            // The context is constructed only to authenticate the client as the calling context's
            // user. The instance itself is discarded.
            new JNSContext(jndiClient, env, "");
            DirService dirService = jndiClient.getDirService();
            object = dirService.lookup(name, true);
            if (object == null) {
                return object;
            }
            // Check the availability of the link object
            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            try {
                if (object instanceof EJBHome) {
                    ((EJBHome) object).getEJBMetaData();
                } else if (object instanceof BusinessHome) {
                    ((BusinessHome) object).ping();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            } finally {
                // Logout runs in finally so the code subject never leaks onto this thread, even
                // when the availability check fails.
                SecurityCommonService.logoutWithRuntimeException();
            }
            return object;
        } catch (Exception ex) {
            if (logger.isLoggable(_12_LEVEL)) {
                logger.log(_12_LEVEL, _12, exportUrl, ex);
            }
            // Any failure yields null, which callers treat as "try the next link".
            return null;
        }
    }

    private Object checkFailedLinks(boolean returnName) throws LinkException {
        if (logger.isLoggable(_13_LEVEL)) {
            logger.log(_13_LEVEL, _13, links);
        }
        String[] linkNames = null;
        String linkName = null;
        String exportURL = null;
        synchronized (links) {
            // The array copy lets the slow liveness checks and lookups run without holding the
            // lock on the list.
            linkNames = links.toArray(new String[links.size()]);
        }       
        for (String _linkName : linkNames) {
            linkName = _linkName;
            exportURL = getClusterExportUrl(linkName);
            // Unlike the normal path, this probes servers regardless of the fail list, so a
            // recovered server can be used again.
            if (ClusterManager.checkServerAlive(exportURL)) {
                Object obj = lookupLinkObject(linkName);
                if (obj != null) {
                    return returnName ? linkName : setClusterInfo(linkName, obj);
                }
            }
        }
        // A link from another member is looked up when the caller asked for an object.
        String aliveLink = getLinkFromAliveMembers();
        if (returnName)
            return aliveLink;
        Object aliveObj = lookupLinkObject(aliveLink);
        if (aliveObj == null)
            throw new LinkException("All links failed to connect to the JNDI server.");
        return setClusterInfo(aliveLink, aliveObj);
    }
    
    private String getLinkFromAliveMembers() throws LinkException {
        if (links.size() > 0) {
            logger.log(_19_LEVEL, _19);
            // The export name is taken from the first link. All links of one reference are assumed
            // to share it.
            String exportName = getClusterExportName(links.get(0));
            for (String address : clusterMembers.values()) {
                Hashtable _env = new Hashtable();
                _env.put(Context.INITIAL_CONTEXT_FACTORY,
                        "jeus.jndi.JNSContextFactory");
                _env.put(Context.PROVIDER_URL, address);
                CacheableContext ctx = null;
                try {
                    ctx = (CacheableContext) (new JNSContextFactory())
                            .getInitialContext(_env);
                    DynamicLinkRef dynamicLinkRefFromOtherServer = (DynamicLinkRef) ctx.lookupLink(exportName);
                    List<String> otherLinks = dynamicLinkRefFromOtherServer
                            .getLinks();
                    // Returns the first link another member knows, without checking that it is
                    // reachable.
                    return otherLinks.get(0);
                } catch (Exception e) {
                    logger.log(_20_LEVEL, _20, links);
                    e.printStackTrace();
                }

            }
        }
        // Also thrown when this reference has no links at all.
        throw new LinkException("All links failed to connect to the JNDI server.");
    }

    /**
     * Method addList - add the links to this dynamic link.
     * (1) get synchronization of 'links'
     * (2) add each link that is not already present.
     *
     * @param obj for addList
     */
    public void addList(DynamicLinkRef obj) {

        List<String> targetLink = obj.links;
        if (logger.isLoggable(_14_LEVEL)) {
            logger.log(_14_LEVEL, _14, targetLink);
        }
        synchronized (links) {
            for (String exportName : targetLink) {
                if (!links.contains(exportName)) {
                    links.add(exportName);
                }
            }
        }
    }

    /**
     * Method removeLink - removes link from the link list.
     *
     * @param linkName link to remove
     * @return the removed link, or null if it was not in the list
     */
    public String removeLink(String linkName) {
        if (linkName == null)
            return null;
        if (links.contains(linkName)) {
            // Contains and remove are two separate calls that are not synchronized together, so a
            // concurrent removal in between can make indexOf return -1.
            return links.remove(links.indexOf(linkName));
        }
        return null;
    }

    /**
     * This method removes link from list. If count of list is 0, returns true
     *
     * @param _exportName link to remove from this dynamic link.
     * @return true if there are no more links, so that this structure can be garbage collected.
     */
    public boolean remove(String _exportName) {
        if (logger.isLoggable(_15_LEVEL)) {
            logger.log(_15_LEVEL, _15, _exportName);
        }
        links.remove(_exportName);

        // means there are no more links, so the dlr structure can be garbage collected.
        return (links.size() == 0);
    }

    /**
     * Method replicate - adds the given link to this structure if it is not already present.
     * (1) get synchronization of 'links'
     * (2) add the link if absent
     *
     * @param _exportName for replicate
     */
    public void replicate(String _exportName) {
        if (logger.isLoggable(_16_LEVEL)) {
            logger.log(_16_LEVEL, _16, _exportName);
        }
        synchronized (links) {
            if (!links.contains(_exportName)) {
                links.add(_exportName);
            }
        }
    }

    /**
     * Method setClusterInfo - set stub's clustering information.
     * EJB home services as client stub. so this function is used by home.
     *
     * @return Object setClusterInfo - set stub's clustering information.
     *         EJB home services as client stub. so this function is used by home.
     */
    public Object setClusterInfo(String exportName, Object obj) {
        if (obj instanceof JEUSClusterStub) {
            ((JEUSClusterStub) obj).__jeus_setCluster(exportName, this);
        } else if (obj instanceof Proxy) {
            InvocationHandler ih = Proxy.getInvocationHandler(obj);
            if (ih instanceof RemoteEJBHomeClientHandler) {
                RemoteEJBHomeClientHandler stub = (RemoteEJBHomeClientHandler) ih;
                stub.__jeus_setCluster(exportName, this);
            }
        }
        return obj;
    }

    /**
     * Method toString - this method is for debugging.
     *
     * @return String Method toString - this method is for debugging.
     */
    public String toString() {
        return "DynamicLinkRef, links : " + links;
    }

    public List<String> getLinks() {
        return links;
    }

    /**
     * Returns the text between the cluster prefix and the first "_". For
     * "__jeus_cl@s1:7_ejb_$addr$_h:9736" this is "s1:7". A representative name containing "_"
     * still parses, because only the first separator is used.
     */
    public static String getObjectId(String clusterLinkName) {
        // clusterLinkName = __jeus_cl@serverName[:localObjectId]_name_$addr$_address
        if (clusterLinkName == null || !clusterLinkName.startsWith(JEUS_CLUSTER_PREFIX))
            return null;
        String s = clusterLinkName.substring(JEUS_CLUSTER_PREFIX.length());
        return s.substring(0,s.indexOf(JNDINAME_SEPARATOR));
    }

    /**
     * Static method to extract serverName from given dynamic cluster link.
     *
     * @param clusterLinkName   Dynamic cluster link.
     * @return  serverName.
     */
    public static String getServerName(String clusterLinkName) {
        //clusterLinkName = __jeus_cl@serverName[:localObjectId]_name_$addr$_address
        String serverName = getObjectId(clusterLinkName);
        if(serverName != null){
            int index = serverName.indexOf(LOCALOBJECTID_SEPARATOR);
            // Strips the optional ":localObjectId" suffix, so "s1:7" becomes "s1".
            if(index != -1)
                serverName = serverName.substring(0, index);
        }
        return serverName;
    }

    /**
     * Static method to extract cluster export name from given cluster link.
     *
     * @param clusterLinkName     Cluster link.
     * @return cluster export name.
     */
    public static String getClusterExportName(String clusterLinkName) {
        if (clusterLinkName == null || !clusterLinkName.startsWith(JEUS_CLUSTER_PREFIX))
            return null;

        String dynamicLinkName = clusterLinkName.substring(JEUS_CLUSTER_PREFIX.length());
        int addrIndex = dynamicLinkName.indexOf(CLUSTER_ADDR_PREFIX);
        // Takes the text from after the first "_" up to "_$addr$_". This throws when the address
        // marker is missing, because the index is -1.
        dynamicLinkName = dynamicLinkName.substring(dynamicLinkName.indexOf(JNDINAME_SEPARATOR) + 1, addrIndex);
        return dynamicLinkName;
    }

    /**
     * Static method to extract cluster address from given cluster link.
     *
     * @param clusterLinkName     Cluster link.
     * @return Cluster address.
     */
    public static String getClusterExportUrl(String clusterLinkName) {
        if (clusterLinkName == null || !clusterLinkName.startsWith(JEUS_CLUSTER_PREFIX))
            return "localhost";

        int addrIndex = clusterLinkName.indexOf(CLUSTER_ADDR_PREFIX);
        String providerURL = (addrIndex == -1) ? "localhost" :
                clusterLinkName.substring(addrIndex + CLUSTER_ADDR_PREFIX.length());
        return providerURL;
    }

    /**
     * Static method to extract dynamic link export name from given dynamic link.
     *
     * @param name     Dynamic link.
     * @return Dynamic link export name.
     */
    public static String getDynamicLinkExportName(String name) {
        if (name == null || !name.startsWith(JEUS_LINK_PREFIX))
            return null;

        String dynamicLinkName = name.substring(JEUS_LINK_PREFIX.length());
        int addrIndex = dynamicLinkName.indexOf(LINK_ITEM_PREFIX);
        // Throws if the item marker "_$item$_" is absent.
        dynamicLinkName = dynamicLinkName.substring(dynamicLinkName.indexOf(JNDINAME_SEPARATOR) + 1, addrIndex);
        return dynamicLinkName;
    }

    /**
     * Static method to extract dynamic link item from given dynamic link.
     *
     * @param name   Dynamic link.
     * @return Dynamic link item.
     */
    public static String getDynamicLinkItem(String name) {
        if (name == null || !name.startsWith(JEUS_LINK_PREFIX))
            return null;

        int addrIndex = name.indexOf(LINK_ITEM_PREFIX);
        String server = (addrIndex == -1) ? null : name.substring(addrIndex + LINK_ITEM_PREFIX.length());
        return server;
    }

    /**
     * Creates dynamic link name.
     *
     * @param representativeName   Representative link name
     * @return Dynamic link name.
     */
    public static String makeLinkName(String representativeName) {
        // The form is "__jeus_link@remove_<name>_$item$_<cluster link of name>". The "remove"
        // token sits where parsers expect an object id.
        return JEUS_LINK_PREFIX + DLR_LIST_REMOVE_ID + JNDINAME_SEPARATOR +
                representativeName + LINK_ITEM_PREFIX + makeClusterLinkName(representativeName);
    }

    /**
     * Creates cluster link name.
     *
     * @param representativeName    representativeName of resource. ex) jdbc1, ee home name etc.
     * @return Cluster link name.
     */

    public static String makeClusterLinkName(String representativeName) {
        return makeClusterLinkName(null, representativeName);
    }

    /**
     * Creates cluster link name.
     *
     * @param localObjectId       LocalObjectId of stub.
     * @param representativeName  representativeName of resource. ex) jdbc1, ee home name etc.
     * @return Cluster link name.
     */

    public static String makeClusterLinkName(String localObjectId, String representativeName) {
        return makeClusterLinkName(localObjectId, representativeName, serverName, getLocalJndiServerUrl());
    }

    /**
     * Creates cluster link name.
     *
     * @param localObjectId    LocalObjectId of stub.
     * @param representName    representativeName of resource. ex) jdbc1, ee home name etc.
     * @param serverName       serverName of created cluster link
     * @param clusterAddr      NamingServer(JNDI) address in cluster.
     * @return Cluster link name.
     */
    public static String makeClusterLinkName(String localObjectId, String representName, String serverName, String clusterAddr) {
        String newLocalObjectId = serverName;

        if (localObjectId != null) {
            newLocalObjectId += LOCALOBJECTID_SEPARATOR + localObjectId;
        }

        // __jeus_cl@serverName[:localObjectId]_representName_$addr$_clusterAddr
        return JEUS_CLUSTER_PREFIX + newLocalObjectId + JNDINAME_SEPARATOR +
                representName + CLUSTER_ADDR_PREFIX + clusterAddr;
    }


    /**
     * @return Local server's jndi url
     */
    public static String getLocalJndiServerUrl() {
        // Lazily cached with no synchronization. Concurrent first calls may compute it twice,
        // which is harmless because every call produces the same value.
        if (jndiServerUrl == null) {
            ServerContext serverContext = JeusEnvironment.currentServerContext();
            String host = JeusEJBProperties.USE_IP_FOR_DYNAMIC_REF ? serverContext.getLocalAddress() : serverContext.getLocalHostName();
            
            jndiServerUrl =
                    HostInfo.composeServerAddress(host, serverContext.getListenPort());
        }
        return jndiServerUrl;
    }
    
    public Map<String, String> getClusterMembers() {
        return clusterMembers;
    }
}
