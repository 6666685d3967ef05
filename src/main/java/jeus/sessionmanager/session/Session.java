/*
 * Declares the contract the session managers use for a session: setup, validation, access counting
 * and destruction; separate read and write locks; public and internal ids; new and update flags;
 * reading from byte arrays and writing to streams; and four listener slots for creation,
 * destruction, activation and passivation.
 */
package jeus.sessionmanager.session;

import java.io.OutputStream;
import java.util.concurrent.locks.Lock;

import jeus.sessionmanager.SessionActivationListener;
import jeus.sessionmanager.SessionListener;

public interface Session extends Evictable {
	public void initialize(String sessionId);
	public void setNewStatus(boolean newflag);

    public void destroy();
    public boolean validate();
    public void access();
    public void endAccess();
    /**
     * LightPassivationManager logs this count for each session it still could not store after its
     * limit of passes that stored nothing.
     */
    public int getConcurrentAccessCount();

    public Lock getReadLock();
    /**
     * LightPassivationManager waits at most 500 ms for this lock with tryLock before serializing
     * the session, and unlocks it in a finally block.
     */
    public Lock getWriteLock();

    public String getId();
    public void setId(String id);
    /**
     * The passivation store and LightSessionManager's session map are keyed by this id, which
     * LightSessionManager gets by stripping the routing part from an incoming id.
     */
    public String getInternalId();

    public boolean isExpired();
    public boolean isNew();
    public boolean isNeedUpdate();

    public void setNeedUpdate(boolean needUpdate);

    public void backupSessions();
    public void checkAttributeSerialization();

    public int readSession(byte[] buf) throws Exception;
    public int readSession(byte[] buf, int offset, int size) throws Exception;
    public void writeSession(OutputStream stream) throws Exception;

    public SessionListener getPostCreationListenerSupport();
    public void setPostCreationListenerSupport(SessionListener listener);
    public SessionListener getPreDestructionListenerSupport();
    public void setPreDestructionListenerSupport(SessionListener listener);
    
    public SessionActivationListener getPostActivationListenerSupport();
    public void setPostActivationListenerSupport(SessionActivationListener listener);
    public SessionActivationListener getPrePassivationListenerSupport();
    public void setPrePassivationListenerSupport(SessionActivationListener listener);
    
    
    
    public void changeSessionId(String newId);


}
