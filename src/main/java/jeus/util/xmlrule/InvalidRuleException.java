package jeus.util.xmlrule;

/**
 * A rule of an XML rule set can't be carried out: wrong operands, wrong variable type, bad XPath.
 */
public class InvalidRuleException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidRuleException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure, such as an XPath error, as the cause.
	 */
	public InvalidRuleException(String message, Throwable cause) {
		super(message, cause);
	}
}
