package jeus.ejb.client.rmi;

import java.util.HashMap;
import java.util.Map;

/**
 * The request a client stub fills and sends through RemoteInvoker. The context entries travel
 * with the call; the transient ones stay on the side that set them.
 */
public class RemoteInvocationImpl implements RemoteInvocation {
	/**
	 * Fixed, so both ends of a call agree on the serialized form; changing it stops calls between
	 * sides built apart.
	 */
	private static final long serialVersionUID = 60L;

	private String interfaceName;
	private String signature;
	private Object[] args;
	private byte[] securitySubject;
	private byte[] txContext;
	private byte[] gid;
	private String sessionId;
	private boolean isFirstInvoke;
	private boolean isFailOver;
	private boolean beanInvocation;
	private Map<Object, Object> context;
	/**
	 * Transient: the receiving side always starts without these entries, so getTransientContext
	 * returns null there.
	 */
	private transient Map<Object, Object> transientContext;

	public String getInterface() {
		return interfaceName;
	}

	public void setInterface(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Object[] getArgs() {
		return args;
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	public byte[] getSecuritySubject() {
		return securitySubject;
	}

	public void setSecuritySubject(byte[] securitySubject) {
		this.securitySubject = securitySubject;
	}

	public byte[] getTxContext() {
		return txContext;
	}

	public void setTxContext(byte[] txContext) {
		this.txContext = txContext;
	}

	public byte[] getGID() {
		return gid;
	}

	public void setGID(byte[] gid) {
		this.gid = gid;
	}

	/**
	 * Whether the call goes to a bean method, so that it carries the caller's transaction.
	 */
	public boolean getBeanInvocatioin() {
		return beanInvocation;
	}

	public void setBeanInvocation(boolean beanInvocation) {
		this.beanInvocation = beanInvocation;
	}

	public Object getContext(Object key) {
		// The map is made on the first put; until then every key gives null.
		return context == null ? null : context.get(key);
	}

	public void setContext(Object key, Object value) {
		if (context == null) {
			context = new HashMap<Object, Object>();
		}
		// Keys and values must be serializable, since the map is sent with the invocation.
		context.put(key, value);
	}

	public Object getTransientContext(Object key) {
		return transientContext == null ? null : transientContext.get(key);
	}

	public void setTransientContext(Object key, Object value) {
		if (transientContext == null) {
			transientContext = new HashMap<Object, Object>();
		}
		transientContext.put(key, value);
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean getIsFirstInvoke() {
		return isFirstInvoke;
	}

	public void setIsFirstInvoke(boolean isFirstInvoke) {
		this.isFirstInvoke = isFirstInvoke;
	}

	public boolean isFailOver() {
		return isFailOver;
	}

	public void setIsFailover(boolean isFailOver) {
		this.isFailOver = isFailOver;
	}
}
