package jeus.util;

import java.rmi.RemoteException;

import jeus.util.message.JeusMessageBundles;

/**
 * The checked exception of the server. Its message is given as text, or by a message id of the
 * JeusMessage catalogs with its arguments, resolved through JeusMessageBundles. It is a
 * RemoteException, so the server's code throws it where remote calls and I/O declare theirs.
 */
public class JeusException extends RemoteException {
	private static final long serialVersionUID = 1L;

	public JeusException() {
		super();
	}

	public JeusException(String message) {
		super(message);
	}

	public JeusException(Throwable cause) {
		// As with Throwable(Throwable), the message is the cause's toString, or null when there is
		// no cause.
		super(cause == null ? null : cause.toString(), cause);
	}

	public JeusException(String message, Throwable cause) {
		// RemoteException.getMessage appends the cause's text to this message.
		super(message, cause);
	}

	public JeusException(int msgId) {
		// The catalog message is resolved once, here at construction, and not when it is read.
		super(JeusMessageBundles.getMessage(msgId));
	}

	public JeusException(int msgId, Object arg) {
		super(JeusMessageBundles.getMessage(msgId, arg));
	}

	public JeusException(int msgId, Object[] args) {
		super(JeusMessageBundles.getMessage(msgId, args));
	}

	public JeusException(int msgId, Throwable cause) {
		super(JeusMessageBundles.getMessage(msgId), cause);
	}

	public JeusException(int msgId, Object arg, Throwable cause) {
		super(JeusMessageBundles.getMessage(msgId, arg), cause);
	}

	public JeusException(int msgId, Object[] args, Throwable cause) {
		super(JeusMessageBundles.getMessage(msgId, args), cause);
	}
}
