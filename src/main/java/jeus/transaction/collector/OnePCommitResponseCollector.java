package jeus.transaction.collector;

import jeus.transaction.TMException;

/**
 * Hands the answer of a remote transaction manager to the thread waiting for it: the thread
 * calls waiting, the link that receives the answer calls setResponse.
 */
public final class OnePCommitResponseCollector {
	private boolean received;
	private byte response;

	/**
	 * Waits for the answer and returns it; each answer is returned once.
	 *
	 * @throws TMException when none comes within the timeout (milliseconds) or the wait is
	 *             interrupted
	 */
	public synchronized byte waiting(long timeout) throws TMException {
		// A timeout of zero or less waits without limit. Long.MAX_VALUE / 2 keeps the deadline sum
		// from overflowing.
		long deadline = System.currentTimeMillis() + (timeout > 0 ? timeout : Long.MAX_VALUE / 2);
		try {
			// The loop covers spurious wakeups and recomputes the time left after each one.
			while (!received) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					throw new TMException("no answer from the transaction manager within " + timeout + " ms");
				wait(left);
			}
			return response;
		} catch (InterruptedException e) {
			throw new TMException("interrupted while waiting for the transaction manager", e);
		} finally {
			// Cleared on every exit, so each answer is returned only once.
			received = false;
		}
	}

	/**
	 * An answer set before waiting starts is kept and returned at once.
	 */
	public synchronized void setResponse(byte response) {
		this.response = response;
		this.received = true;
		notifyAll();
	}
}
