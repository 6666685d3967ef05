package jeus.util;

import jeus.util.message.JeusMessageBundles;

/**
 * The unchecked exception of the server. Its message is given as text, or by a message id of the
 * JeusMessage catalogs with its arguments, resolved through JeusMessageBundles.
 */
public class JeusRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JeusRuntimeException() {
		super();
	}

	public JeusRuntimeException(String message) {
		super(message);
	}

	public JeusRuntimeException(Throwable cause) {
		super(cause);
	}

	public JeusRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public JeusRuntimeException(int msgId) {
		super(JeusMessageBundles.getMessage(msgId));
	}

	public JeusRuntimeException(int msgId, Object arg) {
		super(JeusMessageBundles.getMessage(msgId, arg));
	}

	public JeusRuntimeException(int msgId, Object[] args) {
		super(JeusMessageBundles.getMessage(msgId, args));
	}

	public JeusRuntimeException(int msgId, Throwable cause) {
		super(JeusMessageBundles.getMessage(msgId), cause);
	}

	public JeusRuntimeException(int msgId, Object arg, Throwable cause) {
		super(JeusMessageBundles.getMessage(msgId, arg), cause);
	}

	public JeusRuntimeException(int msgId, Object[] args, Throwable cause) {
		super(JeusMessageBundles.getMessage(msgId, args), cause);
	}
}
