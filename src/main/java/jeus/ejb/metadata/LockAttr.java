/*
 * Holds a bean method's lock type and access timeout; a missing lock type counts as a write lock
 * and never as a read lock.
 */
package jeus.ejb.metadata;

import java.util.concurrent.TimeUnit;

import javax.ejb.LockType;

public class LockAttr extends AccessTimeoutHolder {
	LockType lock;
	long timeout;
	TimeUnit unit;

	public  LockAttr(LockType lock, long timeout, TimeUnit unit) {
		super(timeout, unit);
		this.lock = lock;
	}

	public boolean isReadLock() {
		return lock != null && lock == LockType.READ;
	}
	

	public boolean isWriteLock() {
		return lock == null || lock == LockType.WRITE;
	}
}
