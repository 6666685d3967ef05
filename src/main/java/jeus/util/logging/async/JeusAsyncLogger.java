/*
 * JeusLogger whose log and access-log calls are queued on one process-wide multi-producer ring of
 * 2048 AsyncLogEvent slots. A single background consumer drains that ring. Each calling thread
 * reuses its own translator from a ThreadLocal to fill a slot. Executing a logging event calls
 * back into actualLog on the consumer side with the record and its preformatted strings. actualLog
 * hands those to every AsyncHandler up the parent chain. JeusAsyncOutputStreamWriter also
 * publishes through the same ring.
 */
package jeus.util.logging.async;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.lmax.disruptor.EventTranslator;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.WaitStrategy;
import jeus.util.logging.JeusLogRecord;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.async.mpscq.Consumer;
import jeus.util.logging.async.mpscq.ConsumerBlockingWaitStrategy;
import jeus.util.logging.async.mpscq.Producer;
import jeus.util.properties.JeusLoggerProperties;

public class JeusAsyncLogger extends JeusLogger implements AsyncLogger {
	private final static RingBuffer<AsyncLogEvent> ringBuf;
	
	private final static int DEFAULT_SIZE = 2048;
	private final static WaitStrategy DEFAULT_WAIT_STRATEGY = new ConsumerBlockingWaitStrategy();
	
	/**
	 * A single thread means events are consumed one at a time, in ring sequence order.
	 */
	private static final ExecutorService asyncSingleLoggerThreadPool = Executors.newSingleThreadExecutor(new AsyncLoggerThreadFactory());

	/**
	 * Runs once per thread, on its first log call, and renames that thread. For example,
	 * "worker-1" with id 42 becomes "worker-1 [JVM_ID-42]", with JVM_ID replaced by its value.
	 */
	private static final ThreadLocal<AsyncLogInfo> eventOffer = new ThreadLocal<AsyncLogInfo>() {
		@Override
		protected AsyncLogInfo initialValue() {
			long tid = Thread.currentThread().getId();
			Thread t = Thread.currentThread();
			String name = t.getName() + " [" + JeusLogRecord.JVM_ID + "-" + tid + "]";
			t.setName(name);
			return new AsyncLogInfo(new AsyncLogEventTranslator(), tid);
		}
	};

	static {
		int bufferSize = DEFAULT_SIZE;
		WaitStrategy waitStrategy = DEFAULT_WAIT_STRATEGY;
		Producer producer = new Producer(bufferSize, waitStrategy);
		ringBuf = RingBuffer.createMultiProducer(AsyncLogEvent.FACTORY, producer.getBufferSize(), producer.getWaitStrategy());
		Consumer consumer = new Consumer(ringBuf, ringBuf.newBarrier(new Sequence[0]), new AsyncLogEventHandler(), producer.getProducerLock());

		// Gating on the consumer's sequence stops publishers from overwriting slots it has not yet
		// processed. publishEvent waits for a free slot, and tryPublishEvent fails instead.
		ringBuf.addGatingSequences(new Sequence[]{consumer.getSequence()});

		// The consumer is started once, when the class initializes, before any logger can publish.
		asyncSingleLoggerThreadPool.execute(consumer);
	}

	private static class AsyncLogInfo {
		private final AsyncLogEventTranslator translator;
		private final long tid;

		private AsyncLogInfo(AsyncLogEventTranslator translator, long tid) {
			this.translator = translator;
			this.tid = tid;
		}
	}
	
	static void publishEvent(EventTranslator eventTranslator) {
		ringBuf.publishEvent(eventTranslator);
	}
	
	static boolean tryPublishEvent(EventTranslator translator) {
		// Returns false at once when no slot is free, rather than waiting.
		return ringBuf.tryPublishEvent(translator);
	}
	
	public JeusAsyncLogger(String name) {
		super(name);
	}

	@Override
	public void log(LogRecord record) {
		// publishEvent runs the translator on this thread before returning, which lets one
		// translator per thread be refilled on the next call.
		AsyncLogInfo info = eventOffer.get();
		// Only these fields are carried over from the LogRecord, and the event is always a plain
		// RECORD with isRaw false.
		info.translator.setLoggingInfo(this, record.getLevel(), record.getSourceClassName(), record.getSourceMethodName(), record.getMessage(), record.getParameters(),
				record.getThrown(), JeusLogRecord.Type.RECORD, false, info.tid);
		
		publishEvent(info.translator);
	}

	@Override
	public void log(Level level, String sourceClass, String sourceMethod, int msgNum, Object[] params, Throwable thrown) {
		AsyncLogInfo info = eventOffer.get();
		info.translator.setLoggingInfo(this, level, sourceClass, sourceMethod, msgNum, params, thrown, info.tid);
		
		publishEvent(info.translator);
	}

	@Override
	public void log(Level level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown, JeusLogRecord.Type type, boolean isRaw) {
		AsyncLogInfo info = eventOffer.get();
		info.translator.setLoggingInfo(this, level, sourceClass, sourceMethod, msg, params, thrown, type, isRaw, info.tid);
		
		publishEvent(info.translator);
	}

	@Override
	public void accessLog(Object request, Object response, long processingTime, long lastCompletionTime) {
		AsyncLogInfo info = eventOffer.get();
		info.translator.setAccessLoggingInfo(this, request, response, processingTime, lastCompletionTime, info.tid);
		
		// With this property set, an access log entry is dropped when the ring is full, and the
		// return value is ignored.
		if(JeusLoggerProperties.SKIP_ACCESS_LOG_WHEN_BUSY) {
			tryPublishEvent(info.translator);
		} else {
			publishEvent(info.translator);
		}
	}

	@Override
	public void actualLog(JeusLogRecord record, Map<Formatter, String> formatMsgMap) {
		// An empty map means the record was rejected by level or filter, no AsyncHandler was
		// found, or every format failed.
		if(formatMsgMap.isEmpty())
			return;
		
		Logger pLogger = this;
		while (pLogger != null) {
			Handler[] targets = pLogger.getHandlers();
			if (targets != null) {
				for (Handler handler : targets) {
					if(handler instanceof AsyncHandler) {
						AsyncHandler aHandler = (AsyncHandler) handler;
						// Looks up the string formatted for this handler's own formatter, so
						// handlers with different formatters get different text.
						aHandler.aPublish(record, formatMsgMap.get(handler.getFormatter()));
					}
				}
			}
			
			if (pLogger.getUseParentHandlers()) pLogger = pLogger.getParent();
			else break;
		}
	}
}
