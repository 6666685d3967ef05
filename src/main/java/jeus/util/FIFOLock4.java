package jeus.util;

import java.util.LinkedList;

/**
 * A lock that the waiting threads get in the order they came. It has one holder at a time, and
 * whichever thread ends the holder's work releases it, as a transaction may end on another thread
 * than the one that took the lock. The waiters wait on the owner's monitor, so a caller holding it
 * lets others in while it waits.
 */
public class FIFOLock4 {
	private final Object owner;
	private final LinkedList<Thread> waiters = new LinkedList<Thread>();
	private boolean held;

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
		synchronized (owner) {
			Thread me = Thread.currentThread();
			waiters.add(me);
			try {
				long deadline = System.currentTimeMillis() + timeout;
				while (held || waiters.getFirst() != me) {
					long left = deadline - System.currentTimeMillis();
					if (timeout <= 0) {
						owner.wait();
					} else if (left <= 0) {
						return false;
					} else {
						owner.wait(left);
					}
				}
				held = true;
				return true;
			} finally {
				waiters.remove(me);
				owner.notifyAll();
			}
		}
	}

	/**
	 * Releases the lock, whoever holds it; releasing a lock that nobody holds changes nothing.
	 */
	public void unlock() {
		synchronized (owner) {
			held = false;
			owner.notifyAll();
		}
	}

	@Override
	public String toString() {
		return "FIFOLock4[" + owner + ", " + (held ? "held" : "free") + ", " + waiters.size() + " waiting]";
	}
}
