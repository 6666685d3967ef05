package jeus.xml.binding.ejbHelper;

/**
 * Exception that occurs while validating element information set on ejb-jar file.
 */
public class EJBDescriptorValidationException extends Exception {

	/**
	 * Creates exception object.
	 * 
	 * @param message validation error descriptor
	 */
	public EJBDescriptorValidationException(String message) {
		// The message text is the only detail this exception carries; there is no cause or error
		// code.
		super(message);
	}

}
