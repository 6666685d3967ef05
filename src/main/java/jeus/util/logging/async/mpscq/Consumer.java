package jeus.util.logging.async.mpscq;

import com.lmax.disruptor.AlertException;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.SequenceBarrier;

/**
 * The single consumer of the ring buffer: hands each published event to the handler in order and
 * then frees its slot for the producers.
 */
public class Consumer<T> implements Runnable {
	private final RingBuffer<T> ringBuffer;
	private final SequenceBarrier barrier;
	private final EventHandler<? super T> handler;
	private final Object producerLock;
	/**
	 * Starts at the ring buffer's initial cursor, so the first event read is the one right after
	 * it.
	 */
	private final Sequence sequence = new Sequence(RingBuffer.INITIAL_CURSOR_VALUE);

	public Consumer(RingBuffer<T> ringBuffer, SequenceBarrier barrier, EventHandler<? super T> handler, Object producerLock) {
		this.ringBuffer = ringBuffer;
		this.barrier = barrier;
		this.handler = handler;
		this.producerLock = producerLock;
	}

	public Sequence getSequence() {
		return sequence;
	}

	/**
	 * Stops the consumer after the events it runs.
	 */
	public void halt() {
		barrier.alert();
		// Wakes a consumer blocked on the lock so that it sees the alert and returns.
		synchronized (producerLock) {
			producerLock.notifyAll();
		}
	}

	public void run() {
		// Clears an alert left by an earlier halt, so run can start again.
		barrier.clearAlert();
		long next = sequence.get() + 1L;
		while (true) {
			try {
				long available = barrier.waitFor(next);
				while (next <= available) {
					try {
						handler.onEvent(ringBuffer.get(next), next, next == available);
					} catch (Throwable t) {
						// one failing event does not stop the logging
					}
					next++;
				}
				// Set only after the whole batch is handled. Producers cannot reuse those slots
				// before then.
				sequence.set(available);
			} catch (AlertException e) {
				return;
			} catch (InterruptedException e) {
				return;
			} catch (Throwable t) {
				// a timeout of the wait: wait again
			}
		}
	}
}
