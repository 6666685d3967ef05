package jeus.ejb.generator;

import jeus.ejb.EJBDeploymentException;

/**
 * Thrown when the implementation classes of a bean cannot be generated or compiled, which fails
 * the deployment of the bean.
 */
public class CodeGenerationException extends EJBDeploymentException {
	static final long serialVersionUID = -2145513327722064211L;

	/**
	 * As an EJBDeploymentException, it is caught by any handler of deployment failures.
	 */
	public CodeGenerationException(String message) {
		super(message);
	}

	public CodeGenerationException(Throwable cause) {
		super(cause);
	}

	public CodeGenerationException(String message, Throwable cause) {
		super(message, cause);
	}
}
