package jeus.deploy;

/**
 * Deployment failure raised when a descriptor or an annotation does not pass validation.
 */
public class ValidationException extends JeusDeploymentException {

    /**
     * The same three forms are repeated by subclasses such as InvalidAnnotationException.
     */
    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }
}
