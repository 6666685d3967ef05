/*
 * Deployment exception subtype for an application that is already started, with optional message.
 */
package jeus.deploy;

public class ApplicationAlreadyStartedException extends JeusDeploymentException {

	private static final long serialVersionUID = -3321058355048432687L;

	public ApplicationAlreadyStartedException() {
		super();
	}

	public ApplicationAlreadyStartedException(String msg) {
		super(msg);
	}
}
