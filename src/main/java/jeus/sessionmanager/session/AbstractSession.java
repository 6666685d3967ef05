/*
 * Adds identity, access tracking, expiry and listener slots to the timing state. Callers bracket
 * each use with access and endAccess. These move the current access time into the last-accessed
 * slot and count the ongoing uses. validate treats a session with ongoing uses as alive; otherwise
 * it compares idle seconds with the limit. destroy runs its clean-up once, guarded by the expired
 * flag, and the subclasses here return early when isExpired is already true.
 */
package jeus.sessionmanager.session;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.SessionActivationListener;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionListener;
import jeus.util.SafeCastingUtil;
import jeus.util.logging.JeusLogger;

public abstract class AbstractSession extends AbstractEvictableSession implements Session, Serializable {
	protected static final transient JeusLogger logger = Constants.SESSION_LOGGER;

	private final transient AtomicInteger accessCount;

	private final transient AtomicBoolean needUpdate;

	private final AtomicBoolean expired;

	private String internalId;
	private String externalId;

	private transient SessionListener postCreationListenerSupport;

	private transient SessionListener preDestructionListenerSupport;

	private transient SessionActivationListener postActivationListenerSupport;

	private transient SessionActivationListener prePassivationListenerSupport;

	private final transient AtomicBoolean isNew;

	/**
	 * Fair read-write lock. Subclasses hold the read side during access, so the write side can
	 * only be taken once no use holds the read side.
	 */
	private final transient ReentrantReadWriteLock rRWlock = new ReentrantReadWriteLock(true);

	protected final transient SessionConfig config;

	public AbstractSession() {
		this(Constants.DUMMY_SESSION_CONFIG);
	}

	public AbstractSession(SessionConfig config) {
		this.config = config;
		accessCount = new AtomicInteger(0);
		needUpdate = new AtomicBoolean(false);
		expired = new AtomicBoolean(false);
		isNew = new AtomicBoolean(false);
	}

	public void initialize(String id) {
		internalId = id;
		externalId = null;
		isNew.set(true);
	}

	public void setNewStatus(boolean isNew) {
		this.isNew.set(isNew);
	}

	/**
	 * compareAndSet lets only the first caller clear the state; later or concurrent calls return
	 * at once.
	 */
	public void destroy() {
		if (!expired.compareAndSet(false, true)) {
			return;
		}

		accessCount.set(0);
		needUpdate.set(false);
		isNew.set(false);

		postCreationListenerSupport = null;
		preDestructionListenerSupport = null;
		postActivationListenerSupport = null;
		prePassivationListenerSupport = null;

		super.destroy();
	}

	/**
	 * Also raises needUpdate, since the limit is part of the stored times record.
	 */
	public void setMaxInactiveInterval(int secondsInterval) {
		super.setMaxInactiveInterval(secondsInterval);

		needUpdate.set(true);
	}

	/**
	 * Example: with a limit of 30 and the current access 45,500 ms ago, integer division gives 45
	 * seconds, and 45 >= 30, so the session is invalid. A limit of zero or less never expires it
	 * here.
	 */
	public boolean validate() {
		if (expired.get()) {
			return false;
		}

		if (getConcurrentAccessCount() > 0) {
			return true;
		}

		int maxInactiveInterval = getMaxInactiveInterval();
		if (maxInactiveInterval > 0) {
			long intervalInSec = (System.currentTimeMillis() - getThisAccessedTime()) / 1000L;
			final int thisInterval = SafeCastingUtil.casting2Int(intervalInSec);
			if (thisInterval >= maxInactiveInterval) {
				return false;
			}
		}
		return true;
	}

	public void checkAttributeSerialization() {
	}

	public void access() {

		setThisAccessedTime(System.currentTimeMillis());
		accessCount.incrementAndGet();
	}

	/**
	 * After the first completed use the session is no longer new, and the last-accessed time takes
	 * the value set by the matching access.
	 */
	public void endAccess() {

		isNew.set(false);
		setLastAccessedTime(getThisAccessedTime());
		accessCount.decrementAndGet();
	}

	public Lock getReadLock() {
		return rRWlock.readLock();
	}

	public Lock getWriteLock() {
		return rRWlock.writeLock();
	}

	public int getConcurrentAccessCount() {
		return accessCount.get();
	}

	/**
	 * The external id is derived from the internal id by the configured router and cached.
	 * initialize clears the cache and setId refreshes it.
	 */
	public String getId() {
		if (externalId == null) {
			externalId = config.getRouter().augment(internalId);
		}
		return externalId;
	}

	public void setId(String id) {
		internalId = id;
		externalId = config.getRouter().augment(internalId);
	}

	public String getInternalId() {
		return internalId;
	}

	public boolean isExpired() {
		return expired.get();
	}

	public boolean isNew() {
		return isNew.get();
	}

	public boolean isNeedUpdate() {
		return needUpdate.get();
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate.set(needUpdate);
	}

	/**
	 * A session rebuilt from bytes is never new; the whole array is passed to the subclass's
	 * three-argument readSession.
	 */
	public int readSession(byte[] inputBytes) throws Exception {
		isNew.set(false);
		return readSession(inputBytes, 0, inputBytes.length);
	}

	public SessionListener getPostCreationListenerSupport() {
		return postCreationListenerSupport;
	}

	public void setPostCreationListenerSupport(SessionListener listenerSupport) {
		postCreationListenerSupport = listenerSupport;
	}

	public SessionListener getPreDestructionListenerSupport() {
		return preDestructionListenerSupport;
	}

	public void setPreDestructionListenerSupport(SessionListener listenerSupport) {
		preDestructionListenerSupport = listenerSupport;
	}

	public SessionActivationListener getPostActivationListenerSupport() {
		return postActivationListenerSupport;
	}

	public void setPostActivationListenerSupport(SessionActivationListener listenerSupport) {
		postActivationListenerSupport = listenerSupport;
	}

	public SessionActivationListener getPrePassivationListenerSupport() {
		return prePassivationListenerSupport;
	}

	public void setPrePassivationListenerSupport(SessionActivationListener listenerSupport) {
		prePassivationListenerSupport = listenerSupport;
	}

    @Override
	public void changeSessionId(String newSessionId) {
	}
}
