/*
 * Keeps a name-keyed cache of MBean server connections, seeded with the local server and filled by
 * subclasses: checkNewMBeanServer reports newly found server names, and connectServer connects one
 * name, whose result getWrapper reads back from cachedConnections. getRemoteMBeanServers runs
 * discovery and returns a snapshot of the cache, while getWrapper connects on demand when a name
 * is missing. The isConnecting flag, used with this object's monitor, wait and notifyAll, makes
 * other threads wait and recheck the cache while a connection attempt is under way. Unreachable
 * servers are dropped after a ping, and closeConnections closes every connector and empties the
 * cache.
 */
package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.naming.NamingException;

import jeus.management.JeusManagementException;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMXRemote;

public abstract class MBeanServerChecker {
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.management");

    /**
     * Set by getWrapper before it calls connectServer and cleared in finally blocks; threads that
     * find it set wait on this object until notified.
     */
    protected boolean isConnecting;

    /**
     * Wrapped in a synchronized map so single get, put and remove calls are atomic, but iterating
     * or copying it is done inside synchronized(cachedConnections).
     */
    protected Map<String, MBeanServerConnectionWrapper> cachedConnections = Collections.synchronizedMap(new HashMap<String, MBeanServerConnectionWrapper>());

    protected Subject loginInfo;
    protected Hashtable jndiEnv;
    private MBeanServer localMBeanServer;
    protected String localServerName;

    public MBeanServerChecker(String localServerName, MBeanServer localServer, Subject subject, Hashtable jndiEnv) {
        this.localMBeanServer = localServer;
        this.localServerName = localServerName;
        // The local server is cached only when both name and server are given; otherwise the map
        // starts empty.
        if(localServerName != null && localServer != null) {
            cachedConnections.put(localServerName, new LocalMBeanServerConnectionWrapper(localServer, subject));
        }
        this.loginInfo = subject;
        this.jndiEnv = jndiEnv;
    }

    public abstract List<String> checkNewMBeanServer();

    public String getServerName(){
        return localServerName;
    }

    /**
     * Runs discovery first so newly found servers are included, then optionally prunes dead ones;
     * the local name is left out of the result but stays in the cache.
     */
    public String[] getRemoteMBeanServerNames(boolean checkConnection) throws MBSCAlreadyClosedException{
        getRemoteMBeanServers();

        if(checkConnection){
            // check connection
            ArrayList<String> serversToRemove = new ArrayList<String>();
            // Copy the entries under the map lock so the pings below run without holding it and
            // removals cannot disturb the iteration.
            HashSet<Map.Entry<String, MBeanServerConnectionWrapper>> entrySetCopy =null;
            synchronized (cachedConnections){
                entrySetCopy = new HashSet<Map.Entry<String, MBeanServerConnectionWrapper>>(cachedConnections.entrySet());
            }
            for(Map.Entry<String, MBeanServerConnectionWrapper> entry : entrySetCopy){
                try{
                    // getMBeanCount serves as a cheap ping, and an IOException marks the server as
                    // unreachable; the local entry is pinged too.
                    entry.getValue().getMBeanCount();
                }catch(IOException e){
                    //connection check fail, we need to remove this.
                    serversToRemove.add(entry.getKey());
                }
            }
            // Removal also closes the entry's JMX connector.
            for(String serverName : serversToRemove){
                removeMBeanServerCached(serverName);
            }
        }

        HashSet<String> nameSet = null;
        synchronized (cachedConnections){
            nameSet = new HashSet<String>(cachedConnections.keySet());
        }
        // Example: cache keys {local, s1, s2} with localServerName "local" give ["s1", "s2"] in no
        // fixed order.
        nameSet.remove(localServerName);

        return nameSet.toArray(new String[nameSet.size()]);
    }

    /**
     * Returns a new set on each call, so callers can iterate it without touching the cache.
     */
    public Set<MBeanServerConnection> getRemoteMBeanServers(){
        Set<MBeanServerConnection> cachedMBeanServerSet = Collections.synchronizedSet(new HashSet<MBeanServerConnection>());

        List<String> newServerBindings = checkNewMBeanServer();
        //If there is no new server, skip entire process.
        if(newServerBindings.isEmpty()){
            synchronized (cachedConnections){
                cachedMBeanServerSet.addAll(cachedConnections.values());
            }
            return cachedMBeanServerSet;
        }
        
        // Try to connect to the newly found servers.

        SecurityCommonService.loginCodeSubjectWithRuntimeException();
        // The code-subject login above is paired with the logout in finally, so every connection
        // attempt runs under that subject.
        try{

            for (String serverName : newServerBindings){
                // A failure for one server is only logged, so one unreachable server does not stop
                // the others from being connected.
                try{
                    connectServer(serverName);
                }catch(NamingException e){
                    if(logger.isLoggable(JeusMessage_JMXRemote.JMX_03_LEVEL))
                        logger.log(JeusMessage_JMXRemote.JMX_03_LEVEL, JeusMessage_JMXRemote.JMX_03, serverName, e);
                }catch(Exception e){
                    if(logger.isLoggable(JeusMessage_JMXRemote.JMX_03_LEVEL))
                        logger.log(JeusMessage_JMXRemote.JMX_03_LEVEL, JeusMessage_JMXRemote.JMX_03, serverName, e);
                }
            }
        }finally{
            // Clears the flag and wakes threads blocked in getWrapper's wait so they recheck the
            // cache for servers connected here.
            this.isConnecting = false;
            synchronized (this){
                notifyAll();
            }
            SecurityCommonService.logoutWithRuntimeException();
        }

        // The debug dump iterates the values, so it holds the map lock.
        if(logger.isLoggable(Level.FINER)){
            logger.log(Level.FINER, "before return mbean server set");
            synchronized (cachedConnections){
                for(Iterator iterator = cachedConnections.values().iterator(); iterator.hasNext();){
                    MBeanServerConnection mBeanServerConnection = (MBeanServerConnectionWrapper) iterator.next();
                    logger.log(Level.FINER, "cached mbean server : " +mBeanServerConnection);
                }
            }
        }

        synchronized (cachedConnections){
            cachedMBeanServerSet.addAll(cachedConnections.values());
        }

        return cachedMBeanServerSet;
    }

    /**
     * A null name means the local server; any other name goes through getWrapper, which connects
     * on demand and can return null if nothing was cached.
     */
    public MBeanServerConnection getRemoteMBeanServerConnection(String dedicatedJMXManagerName) throws JeusManagementException {
        MBeanServerConnectionWrapper wrapper;
        if(dedicatedJMXManagerName == null){
            if (localMBeanServer != null)
                return getWrapper(localServerName);
            else
                throw new JeusManagementException("This JVM does not have local MBeanServer");
        }else{
            wrapper = dedicatedJMXManagerName.equals(localServerName)?getWrapper(localServerName):getWrapper(dedicatedJMXManagerName);
        }
        return wrapper;
    }

    public JMXConnector getRemoteJMXConnector(String dedicatedJMXManagerName) throws JeusManagementException {
        //If this JMX manager name is same as local server name or dedicatedJMXManagerName(maybe this server name) has no remote mbean server connection, return null.
        if(localServerName != null && localServerName.equals(dedicatedJMXManagerName))
            return null;

        MBeanServerConnectionWrapper wrapper = getWrapper(dedicatedJMXManagerName);
        return (wrapper == null)?null : wrapper.getJMXConnector();
    }

    protected MBeanServerConnectionWrapper getWrapper(String dedicatedJMXManagerName) throws JeusManagementException {
        MBeanServerConnectionWrapper wrapper;
        // Fast path without this object's monitor; the synchronized map makes the single get
        // atomic.
        wrapper = cachedConnections.get(dedicatedJMXManagerName);

        if(wrapper != null)
            return wrapper;

        synchronized(this) {
            try{
                // When no connection is in progress, this thread claims the flag and connects
                // itself; otherwise it waits and rechecks the cache.
                while(true) {
                    //하지만 아직 아직 그런 서버가 없을 경우, 원하는 서버가 등장할 때까지 기다린다.
                    if(!isConnecting) {
                        this.isConnecting = true;
                        connectServer(dedicatedJMXManagerName);

                        // Null if connectServer cached nothing under this name.
                        wrapper = cachedConnections.get(dedicatedJMXManagerName);
                        return wrapper;
                    } else {
                        try {
                            // wait releases the monitor, letting the connecting thread finish and
                            // call notifyAll.
                            this.wait();
                        } catch(InterruptedException e) {
                            // Interruption is only logged; the loop goes on and may wait again.
                            logger.log(Level.FINEST, "This thread has been interrupted.", e);
                        }
                        //if other thread made the connection, skip this whole process. otherwise, loop again.
                        wrapper = cachedConnections.get(dedicatedJMXManagerName);
                        if(wrapper != null){
                            return wrapper;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure from connectServer is wrapped, with the requested name as the
                // message argument.
                throw new JeusManagementException(JeusMessage_JMXRemote.JMX_06, dedicatedJMXManagerName, e);
            } finally {
                // Runs on every exit, including the return after waiting, so the other waiting
                // threads are woken.
                this.isConnecting = false;
                this.notifyAll();
            }
        }
    }

    protected abstract void connectServer(String serverName) throws Exception;

    /**
     * Removing an absent name does nothing; a close failure is logged, not thrown, so the entry
     * leaves the cache either way.
     */
    protected void removeMBeanServerCached(String serverName) throws MBSCAlreadyClosedException {
        MBeanServerConnectionWrapper wrapper = cachedConnections.remove(serverName);

        JMXConnector conn = (wrapper == null)?null:wrapper.getJMXConnector();
        try {
            if(conn != null){
                conn.close();
            }
        } catch (IOException ex) {
            if(logger.isLoggable(JeusMessage_JMXRemote.JMX_09_LEVEL))
                logger.log(JeusMessage_JMXRemote.JMX_09_LEVEL, JeusMessage_JMXRemote.JMX_09, ex);
        }
    }

    public void closeConnections(){
        // Holding the map lock keeps other threads from changing it during iteration; afterwards
        // the cache, including the local entry, is empty.
        synchronized(cachedConnections) {
            for(MBeanServerConnectionWrapper wrapper : cachedConnections.values()) {
                JMXConnector conn = (wrapper == null)? null : wrapper.getJMXConnector();
                if(conn != null){
                    try{
                        conn.close();
                    }catch(IOException e){
                        if(logger.isLoggable(JeusMessage_JMXRemote.JMX_09_LEVEL))
                            logger.log(JeusMessage_JMXRemote.JMX_09_LEVEL, JeusMessage_JMXRemote.JMX_09, e);
                    }
                }                                
            }
            cachedConnections.clear();
        }
    }

}
