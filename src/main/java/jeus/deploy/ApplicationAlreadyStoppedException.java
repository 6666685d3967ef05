/*
 * Deployment exception subtype for an application that is already stopped, with optional message.
 */
package jeus.deploy;

public class ApplicationAlreadyStoppedException extends JeusDeploymentException {

	private static final long serialVersionUID = 8343890746698984273L;

	public ApplicationAlreadyStoppedException() {
		super();
	}

	public ApplicationAlreadyStoppedException(String msg) {
		super(msg);
	}
}
