/*
 * Deployment exception subtype for an application that already exists, with or without a message.
 */
package jeus.deploy;

public class ApplicationAlreadyExistsException extends JeusDeploymentException {

	private static final long serialVersionUID = 2993288932644498824L;

	public ApplicationAlreadyExistsException() {
		super();
	}

	public ApplicationAlreadyExistsException(String message) {
		super(message);
	}
}
