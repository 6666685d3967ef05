/*
 * Deployment exception subtype; when undistributing, DeployLibToServerTask reports it with its own
 * message.
 */
package jeus.deploy;

public class ApplicationNotExistException extends JeusDeploymentException {
	public ApplicationNotExistException() {
		super();
	}

	public ApplicationNotExistException(String msg) {
		super(msg);
	}
}
