package jeus.management;

import jeus.util.JeusException;

/**
 * Thrown when the JMX manager of a server cannot export, unexport or reach its MBean server, or
 * when a managed object cannot change its state.
 */
public class JMXManagerException extends JeusException {
	/**
	 * Changing this value stops instances that were serialized with the old value from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	public JMXManagerException(String message) {
		super(message);
	}

	public JMXManagerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The int constructors take a message id, like those of the JeusMessage classes; the String
	 * ones take ready message text.
	 */
	public JMXManagerException(int msgId) {
		super(msgId);
	}

	public JMXManagerException(int msgId, Throwable cause) {
		super(msgId, cause);
	}

	public JMXManagerException(int msgId, Object[] args) {
		super(msgId, args);
	}

	public JMXManagerException(int msgId, Object arg, Throwable cause) {
		super(msgId, arg, cause);
	}
}
