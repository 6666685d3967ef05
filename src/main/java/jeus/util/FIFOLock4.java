package jeus.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A reentrant lock that the waiting threads get in the order they came.
 */
public class FIFOLock4 {
	private final Object owner;
	private final ReentrantLock lock = new ReentrantLock(true);

	/**
	 * @param owner the object this lock guards
	 */
	public FIFOLock4(Object owner) {
		this.owner = owner;
	}

	/**
	 * Waits for the lock up to the timeout in milliseconds; 0 or less waits without limit.
	 *
	 * @return false when the time ran out
	 */
	public boolean tryLock(long timeout) throws InterruptedException {
		if (timeout <= 0) {
			lock.lockInterruptibly();
			return true;
		}
		return lock.tryLock(timeout, TimeUnit.MILLISECONDS);
	}

	public void unlock() {
		lock.unlock();
	}

	@Override
	public String toString() {
		return "FIFOLock4[" + owner + ", " + lock + "]";
	}
}
