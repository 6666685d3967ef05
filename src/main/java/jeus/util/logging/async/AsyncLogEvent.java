/*
 * Reusable ring-buffer slot that the async logging pipeline fills and then runs. A slot is filled
 * either for a log call, through setLoggingInfo, or for a writer flush, through setWriterInfo.
 * setLoggingInfo formats the record at fill time, once per distinct Formatter of the AsyncHandlers
 * reachable from the logger, and caches the results in formatMsgMap. execute then either passes
 * the record and cached strings to the logger's actualLog, or writes and flushes the writer
 * message and wakes the waiting thread. Every fill and every execute begins or ends with clear, so
 * no state survives from one use of the slot to the next.
 */
package jeus.util.logging.async;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.lmax.disruptor.EventFactory;
import jeus.util.EnvironmentCall;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogRecord;
import jeus.util.logging.JeusLogger;

public class AsyncLogEvent {
	private AsyncLogger aLogger;
	/**
	 * One record per slot, reset by clear and refilled, never reallocated.
	 */
	private final JeusLogRecord logRecord = JeusLogRecord.newDefaultInstance(Level.INFO, "");
	/**
	 * Keyed by Formatter, so handlers that share a formatter share one formatted string.
	 */
	private final Map<Formatter, String> formatMsgMap = new HashMap<Formatter, String>();

	private JeusAsyncOutputStreamWriter aWriter;
	private JeusAsyncOutputStreamWriter.FlushLock flushLock;
	
	static class AsyncLogEventFactory implements EventFactory<AsyncLogEvent> {
		private AsyncLogEventFactory() {}
		
		@Override public AsyncLogEvent newInstance() {
			return new AsyncLogEvent();
		}
	}
	
	public static final AsyncLogEventFactory FACTORY = new AsyncLogEventFactory();

	@SuppressWarnings("boxing")
	public void setLoggingInfo(AsyncLogger aLogger, String loggerName, long currentMillis, Level level, String sourceClass, String sourceMethod, String msg, int msgNum,
			Object[] params, Throwable thrown, JeusLogRecord.Type type, boolean isRaw, long tid, Object request, Object response, long processingTime) {
		// The null and -1 checks below leave fields at their cleared defaults, so those values
		// mean "not supplied".
		clear();
		
		if(aLogger != null)
			this.aLogger = aLogger;

		if(loggerName != null)
			logRecord.setLoggerName(loggerName);
		if(currentMillis != -1L)
			logRecord.setMillis(currentMillis);
		if(level != null)
			logRecord.setLevel(level);
		if(sourceClass != null)
			logRecord.setSourceClassName(sourceClass);
		if(sourceMethod != null)
			logRecord.setSourceMethodName(sourceMethod);
		if(msg != null)
			logRecord.setMessage(msg);
		if(params != null)
			logRecord.setParameters(params);
		if(thrown != null)
			logRecord.setThrown(thrown);
		// A raw message is stored as already formatted, so the record carries the text as given.
		if(isRaw && msg != null)
			logRecord.setFormattedMessage(null, msg);
		if(tid != -1L) {
			// The int thread ID keeps only the low 32 bits, while the real ID keeps the full long.
			logRecord.setThreadID((int)tid);
			logRecord.setRealThreadID(tid);
		}
		if(type == null)
			type = JeusLogRecord.Type.RECORD;
		logRecord.setType(type);
		if(request != null)
			logRecord.setRequest(request);
		if(response != null)
			logRecord.setResponse(response);
		if(processingTime != -1L)
			logRecord.setProcessingTime(processingTime);
		
		logRecord.setJvmId(JeusLogRecord.JVM_ID);
		
		// An ERROR_RECORD with a message number replaces the message with the error-catalog text.
		// An ACCESS_RECORD drops the JVM id and falls through to default, so it also gets the
		// dummy message object.
		switch (type) {
		case ERROR_RECORD:
			if(msgNum != -1) {
				logRecord.setMessage(ErrorMsgManager.getRawString(msgNum));
				logRecord.setMessageObject(ErrorMsgManager.getErrMessage(msgNum));
			}
			break;
		case ACCESS_RECORD:
			logRecord.setJvmId(null);
		default:
			logRecord.setMessageObject(JeusLogRecord.DUMMY_MESSAGE_OBJECT);
			break;
		}
		
		makeFormatMsg();
	}

	public void setWriterInfo(JeusAsyncOutputStreamWriter writer, String msg, JeusAsyncOutputStreamWriter.FlushLock flushLock) {
		clear();

		aWriter = writer;
		logRecord.setMessage(msg);
		
		this.flushLock = flushLock;
	}

	private void clear() {
		logRecord.clear();
		this.aLogger = null;
		this.aWriter = null;
		this.flushLock = null;
		formatMsgMap.clear();
	}

	private void makeFormatMsg() {
		// The logger given to setLoggingInfo must be a JeusLogger here and a Logger below.
		JeusLogger logger = (JeusLogger) aLogger;
		if (logger != null) {
			// check if logger is loggable
			Level recordLevel = logRecord.getLevel();
			// Returning early leaves formatMsgMap empty, and actualLog treats an empty map as
			// nothing to publish.
			if(!logger.isLoggable(recordLevel))
				return;
			
			// check if log record is loggable
			Filter theFilter = logger.getFilter();
			if (theFilter != null && !theFilter.isLoggable(logRecord))
				return;

			if(logger.isPrintEnvRoot() && JeusLogRecord.Type.ERROR_RECORD == logRecord.getType())
				logRecord.setAppName(EnvironmentCall.getEnvName());
			
			Logger pLogger = (Logger) aLogger;
			// Walks up the parent chain the way Logger.log does, stopping at the first logger
			// whose useParentHandlers is false.
			while (pLogger != null) {
				Handler[] targets = pLogger.getHandlers();
				if (targets != null) {
					for (Handler handler : targets) {
						if (handler instanceof AsyncHandler) {
							Formatter formatter = handler.getFormatter();
							try {
								formatMsgMap.put(formatter, formatter.format(logRecord));
							} catch (Exception ex) {
								// A formatter that throws gets no map entry, so its handler later
								// receives a null message from actualLog.
								handler.getErrorManager().error(null, ex, ErrorManager.FORMAT_FAILURE);
							}
						}
					}
				}

				if (pLogger.getUseParentHandlers())
					pLogger = pLogger.getParent();
				else
					return;
			}
		}
	}

	public void execute(boolean endOfBatch) {
		try {
			if (aLogger != null) {
				aLogger.actualLog(logRecord, formatMsgMap);
			} else if (aWriter != null) {
				try {
					aWriter.write(logRecord.getMessage());
					aWriter.flush();
				} catch (IOException ex) {} finally {
					// This runs in finally so the waiting requestFlush caller is released even
					// when the write fails. The flag is set before notify so the waiter's loop
					// sees it.
					flushLock.flushFinished = true;
					synchronized (flushLock.lock) {
						flushLock.lock.notify();
					}
				}
			}
		} finally {
			// Clearing after dispatch releases the logger, writer and record contents held by this
			// slot.
			clear();
		}
	}
}
