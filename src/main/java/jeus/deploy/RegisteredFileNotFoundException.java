/*
 * Deployment exception that is always built with a message.
 */
package jeus.deploy;

public class RegisteredFileNotFoundException extends JeusDeploymentException {
	public RegisteredFileNotFoundException(String message) {
		super(message);
	}
}
