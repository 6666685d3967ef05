package jeus.util.logging.async;

import com.lmax.disruptor.EventHandler;

/**
 * Runs each event on the async logger thread.
 */
public class AsyncLogEventHandler implements EventHandler<AsyncLogEvent> {
	public void onEvent(AsyncLogEvent event, long sequence, boolean endOfBatch) {
		// endOfBatch is true only for the last event the consumer took in one wait.
		event.execute(endOfBatch);
	}
}
