/*
 * Holds a session's timing state: creation time, last and current access time in whatever unit
 * callers pass, and an inactivity limit in seconds. It moves that state to and from a fixed
 * 28-byte binary record. readSessionTimes and writeSessionTimes must agree on field order:
 * last-accessed, this-accessed, creation, then the limit.
 */
package jeus.sessionmanager.session;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;

public abstract class AbstractEvictableSession implements Evictable, Serializable {
	private long creationTime;
	private long lastAccessedTime;
	private long thisAccessedTime;
	private int maxInactiveInterval;

	public void initialize(long creationTime, long lastAccessedTime,
			long thisAccessedTime, int secondsInterval) {
		this.creationTime = creationTime;
		this.lastAccessedTime = lastAccessedTime;
		this.thisAccessedTime = thisAccessedTime;
		maxInactiveInterval = secondsInterval;
	}

	/**
	 * Zeroes every timing field; AbstractSession.destroy calls this as its final step.
	 */
	public void destroy() {
		creationTime = 0;
		lastAccessedTime = 0;
		thisAccessedTime = 0;
		maxInactiveInterval = 0;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getLastAccessedTime() {
		return lastAccessedTime;
	}

	public void setLastAccessedTime(long lastAccessedTime) {
		this.lastAccessedTime = lastAccessedTime;
	}

	public long getThisAccessedTime() {
		return thisAccessedTime;
	}

	public void setThisAccessedTime(long thisAccessedTime) {
		this.thisAccessedTime = thisAccessedTime;
	}

	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	public void setMaxInactiveInterval(int secondsInterval) {
		maxInactiveInterval = secondsInterval;
	}

	/**
	 * Reads the record written by writeSessionTimes and returns its size, which is 8+8+8+4 = 28 on
	 * success. A short stream makes DataInputStream throw, and any fields read before the failure
	 * keep their new values.
	 */
	public int readSessionTimes(DataInputStream dataInputStream) throws Exception {
		int count = 0;
		try {
			lastAccessedTime = dataInputStream.readLong();
			count += 8;

			thisAccessedTime = dataInputStream.readLong();
			count += 8;

			creationTime = dataInputStream.readLong();
			count += 8;

			maxInactiveInterval = dataInputStream.readInt();
			count += 4;
		} catch (Exception e) {
			count = 0;
			throw e;
		}
		return count;
	}

	public void writeSessionTimes(DataOutputStream dataOutputStream)
			throws Exception {
		try {
			dataOutputStream.writeLong(lastAccessedTime);
			dataOutputStream.writeLong(thisAccessedTime);
			dataOutputStream.writeLong(creationTime);
			dataOutputStream.writeInt(maxInactiveInterval);
		} catch (Exception e) {
			throw e;
		}
	}
}
