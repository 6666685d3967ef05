package jeus.util.logging.async.mpscq;

import com.lmax.disruptor.WaitStrategy;

/**
 * The producer side of the ring buffer: its size and how the consumer is woken.
 */
public class Producer {
	private final int bufferSize;
	private final WaitStrategy waitStrategy;

	public Producer(int bufferSize, WaitStrategy waitStrategy) {
		this.bufferSize = bufferSize;
		this.waitStrategy = waitStrategy;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public WaitStrategy getWaitStrategy() {
		return waitStrategy;
	}

	/**
	 * The lock the consumer waits on for new events.
	 */
	public Object getProducerLock() {
		// This must be the lock that ConsumerBlockingWaitStrategy waits on, so that halt can wake
		// the consumer. Other strategies get this Producer.
		return waitStrategy instanceof ConsumerBlockingWaitStrategy ? ((ConsumerBlockingWaitStrategy) waitStrategy).getLock() : this;
	}
}
