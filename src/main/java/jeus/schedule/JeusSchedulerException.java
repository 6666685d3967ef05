package jeus.schedule;

import java.rmi.RemoteException;

import jeus.util.message.JeusMessageBundles;

/**
 * Thrown when the scheduler cannot register, export or unexport a task. Its message is given as
 * text, or by a message id with its arguments.
 */
public class JeusSchedulerException extends RemoteException {
	private static final long serialVersionUID = 1L;

	public JeusSchedulerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message is looked up by id, without arguments.
	 */
	public JeusSchedulerException(int msgId, Throwable cause) {
		super(JeusMessageBundles.getMessage(msgId), cause);
	}

	/**
	 * No cause; the message is formatted from the id and its arguments.
	 */
	public JeusSchedulerException(int msgId, Object[] args) {
		super(JeusMessageBundles.getMessage(msgId, args));
	}

	public JeusSchedulerException(int msgId, Object[] args, Throwable cause) {
		super(JeusMessageBundles.getMessage(msgId, args), cause);
	}
}
