package jeus.util.xmlrule;

/**
 * An operand of a rule line: a literal value, or the name of a variable.
 */
public class Operand {
	private final String varName;
	private final String value;

	/**
	 * A null varName makes this a literal. The value is kept either way.
	 */
	public Operand(String varName, String value) {
		this.varName = varName;
		this.value = value;
	}

	/**
	 * The variable the operand names, or null for a literal.
	 */
	public String getVarName() {
		return varName;
	}

	public String getValue() {
		return value;
	}
}
