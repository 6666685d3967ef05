package jeus.util.logging;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A log record with what the server's handlers print beside the plain record: the kind of record,
 * the whole thread id, the JVM id, the application name and, for access records, the request, the
 * response and the processing time. The async logger reuses one record per ring buffer slot, so
 * every field can be cleared.
 */
public class JeusLogRecord extends LogRecord {
	private static final long serialVersionUID = 1L;

	public enum Type {
		RECORD, ERROR_RECORD, ACCESS_RECORD
	}

	/**
	 * Names this JVM in thread names and records: the process id.
	 */
	public static final String JVM_ID = String.valueOf(ProcessHandle.current().pid());

	/**
	 * The message object of records that carry no catalog message.
	 */
	public static final Object DUMMY_MESSAGE_OBJECT = new Object();

	private Type type = Type.RECORD;
	private long realThreadID;
	private String jvmId;
	private String appName;
	private Object messageObject;
	private Object request;
	private Object response;
	/**
	 * -1 means no processing time was given.
	 */
	private long processingTime = -1L;
	private Formatter formattedBy;
	private String formattedMessage;

	public JeusLogRecord(Level level, String msg) {
		super(level, msg);
		// LogRecord keeps the thread id only as an int; the whole long id is kept here.
		realThreadID = Thread.currentThread().getId();
		jvmId = JVM_ID;
	}

	public static JeusLogRecord newDefaultInstance(Level level, String msg) {
		return new JeusLogRecord(level, msg);
	}

	/**
	 * Puts the record back as newly made, at INFO with an empty message.
	 */
	public void clear() {
		setLevel(Level.INFO);
		setMessage("");
		setLoggerName(null);
		setMillis(System.currentTimeMillis());
		setSourceClassName(null);
		setSourceMethodName(null);
		setParameters(null);
		setThrown(null);
		setResourceBundle(null);
		setResourceBundleName(null);
		type = Type.RECORD;
		// After clear the thread id is -1, meaning unknown until the next user sets it, unlike a
		// new record.
		realThreadID = -1L;
		jvmId = JVM_ID;
		appName = null;
		messageObject = null;
		request = null;
		response = null;
		processingTime = -1L;
		formattedBy = null;
		formattedMessage = null;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public long getRealThreadID() {
		return realThreadID;
	}

	public void setRealThreadID(long realThreadID) {
		this.realThreadID = realThreadID;
	}

	public String getJvmId() {
		return jvmId;
	}

	public void setJvmId(String jvmId) {
		this.jvmId = jvmId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Object getMessageObject() {
		return messageObject;
	}

	public void setMessageObject(Object messageObject) {
		this.messageObject = messageObject;
	}

	public void setRequest(Object request) {
		this.request = request;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public void setProcessingTime(long processingTime) {
		this.processingTime = processingTime;
	}

	/**
	 * Keeps the message text as the given formatter (or, with null, every formatter) is to print
	 * it, without formatting the parameters again.
	 */
	public void setFormattedMessage(Formatter formatter, String formattedMessage) {
		// A null formatter means every formatter takes this text.
		this.formattedBy = formatter;
		this.formattedMessage = formattedMessage;
	}

	/**
	 * The message text kept for this formatter, or null if it has to be formatted.
	 */
	public String getFormattedMessage(Formatter formatter) {
		// Formatters are compared by identity, so another instance of the same formatter class
		// formats the record again.
		if (formattedMessage != null && (formattedBy == null || formattedBy == formatter))
			return formattedMessage;
		return null;
	}
}
