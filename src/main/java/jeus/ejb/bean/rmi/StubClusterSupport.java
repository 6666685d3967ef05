/*
 * Keeps the current remote stub of a clustered EJB, the export name it was found under, and a
 * DynamicLinkRef listing the cluster's links and members, and replaces the stub when a call fails.
 * Callers hand a caught exception to handleException, where isFailoverException classifies it. For
 * failover cases, changeStub works under the object's monitor, between
 * ClusterManager.startClustering and endClustering. It first fetches a refreshed link list, then
 * picks a usable link and looks the home up on that link's server. Subclasses turn that home into
 * the call stub through getActualStubFromHome.
 */
package jeus.ejb.bean.rmi;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.ejb.NoSuchEJBException;
import javax.naming.Context;
import javax.naming.NamingException;

import jeus.ejb.bean.objectbase.JEUSClusterStub;
import jeus.ejb.container.ContainerException;
import jeus.ejb.ejbserver.EJBNotRunningException;
import jeus.ejb.ejbserver.EJBServerAlreadyDownException;
import jeus.ejb.ejbserver.EJBSuspendException;
import jeus.jndi.CacheableContext;
import jeus.jndi.JNSContextFactory;
import jeus.jndi.jns.common.ClusterManager;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;

/**
 * Base for cluster-aware stubs that switch to a stub of another cluster member
 * when a call fails with a failover exception.
 *
 * @see		jeus.jndi.jns.common.DynamicLinkRef
 * @see	    jeus.jndi.jns.common.ClusterManager
 */
public abstract class StubClusterSupport implements JEUSClusterStub, Serializable
{
	private static final long serialVersionUID = -2706689862411129339L;

	/**
	 * cluster holds the link list and member map, and exportName is the link the current stub came
	 * from; changeStub compares exportName against the failed name to tell whether another thread
	 * already switched. All three are volatile because they are read without the lock.
	 */
	private volatile DynamicLinkRef cluster;
	private volatile String exportName;
	private volatile Object stub;

	/**
	 * Results of changeStub; handleFailover treats CHANGED_BY_ANOTHER_THREAD and CHANGED_STUB
	 * alike as success and rethrows the original exception on FAIL_TO_CHANGE_STUB.
	 */
	private static final int CHANGED_BY_ANOTHER_THREAD = 1;
	private static final int FAIL_TO_CHANGE_STUB = 0;
	private static final int CHANGED_STUB = 2;
	
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.cluster");
	
	// Stub clustering types for createStubClusterSupport.
	public static final int HOME_CLUSTER = 0;
	public static final int STATELESS_CLUSTER = 1;
	public static final int STATEFUL_CLUSTER = 2;
	public static final int ENTITY_CLUSTER = 3;

	public StubClusterSupport(Object stub){
		this.stub = stub;
	}
	
	public StubClusterSupport(){
		super();
	}

	/**
	 * Builds the subclass for a clustering type from the given stub, leaving exportName and
	 * cluster null until __jeus_setCluster fills them. Any other type value, for example 4, falls
	 * out of the switch and throws RuntimeException.
	 */
	public static StubClusterSupport createStubClusterSupport(int type, Object stub){
		switch(type){
			case HOME_CLUSTER:
				return new HomeStubClusterSupport(stub);
			case STATELESS_CLUSTER:
				return new StatelessSessionStubClusterSupport(stub);
			case STATEFUL_CLUSTER:
				return new StatefulSessionStubClusterSupport(stub);
			case ENTITY_CLUSTER:
				return new EntityStubClusterSupport(stub);
		}
		throw new RuntimeException();
	}
	
	/**
	 * The exportName is set once; a differing exportName is only logged. The cluster is taken anew
	 * from each lookup through the same exportName, so a stub kept in a client's naming cache
	 * learns the links of members that joined since it was first looked up.
	 */
	public void __jeus_setCluster(String exportName, DynamicLinkRef linkRef) {
		// The unlocked test skips locking when both fields are set and the name differs, e.g. held
		// "A" with a call for "B" changes nothing. It is repeated inside the lock because another
		// thread may have set the fields in the meantime.
		if(this.exportName == null || cluster == null || this.exportName.equals(exportName)) {
			synchronized(this) {
				if(this.exportName == null) {
					this.exportName = exportName;
				} else {
					// in the case of double-clustering, which point to a different exportName can occur.
					if(logger.isLoggable(JeusMessage_EJB12._9108_LEVEL)) {
						logger.log(JeusMessage_EJB12._9108_LEVEL, JeusMessage_EJB12._9108, this.exportName, exportName);
					}
				}
				// The link ref is replaced only when none is held yet or the names match; while
				// cluster is still null, a call with a different name installs its link ref but
				// keeps the first name.
				if(cluster == null || this.exportName.equals(exportName)) {
					cluster = linkRef;
				}
			}
		}		
	}
	
	public DynamicLinkRef getCluster(){
		return cluster;
	}

	public String getExportName(){
		return exportName;
	}

	public Object getStub(){
		return stub;
	}

	/**
	 * idempotent widens the failover cases to connection losses during the call. A non-failover
	 * exception is rethrown unchanged; a failover one returns normally only once a replacement
	 * stub is in place, set by this thread or another.
	 */
	public void handleException(Exception ex, String currExportName, boolean idempotent) throws Exception{
		boolean failoverException = isFailoverException(idempotent, ex);

		if(failoverException){
			handleFailover(currExportName, ex);
		}else{
			throw ex;
		}
	}

	public void handleFailover(String currExportName, Exception ex) throws Exception {
		int result=changeStub(currExportName);
		switch (result){
			case FAIL_TO_CHANGE_STUB:
				throw ex;
			case CHANGED_BY_ANOTHER_THREAD:
			case CHANGED_STUB:
				return;
		}
		throw ex; // make compiler happy
	}
	
	public boolean isFailoverException(boolean idempotent, Throwable ex) {
		boolean failoverException;

		// The cause comes from RemoteException.detail or getCause(), and one ContainerException
		// wrapper is peeled off so the checks below see the underlying exception.
		Throwable detail;
		if (ex instanceof RemoteException)
			detail = ((RemoteException) ex).detail;
		else
			detail = ex.getCause();
		if (detail instanceof ContainerException)
			detail = detail.getCause();

		failoverException = false;
		// A missing object, or a server that is down, suspended or not running, always fails over.
		// For idempotent calls, unmarshalling errors not caused by ClassNotFoundException also
		// fail over, as do socket, interrupted-IO or EOF causes. Non-idempotent calls fail over
		// only on errors raised while connecting: no route, refused connection or unknown host.
		if (ex instanceof NoSuchObjectException || ex instanceof NoSuchEJBException) {
			failoverException = true;
		} else if (detail instanceof NoSuchObjectException || detail instanceof NoSuchEJBException
				|| detail instanceof EJBServerAlreadyDownException || detail instanceof EJBSuspendException
				|| detail instanceof EJBNotRunningException) {
			failoverException = true;
		} else if (idempotent) {
			if (ex instanceof UnmarshalException && !(detail instanceof ClassNotFoundException)) {
				failoverException = true;
			} else if (detail instanceof SocketException || detail instanceof InterruptedIOException || detail instanceof EOFException) {
				failoverException = true;
			}
		} else {
			if (detail instanceof NoRouteToHostException || detail instanceof ConnectException
					|| detail instanceof UnknownHostException) {
				failoverException = true;
			}
		}

		if (logger.isLoggable(JeusMessage_EJB12._9005_LEVEL))
			logger.log(JeusMessage_EJB12._9005_LEVEL, JeusMessage_EJB12._9005, new Object[] {
					failoverException ? "" : " NOT ", ex, detail });
		return failoverException;
	}

	/**
	 * Returns FAIL_TO_CHANGE_STUB at once for a null name or when startClustering returns false;
	 * only calls past that check reach the finally that runs endClustering.
	 */
	private int changeStub(String failedCurrClusteredExportName){
		if(failedCurrClusteredExportName == null) return FAIL_TO_CHANGE_STUB;
		boolean recoveryEnabled = ClusterManager.startClustering();
		if(!recoveryEnabled) return FAIL_TO_CHANGE_STUB;

		synchronized(this) {
			try{
				// A mismatch means another thread already moved this stub to a new link while this
				// one waited for the monitor, so the work is not repeated.
				if (!failedCurrClusteredExportName.equals(exportName)){
					return CHANGED_BY_ANOTHER_THREAD;
				}

				// The failed link is marked globally so the link selection below sets it aside.
				ClusterManager.addFailedLink(failedCurrClusteredExportName);
				
				// 1. Set classloader if not set.
				Thread thread=Thread.currentThread();
				// Only a missing context class loader is filled in; an existing one is left as it
				// is.
				if(thread.getContextClassLoader()==null)
					thread.setContextClassLoader(StubClusterSupport.class.getClassLoader());

				List<String> updatedLinks = new Vector<String>();
				DynamicLinkRef updatedDLR = null;

				// 2-1. refind from it first..
				List<String> oldLinks = new Vector<String>();
				// Example: links L1, L2 and L3 with L1 failed leave L2 and L3, whose export URLs
				// are joined into one comma-separated provider URL for a single lookupLink of the
				// cluster-wide name. A null cluster throws here and ends in the outer catch.
				oldLinks.addAll(cluster.getLinks());
				oldLinks.remove(failedCurrClusteredExportName);
				String representativeExportName = DynamicLinkRef.getClusterExportName(failedCurrClusteredExportName);
				if(oldLinks.size() > 0){
					String serverURLs = linksToURLs(oldLinks); 
					try{
						updatedDLR =
							(DynamicLinkRef)lookupLinkFromServer(serverURLs, representativeExportName);

						updatedLinks.addAll(updatedDLR.getLinks());
					}catch(Throwable t){
						if(logger.isLoggable(Level.INFO)){
							logger.log(Level.INFO, JeusMessage_EJB12._9206, new Object[]{representativeExportName, serverURLs});
						}

						if(logger.isLoggable(JeusMessage_EJB12._9206_LEVEL)){
							logger.log(JeusMessage_EJB12._9206_LEVEL, JeusMessage_EJB12._9206, new Object[]{representativeExportName, serverURLs}, t);
						}
					}
				}
			
				// 2-2. refind from a previously failed server that is alive again
				if(updatedLinks.size() <= 0) {
					// Only the first failed server that is alive again and answers the lookup is
					// used; lookup errors here are ignored.
					for(String aFailedServer : ClusterManager.getFailedServerSet()) {
						if(ClusterManager.checkServerAlive(aFailedServer)) {
							try{
								updatedDLR = (DynamicLinkRef)lookupLinkFromServer(aFailedServer, representativeExportName);
								updatedLinks.addAll(updatedDLR.getLinks());
								break;
							}catch(Throwable t){}
						}
					}
				}
							

				// 2-3. refind from other alive server then.
				String failedServer = DynamicLinkRef.getServerName(failedCurrClusteredExportName);
				// Last source: the first cluster member that is alive, is not the failed link's
				// server, and answers the lookup; its links are taken minus the failed link.
				if(updatedLinks.size() <= 0){
					if(logger.isLoggable(JeusMessage_EJB12._9236_LEVEL)){
						logger.log(JeusMessage_EJB12._9236_LEVEL, JeusMessage_EJB12._9236, cluster.getClusterMembers(), failedServer);
					}

					Iterator clusterMemberIt = cluster.getClusterMembers().entrySet().iterator();
					for(; clusterMemberIt.hasNext(); ){
						Map.Entry entry = (Map.Entry) clusterMemberIt.next();
						String currServer = (String) entry.getKey();
						String currAddress = (String) entry.getValue();
					
						if(ClusterManager.checkServerAlive(currAddress) && (!failedServer.equals(currServer))){
							// backed up server should be alive, and should not be failedCurrServer
							try{
								updatedDLR = (DynamicLinkRef)lookupLinkFromServer(currAddress, representativeExportName);
								updatedLinks.addAll(updatedDLR.getLinks());
								updatedLinks.remove(failedCurrClusteredExportName);
								
								if(logger.isLoggable(JeusMessage_EJB12._9239_LEVEL)){
									logger.log(JeusMessage_EJB12._9239_LEVEL, JeusMessage_EJB12._9239, updatedDLR, currServer);
								}

								break;
							}catch(Throwable t){
							}
						}
					}
				}
			
				if(logger.isLoggable(JeusMessage_EJB12._9238_LEVEL)){
					logger.log(JeusMessage_EJB12._9238_LEVEL, JeusMessage_EJB12._9238, updatedDLR);
				}
				// 3. if refind failed, give up
				if(updatedLinks.size() <= 0){
					if(logger.isLoggable(JeusMessage_EJB12._9207_LEVEL)){
						logger.log(JeusMessage_EJB12._9207_LEVEL, JeusMessage_EJB12._9207, new Object[]{representativeExportName, arrayToString(ClusterManager.getFailedServerSet())});
					}

					return FAIL_TO_CHANGE_STUB;
				}

				// 4. If found, replace the cluster reference.
				cluster = updatedDLR;
	
				// 5. lookup from the found link
				List<String> failLinks = new ArrayList<String> ();
				// Each pass consumes updatedLinks from the front, moving links whose server is in
				// the fail list or that are marked failed into failLinks, and stops at the first
				// other link. Every failed lookup below marks its link failed before the next
				// pass.
				do{
					String validLink = null;
					String validServerURL = null;
					Iterator<String> updatedLinksIt = updatedLinks.iterator();
					for(; updatedLinksIt.hasNext(); ){ // fail-link should be dismissed. 
						String aLink = updatedLinksIt.next();
						updatedLinksIt.remove();
						validServerURL = DynamicLinkRef.getClusterExportUrl(aLink);

						if(ClusterManager.isServerInFailList(validServerURL) || ClusterManager.isFailedLink(aLink)){
							if(logger.isLoggable(JeusMessage_EJB12._9208_LEVEL)){
								logger.log(JeusMessage_EJB12._9208_LEVEL, JeusMessage_EJB12._9208, aLink);
							}
							
							failLinks.add(aLink);
						}else{
							validLink = aLink;
							break;
						}
					}

				// try to make even the fail-link to be alive.
					if(validLink == null){
						if(logger.isLoggable(JeusMessage_EJB12._9203_LEVEL)){
							logger.log(JeusMessage_EJB12._9203_LEVEL, JeusMessage_EJB12._9203);
						}

						// Second choice is the first set-aside link whose server now passes a
						// liveness check; links are removed as they are checked, so each is tried
						// at most once.
						Iterator<String> failLinksIt = failLinks.iterator();
						for(; failLinksIt.hasNext(); ){
							String link = failLinksIt.next();
							failLinksIt.remove();
							validServerURL = DynamicLinkRef.getClusterExportUrl(link);
							if(ClusterManager.checkServerAlive(validServerURL)){
								validLink = link;
								break;
							}
						}
					}

					// try to connect to servers just in the cluster member infos.
					if(validLink == null){
						if(logger.isLoggable(JeusMessage_EJB12._9237_LEVEL)){
							logger.log(JeusMessage_EJB12._9237_LEVEL, JeusMessage_EJB12._9237, cluster.getClusterMembers(), ClusterManager.getFailedLinkSet());
						}

						// Third choice is a link name built for each alive member that is not
						// marked failed and not on the failed server; this loop has no break, so
						// the last qualifying member in the map's iteration order wins.
						Iterator clusterMemberIt = cluster.getClusterMembers().entrySet().iterator();
						for(; clusterMemberIt.hasNext(); ){
							Map.Entry entry = (Map.Entry) clusterMemberIt.next();
							String currServer = (String) entry.getKey();
							String currAddress = (String) entry.getValue();
							String currLink = DynamicLinkRef.makeClusterLinkName(null, representativeExportName, currServer, currAddress);
						
							if(ClusterManager.checkServerAlive(currAddress) 
									&& !ClusterManager.isFailedLink(currLink)
									&& (!failedServer.equals(currServer))){
								// backed up server should be alive, and should not be failedCurrServer
								validLink = currLink;
								validServerURL = currAddress;
								if(logger.isLoggable(JeusMessage_EJB12._9240_LEVEL)){
									logger.log(JeusMessage_EJB12._9240_LEVEL, JeusMessage_EJB12._9240, currServer);
								}
							}
						}
					}

					// if no valid link was found, give up.
					if(validLink == null){
						if(logger.isLoggable(JeusMessage_EJB12._9204_LEVEL)){
							logger.log(JeusMessage_EJB12._9204_LEVEL, JeusMessage_EJB12._9204);
						}

						return FAIL_TO_CHANGE_STUB;
					}

					// lookup from the specified server
					try{
						// The lookup evicts cached entries for the failed and the chosen names
						// first, so the home comes from the server and not the naming cache; the
						// subclass then derives the call stub from it.
						Object homeStub = lookupFromServer(failedCurrClusteredExportName, validServerURL, validLink);
						stub = getActualStubFromHome(homeStub);

						// Storing the new link as exportName makes threads still waiting with the
						// old failed name return CHANGED_BY_ANOTHER_THREAD.
						exportName = validLink;
						ClusterManager.removeFailedLink(validLink);

						if(logger.isLoggable(JeusMessage_EJB12._9205_LEVEL)){
							logger.log(JeusMessage_EJB12._9205_LEVEL, JeusMessage_EJB12._9205, validLink, validServerURL);
						}

						return CHANGED_STUB;
					}catch(Throwable t){
						if(logger.isLoggable(JeusMessage_EJB12._9006_LEVEL)){
							logger.log(JeusMessage_EJB12._9006_LEVEL, JeusMessage_EJB12._9006, validServerURL, t);
						}
					}

					// Add the link to the fail-list, and do loop
					ClusterManager.addFailedLink(validLink);
				}while(true);
			}catch(Throwable t){
				// Any unexpected error during the whole switch ends the attempt as
				// FAIL_TO_CHANGE_STUB after logging.
				if(logger.isLoggable(JeusMessage_EJB12._9007_LEVEL)){
					logger.log(JeusMessage_EJB12._9007_LEVEL, JeusMessage_EJB12._9007, t);
				}
				return FAIL_TO_CHANGE_STUB;
			}finally {
				ClusterManager.endClustering();
			}
		}
	}


	/**
	 * Joins each link's export URL with commas and no trailing separator, e.g. two links give
	 * "u1,u2"; an empty list gives an empty string.
	 */
	private String linksToURLs(List<String> currLinks){
		//create ProviderURL 
		StringBuffer _exportUrls = new StringBuffer();
		for(int i = 0 ; i < currLinks.size(); i++) {
			String link = currLinks.get(i);
			if(i < currLinks.size() -1) {
				_exportUrls.append(DynamicLinkRef.getClusterExportUrl(link)+",");
			} else {
				_exportUrls.append(DynamicLinkRef.getClusterExportUrl(link));
			}
		}

		return _exportUrls.toString();
	}


	/**
	 * Comma-joins the array for logging; an empty array yields an empty string.
	 */
	private String arrayToString(String[] array) {
		StringBuffer stringBuffer = new StringBuffer();
		for(int i = 0 ; i < array.length; i++) {
			String aString = array[i];
			if(i < array.length -1) {
				stringBuffer.append(aString+",");
			} else {
				stringBuffer.append(aString);
			}
		}

		return stringBuffer.toString();
	}

	/**
	 * Opens a JNS context on one server URL; failurl receives the failed export name and only
	 * serves to drop its cache entry before the lookup.
	 */
	private Object lookupFromServer(String failurl, String url, String exportName) throws NamingException {
		Hashtable<String, String> _env = new Hashtable<String, String>();

		_env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		_env.put(Context.PROVIDER_URL, url);		

		CacheableContext ctx = (CacheableContext)
								new JNSContextFactory().getInitialContext(_env);
		ctx.removeCache(failurl);
		ctx.removeCache(exportName);		
		return ctx.lookup(exportName);
	}
	
	/**
	 * Uses lookupLink, so the link reference itself is returned rather than the object it names;
	 * urls may hold several comma-separated provider URLs.
	 */
	private Object lookupLinkFromServer(String urls, String exportName) throws NamingException {
		Hashtable<String, String> _env = new Hashtable<String, String>();

		_env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		_env.put(Context.PROVIDER_URL, urls);
		CacheableContext ctx = (CacheableContext)
								new JNSContextFactory().getInitialContext(_env);
		ctx.removeCache(exportName);

		return ctx.lookupLink(exportName);
	}	

	/**
	 * Turns the home found on the new server into the object stored as stub; a thrown exception
	 * marks that link failed and the next candidate is tried.
	 */
	protected abstract Object getActualStubFromHome(Object homeStub) throws Exception;

	/**
	 * Returns a fixed bundle message rather than any stub or cluster details.
	 */
	public String toString(){
		return JeusMessageBundles.getMessage(JeusMessage_EJB13._10013);
	}
}
