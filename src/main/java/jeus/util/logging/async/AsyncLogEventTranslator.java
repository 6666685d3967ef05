package jeus.util.logging.async;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.lmax.disruptor.EventTranslator;
import jeus.util.logging.JeusLogRecord;

/**
 * Carries one log call of a thread into the ring buffer slot it gets. Each thread has its own, so
 * it is filled without locking and copied into the slot when published.
 */
public class AsyncLogEventTranslator implements EventTranslator<AsyncLogEvent> {
	private AsyncLogger aLogger;
	private String loggerName;
	private long currentMillis;
	private Level level;
	private String sourceClass;
	private String sourceMethod;
	private String msg;
	private int msgNum;
	private Object[] params;
	private Throwable thrown;
	private JeusLogRecord.Type type;
	private boolean isRaw;
	private long tid;
	private Object request;
	private Object response;
	private long processingTime;

	/**
	 * Resets every field so nothing from this thread's previous call reaches the next slot. msgNum
	 * and processingTime stay -1 when a call does not set them.
	 */
	private void reset(AsyncLogger logger, long tid) {
		this.aLogger = logger;
		// The logger must also be a java.util.logging.Logger, or this cast throws
		// ClassCastException.
		this.loggerName = ((Logger) logger).getName();
		// The time is taken on the logging thread, not later when the consumer runs the event.
		this.currentMillis = System.currentTimeMillis();
		this.level = null;
		this.sourceClass = null;
		this.sourceMethod = null;
		this.msg = null;
		this.msgNum = -1;
		this.params = null;
		this.thrown = null;
		this.type = JeusLogRecord.Type.RECORD;
		this.isRaw = false;
		this.tid = tid;
		this.request = null;
		this.response = null;
		this.processingTime = -1L;
	}

	public void setLoggingInfo(AsyncLogger logger, Level level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown,
			JeusLogRecord.Type type, boolean isRaw, long tid) {
		// reset runs first so the values below replace its defaults.
		reset(logger, tid);
		this.level = level;
		this.sourceClass = sourceClass;
		this.sourceMethod = sourceMethod;
		this.msg = msg;
		this.params = params;
		this.thrown = thrown;
		this.type = type;
		this.isRaw = isRaw;
	}

	/**
	 * A catalog message by its number.
	 */
	public void setLoggingInfo(AsyncLogger logger, Level level, String sourceClass, String sourceMethod, int msgNum, Object[] params, Throwable thrown,
			long tid) {
		reset(logger, tid);
		this.level = level;
		this.sourceClass = sourceClass;
		this.sourceMethod = sourceMethod;
		this.msgNum = msgNum;
		this.params = params;
		this.thrown = thrown;
		// A catalog message always goes out as ERROR_RECORD, and msg stays null.
		this.type = JeusLogRecord.Type.ERROR_RECORD;
	}

	public void setAccessLoggingInfo(AsyncLogger logger, Object request, Object response, long processingTime, long lastCompletionTime, long tid) {
		reset(logger, tid);
		this.level = Level.INFO;
		this.type = JeusLogRecord.Type.ACCESS_RECORD;
		this.request = request;
		this.response = response;
		this.processingTime = processingTime;
		// Zero or a negative value keeps the time taken in reset. For example, 0 means the time of
		// this call is used.
		if (lastCompletionTime > 0)
			this.currentMillis = lastCompletionTime;
	}

	/**
	 * Called during publish, on the logging thread. It copies every field into the slot's event.
	 */
	public void translateTo(AsyncLogEvent event, long sequence) {
		event.setLoggingInfo(aLogger, loggerName, currentMillis, level, sourceClass, sourceMethod, msg, msgNum, params, thrown, type, isRaw, tid, request,
				response, processingTime);
		// the slot holds its own copy: drop the references here
		params = null;
		thrown = null;
		request = null;
		response = null;
	}
}
