package jeus.ejb.generator;

/**
 * Thrown when the implementation classes of a bean cannot be generated or compiled.
 */
public class CodeGenerationException extends Exception {
	static final long serialVersionUID = -2145513327722064211L;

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
