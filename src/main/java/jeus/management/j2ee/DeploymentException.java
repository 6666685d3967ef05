package jeus.management.j2ee;

import jeus.deploy.JeusDeploymentException;

/**
 * Thrown when a module or application cannot be deployed: its descriptors cannot be read, a class
 * it names cannot be loaded, or its persistence units cannot be set up.
 */
public class DeploymentException extends JeusDeploymentException {
	/**
	 * Fixed so serialized instances stay compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	public DeploymentException() {
		super();
	}

	public DeploymentException(String message) {
		super(message);
	}

	public DeploymentException(Throwable cause) {
		super(cause);
	}

	/**
	 * The cause travels with the message, so the underlying failure stays in the stack trace.
	 */
	public DeploymentException(String message, Throwable cause) {
		super(message, cause);
	}
}
