/*
 * Deployment exception for a library that cannot be found, with or without a message.
 */
package jeus.deploy;

public class NoSuchLibraryException extends JeusDeploymentException {

	private static final long serialVersionUID = 3232196490188188237L;
	
	public NoSuchLibraryException() {
		
	}
	
	public NoSuchLibraryException(String message){
		super(message);
	}
}
