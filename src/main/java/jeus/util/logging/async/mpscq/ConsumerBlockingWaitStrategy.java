package jeus.util.logging.async.mpscq;

import com.lmax.disruptor.AlertException;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.WaitStrategy;

/**
 * The single consumer sleeps on a lock until a producer publishes.
 */
public class ConsumerBlockingWaitStrategy implements WaitStrategy {
	private final Object lock = new Object();

	public Object getLock() {
		return lock;
	}

	public long waitFor(long sequence, Sequence cursor, Sequence dependentSequence, SequenceBarrier barrier)
			throws AlertException, InterruptedException {
		// The lock is taken only when the cursor is behind. After each wake the alert is checked
		// before waiting again.
		if (cursor.get() < sequence) {
			synchronized (lock) {
				while (cursor.get() < sequence) {
					barrier.checkAlert();
					lock.wait();
				}
			}
		}
		long available;
		// Spins without sleeping until the dependent sequence reaches the wanted one, checking for
		// an alert on each pass.
		while ((available = dependentSequence.get()) < sequence)
			barrier.checkAlert();
		return available;
	}

	public void signalAllWhenBlocking() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
