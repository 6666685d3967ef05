package jeus.net;

import java.io.IOException;

import jeus.util.WaitTimeoutException;

/**
 * A reply listener that a sending thread waits on.
 */
public class MsgSync implements ReplyListener {
	/**
	 * Timeout in milliseconds; 0 or less means waitReply waits without limit.
	 */
	private final long waitTimeOut;
	private boolean done;
	private Object reply;
	private Exception failure;

	/**
	 * @param waitTimeOut longest wait for the reply in milliseconds; 0 or less waits without limit
	 */
	public MsgSync(long waitTimeOut) {
		this.waitTimeOut = waitTimeOut;
	}

	public long getWaitTimeOut() {
		return waitTimeOut;
	}

	public synchronized void replyReceived(Object reply) {
		// Only the first outcome counts, so a late reply after a failure, or a second reply,
		// cannot change what waitReply returns.
		if (!done) {
			this.reply = reply;
			done = true;
			notifyAll();
		}
	}

	public synchronized void replyFailed(Exception cause) {
		if (!done) {
			this.failure = cause;
			done = true;
			notifyAll();
		}
	}

	/**
	 * Waits for the reply and returns it.
	 *
	 * @throws WaitTimeoutException when no reply came within the wait time
	 * @throws IOException            when the connection was lost before the reply
	 */
	public synchronized Object waitReply() throws IOException {
		// A deadline of 0 marks an unlimited wait.
		long deadline = waitTimeOut > 0 ? System.currentTimeMillis() + waitTimeOut : 0;
		while (!done) {
			try {
				if (deadline == 0) {
					wait();
				} else {
					// Recomputed after every wakeup, since wait can return early or spuriously.
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						throw new WaitTimeoutException("no reply within " + waitTimeOut + " ms");
					}
					wait(left);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException("interrupted while waiting for a reply", e);
			}
		}
		if (failure != null) {
			if (failure instanceof IOException) {
				// Wrapped again so the exception carries the waiting thread's stack, with the
				// original as its cause.
				throw new IOException(failure.getMessage(), failure);
			}
			throw new IOException(failure);
		}
		return reply;
	}
}
