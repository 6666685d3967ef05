package jeus.ejb.client.rmi;

/**
 * The response that RemoteInvoker servers fill after a successful call.
 */
public class RemoteInvocationResponseImpl implements RemoteInvocationResponse {
	/**
	 * Fixed like the request's, so both sides read each other's replies.
	 */
	private static final long serialVersionUID = 60L;

	/**
	 * Fields left unset stay null.
	 */
	private Object result;
	private byte[] txContext;
	private byte[] gid;

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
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
}
