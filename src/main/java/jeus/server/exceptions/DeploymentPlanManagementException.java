/*
 * An exception type that adds nothing of its own. Each constructor passes straight to
 * JeusException, taking either a literal message or a message ID with no, one or several
 * arguments, with or without a cause.
 */
package jeus.server.exceptions;

import jeus.util.JeusException;

public class DeploymentPlanManagementException extends JeusException {

	public DeploymentPlanManagementException(String s, Throwable t) {
		super(s, t);
	}

	public DeploymentPlanManagementException(int msgID, Throwable t) {
		super(msgID, t);
	}

	public DeploymentPlanManagementException(int msgID, String arg, Throwable t) {
		super(msgID, arg, t);
	}

	public DeploymentPlanManagementException(int msgID, String[] args, Throwable t) {
		super(msgID, args, t);
	}

	public DeploymentPlanManagementException(String s) {
		super(s);
	}

	public DeploymentPlanManagementException(int msgID) {
		super(msgID);
	}

	public DeploymentPlanManagementException(int msgID, String arg) {
		super(msgID, arg);
	}

	public DeploymentPlanManagementException(int msgID, String[] args) {
		super(msgID, args);
	}
}
