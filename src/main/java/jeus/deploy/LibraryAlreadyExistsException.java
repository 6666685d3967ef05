/*
 * Deployment exception carrying an optional message, with no module or component names.
 */
package jeus.deploy;

public class LibraryAlreadyExistsException extends JeusDeploymentException {
    private static final long serialVersionUID = 8960183744430509315L;

    public LibraryAlreadyExistsException() {
    }

    public LibraryAlreadyExistsException(String s) {
        super(s);
    }
}
