/*
 * Keeps sessions in memory through the standard manager and moves idle distributable sessions into
 * a LightPassivationManager store. The store is created in doStart from the descriptor, then
 * destroyed and dropped in doStop. Each scavenge runs the parent's scavenge, then purges expired
 * stored sessions, then passivates sessions past the passivation timeout. getSession falls back to
 * the store when memory has no distributable session, and reactivates what it finds. Destroy,
 * counts, statistics and key listing cover both memory and the store.
 */
package jeus.sessionmanager.standard;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jeus.descriptor.sessionmanager.LightSessionManagerDescriptor;
import jeus.management.j2ee.servlet.SessionContainerStatsHolder;
import jeus.management.j2ee.servlet.SessionRouterStatsHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.sessionmanager.ManagerConfig;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionFactory;
import jeus.sessionmanager.StandardSessionManager;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.session.Session;
import jeus.sessionmanager.session.monitor.SessionInfo;
import jeus.sessionmanager.session.monitor.SessionInfo3;

public class LightSessionManager extends StandardSessionManager{
	
	/**
	 * Also serves as the FileDBConfig of the passivation manager; both constructors make sure it
	 * is never null.
	 */
	LightSessionManagerDescriptor managerConfig;

	/**
	 * Null before doStart and after doStop, so the methods that use it without a check need the
	 * manager started.
	 */
	protected LightPassivationManager lightPassivationManager;

	public LightSessionManager(SessionFactory sessionFactory, SessionConfig config){
		super(sessionFactory, config);
		managerConfig = new LightSessionManagerDescriptor();
	}
	
	public LightSessionManager(SessionFactory sessionFactory, SessionConfig config, LightSessionManagerDescriptor managerConfig){
		super(sessionFactory, config);
		
		if(managerConfig == null) managerConfig = new LightSessionManagerDescriptor();
		this.managerConfig = managerConfig;		
	}
	
	@Override
	protected void doStart(Object[] param) throws Throwable {
		super.doStart(param);
		// doStop clears this field, so a restart builds a new passivation manager.
		if(this.lightPassivationManager == null) this.lightPassivationManager = new LightPassivationManager(managerConfig);
	}
	
	@Override
	protected void doStop(Object[] param) throws Throwable {
		super.doStop(param);

		if(this.lightPassivationManager != null) this.lightPassivationManager.destroy();

		this.lightPassivationManager = null;
	}
	
	
	protected void scavenge() {
		super.scavenge();
		lightPassivationManager.scavenge();
		this.passivationCheck();
	}			
	
	
	private void passivationCheck(){
		if(!this.isStarted() && !this.isStopping()) return;

		if(this.sessions.size() <=0) return;
		
		long passivationTo = managerConfig.getPassivationTimeout();
		// A timeout of zero or less turns passivation off.
		if(passivationTo <= 0L)  return;	
		
		DistributableSession session = null;
		long currentTime = System.currentTimeMillis();
		HashMap passivationSessions = new HashMap();
			
		// The scan and the store both run while holding the sessions map's monitor, so other code
		// synchronized on it cannot touch the map between marking and storing.
		synchronized(sessions){
			Iterator i = sessions.values().iterator();			
			while(i.hasNext()){
				Object obj = i.next();
				if (obj instanceof DistributableSession) {
					session = (DistributableSession) obj;
					if (session.checkPassivation(currentTime, passivationTo)) {
						passivate(session);
						// Keyed by internal id. storeSessions removes entries from this local map,
						// not from sessions.
						passivationSessions.put(session.getInternalId(), session);
					}
				}
			}
			
			lightPassivationManager.storeSessions(passivationSessions);	
		}
		
		passivationSessions.clear();
		
	}
	
	public void destroy(Session session){
		super.destroy(session);

		// The stored copy is purged only while started, because the passivation manager may be
		// null at other times.
		if(isStarted()) lightPassivationManager.removeSession(session.getInternalId());
	}	
	
	
	public Session getSession(String sessionId) {
		
		// A result from memory is returned only if it is distributable. Anything else, including a
		// non-distributable session, falls through to the store.
		Object obj = super.getSession(sessionId);
		if(obj instanceof DistributableSession) return (DistributableSession)obj;				
		
		// The store and the map hold sessions by their internal id, without the routing part.
		String internalId = sessionId == null ? null : config.getRouter().strip(sessionId);
		ByteArraySession byteSession = lightPassivationManager.getLocalStorageSession(internalId);
		
		if(byteSession != null){
			// Rebuilds a wrapper around the stored bytes; it is marked not new and put back under
			// its internal id.
			DistributableSession session = createDistributableSessionType();
			// Gives up when the factory does not create distributable sessions.
			if(session == null) return null;		
			session.setByteSession(byteSession);
			session.setNewStatus(false);
			// The content is read back from the stored bytes, as the distributed managers do.
			try {
				session.activateSession();
			} catch (Exception e) {
				// On an activation failure the session is not put in the map, and its stored bytes
				// stay where they are.
				return null;
			}
			notifySessionActivation(session);
			sessions.put(internalId, session);
			return session;
		} else{
			return null;
		}
	}
	
	public DistributableSession createDistributableSessionType() {
		Session session  = sessionFactory.createSession(config, null);
		if (!(session instanceof DistributableSession)) return null;
		else return (DistributableSession) session;
	}
	
	public int getPassivateSessionsSize(){
		// -1 means not started, which keeps it apart from an empty store's 0.
		if (!isStarted()) return -1;
		
		return lightPassivationManager.getPassivatedSessionsCount();
	}		

	public ManagerConfig getManagerConfig() {
		return this.managerConfig;
	}
	
	public SessionInfo getSessionInfo() {
		// The cast requires the parent to return a SessionInfo3.
		SessionInfo3 info = (SessionInfo3) super.getSessionInfo();

		if (isStarted()) {
			info.setFileDBSessionCount(this.lightPassivationManager.getPassivatedSessionsCount());
			info.setFileDBSize(this.lightPassivationManager.getPassivatedSessionsFileSize());

			// The backup figures are filled from the same local store as the primary ones.
			info.setBackupFileDBSessionCount(this.lightPassivationManager.getPassivatedSessionsCount());
			info.setBackupFileDBSize(this.lightPassivationManager.getPassivatedSessionsFileSize());
			
			info.setConnectionStatus(null);
		}
		return info;
	}
	
	public StatsHolder updateStats(SessionContainerStatsHolder holder){
		SessionRouterStatsHolder distributedStats = (SessionRouterStatsHolder) super.updateStats(holder);
		if(isStarted()) {
			int passivated_size = this.lightPassivationManager.getPassivatedSessionsCount();
			distributedStats.getPassivatedSessionCount().setValue(passivated_size);
			distributedStats.getLocalFileDbSize().setValue(lightPassivationManager.getPassivatedSessionsFileSize());
			// Backup and connection figures are fixed at zero for this manager.
			distributedStats.getBackupSessionCount().setValue(0);
			distributedStats.getPassivatedBackupSessionCount().setValue(0);
			distributedStats.getBackupFileDbSize().setValue(0);

			distributedStats.getConnectionCount().setValue(0);
		}
		return distributedStats;
	}
	
	public ArrayList getLocalSessionKeys(){
		Set keySet = new HashSet();		
		// Merging through a set lists an id held in both memory and the store only once. Both key
		// sets are read under the sessions lock, and the cast requires sessions to be an
		// AbstractMap.
		synchronized(sessions){
			keySet.addAll(((AbstractMap) sessions).keySet());
			keySet.addAll(lightPassivationManager.getLocalStorageSessionKeys());	
		}
		
		return new ArrayList(keySet);
	}	
	
	public String toString() {
		return "LightSessionManager["+this.getName()+"]";
	}
}
