package jeus.transaction;

import javax.transaction.xa.XAException;

/**
 * XAException that carries a message and a cause, with the error code XAER_RMERR.
 */
public class JeusXAException extends XAException {
	public JeusXAException(String msg) {
		super(msg);
		// errorCode is a public field of XAException, set after super because no constructor takes
		// both.
		errorCode = XAER_RMERR;
	}

	public JeusXAException(String msg, Throwable cause) {
		this(msg);
		initCause(cause);
	}
}
