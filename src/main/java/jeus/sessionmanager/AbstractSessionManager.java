package jeus.sessionmanager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.sessionmanager.session.Session;
import jeus.util.SecureSessionIdGenerator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session4;

/**
 * 
 * Responsible for managing sessions(creation, activation, passivation, destruction, routing) 
 * and notifying session related changes(SessionListener, SessionActivationListener) 
 * and providing access by "application".
 * 
 *
 */
public abstract class AbstractSessionManager 
	extends LifeCycleSupport
	implements SessionManager, SessionListener,
		SessionActivationListener, SessionMonitoring
{
	protected static final JeusLogger logger = Constants.SESSION_LOGGER;
	
	/* hold available sessions, and if needed,
	 * handle validation and replication routines with respect to the session */
	protected final ConcurrentHashMap sessions = new ConcurrentHashMap();
	
	protected J2EEManagedObject sessionManagedObject;
	
	// holds configured environment
	protected final SessionConfig config;
	
	// provides new sessions
	protected final SessionFactory sessionFactory;
	
	// flag denotes whether we need to check sessions that have not been accessed for a certain period
	protected final AtomicBoolean scavengeFlag;
	
	// stores the lastly checked time for timeout of sessions
	protected long scavengeTimeStamp;
	
	protected String sharingScope;
	
	/**
	 * Seconds; effectively no timeout until set.
	 */
	private int maxInactiveInterval = Integer.MAX_VALUE;
	
	private String name;
	
	// session count in session manager
	private final AtomicInteger sessionCount = new AtomicInteger();
	
	
	//======= constructors
	
	public AbstractSessionManager(SessionFactory sessionFactory, SessionConfig config)
	{
		this.sessionFactory = sessionFactory;
		this.config = config;
		// The config must be non-null, and it is bound to this manager at construction.
		this.config.setManager(this);
				
		scavengeFlag = new AtomicBoolean();
	}

	protected void doStop(Object[] param)
		throws Throwable
	{
		scavengeTimeStamp = -1;
	}

	protected void doStart(Object[] param)
		throws Throwable
	{
		sessions.clear();
		// Starting discards any sessions held from before. A time stamp of -1 marks that no
		// timeout check has run yet.
		scavengeTimeStamp = -1;
	}

	public int getMaxInactiveInterval()
	{
		return maxInactiveInterval;
	}
	
	public void setMaxInactiveInterval(int secondsInterval)
	{
		maxInactiveInterval = secondsInterval;
	}
	
	public void setSharingScope(String scope)
	{
		sharingScope = scope;
	}
	
	public String getSharingScope()
	{
		return sharingScope;
	}
	
	public Session createSession()
	{
		return createSession(null, null);
	}
	
	public Session createSession(String sessionId)
	{
		return createSession(sessionId, null);
	}
	
	public Session createSession(Object param)
	{
		return createSession(null, param);
	}

	@Override
	public Session createIndexedSession(int index, String contextKey)
	{
		return createIndexedSession(index, contextKey, null, null);
	}
	
	@Override
	public Session createIndexedSession(int index, String contextKey, Object param)
	{
		return createIndexedSession(index, contextKey, null, param);
	}
	
	/*
	 * Creates a session whose id has contextKey inserted at the given index.
	 */
	public Session createIndexedSession(int index, String contextKey, String sessionId, Object param)
	{
		Session session = sessionFactory.createSession(config, param);
		
		// If no session ID specified, then we must create a new
		// unique session ID using the secure session ID generator.
		if(sessionId == null)
			sessionId = SecureSessionIdGenerator.generateId();
		
		StringBuilder buffer = new StringBuilder(sessionId);
		// index must lie within 0 and the id length, or StringBuilder throws. For example, id
		// "ABCD", index 2 and key "x" give "ABxCD".
		buffer.insert(index, contextKey);
		
		sessionId = buffer.toString();
		
		// Initialize Session instance
		long currentTime = System.currentTimeMillis();
		
		// The id is set before the times, and creation, last-access and this-access all share one
		// timestamp.
		session.initialize(sessionId);
		session.initialize(currentTime, currentTime, currentTime, maxInactiveInterval);
		
		// Set need update
		session.setNeedUpdate(true);
		
		// Notify session creation event
		notifySessionCreation(session);
			
		// Log message
		if(logger.isLoggable(JeusMessage_Session4._49002_LEVEL))
			logger.log(JeusMessage_Session4._49002_LEVEL, JeusMessage_Session4._49002, new String[] { getInfo(), session.getId() });
			
		// The count tracks create and destroy calls; the session is not put into the sessions map
		// here.
		sessionCount.incrementAndGet(); 
		
		return session;
	}

	public Session createSession(String sessionId, Object param)
	{
		int index = -1;
		Session session = sessionFactory.createSession(config, param);
		
		// If no session ID specified, then we must create a new
		// unique session ID using the secure session ID generator.
		if(sessionId == null)
		{
			sessionId = SecureSessionIdGenerator.generateId();
		}
		else
		{	
			// drop anything from the first '.' on
			if((index = sessionId.indexOf(".")) >= 0)
				sessionId = sessionId.substring(0, index);
		}
		
		// Initialize Session instance
		long currentTime = System.currentTimeMillis();
		
		session.initialize(sessionId);
		session.initialize(currentTime, currentTime, currentTime, maxInactiveInterval);
		
		// Set need update
		session.setNeedUpdate(true);
		
		// Notify session creation event
		notifySessionCreation(session);
		
		// Log message
		if(logger.isLoggable(JeusMessage_Session4._49002_LEVEL))
			logger.log(JeusMessage_Session4._49002_LEVEL, JeusMessage_Session4._49002, new String[] { getInfo(), session.getId() });
		
		sessionCount.incrementAndGet(); 
	
		return session;
	}

	/**
	 * Destroys the given session and notifies listeners.
	 * @param session
	 */
	public void destroy(Session session)
	{
		try
		{
			// A failing destruction listener is only logged. The finally block still destroys the
			// session and decrements the count.
			notifySessionDestruction(session);
			
			// Log message
			if(logger.isLoggable(JeusMessage_Session4._49003_LEVEL))
				logger.log(JeusMessage_Session4._49003_LEVEL, JeusMessage_Session4._49003, new String[] { getInfo(), session.getId() });
		}
		catch (Exception ex)
		{
			if (logger.isLoggable(JeusMessage_Session4._49010_LEVEL))
				logger.log(JeusMessage_Session4._49010_LEVEL, JeusMessage_Session4._49010, getInfo(), ex);
		}
		finally
		{
			// The session is not removed from the sessions map here.
			session.destroy();
			sessionCount.decrementAndGet();
		}
	}
	
	/**
	 * Passivate this manager.
	 */
	public void passivate()
	{
		// Only notifies passivation listeners; sessions stay in the map.
		Iterator i = sessions.values().iterator();
		while (i.hasNext())
			passivate((Session) i.next());
	}

	public void reroute(Invocation invocation)
	{
		config.getRouter().reroute(invocation);
	}
	
	/**
	 * Backs up local sessions, or only clears the session table when removeSession is set.
	 * @param removeSession
	 */
	public void backupLocalSessions(boolean removeSession)
	{
		if(removeSession)
		{
			// Clears the map without any backup. The session count is left as is.
			sessions.clear();
		}
		else
		{
			Iterator i = sessions.values().iterator();
			while (i.hasNext())
			{
				Session session = (Session) i.next();
				session.backupSessions();
			}
		}
	}
	
	public Router getRouter()
	{
		return config.getRouter();
	}
	
	public SessionConfig getSessionConfig()
	{
		return config;
	}

	/**
	 * Sets the name of this session manager
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the name of this session manager
	 */
	public String getName()
	{
		return name;
	}
	
	public String changeSessionId(Session session)
	{
		// Removed and re-put because the internal id changes with the new session id. A session
		// not in the map is treated as invalidated.
		Session targetSession = (Session) sessions.remove(session.getInternalId());
		
		if (targetSession == null)
			throw new IllegalStateException("The session was invalidated.");
		
		String newSessionId = SecureSessionIdGenerator.generateId();
		targetSession.changeSessionId(newSessionId);
		sessions.put(targetSession.getInternalId(), targetSession);
		return targetSession.getId();
	}
	
	/**
	 * Notifies listeners of session creation extension to <tt>SessionManager</tt>.
	 */
	public void notifySessionCreation(Session session)
	{
		SessionListener listenerSupport = session.getPostCreationListenerSupport();
		if (listenerSupport != null)
			listenerSupport.notifySessionCreation(session);
	}
	
	/**
	 * Notifies listeners of session destruction extension to <tt>SessionManager</tt>.
	 */
	public void notifySessionDestruction(Session session)
	{
		SessionListener listenerSupport = session.getPreDestructionListenerSupport();
		if (listenerSupport != null)
			listenerSupport.notifySessionDestruction(session);
	}
	
	/**
	 * Notifies listeners of session activation extension to <tt>SessionManager</tt>.
	 */
	public void notifySessionActivation(Session session)
	{
		SessionActivationListener listenerSupport = session.getPostActivationListenerSupport();
		if (listenerSupport != null)
			listenerSupport.notifySessionActivation(session);
	}
	
	/**
	 * Notifies listeners of session passivation extension to <tt>SessionManager</tt>.
	 */
	public void notifySessionPassivation(Session session)
	{
		SessionActivationListener listenerSupport = session.getPrePassivationListenerSupport();
		if (listenerSupport != null)
			listenerSupport.notifySessionPassivation(session);
	}
	
	public void destroyMBean()
	{
		if(sessionManagedObject != null)
		{
			sessionManagedObject.destroyMBean();
			sessionManagedObject = null;
		}
	}
	
	public int removeTimeExceededSession(int timeMin)
	{
		// The base implementation removes nothing.
		return 0;
	}
	
	public List<HttpSession> getMonitorableSessions(int count)
	{
		// The base implementation returns null, not an empty list.
		return null;
	}

	//=========================================================

	// ====== methods (protected)
	
	/**
	 * Validates the given session, destroying it if it is no longer valid.
	 * @param session
	 * @return true, iff the given session is valid
	 */
	protected boolean validate(Session session)
	{
		// A null session counts as invalid without calling destroy.
		if (session == null)
			return false;

		// Validation has a side effect: an invalid session is destroyed here.
		if (!session.validate())
		{
			destroy(session);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Parks the given session.
	 * @param session
	 */
	protected void passivate(Session session)
	{
		// Log message
		if(logger.isLoggable(JeusMessage_Session4._49004_LEVEL))
			logger.log(JeusMessage_Session4._49004_LEVEL, JeusMessage_Session4._49004, new String[] { getInfo(), session.getId() });
		
		notifySessionPassivation(session);
	}
	
	protected void scavenge()
	{
		// total is taken before iterating. ConcurrentHashMap iteration is weakly consistent, so
		// sessions added meanwhile may be missed. For example, total 10 and invalid 3 log 7 valid.
		int total = sessions.size();
		int invalid = 0;
		
		for (Iterator i = sessions.values().iterator(); i.hasNext();)
		{
			if (!validate((Session) i.next()))
				invalid++;
		}
		
		if (invalid > 0)
		{
			int valid = total - invalid;
			if (logger.isLoggable(JeusMessage_Session4._49001_LEVEL))
				logger.log(JeusMessage_Session4._49001_LEVEL, JeusMessage_Session4._49001, new String[] { getInfo(), String.valueOf(total), String.valueOf(valid), String.valueOf(invalid) });
		}
	}

	/**
	 * Returns a string describing this manager.  Used in logging messages.
	 * @return manager description string (never null)
	 */
	protected String getInfo()
	{
		return toString();
	}
	
	protected Session selectLastSession(Session session1, Session session2)
	{
		// Just return session if only one valid session available.
		if(session2 == null)
			return session1;
		
		// session2 is flagged for update even when session1 ends up returned.
		session2.setNeedUpdate(true);
		
		if(session1 == null)
			return session2;
		
		// If both sessions are valid, then return most recent one.
		// And if both has the same lifetime, it will return the former session.
		if(session1.getThisAccessedTime() >= session2.getThisAccessedTime())
			return session1;
		else
			return session2;
	}
	
	public int getCurrentSessionCount()
	{
		// Reflects creates minus destroys, which can differ from sessions.size().
		return sessionCount.get();
	}	
}
